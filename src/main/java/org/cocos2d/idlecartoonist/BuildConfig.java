package org.cocos2d.idlecartoonist;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "org.cocos2d.idlecartoonist";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "haoyoukuaibao";
    public static final int VERSION_CODE = 29;
    public static final String VERSION_NAME = "1.4.7";
}
