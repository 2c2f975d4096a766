package com.prirerex.easycheck;

import static org.junit.Assert.*;
import android.widget.TextView;
import com.prirerex.easycheck.ui.activity.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends JobTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView notice = a.findViewById(R.id.home_notice);
        waitFor(() -> !"公告".contentEquals(notice.getText()));
        System.out.println("notice: " + notice.getText());
    }
}
