/*
 * Final registration step. It takes the password, mobile and code from the starting Intent and
 * asks for a name and an ID card number. A click on next requires both agreement boxes to be
 * ticked and the name to be filled, then shows a load dialog and issues request 19. doInBackground
 * sends RegisterUser with the mobile, the URL-encoded name, password and card number, and the
 * registration id. onSuccess opens LoginActivity on code 0 and shows the server message otherwise,
 * while the two agreement texts open WebViewActivity with a title and a page address.
 */
package com.company.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.company.project.CommConstants;
import com.company.project.R;
import com.company.project.base.BaseActivity;
import com.company.project.global.JiMiUserManager;
import com.company.project.global.ResultJson;
import com.company.project.view.LoadDialog;
import com.company.project.view.NToast;

import java.net.URLEncoder;

/**
 * 注册（第三步）
 */

public class SignThreeActivity extends BaseActivity implements View.OnClickListener {

    private EditText editTextName;
    private EditText editTextCardNum;

    private Button btnNext;
    private TextView tv_privacy_agreement,tv_user_agreement;

    /**
     * Values carried from the earlier steps through the "password", "mobile" and "code" Intent
     * extras, read once in onCreate.
     */
    private String password;
    private String mobile;
    private String code;
    private CheckBox ck_privacy_agreement,ck_user_agreement;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_three);
        setTitle("注册账号");
        password = getIntent().getStringExtra("password");
        mobile = getIntent().getStringExtra("mobile");
        code = getIntent().getStringExtra("code");

        editTextName = (EditText) findViewById(R.id.edit_name);
        editTextCardNum = (EditText) findViewById(R.id.edit_card);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        tv_privacy_agreement=(TextView) findViewById(R.id.tv_privacy_agreement);
        tv_user_agreement=(TextView) findViewById(R.id.tv_user_agreement);
        tv_privacy_agreement.setOnClickListener(this);
        tv_user_agreement.setOnClickListener(this);

        ck_privacy_agreement=(CheckBox) findViewById(R.id.ck_privacy_agreement);
        ck_user_agreement=(CheckBox) findViewById(R.id.ck_user_agreement);

    }

    @Override
    public Object doInBackground(int requestID, String param) throws Exception {

        // The card number is sent even when empty, since validate checks only the name.
        if (requestID == 19) {
            return mRequestManager.getResultSync("LocationService/api.Servlet?method=RegisterUser"
                            + "&phoneNo=" + mobile
                            + "&userName=" + URLEncoder.encode(editTextName.getText().toString(), "UTF-8")
                            + "&userPwd=" + URLEncoder.encode(password, "UTF-8")
                            + "&identityCardNo=" + URLEncoder.encode(editTextCardNum.getText().toString(), "UTF-8")
                            + "&registrationId=" + JiMiUserManager.getInstance().getRegistrationID()
                    , Object.class);
        }
        return super.doInBackground(requestID, param);
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        // Unlike the other screens, super.onSuccess runs after this screen has handled the result.
        if (requestId == 19) {
            ResultJson resultJson = (ResultJson) result;
            if (resultJson.getCode() == 0) {
                NToast.shortToast(this, "注册成功!");
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                NToast.shortToast(this, resultJson.getMessage());
            }
        }

        super.onSuccess(requestId, result);
    }

    /**
     * Only the name is required; the card number may stay empty.
     */
    private boolean validate() {
        String name = editTextName.getText().toString();
        if (name == null || "".equals(name)) {
            NToast.longToast(this, "名字不能为空");
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btnNext.getId()) {
            // Both boxes must be ticked before validation runs. If either is clear, only the
            // agreement toast appears and no request is sent.
            if(!ck_privacy_agreement.isChecked()||!ck_user_agreement.isChecked()){
                NToast.longToast(this,"请先同意隐私协议和使用协议");
            }else if (validate()) {
                LoadDialog.show(this);
                request(19);
            }
        }
        else if(view.getId()==R.id.tv_privacy_agreement){
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "隐私协议");
            intent.putExtra(CommConstants.WEB_URL, "http://www.tracker.example/LocationService/sysfiles/jmpolicy.htm");
            startActivity(intent);
        }
        else if(view.getId()==R.id.tv_user_agreement){
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "使用协议");
            intent.putExtra(CommConstants.WEB_URL, "http://www.tracker.example/LocationService/sysfiles/agreement.html");
            startActivity(intent);
        }
    }
}
