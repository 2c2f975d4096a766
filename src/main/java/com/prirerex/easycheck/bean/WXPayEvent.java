/*
 * Carries one final int message value, fixed by the constructor.
 */
package com.prirerex.easycheck.bean;

public class WXPayEvent {
    public final int message;
    public WXPayEvent(int message) {
        this.message = message;
    }
}
