/*
 * Carries an int index in a public mutable field, set by the constructor.
 */
package com.prirerex.easycheck.bean;

public class MainSEvent {
    public int index;
    public MainSEvent(int index) {
        this.index = index;
    }

}
