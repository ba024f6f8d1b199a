/*
 * Shows one album's detail screen: a header, a description page and an audio-list page in a
 * ViewPager, plus a mini player driven by playback events. The screen can start from an album
 * extra, from an audio extra (the album is then looked up from that audio) or from the routed
 * album id (the album is fetched). Once an album is known, renderFragment configures the header,
 * both fragments and the starting tab, and it varies these by whether the album is VIP and already
 * bought. Buying runs through a payment-method popup, order creation and checkout, then the
 * BasePayActivity result hooks. Those hooks reuse one progress dialog and, on success, record the
 * album as bought.
 */
package com.synenex.dudustory.ui.detail

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.Log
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
import com.synenex.dudustory.api.DeviceAPI
import com.synenex.dudustory.api.OrderAPI
import com.synenex.dudustory.api.RetrofitAdapter
import com.synenex.dudustory.data.Album
import com.synenex.dudustory.data.Audio
import com.synenex.dudustory.data.Device
import com.synenex.dudustory.data.Order
import com.synenex.dudustory.data.Payment
import com.synenex.dudustory.data.PaymentConfig
import com.synenex.dudustory.event.AudioPlayStatusEvent
import com.synenex.dudustory.event.PlayVipAudioEvent
import com.synenex.dudustory.event.RecyclerViewAttachEvent
import com.synenex.dudustory.service.GeTuiIntentService
import com.synenex.dudustory.service.PlayerService
import com.synenex.dudustory.ui.BasePayActivity
import com.synenex.dudustory.ui.HelpActivity
import com.synenex.dudustory.ui.player.MiniPlayer
import com.synenex.dudustory.utils.PlayerHelper
import com.synenex.dudustory.utils.ScreenUtils
import com.synenex.dudustory.utils.TestUtil
import com.synenex.dudustory.utils.ToastUtils
import com.synenex.dudustory.utils.TrackUtil
import com.synenex.dudustory.views.PaymentMethodPop
import com.synenex.dudustory.views.ProgressDialog

import github.chenupt.dragtoplayout.DragTopLayout

import com.tencent.mm.opensdk.modelpay.PayReq

import java.net.URLEncoder

import kotterknife.bindView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The route's albumId path segment reaches this screen as a string extra named "albumId", which
 * init reads when neither the album nor the audio extra is present.
 */
@Router("albums/:albumId")
class DetailActivity : BasePayActivity() {

    val viewPager: ViewPager by bindView(R.id.viewpager)
    val header: DetailHeaderView by bindView(R.id.header)
    val titleView: TextView by bindView(R.id.title)
    val back: ImageView by bindView(R.id.back)
    val dragTopLayout: DragTopLayout by bindView(R.id.drag_layout)
    val topBar: RelativeLayout by bindView(R.id.top_bar)
    val tabDesc: TextView by bindView(R.id.tab_desc)
    val tabAudio: TextView by bindView(R.id.tab_audio_list)

    val indicatorDesc: View by bindView(R.id.indicator_desc)

    val indicatorAudio: View by bindView(R.id.indicator_audio)

    val miniPlayer: MiniPlayer by bindView(R.id.mini_player)
    val help:TextView by bindView(R.id.help)

    /**
     * Created in createOrder and reused by payFail, payCancel and paySuccess to show the purchase
     * outcome; null until a purchase is started.
     */
    var payDialog: ProgressDialog? = null

    /**
     * The album currently shown; it is set from the intent, from the album-by-audio lookup or from
     * reqAlbum, and every purchase and play-all path does nothing while it is null.
     */
    var mAlbum: Album? = null

    val pv: String = "detail"
    val from: String = ""

    /**
     * Assigned in init before any network callback can fire, so the callbacks and event handlers
     * may read audioFragment and descriptionFragment from it.
     */
    lateinit var adapter: DetailPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        init()
        TrackUtil.trackEvent(pv, "view")
        EventBus.getDefault().register(this)
    }

    /**
     * Audio passed in through PARAM_AUDIO; it is kept so the audio fragment can be told where
     * playback should begin.
     */
    var startAudio:Audio? = null

    /**
     * Created by playRing and released in onDestroy together with the stream id below.
     */
    var soundPool: SoundPool? = null
    var soundId: Int? = null

    /**
     * Stops the hint stream only for a non-negative id, then releases the pool and drops its
     * listener so a later load callback cannot play into a released pool.
     */
    override fun onDestroy() {
        soundPool?.let {
            soundId?.let { current ->
                if (current >= 0) it.stop(current)
            }
            it.release()
            it.setOnLoadCompleteListener(null)
            soundPool = null
        }
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Must run after setContentView, because the bindView properties look their views up in the
     * inflated layout. It picks one of three start routes and then wires the tabs, the header
     * buttons and the help button.
     */
    fun init() {
        initMiniPlayer()
        adapter = DetailPagerAdapter(supportFragmentManager)
        viewPager.adapter = adapter
        dragTopLayout.listener(object : DragTopLayout.PanelListener {
            override fun onPanelStateChanged(panelState: DragTopLayout.PanelState?) {
            }

            override fun onRefresh() {
            }

            override fun onSliding(ratio: Float) {
            }
        })
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Album and audio arrive as Serializable extras, and the album takes priority if both are
        // present.
        val album = intent.getSerializableExtra(PARAM_ALBUM)
        val audio = intent.getSerializableExtra(PARAM_AUDIO)
        val autoStart = intent.getBooleanExtra(PARAM_AUTO_START, false)
        if (album != null) {
            mAlbum = album as Album
            header.render(mAlbum)
            renderFragment(mAlbum, autoStart, null, true)
        } else {
            // This route renders at once with the audio's embedded album (which may be null) but
            // does not prepare data; preparation waits for the album lookup below.
            if (audio != null) {
                startAudio = audio as Audio
                if(startAudio!!.album != null){
                    mAlbum = startAudio!!.album
                    header.render(mAlbum)
                }
                renderFragment(mAlbum, autoStart, startAudio!!, false)
                val api: AudioAPI = RetrofitAdapter.getInstance().create(AudioAPI::class.java)
                // When the lookup succeeds, a non-null album replaces mAlbum and its audio_index
                // becomes the list's start index. Playback is then forced to auto-start whatever
                // the intent asked for, and data preparation begins.
                api.getAlbumByAudio(startAudio!!.id.toString()).enqueue(object : BaseApiListener<Album>() {
                    override fun onApiSuccess(t: Album?) {
                        if (t != null) {
                            adapter.audioFragment.setStartIndex(t.audio_index)
                            mAlbum = t
                        }
                        header.render(mAlbum)
                        // An audio without its album rendered nothing at first: render the album now.
                        if (startAudio!!.album == null) renderFragment(mAlbum, true, startAudio, false)

                        adapter.audioFragment.autoStart = true
                        adapter.audioFragment.setAlbum(mAlbum!!)
                        adapter.audioFragment.startPrepareData()
                    }

                    override fun onApiFailure(message: ApiErrorMessage?) {
                        ToastUtils.show(message)
                    }
                })
            } else {
                // Route launch: with no album or audio extra, the album id must come from the
                // router; an empty id shows an error toast and closes the screen.
                var albumId: String? = intent.getStringExtra("albumId")
                if (TextUtils.isEmpty(albumId)) {
                    ToastUtils.showShort("专辑信息错误")
                    finish()
                    return
                }
                reqAlbum(albumId!!)
            }
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // When a page is selected, header dragging is enabled only if that page's content
            // reports it is at its top, so scrolling the list and collapsing the header do not
            // fight.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    selectDescTab()
                    dragTopLayout.setTouchMode(adapter.descriptionFragment.isAtTop())
                    adapter.descriptionFragment?.resetPosition()
                } else {
                    dragTopLayout.setTouchMode(adapter.audioFragment.isAtTop())
                    selectAudioTab()
                }
            }

        })
        tabDesc.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectDescTab()
                viewPager.setCurrentItem(0)
                TrackUtil.trackEvent(pv,"desc.tab.click")
            }

        })
        tabAudio.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectAudioTab()
                viewPager.setCurrentItem(1)
                TrackUtil.trackEvent(pv,"list.tab.click")
            }
        })
        header.onPayClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                showPayMethodDialog()
            }
        }
        // Builds the queue for play-all. A VIP album the device has not bought contributes only
        // its free audios; any other album contributes every loaded audio.
        header.onPlayAllClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mAlbum != null) {
                    var audios: MutableList<Audio>? = adapter.audioFragment.adapter?.audios
                    if (audios != null) {
                        var list: ArrayList<Audio> = ArrayList()
                        var album = mAlbum!!
                        // The free count is clamped to the range 0 to the list size. For example,
                        // free_audio_count 3 with 10 loaded audios queues audios 0 to 2, and a
                        // count of -1 becomes 0, which queues nothing.
                        var freeAudioCount = album.free_audio_count
                        if (freeAudioCount < 0) {
                            freeAudioCount = 0
                        }
                        if (freeAudioCount > audios.size) {
                            freeAudioCount = audios.size
                        }
                        if (album.is_vip) {
                            if (!Device.getBought_ids().contains(album.id)) {
                                if (audios.size < freeAudioCount) {
                                    freeAudioCount = 1
                                }
                                list.addAll(audios.subList(0, freeAudioCount))
                            } else {
                                list.addAll(audios)
                            }
                        } else {
                            list.addAll(audios)
                        }
                        // Playback always starts at index 0 of the built list and passes the
                        // album's thumbnail as artwork.
                        PlayerHelper.play(list, 0, album.thumbnail_url, mAlbum)
                    }
                }

            }
        }
        help.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@DetailActivity,HelpActivity::class.java)
                startActivity(intent)
            }
        })
        // A long press copies GeTuiIntentService.mCliendId to the clipboard and shows it in a
        // toast; returning true consumes the press so the normal click does not fire.
        help.setOnLongClickListener(object:View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                val clipboardManager:ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setText(GeTuiIntentService.mCliendId)
                ToastUtils.showShort("已复制调试ID到剪贴板:${GeTuiIntentService.mCliendId}")
                return true;
            }
        })
    }

    /**
     * Fetches the album by id. A null body closes the screen, a failure only shows the API
     * message, and success renders the header and title right away.
     */
    fun reqAlbum(albumId: String) {
        if (!TextUtils.isEmpty(albumId)) {
            RetrofitAdapter.getInstance().create(AudioAPI::class.java)
                    .getAlbum(albumId)
                    .enqueue(object : BaseApiListener<Album>() {
                        override fun onApiFailure(message: ApiErrorMessage?) {
                            ToastUtils.show(message)
                        }

                        override fun onApiSuccess(t: Album?) {
                            if (t == null) {
                                finish()
                            } else {
                                mAlbum = t
                                header.render(mAlbum)
                                titleView.text = mAlbum?.name
                                val autoStart = intent.getBooleanExtra(PARAM_AUTO_START, false)
                                // Handler() binds to the main looper of this callback, so
                                // renderFragment runs on the UI thread 400 ms after the header is
                                // drawn. It rereads the auto-start extra because this route has no
                                // earlier render.
                                Handler().postDelayed({ renderFragment(mAlbum, autoStart, null, true) }, 400)

                            }
                        }

                    })
        } else {
            finish()
        }
    }

    /**
     * The listener named for WeChat creates an order with Payment.TYPE_WECHAT and the Alipay one
     * with Payment.TYPE_ALI; createOrder branches on those same types.
     */
    fun showPayMethodDialog() {
        if (mAlbum != null) {
            val name = mAlbum!!.name
            val price = mAlbum!!.price
            var dialog = PaymentMethodPop(this, name, price,pv)
            dialog.onWechatPayClickListener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    createOrder(Payment.TYPE_WECHAT)
                }
            }
            dialog.onAliPayClickListener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    createOrder(Payment.TYPE_ALI)
                }
            }
            dialog.show()
        }
    }

    /**
     * Payment.configs is a shared cache, so the configs are requested only while it is null; a
     * failed request leaves it null so the next VIP render tries again.
     */
    fun loadPayment() {
        if (Payment.configs == null) {
            RetrofitAdapter.getInstance().create(DeviceAPI::class.java)
                    .payment()
                    .enqueue(object : BaseApiListener<List<PaymentConfig>>() {
                        override fun onApiSuccess(t: List<PaymentConfig>?) {
                            if (t != null) {
                                Payment.configs = t
                            }

                            //去掉第二项支付配置
                            Payment.configs?.let {
                                if (it.size > 1) it.removeAt(1)
                            }
                        }

                        override fun onApiFailure(message: ApiErrorMessage?) {
                            ToastUtils.show(message)
                        }
                    })
        }
    }

    /**
     * Runs two calls in a row: it creates an order for the album, then checks out that order id
     * with the chosen type. The progress dialog stays up, with its buttons hidden, until a failure
     * dismisses it or a pay hook changes it.
     */
    fun createOrder(type: Int) {
        if (mAlbum != null) {
            payDialog = ProgressDialog(this)
            payDialog?.hideButtons()
            payDialog!!.show()
            val api = RetrofitAdapter.getInstance().create(OrderAPI::class.java)
            api.createOrder(mAlbum!!.id, null)
                    .enqueue(object : BaseApiListener<Order>() {
                        override fun onApiFailure(message: ApiErrorMessage?) {
                            payDialog?.dismiss()
                            ToastUtils.show(message)
                        }

                        // A null order ends the flow silently, and the progress dialog stays open.
                        override fun onApiSuccess(order: Order?) {
                            if (order != null) {
                                RetrofitAdapter.getInstance().create(OrderAPI::class.java).checkout(order.id, type)
                                        .enqueue(object : BaseApiListener<Payment>() {
                                            override fun onApiFailure(message: ApiErrorMessage?) {
                                                payDialog?.dismiss()
                                                ToastUtils.show(message)
                                            }

                                            override fun onApiSuccess(payment: Payment?) {

                                                // Stored in the inherited payment field so that
                                                // paySuccess can later query this payment's status
                                                // by id.
                                                this@DetailActivity.payment = payment
                                                if (type == Payment.TYPE_WECHAT) {
                                                    val req = PayReq()
                                                    req.appId = payment!!.extra_args.appid
                                                    req.partnerId = payment.extra_args.partnerid
                                                    req.prepayId = payment.extra_args.prepayid
                                                    // The app-pay request takes this fixed package
                                                    // value; the other fields are copied one for one
                                                    // from the checkout's extra_args.
                                                    req.packageValue = "Sign=WXPay"
                                                    req.nonceStr = payment.extra_args.noncestr
                                                    req.timeStamp = payment.extra_args.timestamp
                                                    req.sign = payment.extra_args.sign
                                                    callWeixinPay(req)
                                                } else if (type == Payment.TYPE_ALI) {
                                                   // Each value is URL-encoded as UTF-8 so that
                                                   // characters such as & and = inside biz_content
                                                   // cannot split the key=value pairs; callAlipay
                                                   // receives the pairs in this order.
                                                   val orderInfoArray = ArrayList<String>()
                                                   orderInfoArray.add("app_id=" + URLEncoder.encode(payment!!.extra_args.app_id, "UTF-8"))
                                                   orderInfoArray.add("biz_content=" + URLEncoder.encode(payment!!.extra_args.biz_content, "UTF-8"))
                                                   orderInfoArray.add("charset=" + URLEncoder.encode(payment!!.extra_args.charset, "UTF-8"))
                                                   orderInfoArray.add("method=" + URLEncoder.encode(payment!!.extra_args.method, "UTF-8"))
                                                   orderInfoArray.add("sign_type=" + URLEncoder.encode(payment!!.extra_args.sign_type, "UTF-8"))
                                                   orderInfoArray.add("timestamp=" + URLEncoder.encode(payment!!.extra_args.timestamp, "UTF-8"))
                                                   orderInfoArray.add("version=" + URLEncoder.encode(payment!!.extra_args.version, "UTF-8"))
                                                   orderInfoArray.add("sign=" + URLEncoder.encode(payment!!.extra_args.sign, "UTF-8"))
                                                   orderInfoArray.add("format=" + URLEncoder.encode(payment!!.extra_args.format, "UTF-8"))
                                                   orderInfoArray.add("notify_url=" + URLEncoder.encode(payment!!.extra_args.notify_url, "UTF-8"))
                                                   orderInfoArray.add("return_url=" + URLEncoder.encode(payment!!.extra_args.return_url, "UTF-8"))
                                                   callAlipay(orderInfoArray)
                                                }
                                            }
                                        })
                            }
                        }
                    })
        }
    }

    /**
     * BasePayActivity hook for a failed payment. It turns the open progress dialog into a failure
     * prompt whose confirm button reopens the payment-method popup and whose cancel button just
     * closes it.
     */
    override fun payFail() {
        TrackUtil.trackEvent(pv, "pay.fail")
        ToastUtils.showShort("购买失败")
        payDialog?.hideProgress()
        payDialog?.showButtons()
        payDialog?.setContent("支付失败")
        payDialog?.setCancelText("放弃购买")
        payDialog?.setConfirmText("重新支付")
        payDialog?.showIcon(R.drawable.icon_dialog_fail)
        payDialog?.setCancelClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                payDialog?.dismiss()
            }

        })
        payDialog?.setConfirClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                payDialog?.dismiss()
                showPayMethodDialog()
            }
        })
    }

    /**
     * Shows the same failure prompt as payFail, but without the toast and under the "pay.cancel"
     * tracking key.
     */
    override fun payCancel() {
        TrackUtil.trackEvent(pv, "pay.cancel")
        payDialog?.setContent("支付失败");
        payDialog?.hideProgress();
        payDialog?.showButtons();
        payDialog?.setCancelText("放弃购买");
        payDialog?.setConfirmText("重新支付");
        payDialog?.showIcon(R.drawable.icon_dialog_fail);
        payDialog?.setCancelClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                payDialog?.dismiss();
            }
        })
        payDialog?.setConfirClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                payDialog?.dismiss();
                showPayMethodDialog();
            }
        })
    }

    /**
     * The client-side success is confirmed with the server first. queryStatus checks the stored
     * payment id, and only its paymentSuccess callback marks the album as bought; if there is no
     * stored payment, nothing happens.
     */
    override fun paySuccess() {
        if (payment != null) {
            TrackUtil.trackEvent(pv, "pay.client.success")
            queryStatus(payment!!.id,0, object : BasePayActivity.Callback {
                override fun paymentFail() {
                    payFail()
                }

                override fun paymentSuccess() {
                    Log.e("####", "paymentSuccess")

                    ToastUtils.showShort("购买成功")

                    payDialog?.setContent("支付成功")

                    payDialog?.hideProgress()
                    payDialog?.hideButtons()
                    payDialog?.showIcon(R.drawable.icon_dialog_success)

                    payDialog?.setCancelClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            payDialog?.dismiss()
                        }
                    })
                    payDialog?.setConfirClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            payDialog?.dismiss()
                        }
                    })

                    // The success dialog is dismissed automatically after 500 ms; its buttons are
                    // hidden, so the listeners set above are not needed to close it.
                    Handler().postDelayed({ payDialog?.dismiss() }, 500)

                    // Adding the id to the device's bought list makes later renderFragment and
                    // play-all checks treat this album as owned.
                    val list = Device.getBought_ids()
                    list.add(mAlbum!!.id)
                    Device.setBought_ids(list)

                    viewPager.setCurrentItem(1)

                    // Moves to the audio page and reloads the list so that entries locked before
                    // purchase are refreshed; the header button is hidden and relabelled for
                    // play-all.
                    adapter.audioFragment.refresh()
                    header.submit.visibility = View.INVISIBLE
                    header.submit.text = "播放全部"

                    TrackUtil.trackEvent(pv,"pay.success")
                }

            });
        }
    }

    /**
     * Does nothing when album is null. prepareDirect is false only on the audio-extra route, which
     * starts preparation after its album lookup instead.
     */
    fun renderFragment(album: Album?, autoStart: Boolean, startAudio: Audio?, prepareDirect: Boolean) {
        if (album != null) {
            // A VIP album not yet bought gets the purchase labels and preloads the payment configs
            // for the popup; any other album gets the play labels. Both keep the header 232 dp
            // high with the price area visible.
            if (mAlbum!!.is_vip && !Device.getBought_ids().contains(mAlbum!!.id)) {
                header.layoutParams.height = ScreenUtils.dp2px(232)
                header.priceContainer.visibility = View.VISIBLE
                header.submit.text = "立即购买"
                tabAudio.text = "试听"
                loadPayment()
                // With pv "detail" this records "detail.vip"; the other branch records
                // "detail.brought" for bought albums and "detail.normal" for non-VIP ones.
                TrackUtil.trackEvent(pv+".vip", "view")
            } else {
                var params = header.layoutParams
                params.height = ScreenUtils.dp2px(232)
                header.layoutParams = params
                header.priceContainer.visibility = View.VISIBLE
                header.submit.text = "播放全部"
                tabAudio.text = "分集"

                if(Device.getBought_ids().contains(mAlbum!!.id)){
                    TrackUtil.trackEvent(pv+".brought", "view")
                }else{
                    if(!mAlbum!!.is_vip){
                        TrackUtil.trackEvent(pv+".normal", "view")
                    }
                }
            }
            // Hands the album, the auto-start flag and the start audio to the audio fragment
            // before any data preparation, so preparation sees the final values.
            adapter.audioFragment.setAlbum(album)
            adapter.audioFragment.autoStart = autoStart
            adapter.audioFragment.startAudio = startAudio
            if (prepareDirect) {
                adapter.audioFragment.startPrepareData()
            }
            adapter.descriptionFragment.setAlbum(album)
            // Dragging past the bottom of the description page moves to the audio page.
            adapter.descriptionFragment.listener = object : DescriptionFragment.OnDragFromBottomListener {
                override fun onDrag() {
                    viewPager.currentItem = 1;
                }
            }
            // Only test group "B" opens an unbought VIP album on the description page; every other
            // case opens the audio page.
            if (TestUtil.getInstance().isTest(TestUtil.KEY_DETAIL_VIP_TAB, "B") && mAlbum!!.is_vip && !Device.getBought_ids().contains(mAlbum!!.id)) {
                selectDescTab()
                viewPager.setCurrentItem(0)
            } else {
                selectAudioTab()
                viewPager.setCurrentItem(1)
            }
        }
    }

    /**
     * Highlights the description tab and shows its indicator, and dims the audio tab;
     * selectAudioTab below is its mirror.
     */
    fun selectDescTab() {
        tabDesc.setTextColor(resources.getColor(R.color.theme))
        indicatorDesc.visibility = View.VISIBLE
        tabAudio.setTextColor(resources.getColor(R.color.FONT_DARK))
        indicatorAudio.visibility = View.INVISIBLE
    }

    fun selectAudioTab() {
        tabDesc.setTextColor(resources.getColor(R.color.FONT_DARK))
        indicatorDesc.visibility = View.INVISIBLE
        tabAudio.setTextColor(resources.getColor(R.color.theme))
        indicatorAudio.visibility = View.VISIBLE
    }

    /**
     * This handler updates views, so the event has to be delivered on the main thread. It shows
     * the mini player and syncs it with the playback position.
     */
    @Subscribe
    fun onEventMainThread(event: AudioPlayStatusEvent) {
        showMiniPlayer()
        // Times arrive in milliseconds and are truncated to whole seconds. For example, total
        // 185000 and current 65000 give 185 s and 65 s, which produce progress 35 and the text
        // "01:05/03:05".
        var currentSongLength: Int = event.total / 1000
        var currentSongTime: Int = event.current / 1000
        val process: Int = (currentSongTime * 1.0 / currentSongLength * 100).toInt()
        miniPlayer.seekBar.progress = process
        var durationStr = String.format("%02d:%02d", currentSongLength / 60, currentSongLength % 60)
        var currentStr = String.format("%02d:%02d", currentSongTime / 60, currentSongTime % 60)
        val durationText = currentStr + "/" + durationStr
        // The duration text is replaced only when it changed, which avoids resetting identical
        // text on every progress event.
        if (durationText != miniPlayer.duration.text.toString())
            miniPlayer.duration.text = durationText
        miniPlayer.title.text = event.audio.name
        miniPlayer.play.setImageResource(if (event.isPlayering) R.drawable.btn_pause else R.drawable.btn_play)
        if (event.isPlayering) {
            miniPlayer.startAnimation()
        } else {
            miniPlayer.stopAnimation()
        }
        miniPlayer.renderCover()
        // Tells the audio list which audio is playing so that it can mark it.
        adapter.audioFragment.setCurrentAudio(event.audio)
    }

    /**
     * Lets a list attach or detach event decide whether the header panel can be dragged.
     */
    @Subscribe
    fun onEventMainThread(event: RecyclerViewAttachEvent) {
        dragTopLayout.setTouchMode(event.isAttach)
    }

    /**
     * Hides the mini player only when no saved audio list exists and the player service is absent
     * or has no current audio.
     */
    fun initMiniPlayer() {
        if (Preferences.getPreferences(this).audioList == null) {
            var playerService: PlayerService? = App.getPlayerService()
            if (playerService?.mCurrentAudio == null) {
                hideMiniPlayer()
            }
        }
    }

    /**
     * Attempting to play a VIP audio opens the payment popup and plays a short hint sound.
     */
    @Subscribe
    fun onEventMainThread(event: PlayVipAudioEvent) {
        showPayMethodDialog()
        playRing()
    }

    /**
     * Setting the bottom margin to 55 dp keeps the content above the visible mini player;
     * hideMiniPlayer sets it back to 0. The visibility checks make repeated calls do nothing.
     */
    fun showMiniPlayer() {
        if (miniPlayer.visibility != View.VISIBLE) {
            miniPlayer.visibility = View.VISIBLE
            var params: RelativeLayout.LayoutParams = dragTopLayout.layoutParams as RelativeLayout.LayoutParams
            params.bottomMargin = ScreenUtils.dp2px(55)
        }
    }

    fun hideMiniPlayer() {
        if (miniPlayer.visibility == View.VISIBLE) {
            miniPlayer.visibility = View.GONE
            var params: RelativeLayout.LayoutParams = dragTopLayout.layoutParams as RelativeLayout.LayoutParams
            params.bottomMargin = 0
        }
    }

    /**
     * Builds a pool of one music stream and loads the hint sound; playback waits for the
     * load-complete callback, because a sample cannot be played before it finishes loading.
     */
    private fun playRing() {
        try {
            soundPool?.release()
            soundPool = SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            val soundId = soundPool?.load(applicationContext, R.raw.vip_audio_hint, 1);
            if (soundId != null) {
                soundPool?.setOnLoadCompleteListener(object : SoundPool.OnLoadCompleteListener {
                    override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
                        // Plays at full left and right volume, priority 0, with no loop and at
                        // normal rate.
                        soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Intent extra keys shared by the start helpers and init.
     */
    companion object {

        val PARAM_ALBUM = "PARAM_ALBUM"
        val PARAM_AUDIO = "PARAM_AUDIO"
        val PARAM_AUTO_START = "PARAM_AUTO_START"

        /**
         * Opens the screen from an audio. A context that is not an Activity gets
         * FLAG_ACTIVITY_NEW_TASK, which Android needs to start an activity from outside an
         * activity.
         */
        fun start(context: Context, audio: Audio, autoStart: Boolean) {
            val intent = Intent(context, DetailActivity::class.java)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra(PARAM_AUDIO, audio)
            intent.putExtra(PARAM_AUTO_START, autoStart)
            context.startActivity(intent)
        }

        /**
         * Opens the screen from an album. No auto-start extra is added, so init reads it as false.
         */
        fun start(context: Context, album: Album) {
            val intent = Intent(context, DetailActivity::class.java)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra(PARAM_ALBUM, album)
            context.startActivity(intent)
        }

    }


}
