/*
 * Shows one article and its answers in a list, and lets a signed-in user post an answer, share the
 * article or delete it. The article arrives as Gson JSON in the launching intent and is handed to
 * ArticleDetailViewModel together with the screen it came from. From then on the activity only
 * reacts: each LiveData the view model exposes is mapped onto an adapter notification, a share
 * intent, a progress toggle or closing the screen. The adapter's listener sends list actions back
 * to the view model, so data flows view model to adapter and user actions flow the other way.
 */
package uz.untec.homiladorlikdavri.presentation.articledetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_article_details.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.presentation.DeletedArticle
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.articledetails.adapter.ArticleAdapter
import uz.untec.homiladorlikdavri.presentation.questions.model.TypesQuestionScreen
import uz.untec.homiladorlikdavri.util.CommonOperations
import uz.untec.homiladorlikdavri.util.LinearManagerWithOutEx
import uz.untec.toolkit.extensions.gone
import uz.untec.toolkit.extensions.show

class ArticleDetailActivity : BaseActivity() {

    lateinit var viewModel: ArticleDetailViewModel
    lateinit var adapter: ArticleAdapter

    override fun getLayout(): Int = R.layout.activity_article_details


    override fun init(savedInstanceState: Bundle?) {
        setStatusBarColorLightTheme(ContextCompat.getColor(this, R.color.white_fa))
        viewModel = ViewModelProvider(this).get(ArticleDetailViewModel::class.java)
        // guest is left empty, so tapping a user in the list has no effect here.
        adapter = ArticleAdapter(object : ArticleAdapter.Listener{
            override fun guest(userMinimalDto: UserMinimalDto) {
            }

            override fun loadMore() {
                viewModel.loadingMoreAnswers()
            }

            override fun share() {
                viewModel.shareArticle()
            }

            override fun remove() {
                viewModel.deleteArticle()
            }

        })
        recyclerView.layoutManager = LinearManagerWithOutEx(recyclerView.context)
        recyclerView.adapter = adapter
        val itemAnimator = recyclerView.itemAnimator as SimpleItemAnimator
        // With change animations off, notifyItemChanged rebinds a row in place instead of
        // cross-fading between its old and new views.
        itemAnimator.supportsChangeAnimations = false
        // FROM is matched against enum names; a missing or unknown value falls back to ALL.
        // getInstance never puts FROM, so screens opened through it always get ALL.
        if (intent.hasExtra(ARTICLE_ENTITY)) {
            viewModel.setData(
                Gson().fromJson(
                    intent?.extras?.getString(
                        ARTICLE_ENTITY
                    ), ArticleDto::class.java
                ),
                TypesQuestionScreen.values()
                    .find { it.name == (intent?.extras?.getString(FROM) ?: "") } ?: TypesQuestionScreen.ALL
            )
        }

        viewModel.updateItem.observe(this, {
            adapter.notifyItemChanged(it)
        })
        viewModel.removeItem.observe(this, {
            adapter.notifyItemRemoved(it)
        })
        // A newly inserted row is scrolled to only when the user is already near the bottom, so
        // reading further up is not interrupted.
        viewModel.insertItem.observe(this, {p ->
            adapter.notifyItemInserted(p)
            if (isLastVisible()){
                recyclerView.smoothScrollToPosition(p)
            }
        })

        viewModel.shareMessage.observe(this, {
            val shareText = CommonOperations.shareArticleBuilder(it, this)
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, shareText)
                type = "text/plain"
            }
            startActivity(sendIntent)
        })
        // The DeletedArticle event goes through the application-wide eventMessages before
        // finishing, so other screens can learn of the deletion after this one is gone.
        viewModel.thisArticleDeleted.observe(this,{
            HomiladorlikDavriApplication.eventMessages.postValue(DeletedArticle())
            finish()
        })
        viewModel.updateHeader.observe(this,{
            adapter.notifyItemChanged(0)
        })
        // The flag passed from the view model tells the adapter whether answers are still loading.
        // The comparison with MY tells it whether the article was opened from the MY screen.
        viewModel.listToView.observe(this, {
            adapter.setData(it,viewModel.loadingAnswers,viewModel.from == TypesQuestionScreen.MY)
            adapter.notifyDataSetChanged()
        })

        ivBack.setOnClickListener{
            onBackPressed()
        }
        // While an answer is sending, the spinner replaces the send button. When sending ends, the
        // button returns and the input is cleared.
        viewModel.sendingAnswer.observe(this, {
            if (it) {
                pbLoadingSend.show()
                ivSendComment.gone()
            } else {
                pbLoadingSend.gone()
                ivSendComment.show()
                etComment.setText("")
            }
        })
        ivSendComment.setOnClickListener {
            // Text that is blank after trimming is rejected with an error on the field. Otherwise
            // the trimmed text is sent.
            if (etComment.text.toString().trim().isNotEmpty()) {
                viewModel.sendAnswer(etComment.text.toString().trim())
            } else {
                etComment.error = getString(R.string.javob_emp)
            }
        }

        // The first load starts only after every observer above is attached.
        viewModel.loadingAnswers()
        // The answer input is shown only when a user id is stored, that is, only to a signed-in
        // user.
        if (Preferences.myUserId.isNotEmpty()){
            llBottomSenderFrame.show()
        }else{
            llBottomSenderFrame.gone()
        }

    }

    // True when the last fully visible item is within 6 positions of the end of the list
    private fun isLastVisible(): Boolean {
        val lastItemCompletelyVisiblePosition = (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
        val numItems = (recyclerView.adapter?.itemCount ?: 0)
        // For example, with the last fully visible row at 10, a count of 16 gives true and a count
        // of 17 gives false. When no row is fully visible the position is -1, so the result is
        // true only for five or fewer items.
        return (lastItemCompletelyVisiblePosition + 6) >= numItems
    }

    companion object {
        val ARTICLE_ENTITY = "ARTICLE_ENTITY"
        val FROM = "FROM"

        fun getInstance(context: Activity, articleDto: ArticleDto) =
            Intent(context, ArticleDetailActivity::class.java).apply {
                putExtra(ARTICLE_ENTITY, Gson().toJson(articleDto))
            }
    }
}
