/*
 * Converts between objects and JSON through one shared Gson, and pretty-prints JSON to the log.
 * The instance is created lazily by a holder class, and the static helpers all go through
 * getInstance().getGson(). Its Gson leaves out fields marked @Ignore when writing. String parsers
 * return null for empty or unparsable input, while stream, file and byte parsers let Gson's
 * exceptions reach the caller.
 */
package com.synenex.dudustory.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    //json转化后格式
    private static int JSON_INDENT = 4;

    //使用Holder技术创建
    private static class LazyHolder {
        /**
         * The holder class loads on the first getInstance call, so the instance and its Gson are
         * created once, then.
         */
        private static JSONUtil INSTANCE = new JSONUtil();
    }

    /**
     * 提供该类的单例
     */
    public static JSONUtil getInstance() {
        return LazyHolder.INSTANCE;
    }

    private JSONUtil() {
    }

    /**
     * json 转换（gson）
     */
    private Gson mGson = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // This is registered as a serialization strategy only, so @Ignore fields are omitted
            // from toJSON output but are still filled when JSON is parsed.
            return f.getAnnotation(Ignore.class) != null;//忽略标有@Ignore标记的字段
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    public Gson getGson() {
        return mGson;
    }

    /**
     * 将内存中的对象转成json
     */
    public static String toJSON(Object object) {
        // A null object yields null rather than the JSON text "null".
        if (object == null) {
            return null;
        }
        return getInstance().getGson().toJson(object);
    }

    /**
     * 将json转成内存中的对象
     */
    public static <T> T toObject(String json, Class<T> clazz) {
        Object object = null;
        try {
            // Null or empty input gives null, and any Throwable from Gson is swallowed, so callers
            // cannot tell bad JSON from no JSON.
            if (!TextUtils.isEmpty(json)) {
                object = getInstance().getGson().fromJson(json, clazz);
            }
        } catch (Throwable e) {
        }
        return (T) object;
    }

    /**
     * 将json转成内存中的对象
     */
    public static <T> T toObject(String json, Type type) {
        Object object = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                object = getInstance().getGson().fromJson(json, type);
            }
        } catch (Throwable e) {
        }
        return (T) object;
    }

    public static <T> T toObject(InputStream stream, Type type) {
        if (stream == null) {
            return null;
        }
        // The reader wraps the caller's stream and is not closed here, so the caller keeps
        // ownership and must close it.
        return getInstance().getGson().fromJson(new InputStreamReader(stream), type);
    }

    public static <T> T toObject(InputStream stream, Class<T> clazz) {
        if (stream == null) {
            return null;
        }
        return getInstance().getGson().fromJson(new InputStreamReader(stream), clazz);
    }

    public static <T> T toObject(Object object, Class<T> clazz) {
        if (object == null) {
            return null;
        }
        // Copies an object into another class by writing JSON and parsing it back; @Ignore fields
        // are lost along the way, and a failed parse gives null.
        return toObject(toJSON(object), clazz);
    }

    /**
     * The reader opened here is closed once the file is parsed.
     */
    public static <T> T toObject(File file, Class<T> clazz) throws FileNotFoundException {
        if (file == null) {
            return null;
        }
        // A missing file throws FileNotFoundException before the try, so nothing needs closing
        // then.
        FileReader reader = new FileReader(file);
        try {
            return getInstance().getGson().fromJson(reader, clazz);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T> T toObject(byte[] bytes, Class<T> clazz) {
        if (bytes == null) {
            return null;
        }

        // The bytes are decoded with the platform default charset.
        return getInstance().getGson().fromJson(new String(bytes), clazz);
    }


    public void formatJson(String tag, String content) {
        if (TextUtils.isEmpty(content)) {
            Log.e(tag, "Empty/Null json content");
            return;
        }

        try {
            // Only text starting with { or [ is printed; anything else, including input with
            // leading whitespace, logs nothing.
            if (content.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(content);
                String message = jsonObject.toString(JSON_INDENT);
                // org.json escapes forward slashes as \/, and this turns them back so URLs read
                // normally.
                message = message.replace("\\/", "/");
                Log.d(tag, message);
            } else if (content.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(content);
                String message = jsonArray.toString(JSON_INDENT);
                message = message.replace("\\/", "/");
                Log.d(tag, message);
            }
        } catch (JSONException e) {
            // Malformed JSON logs the parser message followed by the raw content.
            Log.e(tag, e.getMessage() + "\n" + content);
        }
    }
}
