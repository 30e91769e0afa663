/*
 * Holds the list the adapter draws as a mixed list of ArticleDto items and marker objects
 * (LoadMore, Adds). Creation posts locally stored articles. refreshList replaces them with the
 * first server page, and loadMore appends further pages. Every update runs in a vmScope coroutine
 * and publishes through postValue. The refreshing flag is true only while refreshList waits for
 * its page.
 */
package uz.untec.homiladorlikdavri.presentation.dailyarticles

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.repository.ArticlesRepositoryImpl
import uz.untec.homiladorlikdavri.presentation.questions.adapter.Adds
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore

class ArticleViewModel : BaseViewModel() {
    /**
     * When true, loadMore puts one Adds marker before each appended page; the setter is private to
     * this class.
     */
    var showAds = false
        private set
    val interactor: ArticleInteractor by lazy { ArticleInteractorImpl() }
    val listToDraw = MutableLiveData<ArrayList<Any>>()
    val refreshing = MutableLiveData<Boolean>()

    init {
        vmScope.launch {
            val listDrawable = ArrayList<Any>()
            listDrawable.addAll(interactor.getLocalArticles())
            listToDraw.postValue(listDrawable)
        }
    }

    fun refreshList() {
        vmScope.launch {
            refreshing.postValue(true)
            val listDrawable = ArrayList<Any>()
            val newArticles = interactor.getLastArticles()
            listDrawable.addAll(newArticles)
            // a full page of 6 means more articles may follow
            if (newArticles.size == ArticlesRepositoryImpl.PAGE_SIZE)
                listDrawable.add(LoadMore())
            if (newArticles.isNotEmpty()) {
                // The first article's date is saved as lastArticleDate; an empty page leaves the
                // stored date untouched.
                Preferences.lastArticleDate = newArticles[0].article.date
            }
            listToDraw.postValue(listDrawable)
            refreshing.postValue(false)
        }
    }

    fun loadMore() {
        vmScope.launch {
            // Drops the old LoadMore marker so it does not stay mid-list. For example, six
            // articles plus LoadMore become those six, then the next page, then a new LoadMore
            // only if that page is full.
            val currentList = listToDraw.value?.filter { it !is LoadMore } ?: emptyList()
            val listDrawable = ArrayList(currentList)
            val moreList = interactor.getMoreArticles()
            if (showAds) {
                listDrawable.add(Adds())
                listDrawable.addAll(moreList)
            } else
                listDrawable.addAll(moreList)
            if (moreList.size == ArticlesRepositoryImpl.PAGE_SIZE)
                listDrawable.add(LoadMore())
            listToDraw.postValue(listDrawable)
        }
    }
}
