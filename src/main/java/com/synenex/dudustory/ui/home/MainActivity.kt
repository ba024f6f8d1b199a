package com.synenex.dudustory.ui.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.synenex.dudustory.App
import com.synenex.dudustory.Preferences
import com.synenex.dudustory.R
import com.synenex.dudustory.api.ApiErrorMessage
import com.synenex.dudustory.api.AudioAPI
import com.synenex.dudustory.api.BaseApiListener
import com.synenex.dudustory.api.CategoryAPI
import com.synenex.dudustory.api.DeviceAPI
import com.synenex.dudustory.api.RetrofitAdapter
import com.synenex.dudustory.data.Album
import com.synenex.dudustory.data.Audio
import com.synenex.dudustory.data.Banner
import com.synenex.dudustory.data.Category
import com.synenex.dudustory.data.Payment
import com.synenex.dudustory.data.PlayReportAudio
import com.synenex.dudustory.data.PaymentConfig
import com.synenex.dudustory.data.PromotionConfig
import com.synenex.dudustory.data.StayDuration
import com.synenex.dudustory.event.AudioPlayStatusEvent
import com.synenex.dudustory.ui.BaseActivity
import com.synenex.dudustory.ui.WebActivity
import com.synenex.dudustory.ui.player.MiniPlayer
import com.synenex.dudustory.ui.promotion.CodeActivity
import com.synenex.dudustory.ui.promotion.PromotionActivity
import com.synenex.dudustory.utils.ChannelUtil
import com.synenex.dudustory.utils.Constants
import com.synenex.dudustory.utils.JSONUtil
import com.synenex.dudustory.utils.ScreenUtils
import com.synenex.dudustory.utils.ToastUtils
import com.synenex.dudustory.utils.TrackUtil

import kotterknife.bindView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Home screen: it shows a list of banners, categories, recommended audios and recommended albums
 * through one MainAdapter, and a mini player at the bottom that follows playback events. When it
 * finishes, it uploads the stored play reports and the time spent on screen.
 */
class MainActivity : BaseActivity() {

    /**
     * These views are looked up lazily on first access, so they can only be touched after
     * setContentView in onCreate has inflated activity_main.
     */
    val recyclerView: RecyclerView by bindView(R.id.recyclerview)
    val feedback: ImageView by bindView(R.id.feedback)
    val code: View by bindView(R.id.code)
    val miniPlayer: MiniPlayer by bindView(R.id.mini_player)

    /**
     * Set in initDatas. The network callbacks write into it, so it has to be set before any load
     * request is queued.
     */
    lateinit var adapter: MainAdapter
    lateinit var layoutManager: LinearLayoutManager

    /**
     * Page name passed as the first argument of every TrackUtil.trackEvent call on this screen.
     */
    val pv = "main"

    /**
     * The order matters. The layout is inflated before the views are used, the adapter is created
     * in initDatas before loadDatas queues requests whose callbacks call it, and the EventBus
     * subscription is in place before anything else runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initViews()
        EventBus.getDefault().register(this)
        bindEvents()
        initDatas()
        loadDatas()
        loadPromotion()

        TrackUtil.trackEvent(pv, "view")
    }

    /**
     * Unregisters the subscription made in onCreate, so the default bus stops delivering play
     * events to a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun initViews() {
        initMiniPlayer()
    }

    /**
     * The adapter starts empty. Each section is filled later, by whichever request succeeds.
     */
    fun initDatas() {
        adapter = MainAdapter(this)
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    /**
     * Runs only while the stored isReceivePromotion flag is false. It makes two chained requests:
     * the promotion configs, then the albums named by the first config. Both failure handlers do
     * nothing, so the flag stays unset and the whole chain runs again the next time the activity
     * is created.
     */
    fun loadPromotion() {
        val hasPromotion = Preferences.getPreferences(App.getApplication()).isReceivePromotion
        if (!hasPromotion) {
            RetrofitAdapter.getInstance().create(DeviceAPI::class.java)
                    .promotionAlbums()
                    .enqueue(object : BaseApiListener<Array<PromotionConfig>>() {
                        override fun onApiSuccess(t: Array<PromotionConfig>?) {
                            if (t != null && t.isNotEmpty()) {
                                // Join the album ids of the first promotion into a comma-separated list
                                val idArray = t[0].album_ids
                                // Example: album_ids [3, 7] builds "3,7,", and trimming the last
                                // comma gives "3,7". An empty id array leaves "", which the
                                // endsWith check skips.
                                var ids = ""
                                for (id in idArray) {
                                    ids += "$id,"
                                }
                                if (ids.endsWith(",")) {
                                    ids = ids.substring(0, ids.length - 1)
                                }

                                RetrofitAdapter.getInstance().create(AudioAPI::class.java)
                                        .getAlbums(ids)
                                        .enqueue(object : BaseApiListener<List<Album>>() {
                                            override fun onApiSuccess(t: List<Album>?) {
                                                if (t != null && t.size > 0) {
                                                    // The promotion screen only opens when at least one
                                                    // album comes back. An empty or null list leaves the
                                                    // flag unset.
                                                    val intent = Intent(this@MainActivity, PromotionActivity::class.java)
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    // The albums are copied into an ArrayList, which is
                                                    // Serializable, so the list can go through putExtra
                                                    // under the key PARAM_ALBUMS.
                                                    val al = arrayListOf<Album>()
                                                    al.addAll(t)
                                                    intent.putExtra(PromotionActivity.PARAM_ALBUMS, al)
                                                    startActivity(intent)
                                                    // The flag is set only after the promotion screen
                                                    // has been started, which limits the promotion to
                                                    // one successful display.
                                                    Preferences.getPreferences(App.getApplication()).receivePromotion()
                                                }

                                            }

                                            override fun onApiFailure(message: ApiErrorMessage?) {

                                            }
                                        })
                            }
                        }

                        override fun onApiFailure(message: ApiErrorMessage?) {
                        }
                    })
        }
    }

    /**
     * The code button is shown only when the channel string equals "qq". It is hidden in every
     * other build, but it keeps its click listener either way.
     */
    fun bindEvents() {
        feedback.setOnClickListener {
            WebActivity.start(this, Constants.FEEDBACK_URL, "用户反馈")
            TrackUtil.trackEvent(pv, "feedback.click")
        }

        if ("qq" == ChannelUtil.getChannel()) {
            code.visibility = View.VISIBLE
        } else {
            code.visibility = View.GONE
        }

        code.setOnClickListener {
            val intent = Intent(this, CodeActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * These five requests are independent and can finish in any order. Each success fills only its
     * own section of the adapter, and each failure shows a toast.
     */
    fun loadDatas() {
        loadBanner()
        loadCategory()
        loadRecommendAudio()
        loadRecommendAlbum()
        loadPayment()
    }

    /**
     * The result goes into the shared Payment.configs rather than the adapter. A null body leaves
     * whatever value was there before.
     */
    fun loadPayment() {
        RetrofitAdapter.getInstance().create(DeviceAPI::class.java)
                .payment()
                .enqueue(object : BaseApiListener<List<PaymentConfig>>() {
                    override fun onApiSuccess(t: List<PaymentConfig>?) {
                        if (t != null) {
                            Payment.configs = t
                        }
                    }

                    override fun onApiFailure(message: ApiErrorMessage?) {
                        ToastUtils.show(message)
                    }
                })
    }

    fun loadBanner() {
        RetrofitAdapter.getInstance().create(DeviceAPI::class.java)
                .banners()
                .enqueue(object : BaseApiListener<List<Banner>>() {

                    // A null body leaves the banner section as it was, and an empty list is passed
                    // through unchanged.
                    override fun onApiSuccess(datas: List<Banner>?) {
                        if (datas != null) {
                            adapter.setBanners(datas)
                        }
                    }

                    override fun onApiFailure(message: ApiErrorMessage?) {
                        ToastUtils.show(message)
                    }
                })
    }

    fun loadCategory() {
        RetrofitAdapter.getInstance().create(CategoryAPI::class.java)
                .categories()
                .enqueue(object : BaseApiListener<List<Category>>() {
                    override fun onApiSuccess(t: List<Category>?) {
                        if (t != null) {
                            adapter.setCategories(t)
                        }
                    }

                    override fun onApiFailure(message: ApiErrorMessage?) {
                        ToastUtils.show(message)
                    }
                })
    }


    fun loadRecommendAudio() {
        RetrofitAdapter.getInstance().create(AudioAPI::class.java)
                .recommendedAudios(0, 999)
                .enqueue(object : BaseApiListener<List<Audio>>() {
                    override fun onApiSuccess(t: List<Audio>?) {
                        if (t != null) {
                            adapter.setAudios(t)
                        }
                    }

                    override fun onApiFailure(message: ApiErrorMessage?) {
                        ToastUtils.show(message)
                    }
                })
    }


    fun loadRecommendAlbum() {
        RetrofitAdapter.getInstance().create(AudioAPI::class.java)
                .recommendedAlbums(0, 999)
                .enqueue(object : BaseApiListener<List<Album>>() {
                    override fun onApiSuccess(t: List<Album>?) {
                        if (t != null) {
                            adapter.setAlbums(t)
                        }
                    }

                    override fun onApiFailure(message: ApiErrorMessage?) {
                        ToastUtils.show(message)
                    }
                })
    }

    /**
     * Handles each playback status event. It reveals the mini player, then turns the millisecond
     * positions into whole seconds for the progress bar and the time label. Example: total 185000
     * and current 37000 give 185 s and 37 s, which is progress (37 / 185 × 100) = 20 and the text
     * "00:37/03:05".
     */
    @Subscribe
    fun onEventMainThread(event: AudioPlayStatusEvent) {
        showMiniPlayer()
        val currentSongLength = event.total / 1000
        val currentSongTime = event.current / 1000
        // Multiplying by 1.0 makes the division floating point. Integer division would round every
        // value below the full length down to 0.
        val process = (currentSongTime * 1.0 / currentSongLength * 100).toInt()
        miniPlayer.seekBar.setProgress(process)

        val total = String.format("%02d:%02d", currentSongLength / 60, currentSongLength % 60)
        val now = String.format("%02d:%02d", currentSongTime / 60, currentSongTime % 60)
        val durationText = now + "/" + total
        // The label is only rewritten when the formatted text changes, which skips identical
        // updates between events in the same second.
        if (durationText != miniPlayer.duration.getText().toString()) {
            miniPlayer.duration.setText(durationText)
        }
        miniPlayer.title.setText(event.audio.name)
        // The button image shows the action that is available: a pause icon while playing and a
        // play icon while stopped. The cover animation follows the same state.
        miniPlayer.play.setImageResource(if (event.isPlayering) R.drawable.btn_pause else R.drawable.btn_play)
        if (event.isPlayering) {
            miniPlayer.startAnimation()
        } else {
            miniPlayer.stopAnimation()
        }
        miniPlayer.renderCover()

        // Marks the current audio in the horizontal recommended list. The null-safe calls skip
        // this when that view or its adapter has not been created yet.
        adapter.horizonScrollRecommedView?.adapter?.setCurrentAudio(event.audio, event.isPlayering)
    }

    /**
     * Sends only the reports whose filter() returns true, as one JSON string. The reports read for
     * it are cleared only when the upload succeeds, so after a failure the records stay for a later
     * attempt. Nothing is sent when the stored list is null or empty.
     */
    override fun finish() {
        super.finish()
        val audioReports = Preferences.getPreferences(this).playReportAudio
        if (audioReports != null && audioReports.size > 0) {
            val filterRecords = arrayListOf<PlayReportAudio>()
            for (report in audioReports) {
                if (report.filter()) {
                    filterRecords.add(report)
                }
            }
            val recordsString = JSONUtil.toJSON(filterRecords)

            RetrofitAdapter.getInstance().create(AudioAPI::class.java)
                    .playRecords(recordsString)
                    .enqueue(object : BaseApiListener<Void>() {
                        override fun onApiFailure(message: ApiErrorMessage) {

                        }

                        override fun onApiSuccess(aVoid: Void?) {
                            Preferences.getPreferences(App.getApplication()).removePlayReportAudio(audioReports.size)
                        }

                    })
        }

        // This upload runs whether or not there were any play reports.
        StayDuration.upload()

    }

    /**
     * Hides the player only when no saved audio list exists and the player service has no current
     * audio. In every other case the player keeps the visibility set in the layout, and later
     * events can show it.
     */
    fun initMiniPlayer() {
        if (Preferences.getPreferences(this).audioList == null) {
            val audio = App.getPlayerService()?.mCurrentAudio
            if (audio == null) {
                hideMiniPlayer()
            }
        }
    }

    /**
     * When the player appears, the list gets a 55 dp bottom margin so its last items are not
     * covered. The visibility check limits the margin change to the moment the player goes from
     * hidden to shown.
     */
    fun showMiniPlayer() {
        if (miniPlayer.visibility != View.VISIBLE) {
            miniPlayer.visibility = View.VISIBLE
            (recyclerView.layoutParams as RelativeLayout.LayoutParams).bottomMargin = ScreenUtils.dp2px(55)
        }
    }

    /**
     * Undoes showMiniPlayer by removing the bottom margin. It only acts when the player is
     * currently visible.
     */
    fun hideMiniPlayer() {
        if (miniPlayer.visibility == View.VISIBLE) {
            miniPlayer.visibility = View.GONE
            (recyclerView.layoutParams as RelativeLayout.LayoutParams).bottomMargin = 0
        }
    }

}
