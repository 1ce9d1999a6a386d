package io.realm;

import java.util.HashMap;
import java.util.Map;

// Stand-in for Realm's RealmSchema: the tables of one in-memory store, one per model class.
public final class RealmSchema {

    private final Map<Class<?>, Table> tables = new HashMap<>();

    /** getTable: the table of a model class */
    public synchronized Table c(Class<?> clazz) {
        // This stub makes a table for any class, while Realm throws for a class outside its
        // schema.
        Table table = tables.get(clazz);
        if (table == null) {
            table = new Table(this);
            tables.put(clazz, table);
        }
        return table;
    }

    synchronized Map<Table, Object[]> snapshot() {
        Map<Table, Object[]> rows = new HashMap<>();
        for (Table table : tables.values()) rows.put(table, table.rows.toArray());
        return rows;
    }

    synchronized void restore(Map<Table, Object[]> snapshot) {
        for (Table table : tables.values()) {
            table.rows.clear();
            Object[] rows = snapshot.get(table);
            if (rows != null) java.util.Collections.addAll(table.rows, rows);
        }
    }
}
