// Stand-in for DrawableBadge's BadgePosition (com.minibugdev.drawablebadge, not served here): the corner the badge sits in.
package com.minibugdev.drawablebadge

enum class BadgePosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
