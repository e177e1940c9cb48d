/*
 * Gives static access to app settings kept under one category through a SettingHelper, and holds
 * the base API and app addresses. setContext must run before any get or set, because they all use
 * the helper it creates, and that field is null until then. Account details are stored through the
 * typed getConfig and setConfig overloads, keyed by the AccountInfo class.
 */
package cn.bridabex.vehicle.http;

import android.content.Context;

public class AppConfig {
    private static final String CATEGORY_NAME = "AppConfig";
    private static SettingHelper settingHelper;
    /**
     * System.getProperty returns the default only when the property is unset, and the value is
     * fixed once the class loads.
     */
    public static final String API_URL = System.getProperty("api.url", "http://203.0.113.10:8011");
    public static final String APP_URL = System.getProperty("app.url", "http://app.example");

    public static void setContext(Context context){
        settingHelper = new SettingHelper(context);
    }

    public static String getConfig(String name) {
        return settingHelper.get(CATEGORY_NAME, name);
    }

    public static void setConfig(String name, String value) {
        settingHelper.set(CATEGORY_NAME, name, value);
    }

    public static <T> T getConfig(Class<T> classOfT) {
        return settingHelper.get(CATEGORY_NAME, classOfT);
    }

    public static <T> void setConfig(T item, Class<T> classOfT){
        settingHelper.set(CATEGORY_NAME, item, classOfT);
    }

    public static class AccountInfo {
        public String Account;
        public String Password;
        public boolean IsRemember;
        public boolean IsAutoSignIn;
    }

    /**
     * Returns a new AccountInfo with null strings and false flags when nothing is stored, so
     * callers never receive null.
     */
    public static AccountInfo getAccountInfo() {
        AccountInfo item = getConfig(AccountInfo.class);
        if(item == null) {
            item = new AccountInfo();
        }
        return item;
    }

    public static void setAccountInfo(AccountInfo account) {
        setConfig(account, AccountInfo.class);
    }

    public static final String[] image_urls = new String[]{
            "http://a.hiphotos.baidu.com/image/pic/item/3bf33a87e950352ad6465dad5143fbf2b2118b6b.jpg",
            "http://a.hiphotos.baidu.com/image/pic/item/c8177f3e6709c93d002077529d3df8dcd0005440.jpg",
            "http://f.hiphotos.baidu.com/image/pic/item/7aec54e736d12f2ecc3d90f84dc2d56285356869.jpg",
    };
    public static final String[] image_click = new String[]{
            "http://www.baidu.com",
            "http://www.hao123.com",
            "http://www.sina.com.cn/",
    };
}
