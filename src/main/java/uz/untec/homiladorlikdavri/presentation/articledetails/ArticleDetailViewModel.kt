/*
 * Holds the state of one article's detail screen. setData must run first, because it sets the
 * lateinit article whose id every other method uses. loadingAnswers rebuilds listToView with the
 * article followed by the latest comments, and loadingMoreAnswers appends later pages. A page of
 * exactly 20 comments ends with a LoadMore marker, while a shorter page sets fullDownloadAnswers.
 * sendAnswer posts a comment and then reloads the list, and delete and share results go out
 * through one-shot LiveEvents.
 */
package uz.untec.homiladorlikdavri.presentation.articledetails

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleDto
import uz.untec.homiladorlikdavri.presentation.dailyarticles.ArticleInteractor
import uz.untec.homiladorlikdavri.presentation.dailyarticles.ArticleInteractorImpl
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore
import uz.untec.homiladorlikdavri.presentation.questions.model.TypesQuestionScreen
import uz.untec.toolkit.utils.LiveEvent

class ArticleDetailViewModel : BaseViewModel() {

    lateinit var articleDto: ArticleDto
    var fullDownloadAnswers = false
    private val interactor: ArticleInteractor by lazy { ArticleInteractorImpl() }

    val article = MutableLiveData<ArticleDto>()
    var from = TypesQuestionScreen.ALL
    val sendingAnswer = MutableLiveData<Boolean>()
    val shareMessage = LiveEvent<ArticleDto>()
    val thisArticleDeleted = LiveEvent<ArticleDto>()
    val updateHeader = LiveEvent<Boolean>()
    val listToView = MutableLiveData<ArrayList<Any>>()
    var loadingAnswers = true

    fun setData(articleDto: ArticleDto, type: TypesQuestionScreen) {
        this.articleDto = articleDto
        article.postValue(articleDto)
        from = type
    }

    fun loadingAnswers() {
        loadingAnswers = true
        listToView.value = arrayListOf(articleDto)
        // Without a stored user id the list keeps only the article, and loadingAnswers stays true.
        if (Preferences.myUserId.isNotEmpty()) {
            vmScope.launch {
                val listComments = arrayListOf<Any>()
                val list = interactor.getLastComments(articleDto.article.id)
                listComments.add(articleDto)
                listComments.addAll(list)
                // For example, 20 comments give the article, 20 comments and LoadMore, while 7
                // comments give 8 items and mark the answers fully loaded.
                if (list.size == 20) {
                    listComments.add(LoadMore())
                } else {
                    fullDownloadAnswers = true
                }
                loadingAnswers = false
                listToView.postValue(listComments)
            }
        }
    }

    fun loadingMoreAnswers() {
        vmScope.launch {
            // Removes the old LoadMore marker so it is not left in the middle of the list once the
            // next page is appended; a null list starts empty.
            val currentHistory = ArrayList(listToView.value?.filter {
                it !is LoadMore
            } ?: emptyList<Any>())
            val list = interactor.getMoreComments(articleDto.article.id)
            currentHistory.addAll(list)
            if (list.size == 20) {
                currentHistory.add(LoadMore())
            } else {
                fullDownloadAnswers = true
            }
            listToView.postValue(currentHistory)
        }
    }

    fun shareArticle() {
        vmScope.launch {
            shareMessage.postValue(articleDto)
        }
    }

    fun deleteArticle() {
        vmScope.launch {
            val result = interactor.removeArticle(articleDto.article.id)
            // Only this exact result string fires the deletion event, and any other value is
            // ignored.
            if (result == "sucsess") {
                thisArticleDeleted.postValue(articleDto)
            }
        }
    }

    fun sendAnswer(text: String) {
        vmScope.launch {
            sendingAnswer.postValue(true)
            interactor.toComment(articleDto.article.id, text)
            // loadingAnswers sets listToView.value directly, which LiveData only allows on the
            // main thread.
            withContext(Dispatchers.Main) {
                loadingAnswers()
            }
            // This runs once the reload has been launched, not when it finishes, because
            // loadingAnswers starts its own coroutine.
            sendingAnswer.postValue(false)
        }
    }

}
