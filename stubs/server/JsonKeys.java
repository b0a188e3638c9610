/*
 * Stand-in for the backend of the app (test and development use only): helper of the server
 * stand-in. Gives the JSON key under which Gson writes a field of one of the app's model
 * classes, so that the server reads and writes the same keys as the app, also for the request
 * classes that have no getters and the response classes that have no setters.
 */
package server;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;

final class JsonKeys {

    private JsonKeys() {
    }

    /**
     * Key of field fieldName of type (or of one of its superclasses): the value of its
     * SerializedName, or the field name itself when it has none (Gson's default naming).
     */
    static String of(Class<?> type, String fieldName) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(fieldName);
                SerializedName serializedName = field.getAnnotation(SerializedName.class);
                return serializedName != null ? serializedName.value() : fieldName;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no field " + fieldName);
    }
}
