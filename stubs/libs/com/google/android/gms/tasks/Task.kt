// Stand-in for Google Play services' Task (com.google.android.gms.tasks, not served here): a task that has already
// finished; listeners run at once.
package com.google.android.gms.tasks

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

class Task<TResult>(val isSuccessful: Boolean, val result: TResult?) {

    val isComplete: Boolean
        get() = true

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        listener.onComplete(this)
        return this
    }
}
