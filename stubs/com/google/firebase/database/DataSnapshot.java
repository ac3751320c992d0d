// Stand-in for the Firebase SDK, which isn't served here: an immutable copy of the data at a
// path (or of a query's children, in query order) when an event was raised.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** The data at a relative path ("a" or "a/b"); a snapshot that doesn't exist if none. */
    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Repo.getAt(value, Repo.split(path), 0));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    public long getChildrenCount() {
        return Repo.children(value).size();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : Repo.children(value).entrySet()) {
            out.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
        }
        return out;
    }

    /** String, Long, Double, Boolean, a HashMap (children in order), a List, or null. */
    public Object getValue() {
        return Repo.toOut(value);
    }

    /** The data mapped onto the class: as is where it already fits, else through Gson. */
    public <T> T getValue(Class<T> type) {
        Object out = Repo.toOut(value);
        if (out == null) return null;
        if (type.isInstance(out)) return type.cast(out);
        try {
            return Repo.GSON.fromJson(Repo.GSON.toJsonTree(out), type);
        } catch (RuntimeException e) {
            throw new DatabaseException("Can't convert " + out.getClass().getSimpleName() + " at "
                    + ref + " to " + type.getName() + ": " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
