/*
 * Robolectric tests that drive the real home, article, favourites, message and city screens
 * against the inherited StubServer, polling the UI with waitFor until each expected reply has
 * arrived. A test seeds the server first, through its own methods or by posting to the API with
 * post, then builds an activity and follows each intent the screen starts by hand, because
 * Robolectric records started activities instead of launching them. Login state goes through logIn
 * or by clearing the session's uid, which makes the server refuse the next request. The helpers at
 * the end read adapter data, the views of pager pages and the HTML handed to a WebView.
 */
package com.prirerex.easycheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.classic.common.MultipleStatusView;
import com.google.gson.JsonObject;
import com.prirerex.easycheck.bean.InformationEntity;
import com.prirerex.easycheck.bean.InformationListEntity;
import com.prirerex.easycheck.server.StubServer;
import com.prirerex.easycheck.ui.activity.MainActivity;
import com.prirerex.easycheck.ui.activity.home.HomeSearchActivity;
import com.prirerex.easycheck.ui.activity.home.InfoDetailsActivity;
import com.prirerex.easycheck.ui.activity.home.LocationActivity;
import com.prirerex.easycheck.ui.activity.home.MessageActivity;
import com.prirerex.easycheck.ui.activity.home.NoticeDetailsActivity;
import com.prirerex.easycheck.ui.activity.login.LoginPhoneActivity;
import com.prirerex.easycheck.ui.activity.my.MyCollectionActivity;
import com.prirerex.easycheck.ui.activity.order.ReportInfoActivity;
import com.prirerex.easycheck.utils.UserSession;
import java.io.IOException;
import java.net.URI;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home, announcement, articles, reading and favouriting, favourites, messages and the city. */
public class HomeJobsTest extends JobTest {
    /**
     * The account used by every test that logs in; the server also files that user's pending
     * top-up payments under this number.
     */
    private static final String PHONE = "13800000001";

    /** The launcher starts the home tab with the server's content and no update prompt. */
    @Test
    public void appStartsOnHomeTab() throws Exception {
        // Uses the launcher intent that the package manager resolves, so the screen under test is
        // the one the app really opens on launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ViewGroup banner = main.findViewById(R.id.home_banner);
        RecyclerView articles = main.findViewById(R.id.home_recycler);
        TextView notice = main.findViewById(R.id.home_notice);
        // Banner, article list and notice are filled by separate replies, so all three are waited
        // for together before anything is read.
        waitFor(() -> banner.getChildCount() == 3 && articles.getAdapter().getItemCount() == 6
                && notice.getText().toString().equals("易查新用户注册即送免费维保查询"));
        InformationEntity.ListBean first = (InformationEntity.ListBean) item(articles, 0);
        assertEquals("车架号(VIN)的17位含义", first.getNews_title()); // the most read first
        for (String entry : new String[] {"维保记录", "碰撞记录", "车型识别", "车况查询", "综合查询", "违章查询"}) withText(main, entry);
        // 车辆估价 has no separate screen: it opens the search screen with query type 7.
        withText(main, "车辆估价").performClick();
        Intent query = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeSearchActivity.class.getName(), query.getComponent().getClassName());
        assertEquals(7, query.getIntExtra("type", 0));
        // The version check answers on its own schedule; settling first means the missing dialog
        // is checked only after its reply could have shown one.
        settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /** The update prompt: a newer version offers "立即更新" (and "取消" unless it is forced). */
    @Test
    public void newerVersionShowsUpdatePrompt() {
        // Version code 2, not forced; the forced flag is what decides whether the negative button
        // stays visible.
        server.setVersion(2, "1.1.0", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("首个版本", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.baseUrl() + "download/easycheck.apk", download.getDataString());
        // Starting the download leaves the prompt open, so the user still sees it when coming
        // back.
        assertTrue(prompt.isShowing());

        server.setVersion(3, "2.0.0", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The latest dialog still points at the first prompt until the second launch shows its
        // own, so the test waits for a different one.
        waitFor(() -> ShadowDialog.getLatestDialog() != prompt);
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    /** The top announcement opens its details. */
    @Test
    public void announcementOpensItsDetails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView notice = main.findViewById(R.id.home_notice);
        waitFor(() -> notice.getText().toString().equals("易查新用户注册即送免费维保查询"));
        notice.performClick();
        NoticeDetailsActivity details = next(main, NoticeDetailsActivity.class);
        TextView title = details.findViewById(R.id.title_tv);
        waitFor(() -> title.getText().toString().equals("易查新用户注册即送免费维保查询"));
        assertEquals("2021-03-01 09:00:00", ((TextView) details.findViewById(R.id.time)).getText().toString());
        // The body is compared as the HTML string handed to the WebView, not as rendered text.
        assertTrue(html(details.findViewById(R.id.webView)).contains("新用户注册即可获得一张维保免单券"));
    }

    /** 资讯 has a page per category; a page lists its articles, pages on and refreshes. */
    @Test
    public void articlesPerCategoryPageAndRefresh() {
        // With these eight the category holds more than the ten rows of one page, so a second page
        // exists to load.
        for (int i = 1; i <= 8; i++) server.addArticle(1, "行业动态" + i); // 11 in 行业资讯
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_information).performClick();
        waitFor(() -> main.findViewById(R.id.viewpager) != null
                && ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null);
        ViewPager pager = main.findViewById(R.id.viewpager);
        withText(main, "用车知识");
        RecyclerView news = page(pager, 0, R.id.recycler);
        View refresh = page(pager, 0, R.id.refreshLayout);
        waitFor(() -> news.getAdapter().getItemCount() == 10);
        assertEquals("新能源二手车估值要点", ((InformationListEntity.ListBean) item(news, 0)).getNews_title()); // newest first
        shownRow(news, 9);
        // A negative pull at the last shown row loads the next page (10 to 11); the positive pull
        // below refreshes back to page 1 (10 rows).
        pull(refresh, -300);
        waitFor(() -> news.getAdapter().getItemCount() == 11);
        shownRow(news, 0);
        pull(refresh, 300);
        waitFor(() -> news.getAdapter().getItemCount() == 10);
        shownRow(news, 9);
        pull(refresh, -300);
        waitFor(() -> news.getAdapter().getItemCount() == 11);
        shownRow(news, 10).performClick(); // read the last one and come back: the list reloads from page 1
        // Pausing and stopping stands in for leaving to the article; restarting and resuming
        // brings the list back to ten rows, proving it reloads from page 1.
        controller.pause().stop();
        assertEquals(InfoDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.restart().resume();
        waitFor(() -> news.getAdapter().getItemCount() == 10);

        withText(main, "视频").performClick();
        // 视频 is the third page; its single video carries id 6, which is passed to the details
        // screen as "id".
        RecyclerView videos = page(pager, 2, R.id.recycler);
        waitFor(() -> videos.getAdapter().getItemCount() == 1);
        shownRow(videos, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(6, open.getIntExtra("id", 0));
    }

    /** After a failed load-more, the next one brings the page that failed. */
    @Test
    public void articlesLoadMoreAgainAfterAFailure() throws IOException {
        for (int i = 1; i <= 8; i++) server.addArticle(1, "行业动态" + i); // 11 in 行业资讯
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_information).performClick();
        waitFor(() -> main.findViewById(R.id.viewpager) != null
                && ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null);
        ViewPager pager = main.findViewById(R.id.viewpager);
        RecyclerView news = page(pager, 0, R.id.recycler);
        View refresh = page(pager, 0, R.id.refreshLayout);
        MultipleStatusView status = page(pager, 0, R.id.multipleStatusView);
        waitFor(() -> news.getAdapter().getItemCount() == 10);
        // The port is kept so the restarted server answers at the same address the app is already
        // calling.
        int port = URI.create(server.baseUrl()).getPort();
        server.stop(); // the connection drops
        shownRow(news, 9);
        pull(refresh, -300);
        waitFor(() -> status.getViewStatus() == MultipleStatusView.STATUS_ERROR);
        // A new server starts without the seeded articles, so they are added again before the
        // retry.
        server = StubServer.start(port);
        for (int i = 1; i <= 8; i++) server.addArticle(1, "行业动态" + i);
        // The retry must ask for the page that failed: eleven rows show page 2 arrived once,
        // neither skipped nor loaded twice.
        pull(refresh, -300);
        waitFor(() -> status.getViewStatus() == MultipleStatusView.STATUS_CONTENT);
        assertEquals(11, news.getAdapter().getItemCount());
    }

    /** After the system recreates the screen (the phone turned), each page keeps its category. */
    @Test
    public void articlePagesKeepTheirCategoryWhenRecreated() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_information).performClick();
        waitFor(() -> controller.get().findViewById(R.id.viewpager) != null);
        // Recreation destroys and rebuilds the activity, and the fragment manager restores the tab
        // and pager fragments itself.
        controller.recreate();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_information).performClick();
        waitFor(() -> ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null);
        withText(main, "视频").performClick();
        Fragment info = main.getSupportFragmentManager().findFragmentByTag("tab1");
        // The restored page is found by the tag FragmentPagerAdapter gives it ("android:switcher:"
        // + pager id + ":" + position), because that is the instance actually on screen.
        Fragment shown = info.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
        RecyclerView videos = shown.getView().findViewById(R.id.recycler);
        waitFor(() -> videos.getAdapter().getItemCount() > 0);
        // Settling before the exact count catches a late reply from another category adding rows
        // to this page.
        settle();
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals("一分钟看懂车况报告", ((InformationListEntity.ListBean) item(videos, 0)).getNews_title());
    }

    /** An article shows its body; logged out, 收藏 logs in first; then 收藏 and 取消收藏. */
    @Test
    public void readAndFavouriteAnArticle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView articles = main.findViewById(R.id.home_recycler);
        waitFor(() -> articles.getAdapter().getItemCount() == 6);
        shownRow(articles, 0).performClick();
        InfoDetailsActivity details = next(main, InfoDetailsActivity.class);
        TextView title = details.findViewById(R.id.title_tv);
        waitFor(() -> title.getText().toString().equals("车架号(VIN)的17位含义"));
        assertTrue(html(details.findViewById(R.id.webView)).contains("VIN前三位是世界制造厂识别代号"));
        TextView favourite = details.findViewById(R.id.right);
        assertEquals("收藏", favourite.getText().toString());

        favourite.performClick();
        // Logged out, 收藏 starts the login screen for a result instead of favouriting.
        ShadowActivity.IntentForResult login = shadowOf(details).getNextStartedActivityForResult();
        // The login screen is built from the recorded intent, switched to password login, filled
        // in, and its agreement box checked before 登录 is tapped.
        LoginPhoneActivity screen = Robolectric.buildActivity(LoginPhoneActivity.class, login.intent).setup().get();
        screen.findViewById(R.id.account_login).performClick();
        ((TextView) screen.findViewById(R.id.phone)).setText(PHONE);
        ((TextView) screen.findViewById(R.id.password)).setText("abc123");
        ((CheckBox) screen.findViewById(R.id.apply_entry_select_cb)).setChecked(true);
        screen.findViewById(R.id.login).performClick();
        waitFor(screen::isFinishing);
        // Robolectric does not return results by itself, so the login screen's result code and
        // data are handed back to the details screen here.
        shadowOf(details).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> true);

        // Now logged in, the same button favourites the article and its label flips to 取消收藏; a
        // second tap takes it back.
        favourite.performClick();
        waitFor(() -> favourite.getText().toString().equals("取消收藏"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        favourite.performClick();
        waitFor(() -> favourite.getText().toString().equals("收藏"));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
    }

    /** A video article (news_type 2): its linked page is shown instead of a body. */
    @Test
    public void videoArticleShowsItsPage() {
        InfoDetailsActivity details = Robolectric.buildActivity(InfoDetailsActivity.class,
                new Intent(app, InfoDetailsActivity.class).putExtra("id", 6)).setup().get();
        WebView page = details.findViewById(R.id.webView1);
        // A video article shows its page in the second WebView, loaded from the server's article
        // URL, and hides the text body.
        waitFor(() -> page.getVisibility() == View.VISIBLE);
        assertEquals(server.baseUrl() + "article/6", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, details.findViewById(R.id.text_lay).getVisibility());
    }

    /** A phone link in an article, on a phone with no dialer, leaves the article open. */
    @Test
    public void phoneLinkWithNoDialerKeepsTheArticle() {
        InfoDetailsActivity details = Robolectric.buildActivity(InfoDetailsActivity.class,
                new Intent(app, InfoDetailsActivity.class).putExtra("id", 4)).setup().get();
        WebView body = details.findViewById(R.id.webView);
        // With activity checking on, starting an intent that no activity resolves throws, which is
        // how a phone without a dialer or mail app behaves.
        shadowOf(app).checkActivities(true); // nothing here handles tel: or mailto:
        // Returning true means the article screen handled the link itself, and the screen must
        // still be open afterwards.
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "tel:4008001234"));
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "mailto:kf@easycheck.example"));
        assertFalse(details.isFinishing());
    }

    /** 我的收藏 lists the favourites a page at a time, a failed page asked again; one taken back leaves the list. */
    @Test
    public void favouritesPageAndRemoveOne() throws IOException {
        logIn(PHONE);
        for (int i = 1; i <= 5; i++) server.addArticle(2, "用车技巧" + i);
        // Eleven favourites: one more than a page, so the list needs a second page.
        for (int id = 1; id <= 11; id++) post("CollectInformation", "informationId", String.valueOf(id));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        waitFor(() -> true);
        main.findViewById(R.id.collection_lay).performClick();
        ActivityController<MyCollectionActivity> controller = Robolectric.buildActivity(MyCollectionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MyCollectionActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        shownRow(list, 9);
        // An empty uid makes the server refuse page 2 with 请先登录, which the screen shows as its
        // error state.
        UserSession.Companion.getInstance().setUId(app, ""); // page 2 fails: 请先登录
        pull(screen.findViewById(R.id.refreshLayout), -300);
        MultipleStatusView status = screen.findViewById(R.id.multipleStatusView);
        waitFor(() -> status.getViewStatus() == MultipleStatusView.STATUS_ERROR);
        logIn(PHONE);
        pull(screen.findViewById(R.id.refreshLayout), -300);
        // After logging in again, the next load-more fetches the failed page, and eleven rows
        // prove it.
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        InformationListEntity.ListBean newest = (InformationListEntity.ListBean) item(list, 0);
        // The newest favourite comes first.
        assertEquals("用车技巧5", newest.getNews_title());
        shownRow(list, 0).performClick();
        // Stopping the list while the details screen is open mirrors leaving it; restarting after
        // the favourite is removed makes the list reload.
        controller.pause().stop();
        InfoDetailsActivity details = next(screen, InfoDetailsActivity.class);
        TextView favourite = details.findViewById(R.id.right);
        waitFor(() -> favourite.getText().toString().equals("取消收藏"));
        favourite.performClick();
        waitFor(() -> favourite.getText().toString().equals("收藏"));
        details.finish();
        controller.restart().resume();
        // Ten rows remain, and the loop checks that none of them is the article whose favourite
        // was removed.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        for (Object shown : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData())
            assertFalse(((InformationListEntity.ListBean) shown).getId() == newest.getId());
    }

    /** The user's messages; a report-ready one opens its report; 清除 clears them all. */
    @Test
    public void messagesOpenReportAndClear() throws IOException {
        logIn(PHONE);
        // Creating a query order and paying for it gives the 报告已出 message; the order's id and
        // number are kept for the report checks below.
        JsonObject order = post("CreateQueryOrderNew", "type", "1", "vin", "LSVAU2180N2183294").getAsJsonObject("data");
        post("MaintenanceInquiryPayment", "order_num", order.get("order_num").getAsString()); // 报告已出
        post("payBalance", "type", "1", "price", "50");
        // A confirmed top-up adds a 充值成功 message, which comes first in the list as the newer one.
        server.confirmPayment(server.pendingPayment(PHONE)); // 充值成功, no report
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_message).performClick();
        MessageActivity screen = next(main, MessageActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        shownRow(list, 0).performClick(); // 充值成功
        // A top-up message has no report, so tapping it starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        shownRow(list, 1).performClick(); // 报告已出
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportInfoActivity.class.getName(), report.getComponent().getClassName());
        // The report message opens the report screen for the order's id, and that screen loads the
        // report page named by the order number.
        assertEquals(order.get("id").getAsInt(), report.getIntExtra("inquire_id", 0));
        ReportInfoActivity reportScreen = Robolectric.buildActivity(ReportInfoActivity.class, report).setup().get();
        WebView page = reportScreen.findViewById(R.id.webView);
        String url = server.baseUrl() + "report/" + order.get("order_num").getAsString();
        waitFor(() -> url.equals(shadowOf(page).getLastLoadedUrl()));

        // The title bar's right button clears the messages: the screen turns empty, a toast
        // confirms it, and the server's list is empty too.
        screen.findViewById(R.id.right).performClick();
        MultipleStatusView status = screen.findViewById(R.id.multipleStatusView);
        waitFor(() -> status.getViewStatus() == MultipleStatusView.STATUS_EMPTY);
        assertEquals("消息已清空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, post("MyMessage").getAsJsonObject("data").getAsJsonArray("list").size());
    }

    /** A load-more the server refuses is asked again by the next one, and its messages come. */
    @Test
    public void messagesLoadMoreAgainAfterAFailure() throws IOException {
        logIn(PHONE);
        // Eleven confirmed top-ups give eleven messages, one more than the first page.
        for (int i = 0; i < 11; i++) {
            post("payBalance", "type", "1", "price", "50");
            server.confirmPayment(server.pendingPayment(PHONE)); // 充值成功
        }
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler);
        View refresh = screen.findViewById(R.id.refreshLayout);
        MultipleStatusView status = screen.findViewById(R.id.multipleStatusView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // An empty uid makes the server answer the next page with 请先登录, so the load-more fails.
        UserSession.Companion.getInstance().setUId(app, ""); // the server answers 请先登录
        shownRow(list, 9);
        pull(refresh, -300);
        waitFor(() -> status.getViewStatus() == MultipleStatusView.STATUS_ERROR);
        logIn(PHONE);
        pull(refresh, -300);
        // After logging in again the next load-more asks for the page that failed, bringing the
        // total to eleven.
        waitFor(() -> status.getViewStatus() == MultipleStatusView.STATUS_CONTENT);
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /** The side bar jumps to a letter; a chosen city comes back to the home tab. */
    @Test
    public void chooseCityFromLetter() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.home_city).performClick();
        LocationActivity screen = next(main, LocationActivity.class);
        RecyclerView provinces = screen.findViewById(R.id.recy_view);
        // Eleven provinces, with 浙江 last at position 10.
        waitFor(() -> provinces.getAdapter().getItemCount() == 11);
        View bar = screen.findViewById(R.id.sideBar);
        LinearLayoutManager rows = (LinearLayoutManager) provinces.getLayoutManager();
        assertEquals(0, rows.findFirstVisibleItemPosition());
        // The bar is split into 26 equal letter slots and Z's runs from 50/52 to 52/52 of its
        // height, so 51/52 hits its middle; for a 520-pixel bar that is y = 510, inside 500 to
        // 520.
        int z = bar.getHeight() * 51 / 52; // the middle of "Z", the last of 26 letters
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, z, 0));
        // Touching Z scrolls the list so that the last province is shown and the first row is no
        // longer at the top.
        waitFor(() -> rows.findLastVisibleItemPosition() == 10 && rows.findFirstVisibleItemPosition() > 0);

        shownRow(provinces, 10).performClick(); // 浙江
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView cities = popup.getContentView().findViewById(R.id.recy_view);
        // 浙江 opens a popup list of its two cities.
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getItemCount() == 2);
        TextView city = shownRow(cities, 1).findViewById(R.id.name);
        String name = city.getText().toString();
        shownRow(cities, 1).performClick();
        assertTrue(screen.isFinishing());
        // Choosing a city finishes the location screen and starts the main screen again;
        // delivering that intent to the existing activity puts the city name on the home tab.
        controller.newIntent(shadowOf(screen).getNextStartedActivity());
        waitFor(() -> true);
        assertEquals(name, ((TextView) main.findViewById(R.id.home_city)).getText().toString());
        assertTrue(main.findViewById(R.id.home_city).isShown());
    }

    // ---------------------------------------------------------------- helpers

    /** Lets replies that are on their way arrive (for checking that something did not happen). */
    private static void settle() throws InterruptedException {
        // Sleeps first because replies come back on other threads and need time before the main
        // looper can run their work.
        Thread.sleep(300);
        waitFor(() -> true);
    }

    private static Object item(RecyclerView list, int position) {
        // Returns the adapter's data object for a row, which may not yet be bound to a view.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(position);
    }

    private static <T extends View> T page(ViewPager pager, int index, int id) {
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        // A page's fragment creates its view only after the pager attaches it, so the lookup waits
        // for that view.
        waitFor(() -> f.getView() != null);
        return f.getView().findViewById(id);
    }

    private static String html(WebView view) {
        // Returns the HTML of the last loadDataWithBaseURL call, which is how the article and
        // notice screens fill their body.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }
}
