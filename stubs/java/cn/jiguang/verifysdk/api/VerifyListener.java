// Stand-in for JVerification (cn.jiguang.verifysdk.api): the answer of a one-key login.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    /** code 6000 with the login token as content on success; else an error code and message. */
    void onResult(int code, String content, String operator);
}
