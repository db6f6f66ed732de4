package com.daltalia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltalia.model.LabelInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list as Gson JSON in its own SharedPreferences file. The stored lists are the label
 * print queue, so they are read back as LabelInfo.
 */
public class ListDataSave {

    private final SharedPreferences preferences;

    public ListDataSave(Context context, String preferenceName) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public <T> void setDataList(String tag, List<T> dataList) {
        preferences.edit().putString(tag, new Gson().toJson(dataList)).apply();
    }

    /** The stored list, or an empty list when nothing is stored under tag. */
    public List<LabelInfo> getDataList(String tag) {
        String json = preferences.getString(tag, null);
        if (json == null) {
            return new ArrayList<LabelInfo>();
        }
        return new Gson().fromJson(json, new TypeToken<List<LabelInfo>>() {}.getType());
    }
}
