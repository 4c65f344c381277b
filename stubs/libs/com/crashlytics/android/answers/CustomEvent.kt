// Stand-in for Answers' CustomEvent (not served here): a named event.
package com.crashlytics.android.answers

class CustomEvent(val eventName: String)
