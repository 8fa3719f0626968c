package com.dalteto.dj.lib;

public class ThreadUtils {

    /**
     * Sleeps the calling thread; an interrupt ends the sleep early without an exception.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }
}
