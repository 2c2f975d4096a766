// Stand-in for AndroidUtilCode (com.blankj.utilcode.util): holds the application the helpers use.
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {
    private static Application app;

    private Utils() {
    }

    public static void init(Application application) {
        app = application;
    }

    static Application getApp() {
        return app;
    }
}
