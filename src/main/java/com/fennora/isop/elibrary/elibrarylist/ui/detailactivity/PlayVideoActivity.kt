package com.fennora.isop.elibrary.elibrarylist.ui.detailactivity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

import com.fennora.isop.MainActivity
import com.fennora.isop.R
import com.fennora.isop.baseview.BaseActivity
import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState
import com.fennora.isop.elibrary.model.ELibraryYoutubeItem
import com.fennora.isop.helper.AppText
import com.fennora.isop.helper.PreferenceHelper
import com.fennora.isop.retrofit.WebServiceModule

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_play_video.*

/**
 * Plays one e-library video on its YouTube embed page and shows its title, description and counts.
 * Opened with the whole item from the list, or with only its id (YOUTUBE_LIBRARY_ID, from a
 * notification), in which case the item is loaded from the server first.
 */
class PlayVideoActivity : BaseActivity() {

    private val compositeDisposable = CompositeDisposable()
    private var libraryId: String? = null

    companion object {
        private const val YOUTUBE_LIBRARY_ITEM = "YOUTUBE_LIBRARY_ITEM"
        private const val YOUTUBE_LIBRARY_ID = "YOUTUBE_LIBRARY_ID"

        fun openPlayVideoActivity(context: Context?, item: ELibraryYoutubeItem?) {
            context?.startActivity(Intent(context, PlayVideoActivity::class.java).putExtra(YOUTUBE_LIBRARY_ITEM, item))
        }

        fun openPlayVideoActivity(context: Context?, id: String?) {
            context?.startActivity(Intent(context, PlayVideoActivity::class.java).putExtra(YOUTUBE_LIBRARY_ID, id))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video)
        val item = intent.getParcelableExtra<ELibraryYoutubeItem>(YOUTUBE_LIBRARY_ITEM)
        libraryId = item?.id ?: intent.getStringExtra(YOUTUBE_LIBRARY_ID)
        when {
            item != null -> showItem(item)
            libraryId != null -> refresh()
            // Opened with neither the item nor its id: nothing to play.
            else -> finish()
        }
    }

    /** Loads the item by its id; the retry button calls this too. */
    override fun refresh() {
        val id = libraryId ?: return
        initialLoadingState(NetworkState.LOADING)
        val token = PreferenceHelper.getInstance(this)?.getAuthToken() ?: ""
        compositeDisposable.add(WebServiceModule(token).getISOPYouTubeService().getELibraryItem(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ detail ->
                val item = detail.item
                if (!detail.errors && item != null) {
                    initialLoadingState(NetworkState.LOADED)
                    showItem(item)
                } else {
                    initialLoadingState(NetworkState.error(null))
                }
            }, { t ->
                initialLoadingState(NetworkState.error(t.message))
            }))
    }

    private fun showItem(item: ELibraryYoutubeItem) {
        title = item.title
        tvVideoTitle.text = item.title
        tvVideoDescription.text = item.description
        tvVideoLikeCount.text = getString(R.string.play_video_likes, (item.videoLikesCount ?: 0).toString())
        tvVideoCommentCount.text = getString(R.string.no_of_comments, (item.videoCommentCount ?: 0).toString())
        playVideo(item.videoID)
    }

    // The embed page carries YouTube's own player, which needs JavaScript.
    @SuppressLint("SetJavaScriptEnabled")
    private fun playVideo(videoId: String?) {
        if (videoId.isNullOrBlank()) {
            videoWebView.visibility = View.GONE
            return
        }
        videoWebView.visibility = View.VISIBLE
        videoWebView.settings.javaScriptEnabled = true
        videoWebView.webViewClient = WebViewClient()
        videoWebView.webChromeClient = WebChromeClient()
        videoWebView.loadUrl("https://www.youtube.com/embed/" + Uri.encode(videoId))
    }

    override fun onResume() {
        super.onResume()
        videoWebView.onResume()
    }

    override fun onPause() {
        // Stops the sound when the screen leaves the foreground.
        videoWebView.onPause()
        super.onPause()
    }

    override fun onBackPressed() {
        // When opened from a notification via the splash, MainActivity is started so that closing
        // this screen leaves an app screen behind; the flag is cleared so this happens once.
        if (AppText.getNOTIFICATION_OPEN_FROM_SPLASH()) {
            AppText.setNOTIFICATION_OPEN_FROM_SPLASH(false)
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        videoWebView.destroy()
        super.onDestroy()
    }
}
