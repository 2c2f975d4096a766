/*
 * Exercises the orders tab of MainActivity against the test server: each type's list with refresh,
 * paging and filters, what a row or its button opens, the payment screen with its coupons, and the
 * report page. Orders are made over the server's HTTP API by order, and QueryJobsTest supplies the
 * user, the VINs and the row, text and layout helpers. ordersTab builds MainActivity into the
 * controller and main fields that later steps share, so it runs before layout(main), next(main,
 * ...) or started(main, ...). Paging tests call settle first, so the page-1 reload that the brand
 * spinner's first selection starts is over before load-more is pulled.
 */
package com.prirerex.easycheck;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.prirerex.easycheck.QueryJobsTest.ME;
import static com.prirerex.easycheck.QueryJobsTest.VW;
import static com.prirerex.easycheck.QueryJobsTest.layout;
import static com.prirerex.easycheck.QueryJobsTest.row;
import static com.prirerex.easycheck.QueryJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import com.classic.common.MultipleStatusView;
import com.google.gson.JsonObject;
import com.prirerex.easycheck.ui.activity.MainActivity;
import com.prirerex.easycheck.ui.activity.order.OrderActivity;
import com.prirerex.easycheck.ui.activity.order.ReportInfoActivity;
import com.prirerex.easycheck.ui.fragment.order.OrderTypeFragment2;
import com.prirerex.easycheck.utils.UserSession;
import com.tbruyelle.rxpermissions2.RxPermissions;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 订单 tab: each type's page of orders, a row's button and the report. */
public class OrderTabJobsTest extends JobTest {
    /**
     * A VIN of a second brand, so the brand spinner lists two brands besides the entry for all.
     */
    private static final String AUDI = "LFA3B22K9B4054107";
    /**
     * Set by ordersTab; after recreate, main is taken from the controller again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    @Test
    public void ordersPageListsRefreshesAndFiltersByBrand() throws Exception {
        logIn(ME);
        // Type 3 orders are the ones the 车型识别 page lists.
        order(this, 3, VW, false);
        order(this, 3, AUDI, false);
        OrderTypeFragment2 page = ordersTab("车型识别");
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The order made last heads the list.
        assertEquals("VIN:" + AUDI, text(row(list, 0), R.id.vin));
        order(this, 3, VW, false);
        // layout gives the views real sizes, which pull needs to place its drag.
        layout(main);
        // A 300 px drag down refreshes page 1, which now holds the third order.
        pull(page.requireView().findViewById(R.id.refreshLayout), 300);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        Spinner brands = page.requireView().findViewById(R.id.spinner);
        assertEquals(3, brands.getCount()); // 全部, 大众, 奥迪
        brands.setSelection(2, false); // (Robolectric's setSelection(int) hands the listener no row view)
        layout(main);
        // Brand index 2 leaves only the one order of the second brand.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("VIN:" + AUDI, text(row(list, 0), R.id.vin));
    }

    @Test
    public void pagingEndsOnAShortPage() throws Exception {
        logIn(ME);
        for (int i = 0; i < 12; i++) order(this, 3, VW, false);
        OrderTypeFragment2 page = firstPageAtItsEnd();
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        View refresh = page.requireView().findViewById(R.id.refreshLayout);
        // Pages hold 10: a drag up at the end loads page 2, the last two of the 12 orders.
        pull(refresh, -300);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        layout(main);
        // Page 2 came back shorter than a full page, so a further drag must not ask for page 3 and
        // CURRENT_PAGE stays 2.
        pull(refresh, -300);
        assertEquals(2, page.CURRENT_PAGE); // no page 3 is asked for
    }

    @Test
    public void vinOrBrandFilterStartsAgainFromPageOne() throws Exception {
        logIn(ME);
        for (int i = 0; i < 11; i++) order(this, 3, VW, false);
        order(this, 3, AUDI, false);
        OrderTypeFragment2 page = firstPageAtItsEnd();
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        View refresh = page.requireView().findViewById(R.id.refreshLayout);
        pull(refresh, -300);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        ((EditText) page.requireView().findViewById(R.id.vin_text)).setText(VW.substring(11)); // its last six
        // The VIN filter starts again from page 1: of the 11 matching orders only the first 10
        // show.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(0);
        layout(main);
        pull(refresh, 300); // a refresh lets more load again
        // The refresh re-enables loading more; settle lets its calls finish before the list is
        // scrolled.
        settle(page);
        list.scrollToPosition(9);
        layout(main);
        pull(refresh, -300);
        // Page 2 of the filtered list adds the eleventh order.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        ((Spinner) page.requireView().findViewById(R.id.spinner)).setSelection(1, false); // 大众
        layout(main);
        // Choosing a brand also starts again from page 1, back to 10 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void failedLoadMoreAsksForThatPageAgain() throws Exception {
        logIn(ME);
        for (int i = 0; i < 12; i++) order(this, 3, VW, false);
        OrderTypeFragment2 page = firstPageAtItsEnd();
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        View refresh = page.requireView().findViewById(R.id.refreshLayout);
        UserSession.Companion.getInstance().setUId(app, ""); // signed out meanwhile: page 2 fails
        pull(refresh, -300);
        MultipleStatusView status = page.requireView().findViewById(R.id.multipleStatusView);
        // The failed page 2 puts the status view into its error state.
        waitFor(() -> status.getViewStatus() == MultipleStatusView.STATUS_ERROR);
        logIn(ME);
        layout(main);
        // Logged in again, the next drag asks for page 2 once more, so both missing orders arrive
        // and the total reaches 12.
        pull(refresh, -300);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void ordersPageKeepsItsOrdersWhenTheScreenTurns() throws Exception {
        logIn(ME);
        order(this, 3, VW, false);
        ordersTab("车型识别");
        controller.recreate(); // the phone is turned: the screen is made again
        main = controller.get();
        main.findViewById(R.id.tab_order).performClick();
        // currentPage returns the page the system kept across the recreate, which must show the
        // order again without being asked to refresh.
        RecyclerView list = currentPage(main).requireView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void failedOrdersButtonQueriesAgain() throws Exception {
        logIn(ME);
        // The order is made paid and then given to the server's refundOrder, which puts the row in
        // the state whose button is checked below.
        server.refundOrder(order(this, 4, VW, true).get("order_num").getAsString());
        OrderTypeFragment2 page = ordersTab("车况查询");
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("查询维保", text(row, R.id.btn));
        row.findViewById(R.id.btn).performClick();
        OrderActivity order = next(main, OrderActivity.class);
        assertEquals("原价：¥30.00", text(order, R.id.type_price1));
        // The button led to a second order on the server, whose status2 is 1.
        assertEquals(1, server.orders(ME).get(1).get("status2"));
    }

    @Test
    public void pendingOrderRowOpensItsPayment() throws Exception {
        logIn(ME);
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, pendingOrder()).setup().get();
        assertEquals("¥30.00", text(order, R.id.all_tip1)); // 维保, chosen at first
        assertEquals("暂未开放，敬请期待", text(order, R.id.type_price3));
        // The third type is not offered yet, so its radio button cannot be chosen.
        assertFalse(order.findViewById(R.id.zh_rad).isClickable());
        order.findViewById(R.id.btn).performClick();
        started(order, MainActivity.class);
        // Paying the 维保 price of 30.00 records it on the order and leaves 70.00 in the wallet.
        assertEquals("30.00", server.orders(ME).get(0).get("paid"));
        assertEquals("70.00", server.user(ME).get("wallet"));
    }

    @Test
    public void couponIsPricedForItsTypeAndDroppedOnASwitch() throws Exception {
        logIn(ME);
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, pendingOrder()).setup().get();
        RecyclerView coupons = order.findViewById(R.id.recycler);
        // One coupon is listed once the coupon call is answered.
        waitFor(() -> coupons.getAdapter().getItemCount() == 1);
        order.findViewById(R.id.pz_rad).performClick();
        // Choosing 碰撞 reloads the coupons, now described for that type.
        waitFor(() -> "适用范围：碰撞".equals(text(row(coupons, 0), R.id.des)));
        row(coupons, 0).performClick(); // 8折
        waitFor(() -> "¥16.00".equals(text(order, R.id.all_tip1)));
        // Choosing a coupon updates the total and leaves no loading dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Switching back to 维保 drops the chosen coupon, so the full 30.00 is paid and the used
        // count stays 0.
        order.findViewById(R.id.wb_rad).performClick();
        order.findViewById(R.id.btn).performClick();
        started(order, MainActivity.class);
        assertEquals("30.00", server.orders(ME).get(0).get("paid"));
        assertEquals("0", server.user(ME).get("used"));
    }

    @Test
    public void failedCouponListsLeaveNoSpinner() throws Exception {
        logIn(ME);
        Intent toOrder = pendingOrder();
        // The server stops before the payment screen is built, so its coupon call fails.
        server.stop(); // the network drops
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, toOrder).setup().get();
        MultipleStatusView coupons = order.findViewById(R.id.multipleStatusView);
        waitFor(() -> coupons.getViewStatus() == MultipleStatusView.STATUS_ERROR);
        // The loading dialog must close even though the call failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        order.findViewById(R.id.pz_rad).performClick();
        // Switching type starts another coupon call that also fails; its dialog must close as
        // well.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cameraStaysClosedWithoutItsPermission() throws Exception {
        logIn(ME);
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, pendingOrder()).setup().get();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        // A camera activity that handles image capture is registered, so a capture Intent would
        // resolve and nothing but the denied permission can stop it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter takesPhotos = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takesPhotos.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, takesPhotos);
        // Storage is granted but not CAMERA, so only the camera is asked for.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        order.findViewById(R.id.pz_rad).performClick();
        order.findViewById(R.id.ll_picker).performClick(); // the system asks for the camera
        // Clears anything started so far, so the last check sees only what taking a photo would
        // start.
        shadowOf(order).clearNextStartedActivities();
        ((RxPermissions.RequestFragment) order.getSupportFragmentManager().findFragmentByTag("RxPermissionsRequest"))
                .onRequestPermissionsResult(1, new String[] {CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        // The camera denial has been handed to the RxPermissions request fragment; choosing to
        // take a photo must then start nothing for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        assertNull(shadowOf(order).getNextStartedActivityForResult());
    }

    @Test
    public void reportShowsThePageAndOffersSharing() throws Exception {
        logIn(ME);
        // The report address the page must load: the server's base URL, report/, then the order
        // number.
        String url = server.baseUrl() + "report/" + order(this, 3, VW, true).get("order_num").getAsString();
        OrderTypeFragment2 page = ordersTab("车型识别");
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        ReportInfoActivity report = next(main, ReportInfoActivity.class);
        WebView web = report.findViewById(R.id.webView);
        waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Opening the report marks the order as viewed on the server, is_look becoming 1.
        waitFor(() -> Integer.valueOf(1).equals(server.orders(ME).get(0).get("is_look")));
        share.findViewById(R.id.share_friend).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // The right button opens a sheet whose copy item puts the report address on the clipboard.
        report.findViewById(R.id.right).performClick();
        ArrayList<View> items = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(items, "复制链接", View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
        assertEquals(url, clipboard());
    }

    // ---------------------------------------------------------------- steps

    /** MainActivity's 订单 tab as a user opens it, turned to the page of that title. */
    private OrderTypeFragment2 ordersTab(String title) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tab_order).performClick();
        // The sliding tabs exist only once the tab's fragment has made its view.
        waitFor(() -> main.findViewById(R.id.sliding_tabs) != null);
        // Tapping the title turns the pager to that page.
        withText(main, title).performClick();
        return currentPage(main);
    }

    /** The page the 订单 tab shows (once the screen is made again, the one the system kept), with its view made. */
    static OrderTypeFragment2 currentPage(MainActivity main) {
        waitFor(() -> main.findViewById(R.id.viewpager) != null);
        layout(main);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The adapter is asked for the fragment it manages at the current position, the page the
        // user sees.
        OrderTypeFragment2 page = (OrderTypeFragment2) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // The page's view may be made after the pager has laid out, so it is waited for.
        waitFor(() -> page.getView() != null);
        return page;
    }

    /** The 车型识别 page with its first 10 orders, every call answered, scrolled to its end. */
    private OrderTypeFragment2 firstPageAtItsEnd() {
        OrderTypeFragment2 page = ordersTab("车型识别");
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // settle runs before the scroll, so the spinner's reload of page 1 cannot replace the list
        // after it has been scrolled.
        settle(page);
        list.scrollToPosition(9);
        layout(main);
        return page;
    }

    /** Lets every call of the screen be answered, the page 1 that the brand spinner's first selection loads again among them. */
    private void settle(OrderTypeFragment2 page) {
        Spinner brands = page.requireView().findViewById(R.id.spinner);
        // The spinner's adapter is set once the brands are loaded; the layout after it lets the
        // first selection fire and start its page-1 reload.
        waitFor(() -> brands.getAdapter() != null);
        layout(main);
        // calls counts every Rx task scheduled but not yet finished, so zero means every request
        // and its handling are done.
        waitFor(() -> calls.get() == 0);
    }

    /** The payment screen of a pending 车况 order, as its row on the 订单 tab opens it. */
    private Intent pendingOrder() throws Exception {
        order(this, 4, VW, false);
        OrderTypeFragment2 page = ordersTab("车况查询");
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        return started(main, OrderActivity.class);
    }

    /** An order of the user's, made through the stand-in's API as the form makes it; paid on request. */
    static JsonObject order(JobTest test, int type, String vin, boolean paid) throws Exception {
        // post asserts code 1 and returns the reply; its data object holds the new order's
        // order_num.
        JsonObject o = test.post("CreateQueryOrderNew", "type", String.valueOf(type), "vin", vin).getAsJsonObject("data");
        // Payment goes to an endpoint chosen by type, type 3 to one and every other type to the
        // other, with coupon 0 meaning no coupon.
        if (paid) test.post(type == 3 ? "vehicleTypeInquiry" : "carConditionNew",
                "coupon", "0", "order_num", o.get("order_num").getAsString());
        return o;
    }
}
