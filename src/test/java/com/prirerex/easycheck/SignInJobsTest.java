/*
 * Runs each sign-in and account-security job from the screen where a user starts it: registration,
 * code and password login, password reset and change, phone change, withdrawal password, WeChat
 * and QQ login, and logout. Every activity is built through build, which records its controller so
 * closeScreens can destroy it after the test, and resets the fake QQ user. next builds the screen
 * the app last started, with the app's own Intent, so the tests follow real navigation. SMS codes
 * are read from the test server once the screen's countdown shows the request went out, and login
 * is confirmed by comparing UserSession's stored id with the server's id for the phone.
 */
package com.prirerex.easycheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import com.hwangjr.rxbus.RxBus;
import com.prirerex.easycheck.bean.WXLoginEvent;
import com.prirerex.easycheck.ui.activity.MainActivity;
import com.prirerex.easycheck.ui.activity.login.BindingPhoneActivity;
import com.prirerex.easycheck.ui.activity.login.LoginPhoneActivity;
import com.prirerex.easycheck.ui.activity.login.RegisterActivity;
import com.prirerex.easycheck.ui.activity.login.RetrievePWActivity;
import com.prirerex.easycheck.ui.activity.my.AccountActivity;
import com.prirerex.easycheck.ui.activity.my.RepairPhoneActivity;
import com.prirerex.easycheck.ui.activity.my.SettingActivity;
import com.prirerex.easycheck.ui.activity.my.SettingPawordActivity;
import com.prirerex.easycheck.utils.UserSession;
import com.tencent.tauth.Tencent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and account security, each job from where a user starts it. */
public class SignInJobsTest extends JobTest {
    private static final String USER = "13800000001";
    /**
     * Holds every controller built by this test, so all of them can be destroyed in closeScreens.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @After
    public void closeScreens() {
        // Clears the fake QQ user that qqLogin sets, so later tests start with none.
        Tencent.setSignedInUserForTest(null, null, null);
        for (ActivityController<?> c : built) c.destroy(); // off RxBus, so later posts miss them
    }

    private <T extends Activity> T build(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        built.add(c);
        return c.setup().get();
    }

    /** The next screen the app started, built with the app's own Intent. */
    private <T extends Activity> T next(Class<T> cls) {
        // Throws or fails if the app has not started cls, since started reads the app's latest
        // started Intent.
        return build(cls, started(app, cls));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for an SMS code as the screen does; the countdown starts once the server sent it. */
    private String code(Activity a, int phoneId, int buttonId, String phone) {
        type(a, phoneId, phone);
        View button = a.findViewById(buttonId);
        button.performClick();
        waitFor(() -> !button.isEnabled());
        return server.smsCode(phone);
    }

    private String uid() {
        // The empty string means no one is logged in, as the asserts after a refused login show.
        return UserSession.Companion.getInstance().getUId(app);
    }

    private String idOf(String phone) {
        return String.valueOf(server.user(phone).get("id"));
    }

    /**
     * For the code field it clicks pw_login, for any other field account_login, to switch the
     * screen to the matching mode before typing.
     */
    private void login(LoginPhoneActivity a, String phone, int field, String secret) {
        click(a, field == R.id.code ? R.id.pw_login : R.id.account_login);
        type(a, R.id.phone, phone);
        type(a, field, secret);
        ((CheckBox) a.findViewById(R.id.apply_entry_select_cb)).setChecked(true);
        click(a, R.id.login);
    }

    /** Logs in with a password and waits for the stored id; a refused one shows the server's message. */
    private void passwordLogin(String phone, String pw, String refusal) {
        LoginPhoneActivity a = build(LoginPhoneActivity.class, null);
        login(a, phone, R.id.password, pw);
        // A refused login is recognised only by its toast; an accepted one by the stored id
        // matching the server's id for the phone.
        if (refusal != null) waitToast(refusal);
        else waitFor(() -> idOf(phone).equals(uid()));
    }

    /** MainActivity → 我的 → 账号与安全, logged in as USER. */
    private AccountActivity account() {
        logIn(USER);
        MainActivity main = build(MainActivity.class, null);
        click(main, R.id.tab_mine);
        // The 我的 tab loads the profile asynchronously, so it is opened only once its phone text
        // shows USER.
        waitFor(() -> main.findViewById(R.id.phone) != null
                && ((TextView) main.findViewById(R.id.phone)).getText().toString().contains(USER));
        click(main, R.id.phone_lay);
        return next(AccountActivity.class);
    }

    @Test
    public void register() {
        MainActivity main = build(MainActivity.class, null);
        click(main, R.id.tab_mine);
        LoginPhoneActivity login = next(LoginPhoneActivity.class);
        // On the login screen the control with the id retrieve_password is the one that leads to
        // registration.
        click(login, R.id.retrieve_password);
        RegisterActivity reg = next(RegisterActivity.class);
        click(reg, R.id.btn);
        // An empty phone is caught before any request.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.phone, "1390000");
        click(reg, R.id.get_code);
        // A 7-digit number is refused on the screen, and the server records no code for it.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(server.smsCode("1390000"));

        String phone = "13900000009";
        type(reg, R.id.code, code(reg, R.id.phone, R.id.get_code, phone));
        type(reg, R.id.pw, "pass99");
        type(reg, R.id.pw_again, "pass99");
        ((CheckBox) reg.findViewById(R.id.check_cb)).setChecked(true);
        click(reg, R.id.btn);
        // A completed registration returns to a login screen, where the new password then signs
        // in.
        LoginPhoneActivity again = next(LoginPhoneActivity.class);
        login(again, phone, R.id.password, "pass99");
        waitFor(() -> idOf(phone).equals(uid()));
    }

    @Test
    public void codeLogin() {
        LoginPhoneActivity a = build(LoginPhoneActivity.class, null);
        String code = code(a, R.id.phone, R.id.get_code, USER);
        // A wrong code leaves the user logged out. The same screen then accepts the real code,
        // finishes itself and starts MainActivity.
        login(a, USER, R.id.code, "1234");
        waitToast("验证码错误或已过期");
        assertEquals("", uid());
        login(a, USER, R.id.code, code);
        waitFor(() -> idOf(USER).equals(uid()));
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithPassword() {
        passwordLogin(USER, "abc124", "密码错误");
        assertEquals("", uid());
        passwordLogin(USER, "abc123", null);
    }

    @Test
    public void forgottenPassword() {
        LoginPhoneActivity login = build(LoginPhoneActivity.class, null);
        click(login, R.id.forget);
        RetrievePWActivity a = next(RetrievePWActivity.class);
        type(a, R.id.code, code(a, R.id.phone, R.id.get_code, USER));
        type(a, R.id.pw, "new456");
        type(a, R.id.pw_again, "new456");
        click(a, R.id.btn);
        waitToast("密码修改成功");
        assertTrue(a.isFinishing());
        // After the reset the old password is refused and the new one signs in.
        passwordLogin(USER, "abc123", "密码错误");
        passwordLogin(USER, "new456", null);
    }

    @Test
    public void changeLoginPassword() {
        AccountActivity account = account();
        click(account, R.id.pw_lay);
        RetrievePWActivity a = next(RetrievePWActivity.class);
        // When reached from the account screen, the phone field is disabled, so the code goes to
        // the logged-in number.
        assertFalse(a.findViewById(R.id.phone).isEnabled());
        type(a, R.id.code, code(a, R.id.phone, R.id.get_code, USER));
        type(a, R.id.pw, "new456");
        type(a, R.id.pw_again, "new456");
        click(a, R.id.btn);
        waitFor(a::isFinishing);
        assertEquals("new456", server.user(USER).get("password"));
    }

    @Test
    public void changePhone() {
        AccountActivity account = account();
        click(account, R.id.phone_lay);
        RepairPhoneActivity a = next(RepairPhoneActivity.class);
        assertEquals(USER, ((TextView) a.findViewById(R.id.old_phone)).getText().toString());
        // The old number and the new one each get their own code.
        type(a, R.id.old_code, code(a, R.id.old_phone, R.id.old_get_code, USER));
        String phone = "13900000008";
        type(a, R.id.code, code(a, R.id.phone, R.id.get_code, phone));
        type(a, R.id.new_password, "abc123");
        click(a, R.id.btn);
        waitToast("手机号修改成功");
        assertTrue(a.isFinishing());
        // The account moves to the new number: the old number has no user left, and the logged-in
        // id is now the new number's id.
        assertNull(server.user(USER));
        assertEquals(uid(), idOf(phone));
    }

    @Test
    public void oldNumberCodeAfterTheNewNumbersCountdown() {
        AccountActivity account = account();
        click(account, R.id.phone_lay);
        RepairPhoneActivity a = next(RepairPhoneActivity.class);
        code(a, R.id.phone, R.id.get_code, "13900000008");
        // Only the new number's code was requested. After its 60 seconds pass, the old number's
        // button must be enabled and read "重新发送".
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        TextView old = a.findViewById(R.id.old_get_code);
        assertTrue(old.isEnabled());
        assertEquals("重新发送", old.getText().toString());
    }

    @Test
    public void withdrawalPassword() {
        AccountActivity account = account();
        click(account, R.id.set_lay);
        SettingPawordActivity a = next(SettingPawordActivity.class);
        type(a, R.id.code, code(a, R.id.phone, R.id.get_code, USER));
        type(a, R.id.new_password, "246810");
        click(a, R.id.btn);
        waitToast("密码设置成功");
        assertTrue(a.isFinishing());
        assertEquals("246810", server.user(USER).get("pay_password"));
    }

    @Test
    public void oneKeyLoginUnavailable() {
        LoginPhoneActivity a = build(LoginPhoneActivity.class, null);
        // Lets the screen's pending work run once. Afterwards the code layout must be showing,
        // with no dialog and no screen started.
        waitFor(() -> true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.code_lay).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.password_lay).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void weChatThenBindPhone() {
        LoginPhoneActivity login = build(LoginPhoneActivity.class, null);
        // A WeChat login event posted on RxBus while the login screen lives opens the
        // phone-binding screen.
        RxBus.get().post(new WXLoginEvent("wx-open-1", "微信用户", "http://img.example/wx.png"));
        BindingPhoneActivity a = next(BindingPhoneActivity.class);
        String phone = "13900000007";
        type(a, R.id.code, code(a, R.id.phone, R.id.get_code, phone));
        type(a, R.id.pw, "bind77");
        type(a, R.id.pw_again, "bind77");
        ((CheckBox) a.findViewById(R.id.apply_entry_select_cb)).setChecked(true);
        click(a, R.id.btn);
        // Binding stores the WeChat openid and nickname on the new phone's user, logs that user
        // in, finishes the login screen and starts MainActivity.
        waitFor(() -> !uid().isEmpty());
        assertEquals(idOf(phone), uid());
        assertEquals("wx-open-1", server.user(phone).get("wx_openid"));
        assertEquals("微信用户", server.user(phone).get("nickname"));
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qqLogin() {
        LoginPhoneActivity a = build(LoginPhoneActivity.class, null);
        click(a, R.id.qq_login);
        // With no signed-in QQ user the screen only logs the error under onQQLoginError.
        assertEquals("QQ未安装", ShadowLog.getLogsForTag("onQQLoginError").get(0).msg);
        Tencent.setSignedInUserForTest("qq-open-1", "QQ用户", "http://img.example/qq.png");
        click(a, R.id.qq_login);
        BindingPhoneActivity bind = next(BindingPhoneActivity.class);
        // Once a QQ user is set, the binding screen opens with a positive id extra.
        assertTrue(bind.getIntent().getIntExtra("id", 0) > 0);
    }

    @Test
    public void logout() {
        logIn(USER);
        MainActivity main = build(MainActivity.class, null);
        click(main, R.id.tab_mine);
        waitFor(() -> main.findViewById(R.id.sys_setting) != null);
        click(main, R.id.sys_setting);
        SettingActivity setting = next(SettingActivity.class);
        click(setting, R.id.logout);
        // Logout clears the stored id at once and restarts MainActivity, where the 我的 tab now
        // leads to the login screen.
        assertEquals("", uid());
        MainActivity again = next(MainActivity.class);
        click(again, R.id.tab_mine);
        assertEquals(LoginPhoneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
