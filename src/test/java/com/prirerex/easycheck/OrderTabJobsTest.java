package com.prirerex.easycheck;

import static com.prirerex.easycheck.QueryJobsTest.ME;
import static com.prirerex.easycheck.QueryJobsTest.VW;
import static com.prirerex.easycheck.QueryJobsTest.layout;
import static com.prirerex.easycheck.QueryJobsTest.next;
import static com.prirerex.easycheck.QueryJobsTest.row;
import static com.prirerex.easycheck.QueryJobsTest.started;
import static com.prirerex.easycheck.QueryJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prirerex.easycheck.ui.activity.MainActivity;
import com.prirerex.easycheck.ui.activity.order.OrderActivity;
import com.prirerex.easycheck.ui.activity.order.ReportInfoActivity;
import com.prirerex.easycheck.server.StubServer;
import com.prirerex.easycheck.ui.fragment.order.OrderTypeFragment2;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 订单 tab: each type's page of orders, a row's button and the report. */
public class OrderTabJobsTest extends JobTest {
    private static final String AUDI = "LFA3B22K9B4054107";
    private MainActivity main;

    @Test
    public void ordersPageListsRefreshesAndFiltersByBrand() throws Exception {
        logIn(ME);
        order(server, 3, VW, false);
        order(server, 3, AUDI, false);
        OrderTypeFragment2 page = ordersTab("车型识别");
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("VIN:" + AUDI, text(row(list, 0), R.id.vin));
        order(server, 3, VW, false);
        drag(page.requireView().findViewById(R.id.refreshLayout), 300);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        Spinner brands = page.requireView().findViewById(R.id.spinner);
        assertEquals(3, brands.getCount()); // 全部, 大众, 奥迪
        brands.setSelection(2, false); // (Robolectric's setSelection(int) hands the listener no row view)
        layout(main);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("VIN:" + AUDI, text(row(list, 0), R.id.vin));
    }

    @Test
    public void pagingEndsOnAShortPage() throws Exception {
        logIn(ME);
        for (int i = 0; i < 12; i++) order(server, 3, VW, false);
        OrderTypeFragment2 page = ordersTab("车型识别");
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        View refresh = page.requireView().findViewById(R.id.refreshLayout);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        drag(refresh, -300);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        drag(refresh, -300);
        assertEquals(2, page.CURRENT_PAGE); // no page 3 is asked for
    }

    @Test
    public void failedOrdersButtonQueriesAgain() throws Exception {
        logIn(ME);
        server.refundOrder(order(server, 4, VW, true).get("order_num").getAsString());
        OrderTypeFragment2 page = ordersTab("车况查询");
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("查询维保", text(row, R.id.btn));
        row.findViewById(R.id.btn).performClick();
        OrderActivity order = next(main, OrderActivity.class);
        assertEquals("原价：¥30.00", text(order, R.id.type_price1));
        assertEquals(1, server.orders(ME).get(1).get("status2"));
    }

    @Test
    public void pendingOrderRowOpensItsPayment() throws Exception {
        logIn(ME);
        order(server, 4, VW, false);
        OrderTypeFragment2 page = ordersTab("车况查询");
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        OrderActivity order = next(main, OrderActivity.class);
        assertEquals("¥30.00", text(order, R.id.all_tip1)); // 维保, chosen at first
        order.findViewById(R.id.btn).performClick();
        started(order, MainActivity.class);
        assertEquals("30.00", server.orders(ME).get(0).get("paid"));
        assertEquals("70.00", server.user(ME).get("wallet"));
    }

    @Test
    public void reportShowsThePageAndOffersSharing() throws Exception {
        logIn(ME);
        String url = server.baseUrl() + "report/" + order(server, 3, VW, true).get("order_num").getAsString();
        OrderTypeFragment2 page = ordersTab("车型识别");
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        ReportInfoActivity report = next(main, ReportInfoActivity.class);
        WebView web = report.findViewById(R.id.webView);
        waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        waitFor(() -> Integer.valueOf(1).equals(server.orders(ME).get(0).get("is_look")));
        share.findViewById(R.id.share_friend).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        report.findViewById(R.id.right).performClick();
        ArrayList<View> items = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(items, "复制链接", View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
        assertEquals(url, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    // ---------------------------------------------------------------- steps

    /** MainActivity's 订单 tab as a user opens it, turned to the page of that title. */
    private OrderTypeFragment2 ordersTab(String title) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_order).performClick();
        waitFor(() -> main.findViewById(R.id.sliding_tabs) != null);
        withText(main, title).performClick();
        return currentPage(main);
    }

    /** The page the 订单 tab shows, with its view made. */
    static OrderTypeFragment2 currentPage(MainActivity main) {
        waitFor(() -> main.findViewById(R.id.viewpager) != null);
        layout(main);
        ViewPager pager = main.findViewById(R.id.viewpager);
        OrderTypeFragment2 page = (OrderTypeFragment2) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        waitFor(() -> page.getView() != null);
        return page;
    }

    /** A finger drag of dy px over the view: downwards pulls to refresh, upwards loads more. */
    private void drag(View v, int dy) {
        layout(main);
        float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
        int[][] steps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 2}, {MotionEvent.ACTION_MOVE, dy},
                {MotionEvent.ACTION_UP, dy}};
        for (int[] step : steps) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], x, y + step[1], 0));
    }

    /** An order of the user's, made through the stand-in's API as the form makes it; paid on request. */
    static JsonObject order(StubServer server, int type, String vin, boolean paid) throws Exception {
        JsonObject o = call(server, "CreateQueryOrderNew", "type=" + type + "&vin=" + vin);
        if (paid) call(server, type == 3 ? "vehicleTypeInquiry" : "carConditionNew",
                "coupon=0&order_num=" + URLEncoder.encode(o.get("order_num").getAsString(), "UTF-8"));
        return o;
    }

    private static JsonObject call(StubServer server, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("u_id=" + server.user(ME).get("id") + "&" + form).getBytes(StandardCharsets.UTF_8));
        try (Reader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, JsonObject.class).getAsJsonObject("data");
        }
    }
}
