/*
 * A full-screen dialog for paying for an album: it lets the user pick one of two payment methods
 * and, on submit, calls the listener for the chosen one. The constructor inflates the layout,
 * fills in title and price, wires the click handlers, then hides any method that lacks
 * configuration or an installed app. pay_type is the shared state: the method buttons write it and
 * the submit handler reads it. Callers set onAliPayClickListener and onWechatPayClickListener
 * before the user submits, and every tracked event uses pv as its category.
 */
package com.synenex.dudustory.views

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.synenex.dudustory.R
import com.synenex.dudustory.data.Payment
import com.synenex.dudustory.utils.ToastUtils
import com.synenex.dudustory.utils.TrackUtil
import com.synenex.dudustory.utils.Utility

import java.text.DecimalFormat

import kotterknife.bindView

class PaymentMethodPop(context: Context, albumTitle: String, price: Int, pv: String) : Dialog(context) {

    /**
     * Values that pay_type is compared against; they are never sent anywhere, only matched in the
     * click handlers.
     */
    companion object {
        val PAY_ALI = 1
        val PAY_WECHAT = 2
    }

    val root: View by bindView<View>(R.id.root)
    val btnPayWechat: View by bindView<View>(R.id.pay_wechat)
    val btnPayAli: View by bindView<View>(R.id.pay_ali)
    val cbPayAli: ImageView by bindView<ImageView>(R.id.alipay_check)
    val cbPayWechat: ImageView by bindView<ImageView>(R.id.wechat_check)
    val submit: View by bindView<View>(R.id.submit)
    val title: TextView by bindView<TextView>(R.id.confirm_title)
    val submitText: TextView by bindView<TextView>(R.id.submit_text)
    val confirmPrice: TextView by bindView<TextView>(R.id.confirm_price)
    var format = DecimalFormat("0.00")
    var onAliPayClickListener: View.OnClickListener? = null
    var onWechatPayClickListener: View.OnClickListener? = null
    var pay_type = PAY_ALI

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Replaces the dialog's default window background with an empty drawable, so only the
        // layout's own background shows.
        window!!.setBackgroundDrawable(BitmapDrawable())
        setContentView(R.layout.view_payment_method_dialog)
        TrackUtil.trackEvent("detail", "pay.method.dialog.view")
        // Stretches the window over the whole screen, so root covers it and a tap on root acts as
        // a tap outside the panel.
        val wl = window!!.attributes
        wl.width = WindowManager.LayoutParams.MATCH_PARENT
        wl.height = WindowManager.LayoutParams.MATCH_PARENT

        root.setOnClickListener(View.OnClickListener {
            dismiss()
            TrackUtil.trackEvent(pv, "select.payment", "cancel")
        })

        title.text = albumTitle
        // price is in hundredths, so 1990 shows as 19.90 and 5 as 0.05; the two-decimal pattern
        // always prints cents.
        val priceString = format.format((price / 100.0f).toDouble())
        submitText.text = "确认支付" + priceString + "元"
        confirmPrice.text = priceString

        // If the matching listener is null, nothing is called, but the dialog still closes and the
        // submit is still tracked.
        submit.setOnClickListener(View.OnClickListener {
            if (pay_type == PAY_ALI) {
                onAliPayClickListener?.onClick(submit)
            } else if (pay_type == PAY_WECHAT) {
                onWechatPayClickListener?.onClick(submit)
            }
            dismiss()
            TrackUtil.trackEvent(pv, "select.payment", "submit")
        })

        btnPayAli.setOnClickListener(View.OnClickListener {
            pay_type = PAY_ALI
            cbPayAli.visibility = View.VISIBLE
            cbPayWechat.visibility = View.GONE
            TrackUtil.trackEvent(pv, "select.payment", "alipay")
        })
        btnPayWechat.setOnClickListener(View.OnClickListener {
            pay_type = PAY_WECHAT
            cbPayAli.visibility = View.GONE
            cbPayWechat.visibility = View.VISIBLE
            TrackUtil.trackEvent(pv, "select.payment", "wechat")
        })

        // WeChat is hidden when its app is absent, but pay_type is not changed here, so a missing
        // app with no Alipay config still leaves WeChat selected, with no method offered.
        if (!Utility.isPackageInstall(context, "com.tencent.mm")) {
            btnPayWechat.visibility = View.GONE
        }

        // Without an Alipay config, WeChat is forced as the selection even when its button is also
        // hidden.
        if (Payment.getAliPayConfig() == null) {
            btnPayAli.visibility = View.GONE
            pay_type = PAY_WECHAT
        }

        if (Payment.getWechatConfig() == null) {
            btnPayWechat.visibility = View.GONE
        }

        // With no method offered (none configured, or only WeChat and its app absent) a toast
        // shows and show() does not open the dialog.
        if (btnPayAli.visibility == View.GONE && btnPayWechat.visibility == View.GONE) {
            ToastUtils.showShort("获取支付方式失败")
            dismiss()
        }
        // Syncs the check marks with the final pay_type, because the config checks above may have
        // switched it from the PAY_ALI default.
        if (pay_type == PAY_ALI) {
            cbPayAli.visibility = View.VISIBLE
            cbPayWechat.visibility = View.GONE
        } else if (pay_type == PAY_WECHAT) {
            cbPayAli.visibility = View.GONE
            cbPayWechat.visibility = View.VISIBLE
        }
    }

    /**
     * Opens only when at least one method button is still visible; otherwise the call does
     * nothing.
     */
    override fun show() {
        if (btnPayAli.visibility == View.VISIBLE || btnPayWechat.visibility == View.VISIBLE) super.show()
    }
}
