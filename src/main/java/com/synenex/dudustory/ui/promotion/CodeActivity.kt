/*
 * Runs a dialog-style screen for redeeming a code. Submit hides the keyboard, trims the input and
 * sends it to AudioAPI.redeem; a tap on the background closes the screen. On success, nextStep
 * replaces the input panel with the redeemed album's cover and title and records the album id in
 * Device's bought ids. Tapping the cover then opens DetailActivity. finish drops the exit
 * transition.
 */
package com.synenex.dudustory.ui.promotion

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.synenex.dudustory.R
import com.synenex.dudustory.api.ApiErrorMessage
import com.synenex.dudustory.api.AudioAPI
import com.synenex.dudustory.api.BaseApiListener
import com.synenex.dudustory.api.RetrofitAdapter
import com.synenex.dudustory.data.Album
import com.synenex.dudustory.data.Device
import com.synenex.dudustory.ui.BaseActivity
import com.synenex.dudustory.ui.detail.DetailActivity
import com.synenex.dudustory.utils.ImageDisplayer
import com.synenex.dudustory.utils.ToastUtils

import kotterknife.bindView

class CodeActivity : BaseActivity() {

    val codeContainer: View by bindView(R.id.code_input_container)

    val resultContainer: View by bindView(R.id.result_container)

    val input: EditText by bindView(R.id.code_input)

    val submit: View by bindView(R.id.submit)

    val root: View by bindView(R.id.root)

    val cover: SimpleDraweeView by bindView(R.id.cover)

    val resultAlbumTitle: TextView by bindView(R.id.result_album_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_code)
        bindEvents()
    }

    fun bindEvents() {
        root.setOnClickListener {
            finish()
        }
        submit.setOnClickListener {
            hideKeyBoard()
            val code = input.text.toString().trim()
            // Empty or whitespace-only input never reaches the API; it only shows a short toast.
            if (!TextUtils.isEmpty(code)) {
                RetrofitAdapter.getInstance().create(AudioAPI::class.java).redeem(code).enqueue(object : BaseApiListener<Album>() {
                    override fun onApiSuccess(resut: Album?) {
                        // A successful call with no album body is ignored, so the input panel
                        // stays visible.
                        if (resut != null) {
                            nextStep(resut)
                        }
                    }

                    override fun onApiFailure(message: ApiErrorMessage?) {
                        ToastUtils.show(message)
                    }
                })
            } else {
                ToastUtils.showShort("兑换码不能为空")
            }
        }
    }

    fun nextStep(album: Album) {
        codeContainer.visibility= View.GONE
        resultContainer.visibility = View.VISIBLE
        ImageDisplayer.displayImage(album.thumbnail_url, cover)
        resultAlbumTitle.text = album.name
        // Read-modify-write: the stored id list is fetched, extended with this album and written
        // back.
        val list = Device.getBought_ids()
        list.add(album.id)
        Device.setBought_ids(list)
        cover.setOnClickListener {
            DetailActivity.start(this, album)
            // Finishing after starting DetailActivity means Back does not return to this screen.
            finish()
        }
    }

    private fun hideKeyBoard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(input.windowToken, 0)
    }

    override fun finish() {
        super.finish()
        // Zero resources turn off the exit animation, and this runs on every close path, including
        // the background tap.
        overridePendingTransition(0, 0)
    }
}
