/*
 * Robolectric tests of account registration through the single-form screen ActivityGoRegister1 and
 * the step-by-step ActivityGoRegister, plus the agreement links on the form. View helpers (open,
 * fill, text, myTab, backendLogin) come from AccountLoginTest. SMS codes are read with smsCode
 * after the screen reports that a code was sent. Success is checked by logging in on the backend
 * with the new password and comparing the user id stored in AppContext.
 */
package com.renvaria.youqiuti;

import android.app.Activity;
import android.content.Intent;

import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.ui.activity.ActivityAbout;
import com.renvaria.youqiuti.ui.activity.ActivityMain;
import com.renvaria.youqiuti.ui.activity.account.ActivityGoRegister;
import com.renvaria.youqiuti.ui.activity.account.ActivityGoRegister1;
import com.renvaria.youqiuti.ui.fragment.FragmentLogined;
import com.renvaria.youqiuti.ui.fragment.account.FragmentRegisterS3;

import org.junit.Test;

import java.util.Map;

import static com.renvaria.youqiuti.AccountLoginTest.backendLogin;
import static com.renvaria.youqiuti.AccountLoginTest.fill;
import static com.renvaria.youqiuti.AccountLoginTest.myTab;
import static com.renvaria.youqiuti.AccountLoginTest.open;
import static com.renvaria.youqiuti.AccountLoginTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {

    @Test
    public void registerFromTheMyTabAfterAWrongCodeSavesTheLoginAndShowsIt() throws Exception {
        String phone = newPhone();
        ActivityMain main = open(ActivityMain.class, null);
        main.findViewById(R.id.tab_my).performClick();
        main.findViewById(R.id.gotoregister).performClick();
        // The My tab starts registration for a result. The same intent is fed back later through
        // receiveResult.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityGoRegister1 reg = open(ActivityGoRegister1.class, started);

        fill(reg, R.id.account, phone);
        reg.findViewById(R.id.tv_getvalidecode).performClick();
        waitForToast("已经向手机发送验证码，请查收！");
        String code = smsCode(phone, 1);
        // Putting a 0 in front makes a code longer than, and so different from, the one sent, and
        // registration answers 验证码错误.
        fill(reg, R.id.et_validecode, "0" + code);
        fill(reg, R.id.nickname, "新队员");
        fill(reg, R.id.password, "pw123");
        fill(reg, R.id.password_ag, "pw123");
        reg.findViewById(R.id.btn_register).performClick();
        waitForToast("验证码错误");
        // After the refusal the button is enabled again, so the corrected code can be sent.
        assertTrue(reg.findViewById(R.id.btn_register).isEnabled());
        fill(reg, R.id.et_validecode, code);
        reg.findViewById(R.id.btn_register).performClick();

        assertTrue(waitFor(reg::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        Map<?, ?> info = backendLogin(phone, "pw123");
        // The id stored in AppContext must be the one the backend returns when logging in with the
        // new password.
        assertEquals(id(info.get("id")), AppContext.getInstance()._userId);
        assertEquals("新队员", info.get("nickName"));
        // The My tab switches to the logged-in fragment only after the result is delivered to
        // main, not as soon as the registration screen finishes.
        assertFalse(myTab(main) instanceof FragmentLogined);
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        assertTrue(myTab(main) instanceof FragmentLogined);
    }

    @Test
    public void agreementLinksOpenTheirTexts() {
        ActivityGoRegister1 reg = open(ActivityGoRegister1.class, null);
        checkLink(reg, R.id.regist_protocal, "用户协议", "青禾非常重视用户的隐私权");
        checkLink(reg, R.id.regist_declare, "版权申明", "欢迎使用有球踢服务");
    }

    /**
     * Each link starts ActivityAbout. The new screen's title and the start of its text identify
     * which agreement it shows.
     */
    private static void checkLink(Activity reg, int link, String title, String start) {
        reg.findViewById(link).performClick();
        Intent started = shadowOf(reg).getNextStartedActivity();
        assertEquals(ActivityAbout.class.getName(), started.getComponent().getClassName());
        ActivityAbout about = open(ActivityAbout.class, started);
        assertEquals(title, text(about.findViewById(R.id.title_text_nav)));
        assertTrue(text(about.findViewById(R.id.tv_about_content)).startsWith(start));
    }

    @Test
    public void differentPasswordsATakenPhoneAndAFailedRequestAreRefused() throws Exception {
        String taken = newPhone();
        register(taken, "pw", "老队员");
        ActivityGoRegister1 reg = open(ActivityGoRegister1.class, null);
        fill(reg, R.id.account, taken);
        fill(reg, R.id.et_validecode, "123456");
        fill(reg, R.id.nickname, "冒名");
        fill(reg, R.id.password, "a1");
        // a1 and a2 differ, so the form is refused with 两次输入的密码不一致.
        fill(reg, R.id.password_ag, "a2");
        reg.findViewById(R.id.btn_register).performClick();
        waitForToast("两次输入的密码不一致");

        fill(reg, R.id.password_ag, "a1");
        reg.findViewById(R.id.btn_register).performClick();
        // With matching passwords, the phone registered above is refused and the screen stays
        // open.
        waitForToast("该手机号已注册");
        assertFalse(reg.isFinishing());

        // ServiceHelper.Register is static, so it is restored in finally for later tests.
        String register = ServiceHelper.Register;
        ServiceHelper.Register = "http://server.example:8081/football/";
        try {
            reg.findViewById(R.id.btn_register).performClick();
            waitForToast("注册失败网络连接失败");
        } finally {
            ServiceHelper.Register = register;
        }
        // After the network failure the button is enabled again and shows 完成 again.
        assertTrue(reg.findViewById(R.id.btn_register).isEnabled());
        assertEquals("完成", text(reg.findViewById(R.id.btn_register)));
    }

    @Test
    public void stepScreensRegisterPhoneThenNameAndPassword() throws Exception {
        String phone = newPhone();
        ActivityGoRegister reg = open(ActivityGoRegister.class, null);
        fill(reg, R.id.et_rg_phonenum, phone);
        reg.findViewById(R.id.btn_rg_getvalidecode).performClick();
        waitForToast("已经向手机发送验证码，请查收！");
        fill(reg, R.id.et_rg_validecode, smsCode(phone, 1));
        reg.findViewById(R.id.btn_rg_submit).performClick();
        // A correct code moves the step screen on to FragmentRegisterS3, where the name and
        // password are entered.
        assertTrue(waitFor(() -> reg.getFragmentManager().findFragmentById(R.id.fg_fragment) instanceof FragmentRegisterS3));

        fill(reg, R.id.et_rg_username, "分步");
        fill(reg, R.id.et_rg_pass, "step1");
        fill(reg, R.id.et_rg_passag, "step1");
        reg.findViewById(R.id.btn_rg_nextstep).performClick();
        waitForToast("注册账号成功，用户名为：分步");
        assertTrue(reg.isFinishing());
        // Logging in on the backend with the new password shows that the account was created.
        backendLogin(phone, "step1");
    }
}
