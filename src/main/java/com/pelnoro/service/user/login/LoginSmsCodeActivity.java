/*
 * Phone-number and SMS-captcha login screen. The user enters a number, requests a text or voice
 * captcha through the view model, and logs in once the number, a four-character code and the
 * protocol checkbox all pass. When UserDataManager's login live data turns true, the screen opens
 * home and finishes. A 60-second countdown in getSmsCodeCountDown, stepped by handler messages in
 * handleMessage, keeps the get-code button disabled between sends. The text watcher, the countdown
 * and the request callbacks each set that button's enabled state. Back and close behaviour depend
 * on whether one-key login is available.
 */
package com.pelnoro.service.user.login;

import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.pelnoro.appframework.LayoutInject;
import com.pelnoro.appframework.OnClick;
import com.pelnoro.appframework.ViewInject;
import com.pelnoro.appframework.util.AppUtil;
import com.pelnoro.appframework.util.StatusBarUtil;
import com.pelnoro.service.HealthyServiceApplication;
import com.pelnoro.service.R;
import com.pelnoro.service.base.FullScreenActivity;
import com.pelnoro.service.constant.AppConfig;
import com.pelnoro.service.http.response.DataNetResponse;
import com.pelnoro.service.http.responseData.JsonObjectData;
import com.pelnoro.service.user.UserDataManager;
import com.pelnoro.service.widget.CustomDialog;
import com.pelnoro.service.widget.CustomToast;

@LayoutInject(R.layout.activity_login_by_sms_code)
public class LoginSmsCodeActivity extends FullScreenActivity<LoginViewModel> {

    @ViewInject(R.id.v_status_bar_holder)
    View statusBarHolder;
    @ViewInject(R.id.et_cellphone_input)
    EditText etCellphoneInput;
    @ViewInject(R.id.btn_clean_cellphone_input)
    View btnCleanCellphoneInput;
    @ViewInject(R.id.et_sms_code_input)
    EditText etSmsCodeInput;
    @ViewInject(R.id.btn_get_sms_code)
    TextView btnGetSmsCode;
    @ViewInject(R.id.btn_login)
    TextView btnLogin;
    @ViewInject(R.id.protocol_btn)
    CheckBox btnProtocol;
    @ViewInject(R.id.tv_protocol)
    TextView tvProtocol;
    @ViewInject(R.id.btn_close_login)
    View btnCloseActivity;

    /**
     * True while the phone field is non-empty. It starts true and is recomputed on each text
     * change.
     */
    private boolean isCellphoneUsable = true;
    /**
     * Seconds left before another text captcha may be requested. 0 means no countdown is running.
     */
    private int getSmsCodeCountDown = 0;

    /**
     * handleMessage codes: one countdown tick, and the voice-captcha success toast.
     */
    private static final int MSG_GET_SMS_CODE_COUNT_DOWN = 1;

    private static final int MSG_GET_VOICE_CODE = 2;

    @Override
    protected void initViews() {
        super.initViews();
        // The placeholder takes the status bar's height so the layout starts below it on this
        // full-screen activity.
        statusBarHolder.getLayoutParams().height = StatusBarUtil.getStatusBarHeight(this);
        newLoadingDialog(null);

        etCellphoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides the clear button and disables get-code. A non-empty field
                // enables get-code only while no countdown is running.
                isCellphoneUsable = s.length() > 0;
                btnCleanCellphoneInput.setVisibility(isCellphoneUsable ? View.VISIBLE : View.INVISIBLE);
                btnGetSmsCode.setEnabled(isCellphoneUsable && getSmsCodeCountDown==0);
            }
        });
        etCellphoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the phone field asks for a captcha, as the button does while it
                // is enabled; on the captcha field it logs in.
                if(actionId== EditorInfo.IME_ACTION_DONE){
                    if(btnGetSmsCode.isEnabled()) {
                        onGetSmsCodeClick();
                    }
                    // Done is consumed even when get-code is disabled, so no other IME handling
                    // happens.
                    return true;
                }
                return false;
            }
        });
        etSmsCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_DONE){
                    // onLoginClick runs the same phone, code and protocol checks as the login
                    // button.
                    onLoginClick();
                    return true;
                }
                return false;
            }
        });

        String protocol = "您已阅读并同意"+"《用户协议》"+"和"+"《隐私政策》";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(protocol);
        // The link spans cover each bracketed title, which is 6 characters long. With the
        // 7-character lead text, the agreement runs from index 7 to 13, "和" sits at 13, and the
        // privacy title runs from 14 to 20 (ends exclusive).
        int agreementIndexStart = protocol.indexOf("《用户协议》");
        int agreementIndexEnd = agreementIndexStart + 6;
        int privacyIndexStart = protocol.indexOf("《隐私政策》");
        int privacyIndexEnd = privacyIndexStart + 6;
        int color = getResources().getColor(R.color.green);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), agreementIndexStart, agreementIndexEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping the agreement opens the web route with the user-agreement URL. updateDrawState
        // turns off the underline so only the green colour marks the link.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ARouter.getInstance().build("/Service/Web").withString("url", AppConfig.getUserUrl()).navigation();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreementIndexStart, agreementIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), privacyIndexStart, privacyIndexEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same for the privacy title, with the privacy URL.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ARouter.getInstance().build("/Service/Web").withString("url", AppConfig.getPrivacyUrl()).navigation();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, privacyIndexStart, privacyIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocol.setText(spannableStringBuilder);

        // The close button is shown only when one-key login is available. Otherwise this screen is
        // the only way to log in.
        btnCloseActivity.setVisibility(UserDataManager.get().isOneKeyLoginAvailable()?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
            // Each tick lowers the count by one and schedules the next tick 1 s later until it
            // reaches 0. The display is synced on every tick, including the final tick at 0, which
            // re-enables the button.
            case MSG_GET_SMS_CODE_COUNT_DOWN:
                if(getSmsCodeCountDown > 0) {
                    getSmsCodeCountDown--;
                    handler.sendEmptyMessageDelayed(MSG_GET_SMS_CODE_COUNT_DOWN, 1000);
                }
                syncGetSmsCodeCountDownDisplay();
                break;
            case MSG_GET_VOICE_CODE:
                CustomToast.showToast(this, "语音验证码已成功发送");
                break;
        }
    }

    @Override
    protected void initViewObservers() {
        UserDataManager udm = UserDataManager.get();
        // On successful login this opens home and closes the one-key auth page if that flow
        // exists. It then finishes this screen so back does not return to it. null and false are
        // ignored.
        udm.getLoginLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLogin) {
                if(isLogin!=null && isLogin){
                    ARouter.getInstance().build("/Service/Home").navigation();
                    if(udm.isOneKeyLoginAvailable()) {
                        OneKeyLoginManager.getInstance().finishAuthActivity();
                    }
                    LoginSmsCodeActivity.this.finish();
                }
            }
        });

        // Shows each non-null error message set on the view model as a toast.
        viewModel.observerErrorMsg(this, new Observer<String>() {
            @Override
            public void onChanged(String errorMsg) {
                if(errorMsg!=null) {
                    CustomToast.showToast(getBaseContext(), errorMsg);
                }
            }
        });
    }

	/**
	 * 手机号码判定
	 * @param phone_num
	 * @return 表示格式为合理手机号、为空、不是手机号
	 */
	boolean isPhoneNumAvailable(String phone_num){
		// On failure it shows the format toast itself, so callers only need to return.
		if(AppUtil.isAvailableUserNumber(phone_num)){
			return true;
		}else {
			CustomToast.showToast(this, "格式有误，请您输入正确的手机号码");
			return false;
		}
    }

	/**
	 * 验证码判定
	 * @param smsCode
	 * @return 表示格式为合理验证码、为空、不是验证码
	 */
    boolean isSmsCodeUsable(String smsCode){
		// Only a non-null code of exactly 4 characters passes. Anything else shows a toast and
		// returns false.
		if(smsCode==null || smsCode.length() != 4){
			//todo 验证
			CustomToast.showToast(this, "验证码有误，请重新输入");
			return false;
		}
		return true;
	}

    boolean isAgreedProtocol(){
        // Login is blocked until the protocol checkbox is ticked, with a toast as the reason.
        if(!btnProtocol.isChecked()){
            CustomToast.showToast(this, "请先勾选同意用户协议和隐私政策");
            return false;
        }
        return true;
    }

    private void syncGetSmsCodeCountDownDisplay(){
        // A running countdown keeps the button disabled and shows the seconds left, such as
        // "59s重新获取".
        if(getSmsCodeCountDown > 0) {
            // 59 is the value after the first tick, so the "sent" toast appears once, 1 s after a
            // successful request.
            if(getSmsCodeCountDown == 60-1){
                CustomToast.showToast(this, "验证码已成功发送");
            }
            btnGetSmsCode.setEnabled(false);
            btnGetSmsCode.setText(getSmsCodeCountDown+"s重新获取");
        }else{
            // At 0 the button is enabled with its default label, whatever the phone field holds.
            btnGetSmsCode.setEnabled(true);
            btnGetSmsCode.setText("获取验证码");
        }
    }

    void requestSmsCode(String phone_num){
        // An invalid number stops here, before the button is disabled or anything is sent.
        if(!isPhoneNumAvailable(phone_num)){
            return;
        }
        // Disabled right away so a second tap cannot send another request while this one is
        // pending.
        btnGetSmsCode.setEnabled(false);

        viewModel.waitLoading();
        viewModel.requestSmsCode(phone_num, new DataNetResponse<JsonObjectData>() {
            @Override
            public void errorResponse(int errorCode, String errorMsg) {
                viewModel.setErrorMsg(errorMsg);
                // An immediate tick with the count still at 0 runs the sync, which re-enables the
                // button without starting a countdown.
                handler.sendEmptyMessage(MSG_GET_SMS_CODE_COUNT_DOWN);
                viewModel.finishLoading();
            }

            @Override
            public void dataResponse(int code, JsonObjectData data) {
                // Codes below 300 count as success. The count is set to 60, and the first tick 1 s
                // later drops it to 59. Other codes show the server error and re-enable the button
                // as on error.
                if (code < 300) {
                    getSmsCodeCountDown = 60;
                    handler.sendEmptyMessageDelayed(MSG_GET_SMS_CODE_COUNT_DOWN, 1000);
                }else{
                    viewModel.setErrorMsg(data.getError());
                    handler.sendEmptyMessage(MSG_GET_SMS_CODE_COUNT_DOWN);
                }
                viewModel.finishLoading();
            }
        });

        // Focus moves to the code field as soon as the request is sent, without waiting for the
        // reply.
        etSmsCodeInput.requestFocus();
    }

    void requestVoiceSmsCode(String phone_num){
        if(!isPhoneNumAvailable(phone_num)){
            return;
        }
        // This does not start a countdown; on success the result only shows as a toast. The button
        // is enabled again once the reply is in.
        btnGetSmsCode.setEnabled(false);
        viewModel.waitLoading();
        viewModel.requestVoiceSmsCode(phone_num, new DataNetResponse<JsonObjectData>() {
            @Override
            public void errorResponse(int errorCode, String errorMsg) {
                viewModel.setErrorMsg(errorMsg);
                // Re-enables the button under the same rule as the text watcher. If the field was
                // emptied or a countdown is running, it stays disabled.
                handler.post(() -> btnGetSmsCode.setEnabled(isCellphoneUsable && getSmsCodeCountDown==0));
                viewModel.finishLoading();
            }

            @Override
            public void dataResponse(int code, JsonObjectData data) {
                if (code < 300) {
                    // The success toast is shown from handleMessage.
                    handler.sendEmptyMessage(MSG_GET_VOICE_CODE);
                }else{
                    viewModel.setErrorMsg(data.getError());
                }
                handler.post(() -> btnGetSmsCode.setEnabled(isCellphoneUsable && getSmsCodeCountDown==0));
                viewModel.finishLoading();
            }
        });

        etSmsCodeInput.requestFocus();
    }
/************************* Button OnClick-Listener **************************/
    @OnClick(R.id.btn_cannot_got_sms_code)
    void onCannotGotSmsCodeClick(){
        // Asks for confirmation before sending a voice captcha. Only the positive button sends it,
        // and both buttons close the dialog.
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle("短信验证码未收到？是否发送语音验证码")
                .setOnBtnClickListener(new CustomDialog.OnBtnClickListener() {
            @Override
            public void onPositiveClick() {
                // The phone field is read when the dialog button is pressed, not when the dialog
                // was opened.
                String phone_num = etCellphoneInput.getText().toString();
                requestVoiceSmsCode(phone_num);
                dialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        }).show();
    }

    @OnClick(R.id.btn_clean_cellphone_input)
    void onCleanCellphoneInputClick(){
        // The text watcher then hides the clear button and disables get-code.
        etCellphoneInput.setText("");
    }

    @OnClick(R.id.btn_get_sms_code)
    void onGetSmsCodeClick(){
        String phone_num = etCellphoneInput.getText().toString();
        requestSmsCode(phone_num);
    }

    @OnClick(R.id.btn_login)
    void onLoginClick(){
		String smsCode = etSmsCodeInput.getText().toString();
		String phone_num = etCellphoneInput.getText().toString();
		// The checks short-circuit in order: phone, code, then protocol. Only the first failure
		// shows a toast, and nothing is sent unless all three pass.
		if(isPhoneNumAvailable(phone_num) && isSmsCodeUsable(smsCode) && isAgreedProtocol()) {
            viewModel.loginBySmsCode(phone_num, smsCode);
		}
	}

    @OnClick(R.id.btn_close_login)
    void onCloseLoginClick(){
        finish();
    }

    // 一键登录不可用时，返回键直接退出应用
    @Override
    public void onBackPressed() {
        // When one-key login is available, back behaves normally.
        if(UserDataManager.get().isOneKeyLoginAvailable()) {
            super.onBackPressed();
        }else{
            HealthyServiceApplication.Companion.get().exitAPP();
        }
    }
}
