/*
 * Keeps the question screen's tab state: three tabs (ALL selected at start, then MY, then
 * PARTICIPATE), the currently chosen tab and a one-shot event that shows or hides an animated
 * button. Tab flags are changed in place on the existing list, and the same list is then assigned
 * back to tabs so that observers are notified.
 */
package uz.untec.homiladorlikdavri.presentation.questions

import androidx.lifecycle.MutableLiveData

import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.presentation.questions.model.TabsQuestion
import uz.untec.homiladorlikdavri.presentation.questions.model.TypesQuestionScreen
import uz.untec.toolkit.utils.LiveEvent

class MainQuestionsViewModel : BaseViewModel() {
    val tabs: MutableLiveData<List<TabsQuestion>> = MutableLiveData()
    val selectedTab: MutableLiveData<TabsQuestion> = MutableLiveData()
    var showAnimButton: LiveEvent<Boolean> = LiveEvent<Boolean>()

    init {
        tabs.value = arrayListOf(
            TabsQuestion(TypesQuestionScreen.ALL, true, false),
            TabsQuestion(TypesQuestionScreen.MY, false, false),
            TabsQuestion(TypesQuestionScreen.PARTICIPATE, false, false)
        )

    }

    fun selectTab(tab: TabsQuestion) {
        // This returns quietly if tabs has no value. The tab equal to the argument becomes
        // selected and has its new marker cleared, and every other tab is deselected.
        val newTabs = tabs.value ?: return
        newTabs.onEach {
            if (it == tab) {
                it.apply {
                    isSelected = true
                    haveNew = false
                }
            } else {
                it.isSelected = false
            }
        }
        tabs.value = newTabs
        selectedTab.value = tab
    }

    fun selectTab(position: Int) {
        // The ?: only covers a missing list; an out-of-range position throws
        // IndexOutOfBoundsException from get.
        val tab: TabsQuestion = tabs.value?.get(position) ?: return
        selectTab(tab)
    }

    fun itemsScrolled(dy: Int) {
        // A dy of zero or below posts true and a positive dy posts false; for example, dy = 12
        // posts false.
        showAnimButton.postValue(dy <= 0)
    }

    fun answeredMyQuestion(questionId: String) {
        // Mark the "my questions" tab as having news unless it is already open
        if (selectedTab.value?.typesQuestionScreen != TypesQuestionScreen.MY) {
            // Index 1 is the MY tab because of the order set in init. Assigning the same list back
            // is what makes observers redraw.
            tabs.value?.get(1)?.haveNew = true
            tabs.value = tabs.value
        }
    }
}
