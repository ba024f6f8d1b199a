/*
 * Launch screen that registers the push SDK, may show a channel-specific image, then routes after
 * a delay. Without a PARAM_SCHEME extra it opens MainActivity after two seconds. With one, it
 * passes the string to Utility.parseTargetUrl after half a second. Either way the splash finishes
 * itself, so Back does not return to it.
 */
package com.synenex.dudustory.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.ImageView
import com.synenex.dudustory.PushService
import com.synenex.dudustory.R
import com.synenex.dudustory.service.GeTuiIntentService
import com.synenex.dudustory.ui.home.MainActivity
import com.synenex.dudustory.utils.ChannelUtil
import com.synenex.dudustory.utils.Utility
import com.igexin.sdk.PushManager
import kotterknife.bindView

class SplashActivity : BaseActivity() {
    val debut : ImageView by bindView(R.id.debut)

    companion object {
        val PARAM_SCHEME = "PARAM_SCHEME"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_splash)

        // Both calls use the application context, so the registration is not tied to this
        // short-lived activity.
        PushManager.getInstance().initialize(this.applicationContext, PushService::class.java)
        PushManager.getInstance().registerPushIntentService(this.applicationContext, GeTuiIntentService::class.java)

        val res = ChannelUtil.getDebutResource()
        // A result of zero means this channel has no debut image, so the view keeps the visibility
        // set in the layout.
        if(res>0) {
            debut.setImageResource(res)
            debut.visibility = View.VISIBLE
        }

        val scheme : String? = intent.getStringExtra(PARAM_SCHEME)
        if(TextUtils.isEmpty(scheme)) {
            object : Handler() {}.postDelayed({
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }, 2000)
        } else {
            object : Handler() {}.postDelayed({
                Utility.parseTargetUrl(this, scheme)
                finish()
            }, 500)
        }
    }
}
