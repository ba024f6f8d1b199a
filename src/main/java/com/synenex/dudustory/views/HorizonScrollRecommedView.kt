/*
 * Shows a horizontal strip of recommended audio items with a title. init builds the
 * RecommendAdapter around the RecyclerView and sets a horizontal LinearLayoutManager. It logs a
 * tracking event whenever a scroll comes to rest.
 */
package com.synenex.dudustory.views

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.synenex.dudustory.R
import com.synenex.dudustory.data.Audio
import com.synenex.dudustory.ui.home.RecommendAdapter
import com.synenex.dudustory.utils.TrackUtil
import kotterknife.bindView

class HorizonScrollRecommedView : RelativeLayout {
  var adapter: RecommendAdapter? = null
  var layoutMananger: LinearLayoutManager? = null
  val recyclerView by bindView<RecyclerView>(R.id.recyclerview)
  val title by bindView<TextView>(R.id.title)

  constructor(context: Context) : super(context) {
    init()
  }

  fun init() {
    LayoutInflater.from(context).inflate(R.layout.view_horizon_scroll_recommend, this)

    // The layout is inflated on the line before, because recyclerView is bound lazily and has to
    // find the inflated child by id.
    adapter = RecommendAdapter(recyclerView)
    layoutMananger = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    recyclerView.layoutManager = layoutMananger
    recyclerView.setAdapter(adapter)
    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // This fires once for every scroll that settles, whether from a fling or a drag, and not
        // for each intermediate state.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          TrackUtil.trackEvent("main", "recommend.audio.scroll")
        }
      }
    })
  }

  /**
   * Hands the whole list to the adapter, which init always creates, so the safe call never skips.
   */
  fun render(audios: ArrayList<Audio>) {
    adapter?.setDatas(audios)
  }
}
