/*
 * Second step of a password reset. It takes the mobile number and code passed in the starting
 * Intent and asks for the new password twice. A click on next submits request 18 once both fields
 * are non-empty and equal. doInBackground builds a ResetPassword call from the mobile, the
 * URL-encoded password and the code. onSuccess opens LoginActivity on a zero result code and shows
 * the server message otherwise, and the back button just finishes this screen.
 */
package com.company.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.company.project.R;
import com.company.project.base.BaseActivity;
import com.company.project.global.ResultJson;
import com.company.project.view.NToast;

import java.net.URLEncoder;

/**
 * 修改密码（第二步）
 */

public class ForgetPasswordTwoActivity extends BaseActivity implements View.OnClickListener {

    private EditText editTextPassword;
    private EditText editSurePassword;

    private Button btnNext;
    private Button btnBack;

    /**
     * Read once in onCreate from the "mobile" and "code" Intent extras and appended to the reset
     * request as given; getStringExtra yields null for an extra the Intent lacks.
     */
    private String mobile;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_two);
        mobile = getIntent().getStringExtra("mobile");
        code = getIntent().getStringExtra("code");
        setTitle("修改密码");

        initView();
    }

    private void initView() {
        editTextPassword = (EditText) findViewById(R.id.edit_password);
        editSurePassword = (EditText) findViewById(R.id.edit_sure_password);

        btnNext = (Button) findViewById(R.id.btn_next);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnNext.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    /**
     * The emptiness checks come first, so the mismatch toast appears only when both fields hold
     * text. The comparison that follows is exact and case-sensitive.
     */
    private boolean validate() {
        if (editTextPassword.getText() == null || "".equals(editTextPassword.getText().toString())) {
            NToast.shortToast(this, "密码不能为空");
            return false;
        }
        if (editSurePassword.getText() == null || "".equals(editSurePassword.getText().toString())) {
            NToast.shortToast(this, "确认密码不能为空");
            return false;
        }

        if (!editSurePassword.getText().toString().equals(editTextPassword.getText().toString())) {
            NToast.shortToast(this, "密码不一致");
            return false;
        }
        return true;
    }

    @Override
    public Object doInBackground(int requestID, String param) throws Exception {
        // Only id 18 is handled here; other ids go to the base class.
        if (requestID == 18) {
            return mRequestManager.getResultSync("LocationService/api.Servlet?method=ResetPassword"
                            + "&phoneNo=" + mobile
                            + "&userPwd=" + URLEncoder.encode(editTextPassword.getText().toString(), "UTF-8")
                            + "&pin=" + code
                    , Object.class);
        }
        return super.doInBackground(requestID, param);
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        super.onSuccess(requestId, result);
        if (requestId == 18) {
            ResultJson resultJson = (ResultJson) result;
            // On code 0 a new LoginActivity is started; this screen itself is not finished here.
            if (resultJson.getCode() == 0) {
                NToast.longToast(this, "重置密码成功，请重新登录");
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                NToast.shortToast(this, resultJson.getMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched through the ids of the views found in initView rather than by
        // resource constants.
        if (v.getId() == btnNext.getId()) {
            if (validate()) {
                request(18);
            }
        } else if (v.getId() == btnBack.getId()) {
            finish();
        }
    }
}
