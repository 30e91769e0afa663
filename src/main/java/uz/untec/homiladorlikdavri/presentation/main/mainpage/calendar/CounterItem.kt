/*
 * Cycle-counter entry: Calendar month and day plus that day's 1-based cycle position.
 */
package uz.untec.homiladorlikdavri.presentation.main.mainpage.calendar

data class CounterItem(
    var month: Int,
    var day: Int,
    var count: Int
)
