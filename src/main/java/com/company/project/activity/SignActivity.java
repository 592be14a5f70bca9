/*
 * Collects a phone number, an SMS code and a password, and checks them with the server before
 * moving on. A tap on either button runs the same chain of checks in onClick. The first failing
 * check shows a toast; otherwise it starts request 17 (send the code) or request 18 (verify it)
 * through BaseActivity.request. doInBackground builds the matching server call on a worker thread,
 * and onSuccess runs on the main thread to report the outcome or open nextStep. Subclasses change
 * the flow by hiding fields and overriding nextStep.
 */
package com.company.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.company.project.R;
import com.company.project.base.BaseActivity;
import com.company.project.global.ResultJson;
import com.company.project.view.LoadDialog;
import com.company.project.view.NToast;

/**
 * 注册（第一步）: the phone number, an SMS code that the server checks, and the password, handed
 * on to SignThreeActivity.
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three fields are protected so subclasses such as ForgetPasswordActivity can read them or
     * hide them.
     */
    protected EditText editPhone;
    protected EditText editCode;
    protected EditText editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        setTitle("注册账号");
        editPhone = (EditText) findViewById(R.id.edit_phone);
        editCode = (EditText) findViewById(R.id.edit_code);
        editPassword = (EditText) findViewById(R.id.edit_password);
        findViewById(R.id.btn_code).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The order of checks matters: an empty phone blocks both buttons, so no code is ever
        // requested for a blank number. Every check after this one applies only to the next
        // button. For example, a next tap with phone "138…" and an empty code shows 请输入验证码 and
        // sends nothing.
        if ("".equals(editPhone.getText().toString())) {
            NToast.shortToast(this, "手机号不能为空");
        } else if (v.getId() == R.id.btn_code) {
            request(17);
        } else if ("".equals(editCode.getText().toString())) {
            NToast.shortToast(this, "请输入验证码");
        } else if (editPassword.getVisibility() == View.VISIBLE && "".equals(editPassword.getText().toString())) {
            NToast.shortToast(this, "密码不能为空");
        } else {
            // The loading dialog opens only for verification. The send-code path has none, so
            // BaseActivity.onSuccess dismissing it there has nothing to close.
            LoadDialog.show(this);
            request(18);
        }
    }

    @Override
    public Object doInBackground(int requestID, String param) throws Exception {
        // Runs on BaseActivity's worker thread. Request ids 17 and 18 must match those passed to
        // request in onClick. Any other id falls back to the base result, null.
        if (requestID == 17) {
            return mRequestManager.getResultSync("LocationService/api.Servlet?method=SendPIN&expireTm=60&phoneNo=" + editPhone.getText(), Object.class);
        } else if (requestID == 18) {
            return mRequestManager.getResultSync("LocationService/api.Servlet?method=CheckPIN&phoneNo=" + editPhone.getText()
                    + "&pin=" + editCode.getText(), Object.class);
        }
        return super.doInBackground(requestID, param);
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        // The super call closes the loading dialog before the result is examined, whatever the
        // outcome.
        super.onSuccess(requestId, result);
        // Expects the request manager's result to be a ResultJson. A nonzero code is treated as
        // failure, and its server message is shown as is.
        ResultJson resultJson = (ResultJson) result;
        if (resultJson.getCode() != 0) {
            NToast.shortToast(this, resultJson.getMessage());
        } else if (requestId == 17) {
            NToast.shortToast(this, "验证码已发送");
        } else {
            // Reached only for request 18 with code 0, so the next screen opens only after the
            // server has accepted the code.
            startActivity(nextStep());
        }
    }

    /** The next step, with the phone and the code that the server accepted. */
    protected Intent nextStep() {
        // The password extra is read even when a subclass hides the field. Subclasses that hide it
        // override this method instead.
        Intent intent = new Intent(this, SignThreeActivity.class);
        intent.putExtra("mobile", editPhone.getText().toString());
        intent.putExtra("code", editCode.getText().toString());
        intent.putExtra("password", editPassword.getText().toString());
        return intent;
    }
}
