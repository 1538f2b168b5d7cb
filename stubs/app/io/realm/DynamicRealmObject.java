/* Stand-in for Realm Java 4.3 (io.realm), not the real library: one row of a DynamicRealm class,
 * a map from field name to value; an unknown field name is an IllegalArgumentException. */
package io.realm;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class DynamicRealmObject extends RealmObject {

    final RealmObjectSchema schema;
    final Map<String, Object> values = new LinkedHashMap<>();

    DynamicRealmObject(RealmObjectSchema schema) {
        this.schema = schema;
        for (Map.Entry<String, Class<?>> field : schema.fieldTypes.entrySet()) {
            values.put(field.getKey(), RealmStore.defaultValue(field.getValue()));
        }
    }

    public void set(String fieldName, Object value) {
        schema.store.checkInTransaction();
        synchronized (schema.store) {
            Class<?> type = typeOf(fieldName);
            if (schema.links.containsKey(fieldName)) {
                if (value != null && !(value instanceof DynamicRealmObject)) {
                    throw new IllegalArgumentException("Field '" + fieldName + "' holds a link, not " + value.getClass().getSimpleName());
                }
            } else if (value == null && type.isPrimitive()) {
                throw new IllegalArgumentException(String.format(Locale.US, "Trying to set non-nullable field '%s' to null.", fieldName));
            }
            // Realm parses a String given for a non-string field and rejects other mismatched
            // types, but this stub stores any non-null value as given, so a mismatch only shows up
            // as a ClassCastException in a later getter.
            values.put(fieldName, value);
        }
    }

    public String getString(String fieldName) {
        return (String) value(fieldName);
    }

    public int getInt(String fieldName) {
        return ((Number) value(fieldName)).intValue();
    }

    public double getDouble(String fieldName) {
        return ((Number) value(fieldName)).doubleValue();
    }

    public boolean getBoolean(String fieldName) {
        return (Boolean) value(fieldName);
    }

    public Date getDate(String fieldName) {
        return (Date) value(fieldName);
    }

    /** Null when the link is empty or its object was deleted. */
    public DynamicRealmObject getObject(String fieldName) {
        DynamicRealmObject linked = (DynamicRealmObject) value(fieldName);
        return linked != null && linked.isValid() ? linked : null;
    }

    private Object value(String fieldName) {
        synchronized (schema.store) {
            typeOf(fieldName);
            return values.get(fieldName);
        }
    }

    private Class<?> typeOf(String fieldName) {
        Class<?> type = schema.fieldTypes.get(fieldName);
        if (type == null) {
            throw new IllegalArgumentException("Illegal Argument: Field not found: " + fieldName + " in class " + schema.className);
        }
        return type;
    }
}
