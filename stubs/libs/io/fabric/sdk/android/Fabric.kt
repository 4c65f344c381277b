// Stand-in for Fabric (io.fabric.sdk.android, not served here): keeps the context and kits it was started with.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit

class Fabric private constructor(val context: Context, val kits: List<Kit>) {

    companion object {
        var singleton: Fabric? = null

        @JvmStatic
        fun with(context: Context, vararg kits: Kit): Fabric = Fabric(context, kits.toList()).also { singleton = it }
    }
}
