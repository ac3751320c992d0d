// Stand-in for the Firebase SDK, which isn't served here: a path of the in-memory tree, with
// child/push navigation and the writes (set, update, remove), applied at once.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    /** Called on the main looper once a write is applied (error is always null here). */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(Repo repo, List<String> path) {
        super(repo, path);
    }

    /** A path below this one; "a/b" goes down two levels, empty segments are skipped. */
    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(Repo.split(pathString));
        return new DatabaseReference(repo, p);
    }

    /** A new child with a unique key; keys pushed later sort after earlier ones. */
    public DatabaseReference push() {
        return child(Repo.pushKey());
    }

    /** The last path segment, null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the data here; null removes it. Beans are stored as maps (through Gson). */
    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        repo.write(Collections.singletonMap(path, Repo.toPlain(value)), listener, this);
    }

    /** Sets each relative path ("a" or "a/b/c") to its value, all at once; null removes. */
    public void updateChildren(Map<String, Object> update) {
        updateChildren(update, null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            changes.put(child(e.getKey()).path, Repo.toPlain(e.getValue()));
        }
        repo.write(changes, listener, this);
    }

    public void removeValue() {
        setValue(null, null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
