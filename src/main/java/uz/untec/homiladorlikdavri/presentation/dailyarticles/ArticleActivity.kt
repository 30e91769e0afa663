/*
 * Shows the article list and keeps it in step with ArticleViewModel. init builds the adapter and
 * wires the swipe, back and add buttons, then observes listToDraw and refreshing so the adapter
 * and spinner follow the view model's state. The adapter's load-more callback goes back to the
 * view model, and a clicked item opens the detail screen. A DeletedArticle event on the
 * application-wide eventMessages triggers a full reload. The ad loader made in init is released in
 * onDestroy.
 */
package uz.untec.homiladorlikdavri.presentation.dailyarticles

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_article.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleDto
import uz.untec.homiladorlikdavri.presentation.DeletedArticle
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.articledetails.ArticleDetailActivity
import uz.untec.homiladorlikdavri.presentation.dailyarticles.adapter.ArticleAdapter
import uz.untec.homiladorlikdavri.presentation.newarticle.NewArticleActivity
import uz.untec.homiladorlikdavri.util.LinearManagerWithOutEx
import uz.untec.homiladorlikdavri.utilads.AdMobLoader
import uz.untec.toolkit.extensions.gone

class ArticleActivity : BaseActivity() {
    lateinit var adMobLoader: AdMobLoader
    lateinit var viewModel: ArticleViewModel
    lateinit var adapter: ArticleAdapter

    override fun getLayout(): Int = R.layout.activity_article

    override fun init(savedInstanceState: Bundle?) {
        setStatusBarColorLightTheme(ContextCompat.getColor(this, R.color.white))
        // The loader must exist before the adapter is built, since the adapter receives it as a
        // constructor argument.
        adMobLoader = AdMobLoader(this, false)

        viewModel = ViewModelProvider(this)[ArticleViewModel::class.java]

        adapter = ArticleAdapter(object : ArticleAdapter.Listener {
            override fun onLoadMore() {
                viewModel.loadMore()
            }

            override fun onArticleClicked(articleDto: ArticleDto) {
                startActivity(ArticleDetailActivity.getInstance(this@ArticleActivity, articleDto))
            }
        }, adMobLoader)
        rvArticles.adapter = adapter
        rvArticles.layoutManager = LinearManagerWithOutEx(rvArticles.context, RecyclerView.VERTICAL, false)

        // Only an admin, as stored in Preferences, sees the button that opens NewArticleActivity.
        if (Preferences.iamAdmin)
            btnAddArticle.show()
        else
            btnAddArticle.gone()

        swRefresh.setOnRefreshListener { viewModel.refreshList() }

        viewModel.refreshing.observe(this) {
            swRefresh.isRefreshing = it
        }

        viewModel.listToDraw.observe(this) {
            adapter.setData(it)
        }

        ivBack.setOnClickListener { onBackPressed() }
        btnAddArticle.setOnClickListener {
            startActivity(Intent(this, NewArticleActivity::class.java))
        }

        // The view model's own init has already posted the locally stored articles, so this
        // network page replaces them once it arrives.
        viewModel.refreshList()

        HomiladorlikDavriApplication.eventMessages.observe(this) {
            if (it is DeletedArticle) {
                viewModel.refreshList()
            }
        }
    }

    override fun onDestroy() {
        // Ads are torn down before super.onDestroy so the loader is released while the activity
        // still exists.
        adMobLoader.destroy()
        super.onDestroy()
    }
}
