/*
 * Gives coroutine contexts through open lazy properties, so a subclass can override them;
 * remoteCall and io both resolve to Dispatchers.IO.
 */
package uz.untec.homiladorlikdavri.core.base

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

@Suppress("PropertyName")
open class CoroutineContextProvider {
    open val remoteCall: CoroutineContext by lazy { Dispatchers.IO }
    open val io: CoroutineContext by lazy { Dispatchers.IO }
    open val default: CoroutineContext by lazy { Dispatchers.Default }
}
