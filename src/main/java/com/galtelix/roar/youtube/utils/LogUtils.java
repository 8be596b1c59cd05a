/*
 * Both log overloads have empty bodies, so every call does nothing.
 */
package com.galtelix.roar.youtube.utils;

public class LogUtils {

    public static void log(int TAG){
    }

    public static void log(String TAG){
    }
}
