// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.data.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.Map;

public class JSONUtils {
    public static void field(JsonWriter json, String name, String value) throws IOException {
        json.name(name).value(value);
    }

    public static void field(JsonWriter json, String name, Number value) throws IOException {
        json.name(name).value(value);
    }

    public static void field(JsonWriter json, String name, boolean value) throws IOException {
        json.name(name).value(value);
    }

    /**
     * Writes the collection as a JSON array; nested collections and maps are written as arrays
     * and objects.
     */
    public static void serializeObjectList(JsonWriter json, String name, Collection<?> list) throws IOException {
        json.name(name);
        writeValue(json, list);
    }

    private static void writeValue(JsonWriter json, Object value) throws IOException {
        if (value instanceof Collection) {
            json.beginArray();
            for (Object item : (Collection<?>) value) {
                writeValue(json, item);
            }
            json.endArray();
        } else if (value instanceof Map) {
            json.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                json.name(String.valueOf(entry.getKey()));
                writeValue(json, entry.getValue());
            }
            json.endObject();
        } else if (value instanceof Number) {
            json.value((Number) value);
        } else if (value instanceof Boolean) {
            json.value((Boolean) value);
        } else if (value == null) {
            json.nullValue();
        } else {
            json.value(value.toString());
        }
    }

    public static Map<String, Object> parseMap(Gson gson, Reader reader) {
        return gson.fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
    }
}
