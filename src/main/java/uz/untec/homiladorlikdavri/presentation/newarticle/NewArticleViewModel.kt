/*
 * Holds the new-article screen's state and sends the article. A picked photo is kept in imageFile;
 * sendArticleToAll uploads it under a random UUID name, then passes that name with the text to the
 * interactor. loading frames the whole operation and articleSent fires on success. A failed upload
 * does not stop the send: the article goes out with no file name.
 */
package uz.untec.homiladorlikdavri.presentation.newarticle

import androidx.lifecycle.MutableLiveData

import java.io.File
import java.util.UUID

import kotlinx.coroutines.launch

import uz.untec.homiladorlikdavri.core.AwsTransferUtility
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelperImpl
import uz.untec.homiladorlikdavri.presentation.dailyarticles.ArticleInteractor
import uz.untec.homiladorlikdavri.presentation.dailyarticles.ArticleInteractorImpl
import uz.untec.toolkit.utils.LiveEvent

class NewArticleViewModel : BaseViewModel() {

    /**
     * Created on first use.
     */
    val interactor: ArticleInteractor by lazy {
        ArticleInteractorImpl()
    }

    var imageFile = MutableLiveData<File>()

    private val awsStorageHelper: AwsStorageHelper by lazy {
        AwsStorageHelperImpl(AwsTransferUtility.getInstance())
    }

    fun pickedPhoto(file: File){
        // setValue needs the main thread; the activity calls this from onActivityResult.
        imageFile.value = file
    }
    var articleSent = LiveEvent<Boolean>()
    var loading = LiveEvent<Boolean>()

    fun sendArticleToAll(theme: String,
                         text: String,
                         lang: String){
        vmScope.launch {
            loading.postValue(true)
            // Stays null when there is no photo, so the article is sent without one.
            var fileName: String? = null
            if (imageFile.value != null ) {
                try {
                    fileName = UUID.randomUUID().toString()
                    awsStorageHelper.uploadArticlePhoto(fileName, imageFile.value!!)
                }catch (e : Exception){
                    e.printStackTrace()
                    // Reset after a failed upload, so the article does not name a file that was
                    // never stored.
                    fileName = null
                }
            }
            val result = try {
                interactor.toArticle(text, "uz", lang, fileName,"all", theme)
            } finally {
                // finally posts false even if toArticle throws, so the send button is enabled
                // again.
                loading.postValue(false)
            }
            // Fires only when the server took the article. The activity then finishes.
            if (result == "sucsess") articleSent.call()
        }
    }

}
