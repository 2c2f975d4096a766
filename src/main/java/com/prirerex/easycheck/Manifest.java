/*
 * Exposes the app's custom JPush message permission name as a constant string.
 */
package com.prirerex.easycheck;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.prirerex.easycheck.permission.JPUSH_MESSAGE";
    }
}
