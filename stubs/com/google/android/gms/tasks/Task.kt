// Stand-in for Google Play services' Task (com.google.android.gms.tasks), which is not served here:
// the answer of a call to one of the Firebase and Google sign-in stand-ins in stubs/. Those answer
// at once, so a Task is complete when it is made and its listeners run as soon as they are added.
package com.google.android.gms.tasks

import android.app.Activity

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

/** Thrown by [Task.result] when the task failed; its cause is the task's exception. */
class RuntimeExecutionException(cause: Throwable) : RuntimeException(cause)

class Task<T> private constructor(private val value: T?, val exception: Exception?) {

    val isComplete: Boolean get() = true

    val isSuccessful: Boolean get() = exception == null

    val result: T?
        get() {
            if (exception != null) throw RuntimeExecutionException(exception)
            return value
        }

    /** Throws the task's exception itself when it is of [exceptionType]. */
    fun <X : Throwable> getResult(exceptionType: Class<X>): T? {
        if (exception != null && exceptionType.isInstance(exception)) throw exceptionType.cast(exception)!!
        return result
    }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }

    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> =
        addOnCompleteListener(listener)

    companion object {
        internal fun <T> forResult(value: T): Task<T> = Task(value, null)
        internal fun <T> forException(exception: Exception): Task<T> = Task(null, exception)
    }
}
