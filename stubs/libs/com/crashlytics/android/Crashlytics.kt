// Stand-in for Crashlytics (com.crashlytics.android, not served here): a kit handed to Fabric; reports nothing.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
