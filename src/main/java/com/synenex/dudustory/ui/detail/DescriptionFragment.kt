/*
 * Shows an album's description items in a RecyclerView through DescAdapter and adds a pull-up
 * gesture on the adapter's footer. An upward drag while the footer is the last child moves the
 * footer's bottom margin from its hidden value toward zero. On release the margin animates back,
 * and listener.onDrag fires if the margin had reached zero. Album data can arrive before or after
 * the view exists, because both setAlbum and onViewCreated push it into the adapter.
 */
package com.synenex.dudustory.ui.detail

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.synenex.dudustory.R
import com.synenex.dudustory.data.Album
import com.synenex.dudustory.event.RecyclerViewAttachEvent
import com.synenex.dudustory.utils.ScreenUtils

import github.chenupt.dragtoplayout.AttachUtil

import kotterknife.bindView

import org.greenrobot.eventbus.EventBus

class DescriptionFragment : Fragment() {

    val recyclerView by bindView<RecyclerView>(R.id.recyclerview)
    val footer by bindView<TextView>(R.id.refresh_footer)
    var adapter: DescAdapter? = null
    /**
     * The adapter and layout manager are created in onCreate, so they exist before onViewCreated
     * attaches them and before isAtTop reads the layout manager.
     */
    lateinit var layoutManager: LinearLayoutManager
    var mAlbum: Album? = null

    var listener: OnDragFromBottomListener? = null

    interface OnDragFromBottomListener {
        fun onDrag()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = DescAdapter(context)
        layoutManager = LinearLayoutManager(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_desc, null)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.setOnTouchListener(object : View.OnTouchListener {

            // damping scales finger travel, so a 200px upward move gives a dy of -60; down_y
            // records where the gesture began.
            var damping = 0.3f
            var down_y = 0f
            var isRunningResetAnimation = false

            override fun onTouch(v: View?, event: MotionEvent): Boolean {

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        down_y = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        var lastView = recyclerView.getChildAt(recyclerView.childCount - 1)
                        var top = lastView.top
                        var bottom = lastView.bottom

                        var dy = (event.y - down_y) * damping

                        // Only an upward drag while the footer is the last attached child moves
                        // the footer; returning true consumes the event so the list does not
                        // scroll at the same time.
                        if (lastView == adapter!!.footer && bottom <= 1620 && dy < 0) {

                            if (dy <= -ScreenUtils.dp2px(48)) {
                                dy = -ScreenUtils.dp2px(48).toFloat()
                            }
                            var param = footer.layoutParams as RelativeLayout.LayoutParams
                            // dy is clamped to -dp2px(48), so the margin runs from -dp2px(48)
                            // (footer hidden) up to 0; with dp2px(48) = 144 and dy = -60, the
                            // margin is -84.
                            param.bottomMargin = (-ScreenUtils.dp2px(48) - dy).toInt()
                            footer.layoutParams = param
                            return true
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        down_y = 0f
                        resetHint()
                    }
                }
                return false
            }

            fun resetHint() {
                // Here dy is the footer margin at release, not the finger delta; a value of 0
                // means the drag reached its limit.
                var dy = (footer.layoutParams as RelativeLayout.LayoutParams).bottomMargin

                if (dy == 0) {
                    listener?.onDrag()
                }

                // The flag stops a second animation from starting while one runs. Each message
                // adds 4 to step and reschedules itself after 16ms, so over 25 frames the margin
                // is interpolated linearly from its release value back to -dp2px(48).
                if (dy > -ScreenUtils.dp2px(48) && !isRunningResetAnimation) {
                    isRunningResetAnimation = true
                    object : Handler() {
                        var step: Int = 0
                        override fun handleMessage(msg: Message?) {
                            super.handleMessage(msg)
                            step += 4
                            var param = footer.layoutParams as RelativeLayout.LayoutParams
                            param.bottomMargin = ((100 - step) / 100.0f * (dy + ScreenUtils.dp2px(48)) - ScreenUtils.dp2px(48)).toInt()
                            footer.layoutParams = param

                            if (step < 100) sendEmptyMessageDelayed(0, 16)
                            else isRunningResetAnimation = false
                        }
                    }.sendEmptyMessage(0)
                }
            }

        })

        recyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // This is posted on every scroll callback and carries whatever
                // AttachUtil.isRecyclerViewAttach reports for the list.
                EventBus.getDefault().post(RecyclerViewAttachEvent(AttachUtil.isRecyclerViewAttach(recyclerView)))

            }
        })

        // This handles setAlbum having been called before the adapter or view existed.
        if(mAlbum != null && adapter != null)adapter?.setDatas(mAlbum!!.description)
    }

    // 重置footer显示的位置
    fun resetPosition() {
        // view is null before onCreateView and after the view is destroyed, when the bound views
        // cannot be read. If the footer is last and its top is above the list's top, the list
        // scrolls to the item before the footer, with the index clamped to 0.
        if (view != null) {
            var lastView = recyclerView.getChildAt(recyclerView.childCount - 1);
            var top = lastView.top;
            if (lastView == adapter!!.footer && top < 0) {
                val toPosition = adapter!!.itemCount - 2
                recyclerView.scrollToPosition(if (toPosition < 0) 0 else toPosition)
            }
        }
    }

    fun setAlbum(album: Album) {
        mAlbum = album
        if(adapter != null)adapter?.setDatas(album.description)
    }

    fun isAtTop(): Boolean {
        // Returns true when the first adapter item is at least partly visible; an empty list
        // yields NO_POSITION (-1), so the result is false.
        return layoutManager.findFirstVisibleItemPosition() == 0
    }

}
