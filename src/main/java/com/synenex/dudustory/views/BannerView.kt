/*
 * Shows an endless, auto-advancing image carousel with a row of indicator bars beneath it. render
 * loads the banner list into the inner adapter, starts the pager deep inside a very large page
 * range, and builds one indicator per banner. A page-change listener then highlights the bar for
 * the current banner. A CountDownTimer moves to the next page every 5 s and is started through a 5
 * s delayed Handler post. Attaching to the window restarts that cycle, and detaching stops both
 * the post and the timer.
 */
package com.synenex.dudustory.views

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.synenex.dudustory.R
import com.synenex.dudustory.data.Banner
import com.synenex.dudustory.utils.ImageDisplayer
import com.synenex.dudustory.utils.ScreenUtils
import com.synenex.dudustory.utils.TrackUtil
import com.synenex.dudustory.utils.Utility
import kotterknife.bindView

class BannerView : RelativeLayout {
  val viewPager: ViewPager by bindView(R.id.viewpager)
  val container: LinearLayout by bindView(R.id.indicator_container)

  /**
   * Created in init, so it exists before any render call.
   */
  lateinit var adapter : BannerPagerAdapter

  constructor(context: Context?) : super(context) {
    init()
  }

  private fun init() {
    LayoutInflater.from(context).inflate(R.layout.view_banner, this)
    val width = ScreenUtils.getWidth(context)
    // The pager keeps a 1080:400 aspect ratio, so a 720 px wide screen gives a height of 266.67,
    // truncated to 266.
    val height = 1f * width / 1080 * 400
    val params = viewPager.layoutParams as LayoutParams
    params.width = width
    params.height = height.toInt()

    adapter = BannerPagerAdapter("main")
  }

  /**
   * Replaced on every non-empty render, and cancelled first so that only one timer advances the
   * pager.
   */
  var countDownTimer : CountDownTimer? = null
  fun render(banners: ArrayList<Banner>?) {
    // A null or empty list leaves the view, its timer and its listener as they were.
    if (banners != null && banners.size > 0) {
      adapter.setBannnerList(banners)

      viewPager.offscreenPageLimit = 3
      // The adapter must be set before setCurrentItem, because ViewPager ignores that call while
      // it has no adapter.
      viewPager.adapter = adapter
      // start far from zero so the banner can be swiped in both directions, on the first banner
      viewPager.setCurrentItem(30000000 - 30000000 % banners.size, false)

      countDownTimer?.cancel()
      // The total duration is Integer.MAX_VALUE ms, so onFinish is in practice never reached and
      // the timer only ticks.
      countDownTimer = object : CountDownTimer(Integer.MAX_VALUE.toLong(), 5000) {
        override fun onTick(millisUntilFinished: Long) {
          viewPager.currentItem = viewPager.currentItem + 1
        }
        override fun onFinish() {  }
      }
      startCountDown()

      initIndicator(banners)

      // Each render replaces the listener of the earlier render, which repainted its indicators.
      viewPager.clearOnPageChangeListeners()
      viewPager.addOnPageChangeListener(object  : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
          for (i in 0..container.childCount -1){
            val v = container.getChildAt(i)
            // Page positions wrap onto banner indexes, so with 7 banners position 29999999 lights
            // bar 1.
            if (i == (position % banners.size)) {
              v.setBackgroundResource(R.drawable.bg_blue_round_arc)
            } else {
              v.setBackgroundResource(R.drawable.bg_white_round_arc)
            }
          }
        }
      })
    }
  }

  /**
   * Builds one 11×4 dp bar per banner with a 4 dp left gap, and paints only the first one blue to
   * match the starting page.
   */
  fun initIndicator(banners: ArrayList<Banner>) {
    container.removeAllViews()
    for (banner in banners) {
      val v = View(context)
      val param = LinearLayout.LayoutParams(ScreenUtils.dp2px(11), ScreenUtils.dp2px(4))
      param.leftMargin = ScreenUtils.dp2px(4)
      if (container.childCount == 0) {
        v.setBackgroundResource(R.drawable.bg_blue_round_arc)
      } else {
        v.setBackgroundResource(R.drawable.bg_white_round_arc)
      }
      container.addView(v, param)
    }
  }

  var _handler = Handler()
  /**
   * Cancelling before start makes the timer restart from a full duration instead of running a
   * second timer alongside the first.
   */
  var runnable = object : Runnable {
    override fun run() {
      countDownTimer?.cancel()
      countDownTimer?.start()
    }
  }

  /**
   * Removing any pending post first means repeated calls push the start back to 5 s after the
   * latest call.
   */
  fun startCountDown() {
    _handler.removeCallbacks(runnable)
    _handler.postDelayed(runnable, 5000)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    startCountDown()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    _handler.removeCallbacks(runnable)
    countDownTimer?.cancel()
  }


  inner class BannerPagerAdapter(private val pv: String) : PagerAdapter() {
    private val mBannerList = ArrayList<Banner>()
    fun getBannerListSize() : Int {
      return mBannerList.size
    }

    // more than one banner loops endlessly
    override fun getCount(): Int {
      // An empty list gives 0 pages, so instantiateItem never runs its modulo with a size of zero.
      // A single banner gives 1 page and does not loop.
      return if (mBannerList.size <= 1) mBannerList.size else Integer.MAX_VALUE
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
      // instantiateItem returns the page view itself as its key, so identity comparison is enough.
      return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
      // Folds the huge page position back into the list, so with 4 banners position 10 shows
      // banner 2.
      val i : Int = position % mBannerList.size
      val imageView = SimpleDraweeView(context)
      val image_url = mBannerList.get(i).image_url
      val url = mBannerList.get(i).url
      val name = mBannerList.get(i).title

      imageView.scaleType = ImageView.ScaleType.FIT_XY
      container.addView(imageView)
      ImageDisplayer.displayImage(image_url, imageView)
      imageView.setOnClickListener(object  : OnClickListener {
        override fun onClick(view : View){
          // A failure while opening the target is only printed, and the click is still tracked
          // below.
          try {
            Utility.parseTargetUrl(context as Activity, url)
          } catch (ex :Exception) {
             ex.printStackTrace()
          }
          TrackUtil.trackEvent(pv, "banner.click", name)
        }
      })
      return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
      container.removeView(`object` as View)
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not reach the pager until the next call.
     */
    fun setBannnerList(bannnerList: List<Banner>) {
      mBannerList.clear()
      mBannerList.addAll(bannnerList)
      notifyDataSetChanged()
    }
  }

}
