// Stand-in for Answers' ContentViewEvent (not served here): a screen view with id, name and type.
package com.crashlytics.android.answers

class ContentViewEvent {
    var contentId: String? = null
    var contentName: String? = null
    var contentType: String? = null

    fun putContentId(id: String) = apply { contentId = id }
    fun putContentName(name: String) = apply { contentName = name }
    fun putContentType(type: String) = apply { contentType = type }
}
