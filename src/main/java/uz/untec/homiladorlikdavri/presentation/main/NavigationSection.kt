/*
 * Names the five sections a user can choose, which MainViewModel.changeSection turns into
 * OpenScreen values.
 */
package uz.untec.homiladorlikdavri.presentation.main

enum class NavigationSection {
    MAIN, TESTS,QUESTIONS,PERSONAL,ADMIN_TASK
}
