// Stand-in for the QQ SDK (com.tencent.tauth): the answer of a QQ call.
package com.tencent.tauth;

public interface IUiListener {
    /** response is the reply's JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
