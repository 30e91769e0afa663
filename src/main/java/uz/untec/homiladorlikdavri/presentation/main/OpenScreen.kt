/*
 * Lists the screens the main view can show, and gives each one a tag equal to the simple class
 * name of the fragment that displays it.
 */
package uz.untec.homiladorlikdavri.presentation.main

import uz.untec.homiladorlikdavri.presentation.admintask.AdminTaskFragment
import uz.untec.homiladorlikdavri.presentation.main.mainpage.MainFragment
import uz.untec.homiladorlikdavri.presentation.other.OthersFragment
import uz.untec.homiladorlikdavri.presentation.personal.PersonalInformationFragment
import uz.untec.homiladorlikdavri.presentation.questions.QuestionsContainerFragment
import uz.untec.homiladorlikdavri.presentation.register.ShouldRegisterFragment
import uz.untec.homiladorlikdavri.presentation.tests.TestsFragment

/**
 * SHOULD_REG and OTHER have no matching NavigationSection; changeSection picks them only when no
 * user id is stored.
 */
enum class OpenScreen(val tag: String) {
    MAIN(MainFragment::class.java.simpleName), TESTS(TestsFragment::class.java.simpleName),
    SHOULD_REG(ShouldRegisterFragment::class.java.simpleName), QUESTIONS(QuestionsContainerFragment::class.java.simpleName),
    PERSONAL(PersonalInformationFragment::class.java.simpleName),
    ADMIN_TASK(AdminTaskFragment::class.java.simpleName), OTHER(OthersFragment::class.java.simpleName)
}
