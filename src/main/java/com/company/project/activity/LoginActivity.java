/*
 * Signs a user in, with an optional extra check of a slide captcha followed by an SMS code. A
 * first login request (5) returns the user record; for flagged accounts the sign-in is held back,
 * the captcha is shown, and the account's id and phone are kept. Passing the captcha reveals the
 * code row, and its button sends request 17 and starts a 60-second countdown driven by a Timer and
 * Handler. Login then sends request 18 to check the code, and its success sets checkVcode and
 * repeats request 5, which now completes sign-in. Editing the username resets all of this.
 */
package com.company.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.project.CommConstants;
import com.company.project.R;
import com.company.project.base.BaseActivity;
import com.company.project.global.JiMiUserManager;
import com.company.project.global.ResultJson;
import com.company.project.model.jimimodel.JiMiUser;
import com.company.project.view.NToast;
import com.luozm.captcha.Captcha;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button btnLogin;
    private EditText editUsername;
    private EditText editPassword;
    private EditText editVcode;
    private TextView textSign;
    private TextView textForgetPassword;
    private TextView textShiYongXieYi;
    private TextView textYinSiXieYi;

    private Button btnVcode;

    private Captcha captcha;
    /**
     * needVcode is set by the last successful login reply and means the extra check is required;
     * checkVcode records that the server accepted the code. Both start false in initView and are
     * cleared when the username changes to another account.
     */
    private  Boolean needVcode;
    private Boolean checkVcode;
    /**
     * Id and phone of the account that triggered the extra check, taken from the login reply.
     * tmpUserPhone is the number sent with both the send-code and check-code requests.
     */
    private String tmpUserName;
    private String tmpUserPhone;
    private LinearLayout llVcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏title
        setToolbarVisibility(View.GONE);
        setContentView(R.layout.activity_login);
        initView();
        // timer is assigned in its field initialiser, so this always schedules. The task runs at
        // once and then every 1000 ms until onDestroy cancels it.
        if (timer != null) {
            timer.schedule(vcodeTask, 0, 1000);
        }
    }

    private void initView() {
        // 是否进行图作验证，
        needVcode = false;
        checkVcode = false;
        btnLogin = (Button) findViewById(R.id.btn_login);
        editUsername = (EditText) findViewById(R.id.edit_username);
        editPassword = (EditText) findViewById(R.id.edit_password);
        textSign = (TextView) findViewById(R.id.text_sign_account);
        textForgetPassword = (TextView) findViewById(R.id.text_forget_password);
        textShiYongXieYi = (TextView) findViewById(R.id.text_shiyong_xieyi);
        textYinSiXieYi = (TextView) findViewById(R.id.text_yin_si_xieyi);

        llVcode = (LinearLayout) findViewById(R.id.ll_vcode);
        editVcode = (EditText) findViewById(R.id.edit_vcode);
        btnVcode = (Button) findViewById(R.id.btn_vcode);
        captcha = (Captcha) findViewById(R.id.captCha);

        btnLogin.setOnClickListener(this);
        textSign.setOnClickListener(this);
        textShiYongXieYi.setOnClickListener(this);
        textYinSiXieYi.setOnClickListener(this);
        textForgetPassword.setOnClickListener(this);
        btnVcode.setOnClickListener(this);


        editUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the text differs, ignoring case, from the account that triggered the check,
                // the captcha and code row are hidden and the flags and kept id and phone are
                // cleared. This makes a different account start from the plain login path.
                if (null != tmpUserName && !tmpUserName.equalsIgnoreCase(s.toString())) {

                    captcha.setVisibility(View.GONE);
                    captcha.reset(true);
                    llVcode.setVisibility(View.GONE);
                    needVcode = false;
                    checkVcode = false;
                    tmpUserName = "";
                    tmpUserPhone = "";
                }
                // Any edit to the username, even one back to the same account, empties the
                // password and code fields.
                editPassword.setText("");
                editVcode.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        captcha.setCaptchaListener(new Captcha.CaptchaListener() {
            @Override
            public String onAccess(long time) {
                NToast.shortToast(mContext,"图形验证成功");
                captcha.reset(true);
                captcha.setVisibility(View.GONE);
                llVcode.setVisibility(View.VISIBLE);
                return "验证通过";
            }

            @Override
            public String onFailed(int failedCount) {
                // On a failure the captcha is reset with false and stays visible for another try.
                NToast.shortToast(mContext,"图形验证失败");
                captcha.reset(false);
                return "验证失败";
            }

            @Override
            public String onMaxFailed() {
                NToast.shortToast(mContext,"图形验证失败");
                captcha.reset(false);
                return "验证失败";
            }
        });

    }

    private boolean validate() {
        String username = editUsername.getText().toString();
        String password = editPassword.getText().toString();
        String vcode = editVcode.getText().toString();
        if (username == null || "".equals(username)) {
            NToast.longToast(this, "用户名不能为空");
            return false;
        }
        if (password == null || "".equals(password)) {
            NToast.longToast(this, "密码不能为空");
            return false;
        }
        // The code is required only while needVcode is set; without it, only the username and
        // password must be non-empty.
        if (needVcode && (null == vcode || "".equals(vcode))) {
            NToast.longToast(this, "请输入验证码");
            return false;
        }

        return true;
    }

    @Override
    public Object doInBackground(int requestID, String param) throws Exception {
        // Request 5 URL-encodes both username and password and adds the registration id from
        // JiMiUserManager; the reply data is parsed as JiMiUser.
        if (requestID == 5) {
            return mRequestManager.getResultSync("LocationService/api.Servlet?method=Login"
                            + "&userId=" + URLEncoder.encode(editUsername.getText().toString(), "UTF-8")
                            + "&userPwd=" + URLEncoder.encode(editPassword.getText().toString(), "UTF-8")
                            + "&registrationId=" + JiMiUserManager.getInstance().getRegistrationID()
                    , JiMiUser.class);
        }
        else if(requestID==17){
            // expireTm is VCODE_INTERVAL (60), the same number of seconds the button countdown
            // runs.
            return mRequestManager.getResultSync("LocationService/api.Servlet?method=SendPIN"
                            + "&phoneNo=" + tmpUserPhone
                            + "&expireTm=" + Integer.toString(VCODE_INTERVAL)
                    , Object.class);
        }
        else if(requestID==18){
            // The typed code is checked against the phone kept from the flagged login reply.
            return mRequestManager.getResultSync("LocationService/api.Servlet?method=CheckPIN"
                            + "&phoneNo=" + tmpUserPhone
                            + "&pin=" + editVcode.getText().toString()
                    , Object.class);
        }
        // Any other id returns null instead of delegating to the base class.
        return null;
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        super.onSuccess(requestId, result);
        ResultJson resultJson = (ResultJson) result;
        if (requestId == 5) {
            if (resultJson.getCode() == 0) {
                // characters is parsed as a base-10 integer and bit 0x80 is tested. For example,
                // "130" gives 130 & 0x80 = 128, so the check is needed, while "64" gives 0 and is
                // not flagged. Usernames whose first four letters match "jmxl" in any case skip
                // the check.
                if((Integer.parseInt(((JiMiUser) resultJson.getData()).getCharacters(),10) & 0x80) !=0
                        && !editUsername.getText().toString().regionMatches(true, 0, "jmxl", 0, 4))
                {
                    // needVcode is set here, before the block below reads it, and this is what
                    // stops the first reply from signing in. With needVcode true and checkVcode
                    // false, the user record is dropped and only the captcha shows. On the repeat
                    // call after an accepted code this branch runs again, but checkVcode is
                    // already true, so sign-in goes ahead.
                    captcha.setVisibility(View.VISIBLE);
                    llVcode.setVisibility(View.GONE);
                    needVcode=true;
                    tmpUserName=((JiMiUser) resultJson.getData()).getUserId().toString();
                    tmpUserPhone=((JiMiUser) resultJson.getData()).getPhoneNo().toString();
                }else{
                    captcha.setVisibility(View.GONE);
                    llVcode.setVisibility(View.GONE);
                    needVcode=false;
                }
            }

            if(resultJson.getCode()==0){
                // Sign-in completes when no check is needed or the code was accepted. The typed
                // password is stored on the user, existing users are signed out and removed, and
                // MainActivity is started. The fields are then cleared for when this screen is
                // shown again.
                if(!needVcode || (needVcode && checkVcode)) {
                    JiMiUser user = (JiMiUser) resultJson.getData();
                    user.setPassword(editPassword.getText().toString());
                    JiMiUserManager.getInstance().signOut();
                    JiMiUserManager.getInstance().removeUsers();
                    JiMiUserManager.getInstance().setCurrentUser(user);
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);

                    editUsername.setText("");
                    editPassword.setText("");
                    editVcode.setText("");
                }
            }else {
                // Code -2 opens ForgetPasswordActivity titled for a password change; any other
                // non-zero code shows the server message.
                if (resultJson.getCode() == -2) {
                    NToast.longToast(this, "检测到用户正在使用弱口令，请及时更改密码！");
                    Intent intent = new Intent(this, ForgetPasswordActivity.class);
                    intent.putExtra("title", "修改密码");
                    startActivity(intent);
                } else
                    NToast.longToast(this, resultJson.getMessage());
            }
        }
        else if(requestId==17){
            if(resultJson.getCode()==0)
                NToast.shortToast(this,"验证码已发送");
             else
                NToast.shortToast(this,resultJson.getMessage());
        }
        else if(requestId==18){
            // A correct code sets checkVcode and repeats the login request, so one press of login
            // covers both the check and the sign-in. A wrong code clears the flag and shows the
            // message.
            if(resultJson.getCode()==0){
                checkVcode=true;
                request(5);
            }
            else{
                checkVcode=false;
                NToast.shortToast(this,resultJson.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both stops the once-a-second task, so nothing more is posted to the handler
        // after this screen is destroyed.
        timer.cancel();
        vcodeTask.cancel();
    }

    @Override
    public void onClick(View v) {
        if (btnLogin.getId() == v.getId()) {
            if (validate()) {
                // While the check is needed but not yet passed, login sends the code check (18)
                // instead, and its success triggers the login itself.
                if(needVcode && !checkVcode)
                    request(18);
                else
                    request(5);

            }
        }
        else if(btnVcode.getId()==v.getId()){
            // Setting the counter to 60 starts the countdown that the timer task already polls.
            // checkVcode is cleared, so a previously accepted code must be checked again.
            vcodeRequestCnt=VCODE_INTERVAL;
            checkVcode=false;
            request(17);
        }
        else if (textSign.getId() == v.getId()) {
            Intent intent = new Intent(this, SignActivity.class);
            startActivity(intent);
        } else if (textForgetPassword.getId() == v.getId()) {
            Intent intent = new Intent(this, ForgetPasswordActivity.class);
            intent.putExtra("title", "忘记密码");
            startActivity(intent);
        } else if (textYinSiXieYi.getId() == v.getId()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "隐私协议");
            intent.putExtra(CommConstants.WEB_URL, "http://www.tracker.example/LocationService/sysfiles/jmpolicy.htm");
            startActivity(intent);
        } else if (textShiYongXieYi.getId() == v.getId()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "使用协议");
            intent.putExtra(CommConstants.WEB_URL, "http://www.tracker.example/LocationService/sysfiles/agreement.html");
            startActivity(intent);
        }
    }

    private static final int VCODE_INTERVAL = 60;
    /**
     * Countdown state shared by the click handler, the timer task and the handler: positive values
     * are seconds left, 0 means the countdown just ended, and -1 means idle. It starts at 0, so
     * the first tick after onCreate sends message 0, puts the button in its idle state and sets
     * -1.
     */
    private int vcodeRequestCnt;
    Timer timer = new Timer();

    /**
     * Each tick hops to the UI thread, so the counter is read and changed on the same thread as
     * the click handler and the Handler.
     */
    TimerTask vcodeTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                // 在UI线程中更新验证码倒计时
                @Override
                public void run() {
                    Message message = new Message();
                    // Example: after a click sets 60, the next tick queues message 1 and drops the
                    // counter to 59, so the handler shows 59 seconds left. The ticks continue down
                    // to a shown 0. The tick after that finds 0, sends message 0 and parks the
                    // counter at -1.
                    if (vcodeRequestCnt > 0) {
                        message.what = 1;
                        handler.sendMessage(message);
                        vcodeRequestCnt--;
                    }else if(vcodeRequestCnt==0){
                        message.what = 0;
                        handler.sendMessage(message);
                        vcodeRequestCnt=-1;
                    }
                }
            });
        }
    };

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    btnVcode.setEnabled(false);
                    btnVcode.setTextColor(getResources().getColor(R.color.edit_hint));
                    btnVcode.setText(String.format("剩余%ds",vcodeRequestCnt));
                    break;
                case 0:
                    btnVcode.setEnabled(true);
                    btnVcode.setTextColor(getResources().getColor(R.color.btn_login));
                    btnVcode.setText("获取验证码");
                    editVcode.setText("");

                    // When the countdown ends while the check is still required, the code row is
                    // hidden and the captcha shown again, so a new code needs a new captcha pass.
                    if(needVcode) {
                        captcha.reset(true);
                        captcha.setVisibility(View.VISIBLE);
                        llVcode.setVisibility(View.GONE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
