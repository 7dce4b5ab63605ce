/*
 * Stores all values in one private preferences file named "manager_data". Single strings, such as
 * the "pass_<package>" PINs, and the Gson-serialised AppOpenItem list under "data" share this
 * file. Because of that, clearAll wipes both.
 */
package com.abc.daocode.ahihi.iutybo;

import android.content.Context;
import android.content.SharedPreferences;

import com.abc.daocode.ahihi.moodau.AppOpenItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharedPreferencesDataAppUtil {

    /**
     * Created lazily on first save or load and then shared by later calls.
     */
    private static Gson gson;

    public static String getValue(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("manager_data", Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

    /**
     * A null value removes the key, so getValue returns null for it afterwards; commit writes
     * synchronously.
     */
    public static void setValue(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("manager_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (value != null) {
            editor.putString(key, value);
        } else {
            editor.remove(key);
        }
        editor.commit();
    }

    public static void clearAll(Context context) {
        SharedPreferences settings = context.getSharedPreferences("manager_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * A null list is stored as an empty JSON array.
     */
    public static void saveData(Context context, ArrayList<AppOpenItem> list) {
        if (list == null ) list = new ArrayList<>();
        if (gson == null) gson = new Gson();
        String dataJson = gson.toJson(list);
        setValue(context, "data", dataJson);
    }

    /**
     * A missing "data" key makes fromJson return null, and any parse exception is swallowed; in
     * both cases an empty list is returned.
     */
    public static ArrayList<AppOpenItem> getData(Context context) {
        ArrayList<AppOpenItem> list = null;
        try {
            if (gson == null) gson = new Gson();
            String dataJson = getValue(context, "data");
            Type listType = new TypeToken<ArrayList<AppOpenItem>>() {
            }.getType();
            list = gson.fromJson(dataJson, listType);
        } catch (Exception e) {
        }
        if (list == null) list = new ArrayList<AppOpenItem>();
        return list;
    }
}
