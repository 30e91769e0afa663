package uz.untec.homiladorlikdavri.presentation.tests.china.model

/**
 * Months of conception; value is the column of the chart, 0 for the first month to 11 for the
 * twelfth.
 */
enum class MonthType(val value: Int) {
    JANUARY(0),
    FEBRUARY(1),
    MARCH(2),
    APRIL(3),
    MAY(4),
    JUNE(5),
    JULY(6),
    AUGUST(7),
    SEPTEMBER(8),
    OCTOBER(9),
    NOVEMBER(10),
    DECEMBER(11);

    companion object {
        fun findByValue(value: Int): MonthType? = values().find { it.value == value }
    }
}
