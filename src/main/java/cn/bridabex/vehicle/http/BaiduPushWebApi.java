/*
 * Registers this device's push id with the server and keeps the last registered id and user in a
 * private SharedPreferences file, so repeat registrations can be skipped. set sends the new id
 * along with the previous one. unset sends an empty id to drop the old one and clears the stored
 * pair. Both return the server's boolean result, and false when the request throws.
 */
package cn.bridabex.vehicle.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.bridabex.vehicle.bean.JsonResult;

import com.google.gson.reflect.TypeToken;

public class BaiduPushWebApi {
    private static final String SUB_URL = AppConfig.API_URL + "/api/BaiduPush";


    public static boolean set(String id) {
        SharedPreferences cfg = SharedVariables.getInstance().getSharedPreferences("BaiduPush", Context.MODE_PRIVATE);

        String oldUserId = cfg.getString("UserId", "");
        String oldId = cfg.getString("Token", "");
        String curUserId = null;

        if(SharedVariables.getInstance().result != null) {
            curUserId = SharedVariables.getInstance().result.id;
        }

        // The request is skipped only when a pair is stored, the current user is unknown or
        // unchanged, and the id matches. With stored user u1 and token abc, current user u1 and id
        // abc, it returns true at once; with id xyz it sends id=xyz&old=abc.
        if (!TextUtils.isEmpty(oldUserId) && !TextUtils.isEmpty(oldId) && (curUserId == null || curUserId.equals(oldUserId)) && id.equals(oldId)) {
            return true;
        }

        String url = SUB_URL + "?id=" + id + "&old=" + oldId;
        boolean isOk =  false;
        try {
            JsonResult<Boolean> ret = HttpHelper.get(url, null, new TypeToken<JsonResult<Boolean>>() {
            }.getType());
            if (ret.Result) {
                SharedPreferences.Editor editor = cfg.edit();
                // With no logged-in user, UserId stays empty, so the next set still sends a
                // request.
                if(curUserId != null) {
                    editor.putString("UserId", curUserId);
                }
                editor.putString("Token", id);
                // commit writes synchronously, so the stored pair is up to date before the method
                // returns.
                editor.commit();
            }

            isOk = ret.Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOk;

    }

    public static boolean unset() {
        SharedPreferences cfg = SharedVariables.getInstance().getSharedPreferences("BaiduPush", Context.MODE_PRIVATE);

        String oldUserId = cfg.getString("UserId", "");
        String oldId = cfg.getString("Token", "");

        if (TextUtils.isEmpty(oldUserId) || TextUtils.isEmpty(oldId)) {
            return false;
        }

        boolean isOk = false;
        String url = SUB_URL + "?id=&old=" + oldId;
        try {
            JsonResult<Boolean> ret = HttpHelper.get(url, null, new TypeToken<JsonResult<Boolean>>() {
            }.getType());
            // The pair is cleared as soon as the request returns, whatever Result says; only an
            // exception from the request keeps it.
            SharedPreferences.Editor editor = cfg.edit();
            editor.putString("UserId", "" );
            editor.putString("Token", "" );
            editor.commit();
            isOk = ret.Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOk;
    }
}
