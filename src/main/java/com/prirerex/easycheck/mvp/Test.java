/*
 * Empty placeholder class with no fields or methods; nothing references it.
 */
package com.prirerex.easycheck.mvp;

public class Test {
}
