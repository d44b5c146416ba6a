/*
 * Checks the account screens reached from the logged-in 我的 page: changing the password, nickname
 * and phone, uploading an avatar, sending a suggestion, sharing the app, and logging out when the
 * saved login no longer holds. Each test saves a fresh user's login in AppContext, opens
 * ActivityMain, and replays started intents by hand, since Robolectric records started activities
 * without launching them. Results are checked in the UI, in AppContext, and by logging in to the
 * backend directly.
 */
package com.renvaria.youqiuti;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.tools.StringUtils;
import com.renvaria.youqiuti.ui.activity.ActivityMain;
import com.renvaria.youqiuti.ui.activity.account.ActivityGetPassword;
import com.renvaria.youqiuti.ui.activity.account.ActivityModifierNick;
import com.renvaria.youqiuti.ui.activity.account.ActivityModifierPhone;
import com.renvaria.youqiuti.ui.fragment.FragmentLogined;
import com.renvaria.youqiuti.ui.fragment.FragmentMyCenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import javax.imageio.ImageIO;

import static com.renvaria.youqiuti.AccountLoginTest.backendLogin;
import static com.renvaria.youqiuti.AccountLoginTest.fill;
import static com.renvaria.youqiuti.AccountLoginTest.myTab;
import static com.renvaria.youqiuti.AccountLoginTest.open;
import static com.renvaria.youqiuti.AccountLoginTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountSettingsTest extends AppTestBase {

    /** Saves a new user's login and opens the main screen on the 我的 tab. */
    private static ActivityMain loggedIn(String phone, String password, String nick) throws Exception {
        // loginAs registers the user and stores the login in AppContext, so the tab must already
        // show FragmentLogined.
        loginAs(phone, password, nick);
        ActivityMain main = open(ActivityMain.class, null);
        main.findViewById(R.id.tab_my).performClick();
        assertTrue(myTab(main) instanceof FragmentLogined);
        return main;
    }

    private static View my(ActivityMain main, int id) {
        // Searches only inside the current 我的 fragment's view.
        return myTab(main).getView().findViewById(id);
    }

    @Test
    public void changedPasswordIsTheOneTheBackendTakes() throws Exception {
        String phone = newPhone();
        ActivityMain main = loggedIn(phone, "old1", "改密");
        my(main, R.id.rl_modifier_pass).performClick();
        // Opens by hand the screen the app asked for, using the intent it started.
        Activity a = open(ActivityGetPassword.class, shadowOf(main).getNextStartedActivity());
        a.findViewById(R.id.tv_getvalidecode).performClick();
        waitForToast("已经向手机发送验证码，请查收！");
        // Type 2 is the code type for password changes, the same one the direct modifypassword
        // call further down uses.
        fill(a, R.id.et_validecode, smsCode(phone, 2));
        fill(a, R.id.password, "new1");
        fill(a, R.id.password_ag, "new1");
        a.findViewById(R.id.btn_register).performClick();
        waitForToast("修改密码成功，用户名为：" + phone);
        // AppContext keeps the plain new password, while the backend login below proves the
        // backend took it.
        assertEquals("new1", AppContext.getInstance()._userPsd);
        backendLogin(phone, "new1");
    }

    @Test
    public void changedNicknameReachesTheBackendAndTheMyTab() throws Exception {
        String phone = newPhone();
        ActivityMain main = loggedIn(phone, "pw", "旧名");
        my(main, R.id.tv_username).performClick();
        // Kept so receiveResult can answer this same request later.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity a = open(ActivityModifierNick.class, started);
        fill(a, R.id.et_nickname, "新名");
        a.findViewById(R.id.threebtn).performClick();
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("新名", backendLogin(phone, "pw").get("nickName"));

        // Delivers the nickname screen's result to ActivityMain as if that screen had returned,
        // which must update the name on the tab.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals("新名", text(my(main, R.id.tv_username)));
    }

    @Test
    public void changedPhoneIsTheNewLogin() throws Exception {
        String phone = newPhone(), newPhone = newPhone();
        ActivityMain main = loggedIn(phone, "pw", "换号");
        my(main, R.id.rl_modifier_phone).performClick();
        Activity a = open(ActivityModifierPhone.class, shadowOf(main).getNextStartedActivityForResult().intent);
        fill(a, R.id.account, newPhone);
        a.findViewById(R.id.tv_getvalidecode).performClick();
        waitForToast("已经向手机发送验证码，请查收！");
        fill(a, R.id.et_validecode, smsCode(newPhone, 1));
        a.findViewById(R.id.btn_register).performClick();
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(newPhone, AppContext.getInstance()._userName);
        // The password is unchanged, so logging in with the new phone and the old password must
        // work and still carry the nickname.
        assertEquals("换号", backendLogin(newPhone, "pw").get("nickName"));
    }

    @Test
    public void pickedAndCroppedPhotoBecomesTheAvatar() throws Exception {
        ActivityMain main = loggedIn(newPhone(), "pw", "头像");
        String id = AppContext.getInstance()._userId;
        my(main, R.id.iv_person_avator).performClick();
        // Tapping the avatar shows a popup; Robolectric's application shadow hands back the latest
        // one so its pick-photo button can be tapped.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Answers the gallery pick with a content URI; the app must then start a crop request for
        // that same URI.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());
        Bitmap photo = Bitmap.createBitmap(226, 226, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2E7D32);
        // The crop result carries the bitmap in the "data" extra; its 226 by 226 size lets the
        // upload's width be checked below.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitForToast("头像修改成功！");
        String avatar = AppContext.getInstance()._avator;
        assertTrue(avatar, avatar.startsWith("http://server.example:8080/football/upload/u" + id + "_"));
        // Reads the uploaded file back over HTTP; a width of 226 shows the image arrived at its
        // cropped size.
        assertEquals(226, ImageIO.read(new URL(avatar)).getWidth());
    }

    @Test
    public void suggestionIsSentOnlyWithContent() throws Exception {
        ActivityMain main = loggedIn(newPhone(), "pw", "建议");
        my(main, R.id.iv_sugmit).performClick();
        // The first tap, with an empty suggestion, is refused; et_content is then filled through
        // the activity, whose findViewById searches the whole window.
        waitForToast("请先填写意见内容！");
        fill(main, R.id.et_content, "希望能加上比分记录");
        my(main, R.id.iv_sugmit).performClick();
        waitForToast("提交成功");
    }

    @Test
    public void shareTheAppOffersTheDownloadLink() throws Exception {
        ActivityMain main = loggedIn(newPhone(), "pw", "分享");
        my(main, R.id.rl_share_friend).performClick();
        // The started intent is a chooser; the ACTION_SEND it wraps sits in its EXTRA_INTENT
        // extra.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("加入 " + ServiceHelper.GoAppStore));
    }

    @Test
    public void myTabLogsOutWhenTheBackendRejectsTheSavedPassword() throws Exception {
        String phone = newPhone();
        loginAs(phone, "before", "旧密码");
        api("api/user/getverifycode", "tel", phone, "type", "2");
        // Changes the password behind the app's back, so the stored password "before" no longer
        // logs in.
        api("api/user/modifypassword", "tel", phone, "password", StringUtils.md5("after"), "verifycode", smsCode(phone, 2));
        ActivityMain main = open(ActivityMain.class, null);
        main.findViewById(R.id.tab_my).performClick();
        // Opening 我的 retries the stored login; the backend refuses it, and the app falls back to
        // the logged-out page with the user name cleared.
        waitForToast("登录失败,手机号或密码错误");
        assertTrue(myTab(main) instanceof FragmentMyCenter);
        assertEquals("", AppContext.getInstance()._userName);
    }

    @Test
    public void unknownUserIdLogsOut() throws Exception {
        // Stores a login whose id the test expects the backend not to know.
        AppContext.getInstance().saveLoginInfo(newPhone(), "pw", false, "99999999", "幽灵", "");
        AppContext.getInstance().getLoginInfo();
        ActivityMain main = open(ActivityMain.class, null);
        // No tab tap is needed here, because the logout happens on opening the main screen alone.
        assertTrue(waitFor(() -> myTab(main) instanceof FragmentMyCenter));
        assertEquals("", AppContext.getInstance()._userId);
        assertEquals("", AppContext.getInstance()._userName);
    }
}
