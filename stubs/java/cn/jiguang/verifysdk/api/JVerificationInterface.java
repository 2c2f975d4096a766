// Stand-in for JVerification (cn.jiguang.verifysdk.api), a carrier sign-in service that is not
// rebuilt here: there is no carrier data network, so one-key login is never available.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public final class JVerificationInterface {
    static final int CODE_UNAVAILABLE = 2016;
    private static boolean initialized;
    private static JVerifyUIConfig portraitConfig;
    private static JVerifyUIConfig landscapeConfig;

    private JVerificationInterface() {
    }

    public static void init(Context context) {
        initialized = true;
    }

    /** Whether the network allows one-key login: never here. */
    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    /** Drops a prefetched number; none is ever prefetched here. */
    public static void clearPreLoginCache() {
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    /** Reports the failure to the listener at once: no token can be had without a carrier network. */
    public static void loginAuth(Context context, VerifyListener listener) {
        listener.onResult(CODE_UNAVAILABLE,
                initialized ? "当前网络环境不支持认证" : "认证服务未初始化", "");
    }
}
