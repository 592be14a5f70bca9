/*
 * Shows the signed-in user's account id, name and phone number, each with a label, and opens the
 * password-change screen from a button.
 */
package com.company.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.company.project.R;
import com.company.project.base.BaseActivity;
import com.company.project.global.JiMiUserManager;
import com.company.project.model.jimimodel.JiMiUser;

/** 个人信息: the signed-in user's id, name and phone, and the way to change the password. */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setTitle("个人信息");
        // Requires a signed-in user, because the fields below are read from this object with no
        // null check.
        JiMiUser user = JiMiUserManager.getInstance().getCurrentUser();
        ((TextView) findViewById(R.id.text_user_id)).setText("账号：" + user.getUserId());
        ((TextView) findViewById(R.id.text_user_name)).setText("姓名：" + user.getUserName());
        ((TextView) findViewById(R.id.text_phone)).setText("手机号：" + user.getPhoneNo());
        findViewById(R.id.btn_edit_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password screen is opened without extras, so it has to find the user itself.
                startActivity(new Intent(UserInfoActivity.this, EditPasswordActivity.class));
            }
        });
    }
}
