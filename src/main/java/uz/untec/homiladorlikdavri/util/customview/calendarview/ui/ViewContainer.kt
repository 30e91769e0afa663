package uz.untec.homiladorlikdavri.util.customview.calendarview.ui

import android.view.View

/**
 * Holds the views of one day cell or month header, made once per inflated view by a binder's
 * create().
 */
open class ViewContainer(val view: View)
