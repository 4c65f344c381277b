// Stand-in for Fabric Answers (com.crashlytics.android.answers, not served here): keeps the events it is given;
// sends nothing.
package com.crashlytics.android.answers

class Answers private constructor() {

    val contentViewEvents: MutableList<ContentViewEvent> = mutableListOf()
    val customEvents: MutableList<CustomEvent> = mutableListOf()

    fun logContentView(event: ContentViewEvent) {
        contentViewEvents.add(event)
    }

    fun logCustom(event: CustomEvent) {
        customEvents.add(event)
    }

    companion object {
        private val instance = Answers()

        @JvmStatic
        fun getInstance(): Answers = instance
    }
}
