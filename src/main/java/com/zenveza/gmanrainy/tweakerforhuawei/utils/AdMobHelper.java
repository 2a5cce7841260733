package com.zenveza.gmanrainy.tweakerforhuawei.utils;

/**
 * Stand-in for the ad service, which is not rebuilt here: show() shows nothing.
 */
public class AdMobHelper {
    public static void show() {
    }
}
