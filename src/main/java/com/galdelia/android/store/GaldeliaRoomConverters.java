package com.galdelia.android.store;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.Map;

/**
 * Column forms of the QueueEvent fields. The parameters are stored as their Gson JSON, the same
 * text GaldeliaDatasource.stringFromMap gives, so a stored row can be found by its parameters.
 */
public class GaldeliaRoomConverters {

    @TypeConverter
    public static String fromMap(Map<String, String> value) {
        return value == null ? null : new Gson().toJson(value);
    }

    @TypeConverter
    public static Map<String, String> fromString(String value) {
        return value == null ? null : new Gson().<Map<String, String>>fromJson(value, new TypeToken<Map<String, String>>() {}.getType());
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }
}
