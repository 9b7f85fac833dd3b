/*
 * Treats a click within one second of the last accepted click as too fast; rejected clicks leave
 * the timer unchanged.
 */
package com.cy.kindergarten.util;

/**
 *
 * 防连击方式
 *
 */
public class ClickUtils {
    private static long lastClickTime;

    /**
     * 防连击方式
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
