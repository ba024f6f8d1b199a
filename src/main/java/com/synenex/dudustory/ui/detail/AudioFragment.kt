/*
 * Shows an album's tracks and loads them page by page from AudioAPI, using the current item count
 * as the offset. The host supplies the album with setAlbum and requests loading with
 * startPrepareData. If the view does not exist yet, onViewCreated repeats that setup and loads.
 * Scrolling down near the end fetches the next page until an empty page marks the end. When
 * autoStart is set, the first page also builds a play queue and starts PlayerHelper at startAudio.
 */
package com.synenex.dudustory.ui.detail

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.synenex.dudustory.R
import com.synenex.dudustory.api.ApiErrorMessage
import com.synenex.dudustory.api.AudioAPI
import com.synenex.dudustory.api.BaseApiListener
import com.synenex.dudustory.api.RetrofitAdapter
import com.synenex.dudustory.data.Album
import com.synenex.dudustory.data.Audio
import com.synenex.dudustory.data.Device
import com.synenex.dudustory.event.RecyclerViewAttachEvent
import com.synenex.dudustory.utils.PlayerHelper
import com.synenex.dudustory.utils.ToastUtils
import github.chenupt.dragtoplayout.AttachUtil
import kotterknife.bindView
import org.greenrobot.eventbus.EventBus

class AudioFragment : Fragment() {

    var adapter: AudioAdapter? = null

    var mAlbum: Album? = null

    /**
     * Set by startPrepareData so that onViewCreated can start the first load if preparation was
     * requested before the view existed.
     */
    var startPrepareDatas = false

    /**
     * Track that auto-start playback begins on; if it is null or not in the queue, playback starts
     * at index 0.
     */
    var startAudio: Audio? = null

    lateinit var layoutManager: LinearLayoutManager

    val recyclerView: RecyclerView by bindView(R.id.recyclerview)

    /**
     * Set once a page comes back null or empty, which stops further loads from scrolling.
     */
    var isReachEnd = false

    /**
     * Prevents a second request while one is running; both success and failure clear it.
     */
    var inLoadingMore = false

    var autoStart = false

    /**
     * Read only by getRange, to size the first page.
     */
    var autoStartIndex = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = AudioAdapter()
        layoutManager = LinearLayoutManager(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_audio, null)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter;
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Before the first page arrives, scrolling never triggers a load.
                if (adapter!!.itemCount == 0) {
                    return
                }

                var lastPos = layoutManager.findLastVisibleItemPosition()
                var count = layoutManager.getItemCount()
                // Loads only while scrolling down with the last visible row among the final two:
                // with 20 items, lastPos 18 or 19 fires.
                if (!isReachEnd && !inLoadingMore && lastPos >= count - 2 && dy > 0) {
                    loadDatas()
                }

            }

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // On every scroll-state change, posts the AttachUtil check for this list as a
                // RecyclerViewAttachEvent.
                EventBus.getDefault().post(RecyclerViewAttachEvent(AttachUtil.isRecyclerViewAttach(recyclerView)))
            }
        })

        if(startPrepareDatas && mAlbum != null){
            if(adapter != null){
                // The try button shows only for VIP albums whose id is not among the device's
                // bought ids.
                adapter!!.isShowTryButton = mAlbum!!.is_vip && !Device.getBought_ids().contains(mAlbum!!.id)
                adapter!!.album = mAlbum
            }
            loadDatas()
        }

    }

    fun setAlbum(album: Album) {
        mAlbum = album
        if(adapter!=null){
            adapter!!.isShowTryButton = album.is_vip && !Device.getBought_ids().contains(album.id)
            adapter!!.album = album
        }
    }

    fun startPrepareData() {
        startPrepareDatas = true
        if(adapter!=null && mAlbum!=null){
            adapter!!.isShowTryButton = mAlbum!!.is_vip && !Device.getBought_ids().contains(mAlbum!!.id)
            adapter!!.album = mAlbum

            loadDatas()
        }
    }

    fun refresh() {
        // Re-evaluates the purchase state and redraws; adapter and mAlbum must both be set, or
        // this throws.
        adapter!!.isShowTryButton = mAlbum!!.is_vip  && !Device.getBought_ids().contains(mAlbum!!.id)
        adapter?.notifyDataSetChanged()
    }

    fun loadDatas() {
        if(mAlbum != null && adapter!=null){
            inLoadingMore = true
            val audioAPI = RetrofitAdapter.getInstance().create(AudioAPI::class.java)
            // The first request asks for getRange() items so that the page reaches autoStartIndex;
            // later requests ask for 20.
            audioAPI.audios(mAlbum!!.id.toString(), adapter!!.itemCount, if(adapter!!.itemCount == 0) getRange() else 20)
                    .enqueue(object : BaseApiListener<List<Audio>>() {

                        override fun onApiSuccess(t: List<Audio>?) {
                            inLoadingMore = false
                            if (t != null && t.size > 0) {
                                // An empty adapter means this is the first page, so it replaces
                                // the list instead of appending.
                                if (adapter!!.itemCount == 0) {
                                    adapter?.setDatas(t)
                                    if(autoStart){
                                        var playerAudios = ArrayList<Audio>()
                                        var free_audio_count = mAlbum!!.free_audio_count
                                        // Clamps the free count into 0..page size.
                                        if(free_audio_count<0)free_audio_count = 0
                                        if(free_audio_count > t.size) free_audio_count = t.size
                                        if(mAlbum!!.is_vip && !Device.getBought_ids().contains(mAlbum!!.id)){
                                            // If the free count covers the whole page, only the
                                            // first track is queued; a zero count queues nothing,
                                            // so nothing plays.
                                            if(t.size<=free_audio_count) free_audio_count = 1
                                            // For example, a free count of 3 on a 20-track page
                                            // queues tracks 0–2.
                                            playerAudios.addAll(t.subList(0, free_audio_count))
                                        }else{
                                            playerAudios.addAll(t)
                                        }
                                        // indexOf returns -1 for a null startAudio or one that is
                                        // not queued.
                                        var startIndex = playerAudios.indexOf(startAudio)
                                        if(startIndex < 0){
                                            startIndex = 0
                                        }
                                        PlayerHelper.play(playerAudios, startIndex, mAlbum!!.thumbnail_url, mAlbum)
                                    }
                                } else {
                                    adapter?.addDatas(t)
                                }
                            } else {
                                // A null or empty page marks the end of the album.
                                isReachEnd = true
                            }
                        }

                        override fun onApiFailure(message: ApiErrorMessage?) {
                            inLoadingMore = false
                            // isReachEnd stays false, so a later scroll retries the same offset.
                            ToastUtils.show(message)
                        }

                    })
        }
    }

    fun setCurrentAudio(audio: Audio) {
        if(adapter!=null){
            adapter!!.setCurrentAudio(audio)
        }
    }

    fun setStartIndex(index: Int) {
        this.autoStartIndex = index
    }

    // First page size: whole pages of 20 up to and including the auto start index
    fun getRange(): Int{
        if(autoStartIndex < 0){
            return 20
        }else{
            // Example: autoStartIndex 19 gives 20, 20 gives 40, and 25 gives (1+1)*20 = 40.
            return (autoStartIndex / 20 + 1) * 20
        }
    }


    fun isAtTop(): Boolean{
        // True whenever row 0 is at least partly visible.
        return layoutManager.findFirstVisibleItemPosition() == 0
    }


}
