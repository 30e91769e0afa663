/*
 * Two-value mode enum for the main page: PREGNANT or PLANING.
 */
package uz.untec.homiladorlikdavri.presentation.main.mainpage.models

enum class MainPageMode {
    PREGNANT,
    PLANING
}
