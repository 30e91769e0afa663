package uz.untec.toolkit.extensions

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun View.show() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * After [delay] ms the view is made visible and [action] runs, on the main thread.
 */
fun View.withDelayShow(delay: Long, action: () -> Unit) {
    postDelayed({
        show()
        action()
    }, delay)
}

fun EditText.showKeyBoard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * The same as the extensions above, for callers that use the object form.
 */
object ViewExt {
    fun show(view: View) = view.show()

    fun gone(view: View) = view.gone()
}
