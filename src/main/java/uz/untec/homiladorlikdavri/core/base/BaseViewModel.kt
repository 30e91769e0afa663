/*
 * Supplies view models with a scope whose uncaught coroutine failures are sent to onException,
 * plus LiveEvent channels for list updates and connection errors.
 */
package uz.untec.homiladorlikdavri.core.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.plus
import uz.untec.toolkit.utils.LiveEvent

abstract class BaseViewModel : ViewModel() {
    val handler = CoroutineExceptionHandler { _, exception ->
        onException(exception)
    }

    /**
     * Must stay below handler, because property initializers run in declaration order and an
     * earlier reference would read a null handler.
     */
    val vmScope: CoroutineScope = viewModelScope + handler + Dispatchers.IO

    val updateList = LiveEvent<Int>()
    val updateItem = LiveEvent<Int>()
    val removeItem = LiveEvent<Int>()
    val insertItem = LiveEvent<Int>()
    val moveItem = LiveEvent<Pair<Int, Int>>()
    val connectionError = LiveEvent<Boolean>()

    open fun onException(ex: Throwable) {
        // An IOException is treated as lost connectivity and shown through connectionError; other
        // failures are reported to Crashlytics.
        when (ex) {
            is IOException -> connectionError.call()
            else -> {
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }

        ex.printStackTrace()
    }
}
