// Stand-in for the QQ SDK (com.tencent.tauth.Tencent), a sign-in service that is not rebuilt here:
// QQ is not installed, so login reports that error, unless a test has signed a user in with
// setSignedInUserForTest; then login answers that user's openid and a fresh access token, and
// getUserInfo answers their nickname and avatar for that session.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private static final int ERROR_QQ_NOT_INSTALLED = -6;
    private static final int ERROR_TOKEN_INVALID = 100030;
    private static final String EXPIRES_IN = "7776000";

    private static String testOpenId;
    private static String testNickname;
    private static String testFigureUrl;
    private static String issuedToken;

    private String openId;
    private String accessToken;

    private Tencent() {
    }

    /**
     * appId and context are ignored here; the SDK keeps them for its calls.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Test hook: the user QQ is signed in as (null openId: QQ not installed). Tests reset it. */
    public static void setSignedInUserForTest(String openId, String nickname, String figureUrl) {
        testOpenId = openId;
        testNickname = nickname;
        testFigureUrl = figureUrl;
        issuedToken = null;
    }

    /** Answers at once: onComplete({openid, access_token, expires_in}) or onError. */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (testOpenId == null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ未安装", "QQ is not installed"));
            return -1;
        }
        issuedToken = UUID.randomUUID().toString().replace("-", "");
        listener.onComplete(json("ret", 0, "openid", testOpenId, "access_token", issuedToken, "expires_in", EXPIRES_IN));
        return 0;
    }

    /** Results of the QQ app's login screen; this stand-in never opens one, so none is handled. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * expiresIn is ignored, so a session never expires here; the SDK stores the expiry with the
     * token.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    /** The signed-in user's {nickname, figureurl_qq}, for the session login gave; else onError. */
    public void getUserInfo(IUiListener listener) {
        if (testOpenId == null || !testOpenId.equals(openId) || issuedToken == null || !issuedToken.equals(accessToken)) {
            listener.onError(new UiError(ERROR_TOKEN_INVALID, "登录已失效", "no valid QQ session"));
            return;
        }
        listener.onComplete(json("ret", 0, "nickname", testNickname, "figureurl_qq", testFigureUrl));
    }

    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
