/*
 * Drives the vehicle-query screens through Robolectric against the test server from JobTest, from
 * the home tab's entry to a paid order. Each test logs in, opens the form with form(type), fills
 * it, and either checks the order the server stored or goes on to the confirm screen, where price,
 * coupon and wallet are checked. form, confirm and submit chain into one another, so a test
 * reaches OrderConfirmActivity in one call. Lists and popups fill asynchronously, so tests wait on
 * adapter counts or texts before touching rows. layout, row and text are package-visible.
 */
package com.prirerex.easycheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.classic.common.MultipleStatusView;
import com.prirerex.easycheck.ui.activity.MainActivity;
import com.prirerex.easycheck.ui.activity.home.HomeSearchActivity;
import com.prirerex.easycheck.ui.activity.my.TopUpActivity;
import com.prirerex.easycheck.ui.activity.order.CarBrandActivity;
import com.prirerex.easycheck.ui.activity.order.OrderConfirmActivity;
import com.prirerex.easycheck.ui.activity.order.PopProvinceActivity;
import com.prirerex.easycheck.ui.activity.order.ReportInfoActivity;
import com.prirerex.easycheck.ui.fragment.order.OrderTypeFragment2;
import com.prirerex.easycheck.widget.camera.CropActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The vehicle query from the form to the order, its price, coupon and payment. */
public class QueryJobsTest extends JobTest {
    /**
     * ME and VIP are the two logged-in users. The asserts imply ME's wallet starts at 100.00
     * (¥16.00 paid leaves 84.00) and VIP's at 500.00 (¥25.00 paid leaves 475.00).
     */
    static final String ME = "13800000001", VIP = "13800000002";
    /**
     * PORSCHE is the VIN the confirm screen treats as a special car, on which a chosen coupon
     * changes nothing.
     */
    static final String VW = "LFV2A21K8A3043096", PORSCHE = "WP0ZZZ99ZTS392124";
    /**
     * Indexed by type - 1, so types run from 1 to 7; any other type throws
     * ArrayIndexOutOfBoundsException in form.
     */
    private static final int[] HOME_TYPES = {R.id.home_type1, R.id.home_type2, R.id.home_type3, R.id.home_type4,
            R.id.home_type5, R.id.home_type6, R.id.home_type7};

    @Test
    public void violationFormSendsVinEngineAndPlate() {
        // Type 6 takes the VIN through the form's own key buttons, one performClick per character,
        // and "完成" closes that keyboard.
        logIn(ME);
        HomeSearchActivity a = form(6);
        a.findViewById(R.id.et_vin).performClick();
        for (char c : VW.toCharArray()) withText(a, String.valueOf(c)).performClick();
        withText(a, "完成").performClick();
        ((EditText) a.findViewById(R.id.et_engine)).setText("EA888123");
        // The plate field is reached through tap, a real touch dispatched to the window, rather
        // than performClick. Its keyboard then takes the province key and six characters, which
        // the server joins into "粤B12345".
        tap(a, a.findViewById(R.id.et_car_num));
        for (String key : new String[] {"粤", "B", "1", "2", "3", "4", "5"}) withText(a, key).performClick();
        submit(a);
        Map<String, Object> order = server.orders(ME).get(0);
        assertEquals(VW, order.get("vin"));
        assertEquals("EA888123", order.get("engine"));
        assertEquals("粤B12345", order.get("numberplate"));
    }

    @Test
    public void valuationFormTakesCityBrandMonthAndMileage() {
        logIn(ME);
        HomeSearchActivity a = form(7);
        a.findViewById(R.id.car_city_lay).performClick();
        PopProvinceActivity cityPicker = next(a, PopProvinceActivity.class);
        RecyclerView provinces = cityPicker.findViewById(R.id.recy_view);
        // The province list loads asynchronously, so rows are touched only once all 11 are bound.
        waitFor(() -> provinces.getAdapter().getItemCount() == 11);
        row(provinces, 4).performClick(); // 广东
        // Each pick opens a new popup, and popupList reads the newest one. It must therefore be
        // called after the click that opened it.
        RecyclerView cities = popupList(R.id.recy_view);
        waitFor(() -> cities.getAdapter().getItemCount() == 3);
        row(cities, 1).performClick(); // 深圳
        a = next(cityPicker, HomeSearchActivity.class);
        // Province and city are shown joined with no space.
        assertEquals("广东深圳", text(a, R.id.car_city));

        a.findViewById(R.id.car_brand_lay).performClick();
        CarBrandActivity carPicker = next(a, CarBrandActivity.class);
        RecyclerView brands = carPicker.findViewById(R.id.car_view);
        waitFor(() -> brands.getAdapter().getItemCount() == 11);
        row(brands, 6).performClick(); // 大众
        RecyclerView families = popupList(R.id.car_view);
        waitFor(() -> families.getAdapter().getItemCount() == 3);
        row(families, 0).performClick(); // 迈腾
        RecyclerView cars = popupList(R.id.car_view);
        waitFor(() -> cars.getAdapter().getItemCount() == 2);
        row(cars, 0).performClick();
        a = next(carPicker, HomeSearchActivity.class);
        // The label joins brand, family and model with no spaces, while the order's car_name below
        // holds them space-separated.
        assertEquals("大众迈腾2020款 330TSI DSG 领先型", text(a, R.id.car_brand));

        a.findViewById(R.id.car_time_lay).performClick();
        // The month picker is a Dialog, not an Activity, so it is read from ShadowDialog rather
        // than through next.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.picker_year)).setValue(2019);
        ((NumberPicker) picker.findViewById(R.id.picker_month)).setValue(1);
        picker.findViewById(R.id.date_confirm).performClick();
        ((EditText) a.findViewById(R.id.car_num)).setText("3.5");
        ((EditText) a.findViewById(R.id.et_vin)).setText(VW);
        submit(a);
        Map<String, Object> order = server.orders(ME).get(0);
        assertEquals("大众 迈腾 2020款 330TSI DSG 领先型", order.get("car_name"));
        // Year 2019 and month 1 reach the server zero-padded as "2019-01".
        assertEquals("2019-01", order.get("reg_date"));
        assertEquals(502, order.get("city"));
        assertEquals(5, order.get("province_id"));
        assertEquals("3.5", order.get("miles"));
    }

    @Test
    public void shortOrMissingVinIsRefusedOnTheForm() {
        logIn(ME);
        HomeSearchActivity a = form(1);
        ((CheckBox) a.findViewById(R.id.apply_entry_select_cb)).setChecked(true);
        ((EditText) a.findViewById(R.id.et_vin)).setText("LFV2A21K8");
        // A 9-character VIN is refused with the same toast as an empty one.
        a.findViewById(R.id.btn).performClick();
        assertEquals("请输入17位VIN码", ShadowToast.getTextOfLatestToast());
        // Without this reset, the next assert would also pass on the toast left from the click
        // above.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.et_vin)).setText("");
        a.findViewById(R.id.btn).performClick();
        assertEquals("请输入17位VIN码", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_vin)).setText(VW);
        ((CheckBox) a.findViewById(R.id.apply_entry_select_cb)).setChecked(false);
        // The VIN is checked before the agreement box: only with 17 characters does the unchecked
        // box produce its own toast.
        a.findViewById(R.id.btn).performClick();
        assertEquals("同意《查询报告服务协议》", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void vinFromAPhotoFillsTheField() throws Exception {
        logIn(ME);
        HomeSearchActivity a = form(1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        withText(a, "拍照识别").performClick();
        // The form opens CropActivity for a result, and CropActivity in turn asks the camera for
        // one; both requests are answered by hand.
        IntentForResult toCrop = shadowOf(a).getNextStartedActivityForResult();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop.intent).setup().get();
        IntentForResult camera = shadowOf(crop).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(52);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(VW, 500, 320, paint);
        // The JPEG goes to crop_capture.jpg in the cache dir before the camera result is
        // delivered, so CropActivity finds the photo when it handles that result.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "crop_capture.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(crop).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The crop screen's result code and Intent are passed back to the form, as the system
        // would.
        shadowOf(a).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        EditText vin = a.findViewById(R.id.et_vin);
        // Recognition ends asynchronously, so the test waits for any text before comparing it with
        // the whole VIN.
        waitFor(() -> vin.length() > 0);
        assertEquals(VW, vin.getText().toString());
    }

    @Test
    public void earlierQueriesOpenTheirReportAndAllOrders() throws Exception {
        logIn(ME);
        // An earlier type 5 order for VW is created first, so the form's history list has exactly
        // one row.
        int id = OrderTabJobsTest.order(this, 5, VW, true).get("id").getAsInt();
        HomeSearchActivity a = form(5);
        RecyclerView list = a.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("综合已出", text(row, R.id.status));
        // A long press on the VIN copies it to the clipboard.
        row.findViewById(R.id.vin).performLongClick();
        assertEquals(VW, clipboard());
        row.performClick();
        // Tapping the row opens the report with the order's id as the inquire_id extra.
        assertEquals(id, started(a, ReportInfoActivity.class).getIntExtra("inquire_id", 0));
        a.findViewById(R.id.his_order).performClick();
        MainActivity main = next(a, MainActivity.class);
        assertEquals(4, OrderTabJobsTest.currentPage(main).getType()); // 综合 is on the 车况 page
    }

    @Test
    public void orderFromTheFormIsPriced() {
        logIn(ME);
        OrderConfirmActivity c = confirm(1, VW);
        assertEquals("维保记录", text(c, R.id.type_tv));
        assertEquals("大众", text(c, R.id.brand_title));
        // Type 1 costs ¥30.00 for a non-member, and with no coupon the total equals that price.
        assertEquals("¥30.00", text(c, R.id.type_price));
        assertEquals("¥30.00", text(c, R.id.all_tip));
        assertEquals(View.GONE, c.findViewById(R.id.member_lay).getVisibility());
    }

    @Test
    public void couponLowersThePriceAndIsSpent() {
        logIn(ME);
        OrderConfirmActivity c = confirm(2, VW);
        RecyclerView coupons = c.findViewById(R.id.recycler);
        // Type 2 costs ¥20.00, and the coupon brings it to ¥16.00 (20 × 0.8). Paying takes 16.00
        // from 100.00, leaving 84.00, and the server counts one coupon used.
        waitFor(() -> coupons.getAdapter().getItemCount() == 1); // the 8折 碰撞 coupon
        row(coupons, 0).performClick();
        waitFor(() -> "¥16.00".equals(text(c, R.id.all_tip)));
        // Choosing the coupon closes the dialog that was showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        c.findViewById(R.id.btn).performClick();
        waitFor(() -> "16.00".equals(server.orders(ME).get(0).get("paid")));
        assertEquals("84.00", server.user(ME).get("wallet"));
        assertEquals("1", server.user(ME).get("used"));
    }

    @Test
    public void failedCouponListLeavesNoSpinner() {
        logIn(ME);
        HomeSearchActivity a = form(2);
        ((EditText) a.findViewById(R.id.et_vin)).setText(VW);
        ((CheckBox) a.findViewById(R.id.apply_entry_select_cb)).setChecked(true);
        a.findViewById(R.id.btn).performClick();
        Intent toConfirm = started(a, OrderConfirmActivity.class);
        // The server is stopped after the form is sent but before the confirm screen is built, so
        // the coupon request of that screen fails.
        server.stop(); // the network drops
        OrderConfirmActivity c = Robolectric.buildActivity(OrderConfirmActivity.class, toConfirm).setup().get();
        MultipleStatusView coupons = c.findViewById(R.id.multipleStatusView);
        waitFor(() -> coupons.getViewStatus() == MultipleStatusView.STATUS_ERROR);
        // On failure the coupon area switches to its error state, and the loading dialog is no
        // longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void membersPayTheMemberPriceWithOrWithoutCoupon() {
        logIn(VIP);
        server.addCoupon(VIP, 1, "5", 30);
        OrderConfirmActivity c = confirm(1, VW);
        // For VIP the member price ¥25.00 replaces the ¥30.00 list price. The coupon added above
        // brings it to ¥12.50.
        assertEquals("¥25.00", text(c, R.id.member_price));
        assertEquals("¥25.00", text(c, R.id.all_tip));
        RecyclerView coupons = c.findViewById(R.id.recycler);
        waitFor(() -> coupons.getAdapter().getItemCount() == 1);
        row(coupons, 0).performClick();
        waitFor(() -> "¥12.50".equals(text(c, R.id.all_tip)));
        // A second click on the chosen coupon clears the choice, and the total returns to the
        // member price, which is what gets charged.
        row(coupons, 0).performClick(); // chosen again: no coupon
        assertEquals("¥25.00", text(c, R.id.all_tip));
        c.findViewById(R.id.btn).performClick();
        waitFor(() -> "25.00".equals(server.orders(VIP).get(0).get("paid")));
        assertEquals("475.00", server.user(VIP).get("wallet"));
    }

    @Test
    public void specialCarTakesNoCoupon() {
        logIn(ME);
        OrderConfirmActivity c = confirm(2, PORSCHE);
        // The notice line must be present; the coupon can still be chosen, but the total stays
        // ¥20.00 and the used count stays "0".
        withText(c, "特殊车型    暂不可使用优惠券");
        RecyclerView coupons = c.findViewById(R.id.recycler);
        waitFor(() -> coupons.getAdapter().getItemCount() == 1);
        row(coupons, 0).performClick();
        assertEquals("¥20.00", text(c, R.id.all_tip));
        c.findViewById(R.id.btn).performClick();
        waitFor(() -> "20.00".equals(server.orders(ME).get(0).get("paid")));
        assertEquals("0", server.user(ME).get("used"));
    }

    @Test
    public void payingFromTheWalletOpensThatTypesOrders() {
        logIn(ME);
        // Type 3 is paid from the wallet as soon as the button is pressed: 100.00 becomes 95.00,
        // and the app switches to MainActivity on the orders page of type 3.
        OrderConfirmActivity c = confirm(3, VW);
        c.findViewById(R.id.btn).performClick();
        MainActivity main = next(c, MainActivity.class);
        assertEquals("95.00", server.user(ME).get("wallet"));
        OrderTypeFragment2 page = OrderTabJobsTest.currentPage(main);
        assertEquals(3, page.getType());
        RecyclerView list = page.requireView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("车型已出", text(row(list, 0), R.id.status));
    }

    @Test
    public void shortBalanceOffersTopUpAndChargesNothing() {
        logIn(ME);
        // With 2.00 in the wallet the payment cannot go through. The insufficient-balance dialog
        // offers TopUpActivity, the wallet stays at 2.00, and the order exists with status2 1.
        server.setBalance(ME, "2.00");
        OrderConfirmActivity c = confirm(3, VW);
        c.findViewById(R.id.btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.balance_top_up) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.balance_top_up).performClick();
        started(c, TopUpActivity.class);
        assertEquals("2.00", server.user(ME).get("wallet"));
        assertEquals(1, server.orders(ME).get(0).get("status2"));
    }

    // ---------------------------------------------------------------- steps

    /** The query form of that type, opened from the home tab's entry. */
    private HomeSearchActivity form(int type) {
        // The home tab builds its entries after loading, so the entry view is waited for before it
        // is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(HOME_TYPES[type - 1]) != null);
        main.findViewById(HOME_TYPES[type - 1]).performClick();
        return next(main, HomeSearchActivity.class);
    }

    /**
     * Fills only the VIN; submit then ticks the agreement, so the form passes its checks with a
     * 17-character VIN.
     */
    private OrderConfirmActivity confirm(int type, String vin) {
        HomeSearchActivity a = form(type);
        ((EditText) a.findViewById(R.id.et_vin)).setText(vin);
        return submit(a);
    }

    /** Agrees to the terms and sends the form; the order screen it opens. */
    private static OrderConfirmActivity submit(HomeSearchActivity a) {
        ((CheckBox) a.findViewById(R.id.apply_entry_select_cb)).setChecked(true);
        a.findViewById(R.id.btn).performClick();
        return next(a, OrderConfirmActivity.class);
    }

    /** The list of the latest popup (the city, family and vehicle choices). */
    private RecyclerView popupList(int id) {
        // Throws if no popup has been shown yet.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Lays the window out as a phone screen of 480 × 800 px. */
    static void layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** A finger tap on the middle of the view, as the window receives it. */
    private static void tap(Activity a, View v) {
        layout(a);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Targets the view's centre in window coordinates; for a view at (20, 100) that is 200 ×
        // 40, x = 120 and y = 120.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View decor = a.getWindow().getDecorView();
        // DOWN at time 0 and UP at 50 ms make one short press. Idling the main looper afterwards
        // runs the click and keyboard work the touch posted.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at that position, with every row of the list laid out. */
    static View row(RecyclerView list, int position) {
        // The 4000 px height gives RecyclerView room to bind the rows the tests use. A position
        // that is not bound yields a null holder, and itemView then throws NullPointerException.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * in must be an Activity or a View, and the id must name a TextView; otherwise a
     * ClassCastException is thrown.
     */
    static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
