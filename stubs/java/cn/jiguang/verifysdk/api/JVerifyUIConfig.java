// Stand-in for JVerification (cn.jiguang.verifysdk.api): the look of the one-key login page, kept as given.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JVerifyUIConfig {
    /** Click on a custom view of the login page. */
    public interface CustomViewClickListener {
        void onClicked(Context context, View view);
    }

    /** A view the page adds, whether a click on it closes the page, and its click listener. */
    public static class CustomView {
        final View view;
        final boolean finishOnClick;
        final CustomViewClickListener listener;

        CustomView(View view, boolean finishOnClick, CustomViewClickListener listener) {
            this.view = view;
            this.finishOnClick = finishOnClick;
            this.listener = listener;
        }
    }

    final Map<String, Object> settings;
    final List<CustomView> customViews;

    private JVerifyUIConfig(Builder builder) {
        settings = Collections.unmodifiableMap(new HashMap<>(builder.settings));
        customViews = Collections.unmodifiableList(new ArrayList<>(builder.customViews));
    }

    public static class Builder {
        private final Map<String, Object> settings = new HashMap<>();
        private final List<CustomView> customViews = new ArrayList<>();

        private Builder set(String name, Object... values) {
            settings.put(name, values.length == 1 ? values[0] : values);
            return this;
        }

        public Builder setDialogTheme(int width, int height, int offsetX, int offsetY, boolean isBottom) {
            return set("dialogTheme", width, height, offsetX, offsetY, isBottom);
        }

        public Builder setLogoHidden(boolean hidden) {
            return set("logoHidden", hidden);
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            return set("numFieldOffsetY", offsetY);
        }

        public Builder setNumberColor(int color) {
            return set("numberColor", color);
        }

        public Builder setNumberSize(int size) {
            return set("numberSize", size);
        }

        public Builder setSloganOffsetY(int offsetY) {
            return set("sloganOffsetY", offsetY);
        }

        public Builder setSloganTextColor(int color) {
            return set("sloganTextColor", color);
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            return set("logBtnOffsetY", offsetY);
        }

        public Builder setPrivacyOffsetY(int offsetY) {
            return set("privacyOffsetY", offsetY);
        }

        public Builder setLogBtnImgPath(String drawableName) {
            return set("logBtnImgPath", drawableName);
        }

        public Builder setPrivacyState(boolean checked) {
            return set("privacyState", checked);
        }

        public Builder setLogBtnText(String text) {
            return set("logBtnText", text);
        }

        public Builder setLogBtnHeight(int height) {
            return set("logBtnHeight", height);
        }

        public Builder setLogBtnWidth(int width) {
            return set("logBtnWidth", width);
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            return set("appPrivacyColor", baseColor, linkColor);
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return set("appPrivacyOne", name, url);
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return set("appPrivacyTwo", name, url);
        }

        public Builder setPrivacyText(String before, String separator1, String separator2, String after) {
            return set("privacyText", before, separator1, separator2, after);
        }

        public Builder setPrivacyCheckboxHidden(boolean hidden) {
            return set("privacyCheckboxHidden", hidden);
        }

        public Builder setPrivacyTextCenterGravity(boolean center) {
            return set("privacyTextCenterGravity", center);
        }

        public Builder setPrivacyTextSize(int size) {
            return set("privacyTextSize", size);
        }

        public Builder addCustomView(View view, boolean finishOnClick, CustomViewClickListener listener) {
            customViews.add(new CustomView(view, finishOnClick, listener));
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
