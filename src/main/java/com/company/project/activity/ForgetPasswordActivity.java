/*
 * Reuses the sign-up screen's phone and SMS-code flow for resetting a password: it hides the
 * password field and sends the number and code onward instead of the password.
 */
package com.company.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 忘记密码 or 修改密码 (the extra "title"): the phone number and an SMS code, handed on to
 * ForgetPasswordTwoActivity, which takes the new password.
 */
public class ForgetPasswordActivity extends SignActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        // Hiding the field makes SignActivity.onClick skip its empty-password check, since that
        // check only runs while the field is visible.
        editPassword.setVisibility(View.GONE);
    }

    @Override
    protected Intent nextStep() {
        Intent intent = new Intent(this, ForgetPasswordTwoActivity.class);
        intent.putExtra("mobile", editPhone.getText().toString());
        intent.putExtra("code", editCode.getText().toString());
        return intent;
    }
}
