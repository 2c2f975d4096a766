/*
 * Drives wallet, top-up and coupon screens from the 我的 tab of MainActivity against the test
 * server. Data is seeded by posting to the server API and confirming payments there, and then the
 * screens are checked. Payment answers come from the real Alipay SDK, which reports unpaid, or
 * from calls to WXPayEntryActivity.onResp. A balance only changes after server.confirmPayment. The
 * helpers at the end read rows, colors, pager pages and tabs, type text key by key, and build
 * payment answers.
 */
package com.prirerex.easycheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.classic.common.MultipleStatusView;
import com.google.gson.JsonObject;
import com.prirerex.easycheck.ui.activity.MainActivity;
import com.prirerex.easycheck.ui.activity.my.BalanceActivity;
import com.prirerex.easycheck.ui.activity.my.CacheActivity;
import com.prirerex.easycheck.ui.activity.my.TopUpActivity;
import com.prirerex.easycheck.utils.UserSession;
import com.prirerex.easycheck.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Wallet, top-up and coupons from the 我的 tab. Alipay's real SDK answers unpaid here; WeChat is not
 * installed, so its answer is handed to WXPayEntryActivity as the SDK does (onResp).
 */
public class WalletJobsTest extends JobTest {
    /**
     * The account most tests log into; its wallet reads 100.00 before any top-up in these tests.
     */
    private static final String USER = "13800000001";

    @Test
    public void balanceAndRecords() throws Exception {
        logIn(USER);
        // Eleven confirmed 1.00 top-ups and one inquiry charge give twelve records, more than the
        // first page of ten.
        for (int i = 0; i < 11; i++) topUpOnServer("1.00");
        JsonObject order = post("CreateQueryOrderNew", "type", "3", "vin", "LFV2A21K0A3000001");
        post("vehicleTypeInquiry", "order_num", orderNum(order));
        Activity main = mineTab().get();
        // 100.00 + 11 × 1.00 − 5.00 gives the 106.00 expected here.
        waitFor(() -> "106.00".contentEquals(((TextView) main.findViewById(R.id.balance)).getText()));

        main.findViewById(R.id.balance_lay).performClick();
        Activity records = next(main, BalanceActivity.class);
        RecyclerView list = records.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The inquiry was made last and is row 0, so the newest record comes first.
        View expense = shownRow(list, 0), income = shownRow(list, 1);
        assertEquals("支出金额", text(expense, R.id.title));
        assertEquals("-5.00", text(expense, R.id.des));
        assertEquals("收入金额", text(income, R.id.title));
        assertEquals("+1.00", text(income, R.id.des));
        assertNotEquals(color(expense, R.id.des), color(income, R.id.des));

        waitFor(() -> calls.get() == 0); // the screen loads page 1 twice as it starts
        // The returned row is discarded; the call is made to reach row 9, the end of page one,
        // before the pull.
        shownRow(list, 9);
        pull(records.findViewById(R.id.refreshLayout), -300);
        // 10 rows of page one plus the 2 remaining records gives 12; the last row is the oldest
        // 1.00 top-up.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("收入金额", text(shownRow(list, 11), R.id.title));
    }

    @Test
    public void topUpWithPackage() throws Exception {
        logIn(USER);
        ActivityController<MainActivity> mainController = mineTab();
        Activity main = mainController.get();
        waitFor(() -> "100.00".contentEquals(((TextView) main.findViewById(R.id.balance)).getText()));

        main.findViewById(R.id.chongzhi).performClick();
        Activity topUp = next(main, TopUpActivity.class);
        RecyclerView packages = topUp.findViewById(R.id.recycler);
        waitFor(() -> packages.getAdapter().getItemCount() == 3);
        shownRow(packages, 1).findViewById(R.id.m_lay).performClick();
        // The selected package's price turns blue and the others stay black.
        assertEquals(Color.BLUE, color(shownRow(packages, 1), R.id.price));
        assertEquals(Color.BLACK, color(shownRow(packages, 0), R.id.price));
        // The total shows the chosen package's price; the 300.00 later on is 100.00 plus this
        // 200.00.
        assertEquals("¥200.00", text(topUp.getWindow().getDecorView(), R.id.all_tip));

        topUp.findViewById(R.id.btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The Alipay SDK answers unpaid, so there is no success toast, the screen stays open and
        // the wallet is unchanged.
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertFalse(topUp.isFinishing());
        assertEquals("100.00", server.user(USER).get("wallet"));

        // The payment is confirmed on the server as if paid outside the app; only then does the
        // wallet change.
        assertTrue(server.confirmPayment(server.pendingPayment(USER)));
        topUp.finish();
        // Pausing and resuming the main screen makes it load the balance again, 100.00 + 200.00 =
        // 300.00.
        mainController.pause().resume();
        waitFor(() -> "300.00".contentEquals(((TextView) main.findViewById(R.id.balance)).getText()));
        assertTrue(main.findViewById(R.id.member).isShown());
    }

    @Test
    public void topUpTypedAmountByWeChat() {
        logIn(USER);
        TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class).setup().get();
        RecyclerView packages = topUp.findViewById(R.id.recycler);
        waitFor(() -> packages.getAdapter().getItemCount() == 3);
        shownRow(packages, 0).findViewById(R.id.price_1).performClick();
        assertEquals(Color.BLUE, color(shownRow(packages, 0), R.id.price));

        EditText amount = topUp.findViewById(R.id.top_up_money);
        // The result 0.50 shows that after a leading 0 the filters refused the 1 and the 2, and
        // that the final 5 was refused as a third decimal.
        type(amount, "012.505");
        assertEquals("0.50", amount.getText().toString());
        amount.getText().clear();
        // "12.5" already has four characters, so the final 0 is refused with the at-most-4 toast.
        type(amount, "12.50");
        assertEquals("12.5", amount.getText().toString());
        assertEquals("最多输入4位", ShadowToast.getTextOfLatestToast());
        // Typing an amount clears the package selection, and the total shows the typed text as it
        // stands.
        assertEquals(Color.BLACK, color(shownRow(packages, 0), R.id.price));
        assertEquals("¥12.5", text(topUp.getWindow().getDecorView(), R.id.all_tip));

        topUp.findViewById(R.id.rb_2).performClick();
        topUp.findViewById(R.id.btn).performClick();
        waitFor(() -> server.pendingPayment(USER) != null);
        // WeChat is not installed, so its answer is handed to this activity directly, as the SDK
        // would hand it.
        WXPayEntryActivity weChat = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // A cancel leaves the top-up screen open and the wallet untouched.
        weChat.onResp(payResp(BaseResp.ErrCode.ERR_USER_CANCEL));
        waitFor(() -> true);
        assertFalse(topUp.isFinishing());
        assertEquals("100.00", server.user(USER).get("wallet"));
        weChat.onResp(payResp(BaseResp.ErrCode.ERR_OK));
        // The app's success toast does not credit the wallet; the confirmation below does: 100.00
        // + 12.50 = 112.50.
        waitFor(topUp::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.confirmPayment(server.pendingPayment(USER)));
        assertEquals("112.50", server.user(USER).get("wallet"));
    }

    @Test
    public void coupons() throws Exception {
        logIn(USER);
        for (int i = 0; i < 11; i++) server.addCoupon(USER, 1, "9", 10);
        // This coupon's id is kept so the collision payment below can spend it, which moves it to
        // the used list.
        int used = server.addCoupon(USER, 2, "8", 30);
        JsonObject order = post("CreateQueryOrderNew", "type", "2", "vin", "LFV2A21K0A3000001");
        post("CollisionQueryPayment", "coupon", String.valueOf(used), "order_num", orderNum(order));
        Activity main = mineTab().get();
        // 13 matches the unused list's full length once both pages are loaded below.
        waitFor(() -> "13".contentEquals(((TextView) main.findViewById(R.id.coupon_num)).getText()));
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.used));
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.invalid));

        main.findViewById(R.id.coupon_lay).performClick();
        CacheActivity coupons = next(main, CacheActivity.class);
        RecyclerView unused = page(coupons, 0).findViewById(R.id.recycler);
        waitFor(() -> unused.getAdapter().getItemCount() == 10);
        // Unused coupons are drawn at full opacity and used ones at 0.5.
        assertEquals(1f, shownRow(unused, 0).getAlpha(), 0);
        shownRow(unused, 9);
        pull(page(coupons, 0).findViewById(R.id.refreshLayout), -300);
        waitFor(() -> unused.getAdapter().getItemCount() == 13);

        ViewGroup tabs = tabs(coupons);
        tabs.getChildAt(1).performClick();
        RecyclerView usedList = page(coupons, 1).findViewById(R.id.recycler);
        waitFor(() -> usedList.getAdapter().getItemCount() == 1);
        // The one used coupon is the one spent on CollisionQueryPayment.
        assertEquals("适用范围：碰撞", text(shownRow(usedList, 0), R.id.des));
        assertEquals(0.5f, shownRow(usedList, 0).getAlpha(), 0);
        tabs.getChildAt(2).performClick();
        RecyclerView expired = page(coupons, 2).findViewById(R.id.recycler);
        waitFor(() -> expired.getAdapter().getItemCount() == 1);
        assertEquals("适用范围：车型", text(shownRow(expired, 0), R.id.des));
    }

    @Test
    public void emptyAndFailedLists() {
        // A second account with no records or coupons, so every list starts empty.
        logIn("13800000002");
        BalanceActivity records = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        // The empty list is read only after the latest dialog has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((RecyclerView) records.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(MultipleStatusView.STATUS_EMPTY, ((MultipleStatusView) records.findViewById(R.id.multipleStatusView)).getViewStatus());

        CacheActivity coupons = Robolectric.buildActivity(CacheActivity.class).setup().get();
        MultipleStatusView unused = page(coupons, 0).findViewById(R.id.multipleStatusView);
        waitFor(() -> unused.getViewStatus() == MultipleStatusView.STATUS_EMPTY);
        withText(coupons, "暂无数据");
        // With the uid cleared, the expired tab's load fails and the page shows its error state.
        UserSession.Companion.getInstance().setUId(app, "");
        tabs(coupons).getChildAt(2).performClick();
        MultipleStatusView failed = page(coupons, 2).findViewById(R.id.multipleStatusView);
        waitFor(() -> failed.getViewStatus() == MultipleStatusView.STATUS_ERROR);
        // The retry runs under the session current at tap time, so logging back in first lets it
        // load USER's one expired coupon.
        logIn(USER);
        withText(coupons, "加载失败，点击重试").performClick();
        waitFor(() -> failed.getViewStatus() == MultipleStatusView.STATUS_CONTENT);
        assertEquals(1, ((RecyclerView) page(coupons, 2).findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    /**
     * Returns the controller rather than the activity so a test can pause and resume the screen.
     */
    private ActivityController<MainActivity> mineTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.tab_mine).performClick();
        return c;
    }

    /**
     * Relies on getItem returning the fragment the pager shows, so that its view is the one on
     * screen.
     */
    private static View page(CacheActivity coupons, int index) {
        ViewPager pager = coupons.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * The tab strip's first child holds one child per tab, so index 1 is the used list and index 2
     * the expired list.
     */
    private static ViewGroup tabs(CacheActivity coupons) {
        return (ViewGroup) ((ViewGroup) coupons.findViewById(R.id.sliding_tabs)).getChildAt(0);
    }

    /** Types the text one key at a time, through the field's input filters. */
    private static void type(EditText field, String keys) {
        // Appending one char per call makes the input filters judge each key on its own; one
        // append of the whole string would reach them as a single edit.
        for (char key : keys.toCharArray()) field.getText().append(key);
    }

    private static PayResp payResp(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int color(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getCurrentTextColor();
    }

    /** A top-up the user paid outside the app: payBalance, then the payment confirmed on the server. */
    private void topUpOnServer(String amount) throws Exception {
        // Each top-up is confirmed at once and asserted, so every call adds its amount to the
        // wallet.
        post("payBalance", "type", "1", "top_up_type", "1", "price", amount);
        assertTrue(server.confirmPayment(server.pendingPayment(USER)));
    }

    /**
     * The order number sits under data.order_num in the create-order reply.
     */
    private static String orderNum(JsonObject reply) {
        return reply.getAsJsonObject("data").get("order_num").getAsString();
    }
}
