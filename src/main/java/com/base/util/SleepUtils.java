/*
 * Sleeps the calling thread for ms milliseconds, printing any interrupt.
 */
package com.base.util;

public class SleepUtils {

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
