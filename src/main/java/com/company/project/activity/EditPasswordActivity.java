/*
 * Lets a signed-in user change their password. A click on the next button runs validate, and only
 * when all three fields pass does it show a load dialog and issue request 20. doInBackground turns
 * request 20 into a RenewPassword call built from the current user's id and the URL-encoded old
 * and new passwords. onSuccess reads the ResultJson reply: code 0 signs the user out and sends
 * them to LoginActivity, and any other code shows the server's message.
 */
package com.company.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.company.project.R;
import com.company.project.base.BaseActivity;
import com.company.project.global.JiMiUserManager;
import com.company.project.global.ResultJson;
import com.company.project.utils.ActivityCollector;
import com.company.project.view.LoadDialog;
import com.company.project.view.NToast;

import java.net.URLEncoder;

/**
 * 修改密码
 */

public class EditPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText editOldPassword;
    private EditText editNewPassword;
    private EditText editSurePassword;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        setTitle("修改密码");
        initView();
    }

    private void initView() {
        editOldPassword = (EditText) findViewById(R.id.edit_old_password);
        editNewPassword = (EditText) findViewById(R.id.edit_new_password);
        editSurePassword = (EditText) findViewById(R.id.edit_suer_password);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
    }

    /**
     * Checks run in order and stop at the first failure, so each click shows one toast. For
     * example, an empty old password with mismatched new ones reports only the empty old password.
     * The confirm comparison uses equals after the emptiness checks, so it is exact and
     * case-sensitive.
     */
    private boolean validate() {
        if (editOldPassword.getText() == null || "".equals(editOldPassword.getText().toString())) {
            NToast.shortToast(this, "原始密码不能为空");
            return false;
        }
        if (editNewPassword.getText() == null || "".equals(editNewPassword.getText().toString())) {
            NToast.shortToast(this, "新密码不能为空");
            return false;
        }
        if (editSurePassword.getText() == null || "".equals(editSurePassword.getText().toString())) {
            NToast.shortToast(this, "确认密码不能为空");
            return false;
        }
        if (!editNewPassword.getText().toString().equals(editSurePassword.getText().toString())) {
            NToast.shortToast(this, "新密码不一致");
            return false;
        }
        return true;
    }

    @Override
    public Object doInBackground(int requestID, String param) throws Exception {
        // Only id 20 is handled here; every other id is passed to the base class.
        if (requestID == 20) {
            return mRequestManager.getResultSync("LocationService/api.Servlet?method=RenewPassword"
                            + "&userId=" + JiMiUserManager.getInstance().getCurrentUser().getUserId()
                            + "&oldPwd=" + URLEncoder.encode(editOldPassword.getText().toString(), "UTF-8")
                            + "&newPwd=" + URLEncoder.encode(editNewPassword.getText().toString(), "UTF-8")
                    , Object.class);
        }
        return super.doInBackground(requestID, param);
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        super.onSuccess(requestId, result);
        if (requestId == 20) {
            ResultJson resultJson = (ResultJson) result;
            // Only code 0 counts as success; any other code falls to the toast of getMessage
            // below.
            if (resultJson.getCode() == 0) {
                NToast.shortToast(this, "修改密码成功,请重新登录");
                JiMiUserManager.getInstance().signOut();
                // When no LoginActivity is alive, the UserInfoActivity and MainActivity instances
                // held by ActivityCollector are finished before a new login screen starts.
                // Otherwise a new LoginActivity is started and those screens are left as they are.
                if (!ActivityCollector.isActivityExist(LoginActivity.class)) {
                    ActivityCollector.getActivity(UserInfoActivity.class).finish();
                    ActivityCollector.getActivity(MainActivity.class).finish();

                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
            } else {
                NToast.shortToast(this, resultJson.getMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The load dialog is shown only after validation passes, so a rejected form never puts a
        // dialog up.
        if (v.getId() == R.id.btn_next) {
            if (validate()) {
                LoadDialog.show(this);
                request(20);
            }
        }
    }
}
