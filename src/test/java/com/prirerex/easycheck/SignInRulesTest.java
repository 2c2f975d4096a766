/*
 * Checks three sign-in rules against the test server and helpers that JobTest supplies.
 * checkPassword is tested directly. A small helper sends getNote requests through a
 * RetrofitObserver and records which callback each reply reaches. A code login is driven through
 * LoginPhoneActivity's own views to show that an SMS code logs in only once.
 */
package com.prirerex.easycheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;
import com.prirerex.easycheck.net.ApiServerResponse;
import com.prirerex.easycheck.net.BaseResponse;
import com.prirerex.easycheck.net.RetrofitObserver;
import com.prirerex.easycheck.ui.activity.login.LoginPhoneActivity;
import com.prirerex.easycheck.utils.UserSession;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The rules the sign-in jobs rest on. */
public class SignInRulesTest extends JobTest {

    @Test
    public void passwordIsSixToTwentyLettersAndDigits() {
        // "abc123" has six characters mixing letters and digits, the shortest length accepted.
        assertTrue(CommonExtKt.checkPassword("abc123"));
        // Twenty characters is the longest accepted; the 21-character string below fails only on
        // length.
        assertTrue(CommonExtKt.checkPassword("a1234567890123456789"));
        assertFalse(CommonExtKt.checkPassword("ab123"));
        assertFalse(CommonExtKt.checkPassword("a12345678901234567890"));
        // Letters alone and digits alone both fail, so a password needs both kinds.
        assertFalse(CommonExtKt.checkPassword("abcdef"));
        assertFalse(CommonExtKt.checkPassword("123456"));
        // A space or an underscore fails the check even at an allowed length.
        assertFalse(CommonExtKt.checkPassword("abc 123"));
        assertFalse(CommonExtKt.checkPassword("abc12_"));
    }

    /** code 1 → onSuccess, other code → onServiceError, no answer or a failing handler → onNetError. */
    @Test
    public void replyOutcomes() {
        // The activity serves only as the observer's host; no view of it is touched.
        LoginPhoneActivity host = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        List<String> seen = new ArrayList<>();
        note(host, "13800000001", seen, false);
        // Replies arrive asynchronously, so each request waits for its entry before the next is
        // sent; the final string compares the entries in order.
        waitFor(() -> seen.size() == 1);
        // "1380000" has seven digits, so the server answers with a non-1 code and its message
        // reaches onServiceError.
        note(host, "1380000", seen, false);
        waitFor(() -> seen.size() == 2);
        // The number is valid, but onSuccess throws, and the expected third entry shows that the
        // observer reports this through onNetError.
        note(host, "13800000001", seen, true);
        waitFor(() -> seen.size() == 3);
        // The property is set only after three requests have gone to the test server; port 1 on
        // loopback has no listener, hence the expected ConnectException.
        System.setProperty("easycheck.baseUrl", "http://127.0.0.1:1/");
        note(host, "13800000001", seen, false);
        waitFor(() -> seen.size() == 4);
        assertEquals("[success 验证码已发送, service 请输入正确的手机号码, net IllegalStateException, net ConnectException]",
                seen.toString());
    }

    /**
     * Sends the phone under the key "phone" and appends "success", "service" or "net" plus a
     * detail to seen, one entry per reply.
     */
    private static void note(LoginPhoneActivity host, String phone, List<String> seen, boolean failInHandler) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        ApiServerResponse.getInstence().getNote(map, new RetrofitObserver<BaseResponse<String>>(host) {
            @Override
            public void onSuccess(BaseResponse<String> r) {
                if (failInHandler) throw new IllegalStateException();
                seen.add("success " + r.getMsg());
            }

            @Override
            public void onServiceError(BaseResponse<String> r) {
                seen.add("service " + r.getMsg());
            }

            @Override
            public void onNetError(Throwable e) {
                // Only the exception's class name is kept, so the expected list does not depend on
                // message text.
                seen.add("net " + e.getClass().getSimpleName());
            }
        });
    }

    @Test
    public void smsCodeWorksOnce() {
        String phone = "13800000001";
        // A null code makes codeLogin press get_code, which asks the server to send a code to the
        // phone.
        codeLogin(phone, null);
        waitFor(() -> server.smsCode(phone) != null);
        String code = server.smsCode(phone);
        codeLogin(phone, code);
        waitFor(() -> !UserSession.Companion.getInstance().getUId(app).isEmpty());
        // Clearing the uid makes any later login visible: it stays empty unless the reused code
        // logs in again.
        UserSession.Companion.getInstance().setUId(app, "");
        codeLogin(phone, code);
        // The reused code is refused with this toast, and the uid check after it confirms that no
        // session was set.
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", UserSession.Companion.getInstance().getUId(app));
    }

    /** A login screen that asks for a code (code null) or logs in with it. */
    private static LoginPhoneActivity codeLogin(String phone, String code) {
        // Each call builds a fresh screen, so no state from an earlier login screen carries over.
        LoginPhoneActivity a = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.phone)).setText(phone);
        if (code == null) {
            a.findViewById(R.id.get_code).performClick();
            return a;
        }
        ((TextView) a.findViewById(R.id.code)).setText(code);
        ((CheckBox) a.findViewById(R.id.apply_entry_select_cb)).setChecked(true);
        a.findViewById(R.id.login).performClick();
        return a;
    }
}
