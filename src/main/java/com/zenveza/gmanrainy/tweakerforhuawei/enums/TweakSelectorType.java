/*
 * Integer codes for three kinds of tweak selector: int, boolean and app.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.enums;

public class TweakSelectorType {
    public static final int INT_SELECTOR = 0;
    public static final int BOOL_SELECTOR = 1;
    public static final int APP_SELECTOR = 2;

}
