/*
 * Shows the albums of one category, opened through the category/:categoryId route or start(), and
 * loads them from AudioAPI twenty at a time into an AlbumAdapter. The scroll listener fires each
 * next request, with the current album count as the offset. The inLoadingMore and isReachEnd flags
 * stop duplicate requests and requests past the end. Separately, the activity listens for
 * AudioPlayStatusEvent on the default EventBus to drive the mini player, and it moves the list's
 * bottom margin whenever that player appears or disappears.
 */
package com.synenex.dudustory.ui.category

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.mzule.activityrouter.annotation.Router
import com.synenex.dudustory.App
import com.synenex.dudustory.Preferences
import com.synenex.dudustory.R
import com.synenex.dudustory.api.ApiErrorMessage
import com.synenex.dudustory.api.AudioAPI
import com.synenex.dudustory.api.BaseApiListener
import com.synenex.dudustory.api.RetrofitAdapter
import com.synenex.dudustory.data.Album
import com.synenex.dudustory.event.AudioPlayStatusEvent
import com.synenex.dudustory.ui.BaseActivity
import com.synenex.dudustory.ui.player.MiniPlayer
import com.synenex.dudustory.utils.ScreenUtils
import com.synenex.dudustory.utils.ToastUtils
import com.synenex.dudustory.utils.TrackUtil
import kotterknife.bindView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Router("category/:categoryId")
class CategoryActivity : BaseActivity() {

    val titleView: TextView by bindView(R.id.title)
    val back: ImageView by bindView(R.id.back)
    val recyclerView: RecyclerView by bindView(R.id.recyclerview)
    val miniPlayer: MiniPlayer by bindView(R.id.mini_player)

    lateinit var adapter: AlbumAdapter
    lateinit var layoutManager: LinearLayoutManager
    var categoryId: Int = -1

    var inLoadingMore: Boolean = false
    var isReachEnd: Boolean = false

    val pv = "category"
    /**
     * initDatas must run before loadDatas, which reads the adapter and categoryId that initDatas
     * sets, and the EventBus registration here is paired with the unregister in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        EventBus.getDefault().register(this)
        initMiniPlayer()
        initDatas()
        loadDatas()
        bindEvents()
        TrackUtil.trackEvent(pv, "view")


    }

    fun initDatas() {
        adapter = AlbumAdapter(pv, this)
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // start() stores the id as a string, and Integer.parseInt throws NumberFormatException if
        // the extra is not numeric.
        val categoryIdString = intent.getStringExtra("categoryId")
        if (!TextUtils.isEmpty(categoryIdString)) {
            categoryId = Integer.parseInt(categoryIdString)
        } else {
            finish()
        }
        val titleString = intent.getStringExtra("title")
        if (!TextUtils.isEmpty(titleString)) {
            titleView.text = titleString
        }
    }

    /**
     * The offset is the number of albums already held, so the third call asks for offset 40 and
     * count 20; inLoadingMore is set before enqueueing and is cleared when the answer arrives.
     */
    fun loadDatas() {
        inLoadingMore = true
        val api = RetrofitAdapter.getInstance().create(AudioAPI::class.java)
        api.categoryAlbums(categoryId.toString(), adapter.albums.size, 20).enqueue(object : BaseApiListener<List<Album>>() {
            override fun onApiSuccess(data: List<Album>?) {
                inLoadingMore = false

                // A null or empty page marks the end, which stops any further loads from the
                // scroll listener.
                if (data == null || data.size == 0) {
                    isReachEnd = true
                }
                data?.let {
                    if (adapter.itemCount == 0) {
                        adapter.setAlbums(it)
                    } else {
                        adapter.addAlbums(it)
                    }
                }
            }

            override fun onApiFailure(message: ApiErrorMessage?) {
                inLoadingMore = false
                ToastUtils.show(message)
            }
        })

    }

    fun bindEvents() {
        back.setOnClickListener { finish() }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (adapter.itemCount == 0) {
                    return
                }
                // totalItemCount includes the footer, so with 10 album rows (11 items) a load
                // starts once position 9, the last album row, is visible while scrolling down.
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                val totalItemCount = layoutManager.itemCount
                // load the next page when scrolling down near the end of the list
                if (!isReachEnd && !inLoadingMore && lastVisibleItem >= totalItemCount - 2 && dy > 0) {
                    loadDatas()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Event times are in milliseconds and are cut to whole seconds before the progress percent and
     * the mm:ss labels are worked out.
     */
    @Subscribe
    fun onEventMainThread(event: AudioPlayStatusEvent) {
        showMiniPlayer()
        val currentSongLength = event.total / 1000
        val currentSongTime = event.current / 1000
        // For example, 90 s played of 300 s gives 90.0 / 300 * 100 = 30.
        val process = (currentSongTime * 1.0 / currentSongLength * 100).toInt()
        miniPlayer.seekBar.progress = process
        // 125 seconds formats as 02:05, and minutes are never folded into hours.
        val total = String.format("%02d:%02d", currentSongLength / 60, currentSongLength % 60)
        val now = String.format("%02d:%02d", currentSongTime / 60, currentSongTime % 60)
        val durationText = now + "/" + total
        // The text is reassigned only when the displayed seconds change.
        if (durationText != miniPlayer.duration.text.toString()) {
            miniPlayer.duration.text = durationText
        }

        miniPlayer.title.text = event.audio.name
        miniPlayer.play.setImageResource(if (event.isPlayering) R.drawable.btn_pause else R.drawable.btn_play)

        if (event.isPlayering) {
            miniPlayer.startAnimation()
        } else {
            miniPlayer.stopAnimation()
        }
        miniPlayer.renderCover()

    }

    fun initMiniPlayer() {
        // The player stays visible if either a saved audio list or a current audio exists, and it
        // is hidden only when both are null.
        if (Preferences.getPreferences(this).getAudioList() == null && App.getPlayerService()?.mCurrentAudio == null) {
            hideMiniPlayer()
        }
    }

    /**
     * The 55dp bottom margin keeps the last rows above the mini player, and the visibility check
     * changes the margin only on a real transition. The cast requires the RecyclerView to sit in a
     * RelativeLayout.
     */
    fun showMiniPlayer() {
        if (miniPlayer.visibility != View.VISIBLE) {
            miniPlayer.visibility = View.VISIBLE
            (recyclerView.layoutParams as RelativeLayout.LayoutParams).bottomMargin = ScreenUtils.dp2px(55)
        }
    }

    fun hideMiniPlayer() {
        if (miniPlayer.visibility == View.VISIBLE) {
            miniPlayer.visibility = View.GONE
            (recyclerView.layoutParams as RelativeLayout.LayoutParams).bottomMargin = 0
        }
    }

    companion object {
        fun start(context: Context, categoryId: Int, title: String) {
            val intent = Intent(context, CategoryActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a non-activity context,
            // and the id is put as a string because initDatas reads it with getStringExtra.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("categoryId", categoryId.toString())
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
