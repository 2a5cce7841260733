/*
 * DEFAULT and ENGLISH share 0; the constants match indices in langSymbols, 0 "en" and 1 "ru".
 */
package com.zenveza.gmanrainy.tweakerforhuawei.enums;

public class LanguageEnum {
    public static final int DEFAULT=0;
    public static final int ENGLISH=0;
    public static final int RUSSIAN =1;
    public static final String[] langSymbols = {"en","ru"};
}
