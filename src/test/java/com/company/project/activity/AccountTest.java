package com.company.project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.company.project.AppTest;
import com.company.project.CommConstants;
import com.company.project.R;
import com.company.project.global.JiMiUserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    private static void slide(Activity activity, int progress) {
        SeekBar bar = activity.findViewById(R.id.captCha);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
        idle();
    }

    private LoginActivity login(String userId, String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.edit_username, userId);
        type(login, R.id.edit_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void loginSavesTheUserAndOpensTheMainScreen() throws Exception {
        LoginActivity login = login("manager", "Track2026");
        next(login, MainActivity.class);
        assertEquals("manager", JiMiUserManager.getInstance().getCurrentUseUserId());
        assertEquals("", server.users.get("manager").get("registrationId"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
        LoginActivity login = login("", "");
        awaitToast("用户名不能为空");
        type(login, R.id.edit_username, "manager");
        click(login, R.id.btn_login);
        awaitToast("密码不能为空");
        type(login, R.id.edit_password, "wrong-password");
        click(login, R.id.btn_login);
        awaitToast("用户名或密码错误");
        assertNull(JiMiUserManager.getInstance().getCurrentUser());
    }

    @Test
    public void aFlaggedUserPassesTheSliderThenAnSmsCode() throws Exception {
        LoginActivity login = login("checker", "Check2026");
        await(() -> shown(login, R.id.captCha));
        assertFalse(shown(login, R.id.ll_vcode));
        slide(login, ((SeekBar) login.findViewById(R.id.captCha)).getSecondaryProgress());
        assertTrue(shown(login, R.id.ll_vcode));
        click(login, R.id.btn_vcode);
        awaitToast("验证码已发送");
        await(() -> text(login, R.id.btn_vcode).startsWith("剩余"));
        assertFalse(login.findViewById(R.id.btn_vcode).isEnabled());
        type(login, R.id.edit_vcode, "x" + server.pins.get("13800000002"));
        click(login, R.id.btn_login);
        awaitToast("验证码错误或已过期");
        type(login, R.id.edit_vcode, server.pins.get("13800000002"));
        click(login, R.id.btn_login);
        next(login, MainActivity.class);
        assertEquals("checker", JiMiUserManager.getInstance().getCurrentUseUserId());
        server.users.get("manager").put("characters", "128");
        type(login, R.id.edit_username, "manager");
        type(login, R.id.edit_password, "Track2026");
        click(login, R.id.btn_login);
        await(() -> shown(login, R.id.captCha));
        assertEquals("checker", JiMiUserManager.getInstance().getCurrentUseUserId());
    }

    @Test
    public void theSliderFailsAwayFromItsTargetAndTheCheckHidesForAnotherUser() throws Exception {
        LoginActivity login = login("checker", "Check2026");
        await(() -> shown(login, R.id.captCha));
        int target = ((SeekBar) login.findViewById(R.id.captCha)).getSecondaryProgress();
        slide(login, target > 50 ? 5 : 95);
        assertEquals("图形验证失败", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(login, R.id.ll_vcode));
        type(login, R.id.edit_username, "manager");
        assertFalse(shown(login, R.id.captCha));
    }

    @Test
    public void aWeakPasswordLeadsToChangingIt() throws Exception {
        LoginActivity login = login("weak", "111111");
        awaitToast("检测到用户正在使用弱口令，请及时更改密码！");
        assertEquals("修改密码", text(next(login, ForgetPasswordActivity.class), R.id.text_title));
        assertNull(JiMiUserManager.getInstance().getCurrentUser());
    }

    @Test
    public void registrationChecksTheCodeThenRegistersWithBothAgreements() throws Exception {
        SignActivity sign = launch(SignActivity.class);
        type(sign, R.id.edit_phone, "13900000009");
        click(sign, R.id.btn_code);
        awaitToast("验证码已发送");
        type(sign, R.id.edit_code, server.pins.get("13900000009"));
        type(sign, R.id.edit_password, "Newbie2026");
        click(sign, R.id.btn_next);
        SignThreeActivity three = next(sign, SignThreeActivity.class);
        click(three, R.id.btn_next);
        awaitToast("请先同意隐私协议和使用协议");
        click(three, R.id.ck_privacy_agreement);
        click(three, R.id.ck_user_agreement);
        click(three, R.id.btn_next);
        awaitToast("名字不能为空");
        type(three, R.id.edit_name, "Newbie & Co");
        click(three, R.id.btn_next);
        awaitToast("注册成功!");
        next(three, LoginActivity.class);
        assertEquals("1", server.users.get("13900000009").get("registerFlag"));
        assertEquals("Newbie2026", server.users.get("13900000009").get("password"));
        assertEquals("Newbie & Co", server.users.get("13900000009").get("userName"));
    }

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() throws Exception {
        ForgetPasswordActivity forget = launch(ForgetPasswordActivity.class, new Intent().putExtra("title", "忘记密码"));
        assertEquals("忘记密码", text(forget, R.id.text_title));
        type(forget, R.id.edit_phone, "13800000001");
        click(forget, R.id.btn_code);
        awaitToast("验证码已发送");
        type(forget, R.id.edit_code, server.pins.get("13800000001"));
        click(forget, R.id.btn_next);
        ForgetPasswordTwoActivity two = next(forget, ForgetPasswordTwoActivity.class);
        type(two, R.id.edit_password, "Reset2026");
        type(two, R.id.edit_sure_password, "Reset2026");
        click(two, R.id.btn_next);
        awaitToast("重置密码成功，请重新登录");
        next(two, LoginActivity.class);
        assertEquals("Reset2026", server.users.get("manager").get("password"));
    }

    @Test
    public void changingThePasswordSignsOutAndClosesTheSignedInScreens() throws Exception {
        signIn("manager");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rl_me);
        click(main, R.id.btn_user_info);
        UserInfoActivity info = next(main, UserInfoActivity.class);
        assertEquals("手机号：13800000001", text(info, R.id.text_phone));
        click(info, R.id.btn_edit_password);
        EditPasswordActivity edit = next(info, EditPasswordActivity.class);
        type(edit, R.id.edit_old_password, "Track2026");
        type(edit, R.id.edit_new_password, "Better2026");
        type(edit, R.id.edit_suer_password, "Better2026");
        click(edit, R.id.btn_next);
        awaitToast("修改密码成功,请重新登录");
        next(edit, LoginActivity.class);
        assertNull(JiMiUserManager.getInstance().getCurrentUser());
        assertTrue(info.isFinishing() && main.isFinishing());
        assertEquals("Better2026", server.users.get("manager").get("password"));
    }

    @Test
    public void theAgreementsOpenInAWebView() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.text_yin_si_xieyi);
        WebViewActivity web = next(login, WebViewActivity.class);
        assertEquals("隐私协议", text(web, R.id.text_title));
        assertEquals(web.getIntent().getStringExtra(CommConstants.WEB_URL), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
