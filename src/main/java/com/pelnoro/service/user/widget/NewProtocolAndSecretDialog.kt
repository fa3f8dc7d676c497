/*
 * Shows the agreement dialog. Its text names the user agreement and the privacy policy, and each
 * title is tinted green and opens its web page through the router when tapped. Tapping agree
 * records consent with UserDataManager and closes the dialog. Tapping disagree, or pressing back,
 * asks the application to exit. onCreateDialog turns off cancel and outside-touch cancel, so the
 * dialog closes only through these handlers.
 */
package com.pelnoro.service.user.widget

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.pelnoro.appframework.LayoutInject
import com.pelnoro.appframework.OnClick
import com.pelnoro.appframework.ViewInject
import com.pelnoro.service.HealthyServiceApplication
import com.pelnoro.service.R
import com.pelnoro.service.base.BaseDialog
import com.pelnoro.service.constant.AppConfig
import com.pelnoro.service.constant.RouteKey
import com.pelnoro.service.user.UserDataManager

/**
 * 新版协议和隐私政策弹框
 */
@LayoutInject(R.layout.dialog_new_protocol_and_secret)
class NewProtocolAndSecretDialog:BaseDialog() {

    /**
     * The framework injects this view from tv_content_3. initViews dereferences it with !!, so
     * injection must finish before initViews runs.
     */
    @ViewInject(R.id.tv_content_3)
    var tvViewProtocol: TextView? = null

    override fun initViews() {
        val targetString ="为了更好的保护您的隐私安全和信息安全，请您务必审慎阅读、充分理解《用户协议》和《隐私政策》各项条款，" +
                "了解在使用本软件过程中，我们可能会收集、使用或共享您的个人信息。"
        val span = SpannableStringBuilder(targetString)
        val protocolStr ="《用户协议》"
        // Each range comes from indexOf on the same string, so it covers exactly its bracketed
        // title. For example, 《用户协议》 has 6 characters, so end = start + 6. Any new wording must
        // still contain both titles.
        val protocolStart = targetString.indexOf(protocolStr)
        val protocolEnd = protocolStart + protocolStr.length
        val privacyStr ="《隐私政策》"
        val privacyStart = targetString.indexOf(privacyStr)
        val privacyEnd = privacyStart + privacyStr.length
        // A single color value is shared by both titles' ForegroundColorSpans.
        val color = resources.getColor(R.color.green)
        span.setSpan(ForegroundColorSpan(color),protocolStart,protocolEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Tapping the title opens /Service/Web with the user agreement address under KEY_URL.
        // updateDrawState turns off the default underline, so the color alone marks the link.
        span.setSpan(object :ClickableSpan(){
            override fun onClick(widget: View) {
                ARouter.getInstance().build("/Service/Web").withString(RouteKey.KEY_URL,AppConfig.getUserUrl()).navigation()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        },protocolStart,protocolEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(ForegroundColorSpan(color),privacyStart,privacyEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // This span works like the agreement span but passes the privacy address.
        span.setSpan(object :ClickableSpan(){
            override fun onClick(widget: View) {
                ARouter.getInstance().build("/Service/Web").withString(RouteKey.KEY_URL,AppConfig.getPrivacyUrl()).navigation()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        },privacyStart,privacyEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // ClickableSpans receive taps only with LinkMovementMethod on the TextView.
        tvViewProtocol!!.movementMethod = LinkMovementMethod.getInstance()
        tvViewProtocol!!.text = span
    }

    override fun initViewObservers() {

    }

    @OnClick(R.id.tv_agree)
    fun onAgreeClick(){
        // Consent is stored first, and then the dialog closes.
        UserDataManager.get().agreedProtocol()
        dismiss()
    }


    @OnClick(R.id.tv_not_agree)
    fun onNotAgreeClick(){
        // With ?., the exit call is skipped when get() returns null.
        HealthyServiceApplication.get()?.exitAPP()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // The back key is consumed (the listener returns true) and treated as disagreement. Other
        // keys return false and keep their default handling.
        dialog.setOnKeyListener { _: DialogInterface, keyCode: Int, _: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onNotAgreeClick()
                true
            } else {
                false
            }
        }
        return dialog
    }



}
