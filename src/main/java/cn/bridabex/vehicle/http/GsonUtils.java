/*
 * Gives all callers one shared Gson; its date pattern appends the literal text +0800, and parsing
 * needs that exact suffix.
 */
package cn.bridabex.vehicle.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {

    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'+0800'").create();

    public static Gson getGson() {
        return gson;
    }
}
