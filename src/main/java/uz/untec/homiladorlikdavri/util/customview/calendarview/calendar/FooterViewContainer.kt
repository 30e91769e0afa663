/*
 * Wraps a calendar footer view with no views or behaviour of its own.
 */
package uz.untec.homiladorlikdavri.util.customview.calendarview.calendar

import android.view.View

import uz.untec.homiladorlikdavri.util.customview.calendarview.ui.ViewContainer

class FooterViewContainer(view: View):ViewContainer(view) {
}
