package com.prirerex.easycheck.net;

/**
 * The reply envelope of every API call: code 1 is success, anything else a service error whose
 * msg is shown; data is the payload (null on failure).
 */
public class BaseResponse<T> {

    /**
     * Filled by Gson from the reply. A missing code stays 0, which does not count as success.
     */
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
