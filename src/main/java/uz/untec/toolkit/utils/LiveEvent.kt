package uz.untec.toolkit.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A MutableLiveData for events: each observer gets each value once, and an observer that starts
 * observing later does not get values set before it came. call() posts a null value, so it may be
 * used from any thread.
 */
open class LiveEvent<T> : MutableLiveData<T>() {

    private val wrappers = mutableSetOf<ObserverWrapper<in T>>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val wrapper = ObserverWrapper(observer)
        wrappers.add(wrapper)
        super.observe(owner, wrapper)
    }

    override fun observeForever(observer: Observer<in T>) {
        val wrapper = ObserverWrapper(observer)
        wrappers.add(wrapper)
        super.observeForever(wrapper)
    }

    /** Takes either the observer given to observe or its wrapper. */
    override fun removeObserver(observer: Observer<in T>) {
        val iterator = wrappers.iterator()
        while (iterator.hasNext()) {
            val wrapper = iterator.next()
            if (wrapper === observer || wrapper.observer === observer) {
                iterator.remove()
                super.removeObserver(wrapper)
                return
            }
        }
        super.removeObserver(observer)
    }

    override fun setValue(value: T?) {
        wrappers.forEach { it.pending = true }
        super.setValue(value)
    }

    fun call() {
        postValue(null)
    }

    private class ObserverWrapper<T>(val observer: Observer<in T>) : Observer<T> {
        var pending = false

        override fun onChanged(t: T?) {
            if (pending) {
                pending = false
                observer.onChanged(t)
            }
        }
    }
}
