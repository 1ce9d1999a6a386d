package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

// Stand-in for Realm's Table (io.realm.internal.Table in the library): the stored objects of one
// model class, kept in memory as they were given.
public final class Table {

    /**
     * Rows are the stored objects themselves, held in a plain list, unlike Realm, which keeps a
     * table's rows in native storage.
     */
    final ArrayList<Object> rows = new ArrayList<>();
    private final RealmSchema schema;

    Table(RealmSchema schema) {
        this.schema = schema;
    }

    /** clear: removes every row */
    public void b() {
        // Clearing works without a write transaction here, unlike Realm, which refuses changes
        // made outside one.
        synchronized (schema) {
            rows.clear();
        }
    }

    void put(Object row) {
        synchronized (schema) {
            Field key = primaryKey(row.getClass());
            if (key != null) {
                Object id = value(key, row);
                for (Iterator<Object> it = rows.iterator(); it.hasNext(); ) {
                    if (Objects.equals(value(key, it.next()), id)) it.remove();
                }
            }
            rows.add(row);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    private static Object value(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
