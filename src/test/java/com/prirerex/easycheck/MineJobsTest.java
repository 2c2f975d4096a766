/*
 * Drives the profile tab, profile editing, settings, invitation and help screens through
 * Robolectric, each test logging a seeded user in against the server started by JobTest. Tests
 * check what the screen shows and, where a job changes data, what the server has stored. Screens
 * are reached as a user reaches them: mineTab builds MainActivity and waits until the profile has
 * loaded, and open clicks a view and builds the next screen from the exact Intent that click
 * started. Replies are handled on the main looper, so every check that depends on one goes through
 * waitFor. Given MainActivity, find and text look only inside the fragment tagged tab3, so ids the
 * home tab also uses resolve to the profile tab.
 */
package com.prirerex.easycheck;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.prirerex.easycheck.ui.activity.H5Activity;
import com.prirerex.easycheck.ui.activity.InvitationActivity;
import com.prirerex.easycheck.ui.activity.MainActivity;
import com.prirerex.easycheck.ui.activity.login.H5InfoActivity;
import com.prirerex.easycheck.ui.activity.my.FeedbackActivity;
import com.prirerex.easycheck.ui.activity.my.MyDiscountActivity;
import com.prirerex.easycheck.ui.activity.my.SettingActivity;
import com.prirerex.easycheck.ui.activity.my.UserInfoActivity;
import com.prirerex.easycheck.ui.activity.my.UserNickNameActivity;
import com.prirerex.easycheck.ui.dialog.ServiceDialog;
import com.yalantis.ucrop.UCropActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 我的 tab, profile and settings, each job from where a user starts it. */
public class MineJobsTest extends JobTest {
    /**
     * Seeded user for most tests; aMemberSeesWhenTheMembershipEnds uses another seeded number, one
     * whose profile shows a membership.
     */
    private static final String PHONE = "13800000001";

    @Test
    public void mineTabShowsTheProfileAndRefreshesWhenShownAgain() {
        MainActivity main = mineTab(PHONE).get();
        assertEquals("手机号：" + PHONE, text(main, R.id.phone));
        assertEquals("100.00", text(main, R.id.balance));
        assertEquals("2", text(main, R.id.coupon_num));
        assertEquals("0", text(main, R.id.used));
        assertEquals("1", text(main, R.id.invalid));
        // For this user the member line stays GONE, the opposite of what
        // aMemberSeesWhenTheMembershipEnds expects for its user.
        assertEquals(View.GONE, find(main, R.id.member).getVisibility());

        // Only the server's record changes here, so 88.00 can appear only if the tab fetches the
        // profile again when it is shown. Switching to the home tab and back is the step that
        // causes that fetch.
        server.setBalance(PHONE, "88.00");
        main.findViewById(R.id.tab_home).performClick();
        main.findViewById(R.id.tab_mine).performClick();
        waitFor(() -> text(main, R.id.balance).equals("88.00"));
    }

    @Test
    public void aMemberSeesWhenTheMembershipEnds() {
        MainActivity main = mineTab("13800000002").get();
        // isShown also needs every ancestor to be visible, so this proves the profile tab itself
        // is on screen and not only the member line.
        assertTrue(find(main, R.id.member).isShown());
        // The expected date is read from the server's record rather than written out, so the check
        // follows whatever the seed holds.
        assertEquals("会员将于" + server.user("13800000002").get("member_time") + "到期", text(main, R.id.member));
    }

    @Test
    public void nicknameIsChanged() {
        // The controller is kept rather than the activity so the profile screen can later be
        // paused and resumed to make it load again.
        ActivityController<UserInfoActivity> info = open(mineTab(PHONE).get(), R.id.image, UserInfoActivity.class);
        waitFor(() -> text(info.get(), R.id.nick_name).equals("测试用户"));
        UserNickNameActivity nick = open(info.get(), R.id.nick_name_lay, UserNickNameActivity.class).get();
        EditText field = nick.findViewById(R.id.nick);
        assertEquals("测试用户", field.getText().toString());
        field.setText("小易");
        nick.findViewById(R.id.confirm).performClick();
        // Waiting until the screen finishes lets the update's reply be handled before the toast
        // and the stored nickname are checked.
        waitFor(nick::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小易", server.user(PHONE).get("nickname"));

        // The profile screen is still open under the finished editor; the test relies on resuming
        // it to fetch and show the new nickname.
        info.pause().resume();
        waitFor(() -> text(info.get(), R.id.nick_name).equals("小易"));
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShownOnTheTab() throws Exception {
        ActivityController<MainActivity> main = mineTab(PHONE);
        UserInfoActivity info = open(main.get(), R.id.image, UserInfoActivity.class).get();
        // Granted before the click so the avatar row can go straight on to start the picker.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
        info.findViewById(R.id.user_img_lay).performClick();
        IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        // The picker is answered with a 300 by 200 JPEG as a file Uri, and the screen then starts
        // the cropper for a result.
        shadowOf(info).receiveResult(pick.intent, RESULT_OK, new Intent().setData(Uri.fromFile(photo("me.jpg", 300, 200))));
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // The cropper really runs, and the result code and Intent it set are handed back to the
        // profile screen, so the cropped file is what gets uploaded.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(info).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String portrait = (String) server.user(PHONE).get("portrait");
        // The upload must have stored an address under the server's uploads path; it is then
        // fetched to inspect the image.
        assertTrue(portrait.startsWith(server.baseUrl() + "uploads/"));
        BufferedImage uploaded = ImageIO.read(new URL(portrait));
        // The picked image was 300 by 200, so equal sides show the crop made it square before the
        // upload.
        assertEquals(uploaded.getWidth(), uploaded.getHeight());

        info.finish();
        // With the profile screen closed, pausing and resuming MainActivity makes the tab load the
        // profile again, new portrait included.
        main.pause().resume();
        ImageView avatar = (ImageView) find(main.get(), R.id.image);
        // The avatar shows no text to compare, so the address Glide was asked to load is read
        // instead, polled until it matches.
        waitFor(() -> portrait.equals(glideModel(avatar)));
    }

    @Test
    public void feedbackWithPicturesIsSent() throws Exception {
        SettingActivity settings = open(mineTab(PHONE).get(), R.id.sys_setting, SettingActivity.class).get();
        FeedbackActivity feedback = open(settings, R.id.feedback_lay, FeedbackActivity.class).get();
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
        feedback.findViewById(R.id.choose_img).performClick();
        // Six 40 by 40 files returned as ClipData, the multi-select form of a picker result; the
        // first item starts the clip and the other five are added to it.
        ClipData six = ClipData.newRawUri("", Uri.fromFile(photo("p0.jpg", 40, 40)));
        for (int i = 1; i < 6; i++) six.addItem(new ClipData.Item(Uri.fromFile(photo("p" + i + ".jpg", 40, 40))));
        IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        Intent picked = new Intent();
        picked.setClipData(six);
        shadowOf(feedback).receiveResult(pick.intent, RESULT_OK, picked);
        ViewGroup tiles = feedback.findViewById(R.id.img_flexbox);
        // One tile in the flexbox per chosen picture.
        assertEquals(6, tiles.getChildCount());
        assertEquals(null, feedback.findViewById(R.id.choose_img)); // no add tile at the limit

        ((EditText) feedback.findViewById(R.id.content)).setText("报告打不开");
        feedback.findViewById(R.id.commit).performClick();
        // The screen finishes after the server's reply, so waiting for that puts the toast and the
        // stored feedback in place.
        waitFor(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The server keeps each feedback it receives in a list; this test sends one, so it is the
        // first.
        Map<String, Object> sent = server.feedback().get(0);
        assertEquals("报告打不开", sent.get("opinion"));
        // The pictures arrive as one comma-separated field, one entry per uploaded image.
        assertEquals(6, sent.get("opinion_img").toString().split(",").length);
    }

    @Test
    public void emptyNicknameOrFeedbackIsRefusedAndServerRefusalsAreShown() throws Exception {
        logIn(PHONE);
        // Built directly, not through the tab, since only the stored session id is needed.
        UserNickNameActivity nick = Robolectric.buildActivity(UserNickNameActivity.class).setup().get();
        EditText field = nick.findViewById(R.id.nick);
        // Text of spaces alone counts as empty: the toast is checked at once with no waitFor, so
        // the refusal comes before any call.
        field.setText("  ");
        nick.findViewById(R.id.confirm).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // Seventeen characters get past the screen's own check; the refusal appears only after a
        // reply, hence the waitFor.
        field.setText("一二三四五六七八九十一二三四五六七");
        nick.findViewById(R.id.confirm).performClick();
        waitFor(() -> "昵称不能超过16个字".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal keeps the editor open and leaves the seeded nickname unchanged on the server.
        assertFalse(nick.isFinishing());
        assertEquals("测试用户", server.user(PHONE).get("nickname"));

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.commit).performClick();
        // Both feedback refusals, no text and then text with no pictures, are checked at once
        // without waiting, and the server's list stays empty.
        assertEquals("请输入投诉描述", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.content)).setText("没有图片");
        feedback.findViewById(R.id.commit).performClick();
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback().isEmpty());
    }

    @Test
    public void inviteFriendsShowsTheRulesAndSharesTheLink() {
        InvitationActivity invite = open(mineTab(PHONE).get(), R.id.invitation_ll, InvitationActivity.class).get();
        invite.findViewById(R.id.rules_tt).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        rules.findViewById(R.id.rules_close).performClick();
        // The rules dialog's close button must dismiss it.
        assertFalse(rules.isShowing());

        invite.findViewById(R.id.invitation_btn).performClick();
        sheetItem("分享到朋友圈").performClick();
        // The share target app is not installed under Robolectric, so the sheet answers with a
        // toast instead of sharing.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        invite.findViewById(R.id.share_img).performClick();
        View copy = sheetItem("复制链接");
        // The expected link is the one the server holds for this user.
        String link = (String) server.user(PHONE).get("url_address");
        // The link is the one getInvitationInformation answered; copy again until that reply is in.
        waitFor(() -> {
            copy.performClick();
            return link.equals(clipboard());
        });
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceDialogCopiesTheWechatId() {
        MainActivity main = mineTab(PHONE).get();
        find(main, R.id.service_lay).performClick();
        // The dialog appears only after a reply, so the test waits for the latest dialog to be a
        // ServiceDialog rather than taking an earlier one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ServiceDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("客服微信号", ((TextView) dialog.findViewById(R.id.service_title)).getText().toString());
        assertEquals("easycheck_kf", ((TextView) dialog.findViewById(R.id.service_content)).getText().toString());
        // Copy puts the shown id on the clipboard, shows a toast and closes the dialog.
        dialog.findViewById(R.id.service_copy).performClick();
        assertEquals("easycheck_kf", clipboard());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutUsShowsTheServerPageAndSettingsShowTheVersion() {
        SettingActivity settings = open(mineTab(PHONE).get(), R.id.sys_setting, SettingActivity.class).get();
        assertEquals("1.0.0", text(settings, R.id.version_code));
        H5Activity about = open(settings, R.id.about_lay, H5Activity.class).get();
        // withText throws unless a shown view has exactly this title, so this call is itself the
        // check.
        withText(about, "关于我们");
        WebView web = about.findViewById(R.id.webView);
        // The page is shown from HTML data loaded with a base URL, not by address, so the last
        // loadDataWithBaseURL is what is inspected.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("关于易查"));
    }

    @Test
    public void aPhoneLinkWithNoDialerLeavesTheAboutPageOpen() {
        SettingActivity settings = open(mineTab(PHONE).get(), R.id.sys_setting, SettingActivity.class).get();
        H5Activity about = open(settings, R.id.about_lay, H5Activity.class).get();
        WebView web = about.findViewById(R.id.webView);
        // With checkActivities on, starting an Intent no activity resolves throws.
        shadowOf(app).checkActivities(true); // nothing here handles tel: or mailto:
        // True means the client took the tel: link over itself; the screen still open shows that
        // an unhandled link leaves it in place.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234"));
        assertFalse(about.isFinishing());
    }

    @Test
    public void inAppPagesLoadTheirPagesFromTheServer() throws Exception {
        logIn(PHONE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Rows and rowPages are paired by index: each row must open H5InfoActivity loading that
        // server path, so both arrays need the same length and order.
        int[] rows = {R.id.url_1, R.id.url_2, R.id.cache_lay};
        String[] rowPages = {"userAgreement", "user", "platformAgreement"};
        for (int i = 0; i < rows.length; i++) {
            assertPage(open(settings, rows[i], H5InfoActivity.class).get(), rowPages[i]);
        }
        // the contract and the examples, as the query form opens them
        int[] types = {3, 4, 5, 6, 9, 10};
        String[] pages = {"serviceContract", "maintenanceExample", "crashExample", "carExample", "violationExample",
                "evaluationExample"};
        for (int i = 0; i < types.length; i++) {
            // Built with the type extra directly, with no screen clicked.
            Intent intent = new Intent(app, H5InfoActivity.class).putExtra("type", types[i]);
            assertPage(Robolectric.buildActivity(H5InfoActivity.class, intent).setup().get(), pages[i]);
        }
    }

    @Test
    public void memberDiscountShowsPlainAndMemberPrices() {
        MyDiscountActivity discount = open(mineTab(PHONE).get(), R.id.vip_setting, MyDiscountActivity.class).get();
        // Prices appear after a reply: the first is waited for, then the other three are expected
        // to be shown already.
        waitFor(() -> text(discount, R.id.wb_price).equals("30.00"));
        assertEquals("25.00", text(discount, R.id.wb_discount_price));
        assertEquals("20.00", text(discount, R.id.pz_price));
        assertEquals("15.00", text(discount, R.id.pz_discount_price));
    }

    /** MainActivity with the 我的 tab shown and its profile loaded, the user logged in. */
    private ActivityController<MainActivity> mineTab(String phone) {
        logIn(phone);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_mine).performClick();
        // The name line is built from the nickname the server holds, so it showing marks the tab's
        // profile reply as handled.
        waitFor(() -> text(main.get(), R.id.name).equals("用户名：" + server.user(phone).get("nickname")));
        return main;
    }

    /** Clicks the view and builds the screen with the Intent the click started. */
    private static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> screen) {
        find(from, viewId).performClick();
        // started waits for the click's Intent and checks that it names this screen.
        return Robolectric.buildActivity(screen, started(from, screen)).setup();
    }

    private void assertPage(H5InfoActivity page, String path) throws Exception {
        // The page must load by address, and that address must be the server's base URL plus the
        // path.
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + path, url);
        try (InputStream in = new URL(url).openStream()) {
            // The served page must hold an h3 heading, so an address that answers with no content
            // fails.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>"));
        }
    }

    /** The view with the id; on MainActivity, in the 我的 tab (the home tab has ids such as image too). */
    private static View find(Activity activity, int id) {
        if (!(activity instanceof MainActivity)) return activity.findViewById(id);
        Fragment mine = ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag("tab3");
        // Null instead of an exception while the tab fragment or its view is not made yet, so
        // callers polling in waitFor can keep trying.
        return mine == null || mine.getView() == null ? null : mine.getView().findViewById(id);
    }

    private static String text(Activity activity, int id) {
        View view = find(activity, id);
        // An empty string for a missing view lets waitFor conditions call equals before the tab
        // exists.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static View sheetItem(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match in the latest dialog; with none it throws
        // IndexOutOfBoundsException.
        return found.get(0);
    }

    private File photo(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // A black image of the given size written as JPEG into the app's cache, where the screens
        // can read it through a file Uri.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The address Glide was last asked to show in the view (its request sits in the view's tag). */
    private static Object glideModel(ImageView view) {
        try {
            // Glide's request sits in the view's tag, and its declared field model holds what was
            // loaded.
            Object request = view.getTag();
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(request);
        } catch (ReflectiveOperationException | NullPointerException e) {
            // Null on any failure, a missing tag included, so waitFor keeps polling until Glide
            // has set the request.
            return null;
        }
    }
}
