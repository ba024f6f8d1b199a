/*
 * Runs a started Android service that owns one MediaPlayer and a queue of Audio items, taking
 * commands from intents and from AudioPlayerActionEvent messages on the event bus. For each track,
 * play(audio) builds a new player, requests audio focus, prepares it asynchronously and then
 * starts a 300 ms ticker that posts AudioPlayStatusEvent progress; completion and errors move on
 * through playNextAudio. The list, index, position and cover are saved to Preferences on pause,
 * stop and destroy, and restored in onCreate, where the saved position becomes a seek applied at
 * the next prepare. Alongside playback it keeps a PlayReportAudio record per track and a
 * StayDuration listening-time total, which callers switch with startNewStayDuration before
 * play(audios, index, album).
 */
package com.synenex.dudustory.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import com.synenex.dudustory.App
import com.synenex.dudustory.Preferences
import com.synenex.dudustory.api.ApiErrorMessage
import com.synenex.dudustory.api.AudioAPI
import com.synenex.dudustory.api.BaseApiListener
import com.synenex.dudustory.api.RetrofitAdapter
import com.synenex.dudustory.data.Album
import com.synenex.dudustory.data.Audio
import com.synenex.dudustory.data.PlayReportAudio
import com.synenex.dudustory.data.StayDuration
import com.synenex.dudustory.event.AudioPlayStatusEvent
import com.synenex.dudustory.event.AudioPlayerActionEvent
import com.synenex.dudustory.event.AudioPlayerStatusSyncEvent
import com.synenex.dudustory.utils.FrescoLoadUtil
import com.synenex.dudustory.utils.NotificationHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.IOException
import java.util.HashMap

class PlayerService : Service() {
    /**
     * Created in onCreate, so it posts to the main thread's looper; bus commands are re-posted
     * through it so player calls run there.
     */
    private var mHandler: Handler? = null
    var mUpdateTimer: CountDownTimer? = null
    var mAudioManager: AudioManager? = null
    var mMediaPlayer: MediaPlayer? = null
    var mAudios = ArrayList<Audio>()
    /**
     * Set only when focus is lost for a short time while the player is actually playing, so
     * regaining focus restarts only playback that the focus loss stopped, not a pause the user
     * chose.
     */
    var mAutoPause = false//音频焦点引起音频播放停止标志
    /**
     * -1 means no current track; getAudio returns null for it, so resume() and play(audio) return
     * early.
     */
    var mCurrentIndex = -1
    var mCurrentAudio: Audio? = null
    /**
     * Open record for the current track; addPlayRecordInfo stores the previous record before
     * replacing it.
     */
    var report: PlayReportAudio? = null
    /**
     * Millisecond position to jump to at the next prepare; restore() sets it from the saved
     * position, play(audios, ...) and playCurrentAudio clear it to -1, and onPrepared sets it to 0
     * once applied.
     */
    var seekTo = -1
    /**
     * Wall-clock milliseconds when the current report was opened; a report replaced less than 100
     * ms later is dropped instead of stored.
     */
    var reportTime: Long = 0
    var currentCover: String? = null
    var currentBitmap: Bitmap? = null
    var errorCount = 0// 超过三次错误，停止加载
    var mCurrentAlbum: Album? = null
    /**
     * Set when a page request returns nothing; stops fetchMore until a new list is set.
     */
    var isReachEnd = false // 已经到末尾了
    var inLoadingMore = false
    /**
     * Time of the last accepted intent command, used to drop commands that come less than one
     * second apart.
     */
    var commandTIme: Long = 0 //连续命令操作限制

    //stay Duration
    var stayDuration: StayDuration? = null
    /**
     * Pending accumulator from startNewStayDuration or startEmptyNewStayDuration; it takes effect
     * only in play(audios, index, album).
     */
    var newStayDuration: StayDuration? = null
    /**
     * Wall-clock milliseconds when the current listening interval began; 0 means no interval is
     * running, so pause() adds nothing.
     */
    var startTime: Long = 0//记录播放开始时间

    /**
     * No binder is offered; commands arrive only as start intents and bus events.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        App.setPlayerService(this)
        mHandler = Handler()
        // Registers onEventMainThread for AudioPlayerActionEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this)

        // Runs before any command arrives, so a first resume() continues the saved track at the
        // saved position.
        restore()
    }

    /**
     * 接收播放命令
     *
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val action = intent.action
            // Example: a command at t=0 is accepted, one at 600 ms returns without updating
            // commandTIme, and one at 1100 ms is accepted. Intents with a null action also count
            // as commands here.
            if (System.currentTimeMillis() - commandTIme < 1000) return START_STICKY
            commandTIme = System.currentTimeMillis()
            if (action != null) {
                when {
                    // Only play, next, prev and exit act directly here; stop, pause, resume and
                    // update-mode are re-posted as bus events, and onEventMainThread has no
                    // update-mode branch.
                    action == ACTION_PLAY -> resume()
                    action == ACTION_NEXT -> playNextAudio()
                    action == ACTION_PREV -> {
                        // Posts code 1, the same code that ACTION_QUERY_STATUS reports while the
                        // player is playing.
                        EventBus.getDefault().post(AudioPlayerStatusSyncEvent(1))
                        prev()
                    }
                    action == ACTION_STOP -> EventBus.getDefault().post(AudioPlayerActionEvent(AudioPlayerActionEvent.ACTION_STOP, 0, 0, 0))
                    action == ACTION_EXIT -> {
                        // pause() runs first so the stay duration is added and state is saved
                        // before stopPlay releases the player; code 3 is posted only on this path.
                        pause()
                        stopPlay()
                        EventBus.getDefault().post(AudioPlayerStatusSyncEvent(3))
                        NotificationHelper.getInstance().dismiss()
                    }
                    action == ACTION_PAUSE -> EventBus.getDefault().post(AudioPlayerActionEvent(AudioPlayerActionEvent.ACTION_PAUSE, 0, 0, 0))
                    action == ACTION_RESUME -> EventBus.getDefault().post(AudioPlayerActionEvent(AudioPlayerActionEvent.ACTION_RESUME, 0, 0, 0))
                    action == ACTION_UPDATE_MODE -> EventBus.getDefault().post(AudioPlayerActionEvent(AudioPlayerActionEvent.ACTION_UPDATE_MODE, 0, 0, 0))
                }
            }
        }
        // START_STICKY lets the system recreate the service after it is killed, and onCreate then
        // restores the saved queue; throttled commands return the same value.
        return START_STICKY
    }

    /**
     * 焦点改变，停止或播放
     */
    private val mAudioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                //暂时失去焦点
                if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) mAutoPause = true
                // pause() does nothing while a track is preparing, so a short focus loss during
                // prepare does not hold the track.
                pause()
            }

            // A permanent loss releases the player without setting mAutoPause, so a later gain
            // does not restart playback.
            AudioManager.AUDIOFOCUS_LOSS -> stopPlay()

            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, AudioManager.AUDIOFOCUS_GAIN -> if (mAutoPause) {
                //获得焦点继续播放
                resume()
                mAutoPause = false
            }
            else -> {

            }
        }
    }

    /**
     * 停止播放
     */
    fun stopPlay() {
        // The ticker is cancelled first so no progress event reads a released player.
        mUpdateTimer?.cancel()
        mUpdateTimer = null
        // State is saved before the player is dropped, so the stored position is read from the
        // live player.
        saveCurrentInfomation()
        val player = mMediaPlayer ?: return
        mMediaPlayer = null
        isPrepareing = false
        // Last status event, built from position and duration read before release.
        EventBus.getDefault().post(AudioPlayStatusEvent(player.currentPosition, player.duration, false, mCurrentAudio))
        if (player.isPlaying) player.stop()
        player.release()
    }

    /**
     * 暂停播放
     */
    fun pause() {
        // While preparing, nothing below runs: no save, no notification update and no
        // stay-duration update.
        if (isPrepareing) return

        if (mMediaPlayer != null) {
            if (mMediaPlayer!!.isPlaying) {
                mMediaPlayer!!.pause()
                EventBus.getDefault().post(AudioPlayStatusEvent(mMediaPlayer!!.currentPosition, mMediaPlayer!!.duration, false, mCurrentAudio))
            }
        }

        // Runs even when nothing was playing, so state is saved and the notification shows as
        // paused.
        saveCurrentInfomation()
        NotificationHelper.getInstance()
                .sendNotification(this, mCurrentAudio, currentBitmap, false)
        if (startTime > 0 && stayDuration != null) {
            // Adds the elapsed interval in milliseconds; e.g. a total of 5000 with startTime 2000
            // ms ago becomes 7000, and zeroing startTime stops it being counted twice.
            stayDuration!!.duration = (stayDuration!!.duration + System.currentTimeMillis() - startTime).toInt()
            startTime = 0
            StayDuration.save(stayDuration)
        }
    }

    /**
     * 恢复播放
     */
    fun resume() {
        if (isPrepareing) return

        // Needs a non-empty queue, a valid index and a current track; otherwise the command is
        // ignored.
        if (!mAudios.isEmpty() && mCurrentIndex >= 0) {
            if (mCurrentAudio == null) return
        } else {
            return
        }
        // Starts a new listening interval for the stay duration.
        startTime = System.currentTimeMillis()
        //发送通知
        NotificationHelper.getInstance()
                .sendNotification(this, mCurrentAudio, currentBitmap, true)
        // resume play
        if (mMediaPlayer != null && !mMediaPlayer!!.isPlaying) {
            // A paused player continues from its current position without preparing again.
            mMediaPlayer!!.start()
            //add only when mins intervals
            if (report != null && System.currentTimeMillis() - report!!.end_time * 1000 > 60 * 3 * 1000) {
                if (report!!.end_time > 0) {
                    Preferences.getPreferences(this).addPlayReportAudio(report)
                    addPlayRecordInfo(mCurrentAudio!!)
                }
            }
        } else {
            // Reached with no player (after stopPlay or restore) or with a player already playing;
            // play() rebuilds from mCurrentAudio and keeps a pending seek.
            play()
        }
    }

    /**
     * 播放当前
     */
    fun play() {
        // Unlike playCurrentAudio, this keeps seekTo, so a position saved by restore() is applied.
        play(mCurrentAudio)
    }

    /**
     * 重新设定AudioList并播放
     *
     * @param audios
     * @param index
     */
    fun play(audios: List<Audio>, index: Int, album: Album?) {
        // With no active accumulator, the pending one is adopted unless it is TYPE_OTHER; with an
        // active one, a pending one of different type or key closes and saves it and takes over.
        // newStayDuration is not cleared, so later calls with the same pending value switch
        // nothing.
        if (stayDuration == null) {
            if (newStayDuration != null && newStayDuration?.type != StayDuration.TYPE_OTHER) {
                stayDuration = newStayDuration
                //update counts
                StayDuration.updateRetention(stayDuration)
            }
        } else if (stayDuration != null && newStayDuration != null //not null
                && (stayDuration!!.type != newStayDuration!!.type || stayDuration!!.key != newStayDuration!!.key)//next duration
        ) {
            //更改了参数，stop上一个，开始新的
            if (startTime > 0) {
                // Elapsed time is added only when an interval is running; after pause() startTime
                // is 0.
                stayDuration!!.duration = (stayDuration!!.duration + (System.currentTimeMillis() - startTime)).toInt()
            }
            StayDuration.save(stayDuration)
            if (newStayDuration?.type == StayDuration.TYPE_OTHER) {
                stayDuration = null
            } else {
                stayDuration = newStayDuration
                //update counts
                StayDuration.updateRetention(stayDuration)
            }
        }

        // A new list drops any pending seek and clears the paging flags so fetchMore can load
        // pages of the new album.
        seekTo = -1
        mAudios.clear()
        mAudios.addAll(audios)
        mCurrentIndex = index
        // An out-of-range index gives a null track, and play(null) returns without playing.
        mCurrentAudio = getAudio(mCurrentIndex)
        mCurrentAlbum = album
        inLoadingMore = false
        isReachEnd = false

        play(mCurrentAudio)
    }

    /**
     * 播放当前
     */
    fun playCurrentAudio() {
        seekTo = -1
        play(mCurrentAudio)
    }

    /**
     * 播放下一个
     */
    operator fun next() {
        mCurrentIndex++
        if (mCurrentIndex >= mAudios.size) {
            // Wraps to the first item; fetchMore then measures from the new index, e.g. 20 items,
            // index 19 becomes 0 and 20 - 0 is not below 5, so no page is requested.
            mCurrentIndex = 0
        }
        fetchMore()

        mCurrentAudio = getAudio(mCurrentIndex)
        play()
    }

    fun fetchMore() {
        // Example: 20 items at index 16 leave 4 ahead, below 5, so a request for 20 items starting
        // at offset 20 is sent; at index 15 (5 ahead) none is sent.
        if (!isReachEnd && mCurrentAlbum != null && mAudios.size - mCurrentIndex < 5 && !inLoadingMore) {
            // 开始加载
            // 继续加载
            inLoadingMore = true
            RetrofitAdapter.getInstance()
                    .create(AudioAPI::class.java)
                    .audios(mCurrentAlbum!!.id.toString(), mAudios.size, 20)
                    .enqueue(object : BaseApiListener<List<Audio>>() {
                        override fun onApiSuccess(data: List<Audio>?) {
                            inLoadingMore = false
                            // An empty or null page marks the album as exhausted: no further pages
                            // are requested until play(audios, index, album) replaces the list.
                            if (data == null || data.size == 0) {
                                isReachEnd = true
                            } else {
                                // Pages are appended when they arrive, after the current index has
                                // already moved.
                                mAudios.addAll(data)
                            }
                        }

                        override fun onApiFailure(apiErrorMessage: ApiErrorMessage?) {
                            // Only the flag is cleared, so the next advance near the end asks
                            // again.
                            inLoadingMore = false
                        }
                    })

        }
    }

    /**
     * 播放上一个
     */
    fun prev() {
        mCurrentIndex--
        if (mCurrentIndex < 0) {
            // Wraps to the last item; with an empty list the index becomes -1 and getAudio gives
            // null.
            mCurrentIndex = mAudios.size - 1
        }
        mCurrentAudio = getAudio(mCurrentIndex)
        play()
    }

    /**
     * 设置播放浦进度
     */
    fun seekTo(seekTo: Int) {
        if (mMediaPlayer != null) {
            // Takes a percentage; e.g. 25 on a 200000 ms track seeks to 50000 ms. Does nothing
            // before a player exists.
            val seekToTime = seekTo * 1.0f / 100 * mMediaPlayer!!.duration
            mMediaPlayer?.seekTo(seekToTime.toInt())
        }
    }

    /**
     * 播放指定Audio
     *
     * @param audio
     */
    fun play(audio: Audio?) {
        if (audio == null) return

        // Cleared here and set again just before prepareAsync, so pause and resume are blocked
        // only while the new track prepares.
        isPrepareing = false
        startTime = System.currentTimeMillis()
        // Every caller in this class passes mCurrentAudio, so the notification names this track,
        // but currentBitmap still holds the last loaded image until ACTION_UPDATE_COVER reloads
        // it.
        NotificationHelper.getInstance()
                .sendNotification(this, mCurrentAudio, currentBitmap, true)
        //设置cover
        if (!TextUtils.isEmpty(audio.thumbnail_url)) {
            // Track thumbnail first, then the album's; with neither, currentCover keeps the
            // previous track's cover.
            currentCover = audio.thumbnail_url
        } else if (audio.album != null) {
            currentCover = audio.album.thumbnail_url
        }
        //处理上次进度 seekTo
        //处理进度条
        EventBus.getDefault()
                .post(AudioPlayStatusEvent(if (seekTo > 0) seekTo else 0, (audio.duration * 1000).toInt(), true, mCurrentAudio))
        //处理report
        addPlayRecordInfo(audio)

        val uri = Uri.parse(audio.file_url)
        // After three consecutive failures the counter is reset and playback stops instead of
        // skipping through the whole list; a track that starts playing clears the count.
        if (uri == null) {
            skipFailedTrack()
        } else {
            if (mMediaPlayer != null) {
                // The old player has its prepared listener removed and is reset and released
                // before the new one is built, so its callbacks cannot start it.
                val tempMedia = mMediaPlayer
                Thread(Runnable {
                    if (tempMedia!!.isPlaying) {
                        tempMedia.stop()
                    }
                    tempMedia.setOnPreparedListener(null)
                    tempMedia.reset()
                    tempMedia.release()
                }).run()
                mMediaPlayer = null
            }
            mMediaPlayer = MediaPlayer()
            mMediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)

            // The AudioManager is obtained once; focus is requested for every track, so a track
            // played after a permanent focus loss takes focus again.
            if (mAudioManager == null) {
                mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            }
            //请求音频焦点
            if (mAudioManager != null) {
                mAudioManager!!.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            }

            try {
                val headers = HashMap<String, String>()
                // A Referer header is sent only when a key is stored.
                val referer = Preferences.getPreferences(applicationContext).refererkey
                if (!TextUtils.isEmpty(referer)) {
                    headers["Referer"] = referer
                }
                mMediaPlayer!!.setDataSource(applicationContext, uri, headers)
                // A very long countdown used as a repeating 300 ms ticker for progress events; it
                // is started only once the player is prepared. The previous track's ticker stops.
                mUpdateTimer?.cancel()
                mUpdateTimer = object : CountDownTimer(10000000, 300) {
                    override fun onTick(millisUntilFinished: Long) {
                        if (mMediaPlayer != null && mMediaPlayer!!.isPlaying && mCurrentAudio != null && !isPrepareing) {
                            EventBus.getDefault().post(AudioPlayStatusEvent(mMediaPlayer!!.currentPosition, mMediaPlayer!!.duration, true, mCurrentAudio))
                        }
                    }

                    override fun onFinish() {

                    }
                }
                // The report is closed and stored here and then set to null, so addPlayRecordInfo
                // in the next play does not store it a second time.
                mMediaPlayer!!.setOnCompletionListener {
                    if (report != null) {
                        if (report != null) {
                            report!!.end_time = System.currentTimeMillis() / 1000
                        }
                        Preferences.getPreferences(application).addPlayReportAudio(report)
                        report = null
                    }
                    playNextAudio()
                }
                // Time to prepare is measured from here to onPrepared and added to the report.
                val startPrepareTime = System.currentTimeMillis()
                mMediaPlayer!!.setOnPreparedListener {
                    isPrepareing = false
                    errorCount = 0
                    if (report != null) {
                        report!!.addPrepare(PlayReportAudio.Extra(System.currentTimeMillis() - startPrepareTime, audio.file_url))
                    }
                    // The pending seek is applied before start and then set to 0, so later
                    // prepares start from the beginning.
                    if (seekTo > 0) {
                        mMediaPlayer?.seekTo(seekTo)
                        seekTo = 0
                    }
                    if (mUpdateTimer != null) {
                        // The ticker starts only once prepared; its onTick also checks
                        // isPrepareing and isPlaying before posting.
                        mUpdateTimer!!.start()
                    }
                    if (it != null && it.duration > 0) {
                        // Replaces the metadata duration with the player's own value when that is
                        // positive.
                        EventBus.getDefault().post(AudioPlayStatusEvent(0, it!!.duration, true, mCurrentAudio))
                    }
                    mMediaPlayer?.start()
                }
                mMediaPlayer!!
                        .setOnErrorListener { mp, what, extra ->
                            isPrepareing = false

                            // The ticker is stopped so no progress is posted for the failed
                            // player.
                            if (mUpdateTimer != null) {
                                mUpdateTimer!!.cancel()
                            }
                            mUpdateTimer = null
                            try {
                                if (report != null) {
                                    // Records position, duration, source and what:extra; any
                                    // exception from reading the failed player is caught so the
                                    // skip still happens.
                                    report!!.addFail(PlayReportAudio.Extra(mp!!.currentPosition.toLong(), mp.duration.toLong(), audio.file_url, what.toString() + ":" + extra.toString()))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            mp?.reset()
                            skipFailedTrack()
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // also call the completion listener.
                            true
                        }
                // Set just before prepareAsync; onPrepared or onError clears it.
                isPrepareing = true
                mMediaPlayer?.prepareAsync()
            } catch (e: IOException) {
                e.printStackTrace()
                // A source that cannot be set counts as a failed track, as in the error listener.
                skipFailedTrack()
            }
        }
    }


    /**
     * True from prepareAsync until onPrepared or onError; pause, resume and isPlaying check it.
     */
    var isPrepareing = false

    /**
     * 获取下一个Audio
     *
     * @return 下一个Audio
     */
    fun getNextAudio(): Audio? {
        if (mAudios == null || mAudios.size == 0) return null
        // Moves mCurrentIndex forward with wrap-around, at most once per item, and returns the
        // first non-null entry; e.g. 3 items at index 2 gives index 0, and index -1 gives 0.
        var i = mAudios.size
        while (i > 0) {
            mCurrentIndex++
            mCurrentIndex %= mAudios.size
            var next = getAudio(mCurrentIndex)
            if (next != null) {
                return next
            }
            i--
        }
        return null
    }

    /**
     * 播放下一个
     */
    fun playNextAudio() {
        // Unlike next(), the index moves before fetchMore and the track starts with
        // playCurrentAudio, which drops any pending seek.
        mCurrentAudio = getNextAudio()
        fetchMore()
        if (mCurrentAudio != null) {
            playCurrentAudio()
        }
    }

    /**
     * Counts a failed track and plays the next one, at most three in a row; then the count resets
     * and playback stops.
     */
    private fun skipFailedTrack() {
        errorCount++
        if (errorCount <= 3) {
            playNextAudio()
        } else {
            errorCount = 0
        }
    }

    /**
     * 根据index获取Audio
     *
     * @param index
     * @return
     */
    fun getAudio(index: Int): Audio? {
        // Returns null for a negative index or one past the end.
        return if (mAudios != null && mAudios!!.size > index && index >= 0) mAudios!![index] else null
    }

    /**
     * 判断正在播放
     *
     * @return
     */
    val isPlaying: Boolean
        get() = mMediaPlayer != null && !isPrepareing && mMediaPlayer!!.isPlaying

    /**
     * 保存当前的状态和进度 listIds & curIndex & playPoistion
     */
    fun saveCurrentInfomation() {
        val preferences = Preferences.getPreferences(App.getApplication())
        // Without a player the saved position is 0, so callers that need the real position save
        // before the player is dropped.
        var position = if (mMediaPlayer == null) 0 else mMediaPlayer!!.currentPosition //save aways
        preferences.savePlayerState(mAudios, mCurrentIndex, position, if (currentCover == null) null else currentCover!!)
    }

    /**
     * 用保存的状态和进度
     */
    fun restore() {
        // Any exception is swallowed; a saved index past the list throws on indexing, which leaves
        // the list loaded but no current track.
        try {
            val preference = Preferences.getPreferences(App.getApplication())
            val audios = preference.audioList
            val index = preference.audioIndex
            val position = preference.audioPosition
            currentCover = preference.audioCover
            mAudios.clear()
            mAudios.addAll(audios)
            if (index >= 0) {
                mCurrentIndex = index
                mCurrentAudio = mAudios[index]
            }
            if (position > 0) {
                // The saved position becomes a pending seek, applied when this track is next
                // prepared.
                seekTo = position
            }

            //post update view
            if (mCurrentAudio != null) {
                // Posted as not playing, so listeners can show the restored track paused at its
                // saved position.
                EventBus.getDefault().post(AudioPlayStatusEvent(position, (mCurrentAudio!!.duration * 1000).toInt(), false, mCurrentAudio))
            }
        } catch (e: Exception) {
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Saves, releases the player, gives up audio focus, then stops taking bus events.
        saveCurrentInfomation()
        stopPlay()
        mAudioManager?.abandonAudioFocus(mAudioFocusListener)
        EventBus.getDefault().unregister(this)
        App.setPlayerService(null)
    }

    /**
     * add audio play infomation
     */
    private fun addPlayRecordInfo(audio: Audio) {
        if (report != null) {
            // A record older than 100 ms is closed with an end time in seconds and stored; a newer
            // one is replaced without being stored.
            if (System.currentTimeMillis() - reportTime > 100) {
                report!!.end_time = System.currentTimeMillis() / 1000
                Preferences.getPreferences(application).addPlayReportAudio(report)
            }
        }
        report = PlayReportAudio()
        report!!.start_time = System.currentTimeMillis() / 1000
        report!!.audio_id = audio.id.toString()
        reportTime = System.currentTimeMillis()

    }

    fun getCover(): String? {
        // Prefers the current track's own thumbnail; otherwise currentCover, which may be the
        // album's cover or a value from setCover.
        return if (mCurrentAudio != null && !TextUtils.isEmpty(mCurrentAudio!!.thumbnail_url)) {
            mCurrentAudio!!.thumbnail_url
        } else currentCover
    }

    fun setCover(url: String?) {
        currentCover = url
        // This service is itself subscribed to AudioPlayerActionEvent, so it also receives this
        // event.
        EventBus.getDefault().post(AudioPlayerActionEvent(url))//update ui
    }

    /**
     * greenrobot's default mode delivers on the posting thread; mHandler moves the work to the
     * main thread.
     */
    @Subscribe
    fun onEventMainThread(event: AudioPlayerActionEvent?) {
        mHandler?.post {
            if (event != null) {
                when (event.action) {
                    AudioPlayerActionEvent.ACTION_PAUSE -> pause()
                    AudioPlayerActionEvent.ACTION_PLAY -> play()
                    AudioPlayerActionEvent.ACTION_NEXT -> {
                        EventBus.getDefault().post(AudioPlayerStatusSyncEvent(1))//close update ui
                        playNextAudio()
                    }
                    AudioPlayerActionEvent.ACTION_PRE -> prev()
                    AudioPlayerActionEvent.ACTION_STOP -> {
                        stopPlay()
                        NotificationHelper.getInstance().dismiss()
                    }
                    AudioPlayerActionEvent.ACTION_RESUME -> resume()
                    // Reports 2 when there is no player or it is not playing (including while
                    // preparing) and 1 while playing.
                    AudioPlayerActionEvent.ACTION_QUERY_STATUS -> if (mMediaPlayer == null) {
                        EventBus.getDefault().post(AudioPlayerStatusSyncEvent(2))
                    } else if (mMediaPlayer!!.isPlaying) {
                        EventBus.getDefault().post(AudioPlayerStatusSyncEvent(1))
                    } else {
                        EventBus.getDefault().post(AudioPlayerStatusSyncEvent(2))
                    }
                    // Loads the bitmap for currentCover; the notification is refreshed only when a
                    // track is current, and failure or cancel keep the old bitmap.
                    AudioPlayerActionEvent.ACTION_UPDATE_COVER -> FrescoLoadUtil.getInstance().loadImageBitmap(currentCover, object : FrescoLoadUtil.FrescoBitmapCallback<Bitmap> {
                        override fun onSuccess(uri: Uri?, result: Bitmap?) {
                            if (mCurrentAudio != null) {
                                currentBitmap = result
                                NotificationHelper.getInstance().sendNotification(this@PlayerService, mCurrentAudio, currentBitmap, true)
                            }
                        }

                        override fun onFailure(uri: Uri?, throwable: Throwable?) {

                        }

                        override fun onCancel(uri: Uri?) {

                        }
                    })


                    else -> {
                    }
                }
            }
        }
    }

    fun startNewStayDuration(type: Int, key: String) {
        // A request matching the active accumulator's type and key is ignored; otherwise a pending
        // one is built and takes effect at the next play(audios, index, album).
        if (stayDuration != null && stayDuration?.type == type && key == stayDuration?.key) {
            return
        } else {
            newStayDuration = StayDuration(type, key)
            newStayDuration!!.createdTime = System.currentTimeMillis()
            newStayDuration!!.retention = StayDuration.isRetention(type, key)
        }
    }

    //end current and wait for the next
    fun startEmptyNewStayDuration() {
        // A pending TYPE_OTHER makes the next play(audios, index, album) save and close the active
        // accumulator without starting another.
        newStayDuration = StayDuration(StayDuration.TYPE_OTHER, "")
        newStayDuration!!.createdTime = System.currentTimeMillis()
    }


    /**
     * Intent actions handled in onStartCommand.
     */
    companion object {
        val ACTION_NEXT = "DUDU_STORY_ACTION_NEXT"
        val ACTION_PREV = "DUDU_STORY_ACTION_PREV"
        val ACTION_STOP = "DUDU_STORY_ACTION_STOP"
        val ACTION_PLAY = "DUDU_STORY_ACTION_PLAY"
        val ACTION_EXIT = "DUDU_STORY_ACTION_EXIT"
        val ACTION_PAUSE = "DUDU_STORY_ACTION_PAUSE"
        val ACTION_RESUME = "DUDU_STORY_ACTION_RESUME"
        val ACTION_UPDATE_MODE = "DUDU_STORY_ACTION_UPDATE_MODE"
    }
}
