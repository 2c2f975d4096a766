package com.prirerex.easycheck;

import static com.prirerex.easycheck.QueryJobsTest.ME;
import static com.prirerex.easycheck.QueryJobsTest.VW;
import static com.prirerex.easycheck.QueryJobsTest.layout;
import static com.prirerex.easycheck.QueryJobsTest.row;
import static com.prirerex.easycheck.QueryJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import com.google.gson.JsonObject;
import com.prirerex.easycheck.ui.activity.MainActivity;
import com.prirerex.easycheck.ui.activity.order.OrderActivity;
import com.prirerex.easycheck.ui.activity.order.ReportInfoActivity;
import com.prirerex.easycheck.ui.fragment.order.OrderTypeFragment2;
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
        order(this, 3, VW, false);
        order(this, 3, AUDI, false);
        OrderTypeFragment2 page = ordersTab("车型识别");
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("VIN:" + AUDI, text(row(list, 0), R.id.vin));
        order(this, 3, VW, false);
        layout(main);
        pull(page.requireView().findViewById(R.id.refreshLayout), 300);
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
        for (int i = 0; i < 12; i++) order(this, 3, VW, false);
        OrderTypeFragment2 page = ordersTab("车型识别");
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        View refresh = page.requireView().findViewById(R.id.refreshLayout);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        layout(main);
        pull(refresh, -300);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        layout(main);
        pull(refresh, -300);
        assertEquals(2, page.CURRENT_PAGE); // no page 3 is asked for
    }

    @Test
    public void failedOrdersButtonQueriesAgain() throws Exception {
        logIn(ME);
        server.refundOrder(order(this, 4, VW, true).get("order_num").getAsString());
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
        order(this, 4, VW, false);
        OrderTypeFragment2 page = ordersTab("车况查询");
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        OrderActivity order = next(main, OrderActivity.class);
        assertEquals("¥30.00", text(order, R.id.all_tip1)); // 维保, chosen at first
        assertEquals("暂未开放，敬请期待", text(order, R.id.type_price3));
        assertFalse(order.findViewById(R.id.zh_rad).isClickable());
        order.findViewById(R.id.btn).performClick();
        started(order, MainActivity.class);
        assertEquals("30.00", server.orders(ME).get(0).get("paid"));
        assertEquals("70.00", server.user(ME).get("wallet"));
    }

    @Test
    public void reportShowsThePageAndOffersSharing() throws Exception {
        logIn(ME);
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
        waitFor(() -> Integer.valueOf(1).equals(server.orders(ME).get(0).get("is_look")));
        share.findViewById(R.id.share_friend).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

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

    /** An order of the user's, made through the stand-in's API as the form makes it; paid on request. */
    static JsonObject order(JobTest test, int type, String vin, boolean paid) throws Exception {
        JsonObject o = test.post("CreateQueryOrderNew", "type", String.valueOf(type), "vin", vin).getAsJsonObject("data");
        if (paid) test.post(type == 3 ? "vehicleTypeInquiry" : "carConditionNew",
                "coupon", "0", "order_num", o.get("order_num").getAsString());
        return o;
    }
}
