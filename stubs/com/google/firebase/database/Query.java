// Stand-in for the Firebase SDK, which isn't served here: a read of one path of the in-memory
// tree, optionally ordered, bounded and limited, with value, single-value and child listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final Repo repo;
    final List<String> path;
    private final String orderChild;
    private final boolean orderKey;
    private final Object start;
    private final Object equal;
    private final int limit;
    private final boolean fromLast;

    Query(Repo repo, List<String> path) {
        this(repo, path, null, false, null, null, 0, false);
    }

    private Query(Repo repo, List<String> path, String orderChild, boolean orderKey, Object start,
                  Object equal, int limit, boolean fromLast) {
        this.repo = repo;
        this.path = Collections.unmodifiableList(path);
        this.orderChild = orderChild;
        this.orderKey = orderKey;
        this.start = start;
        this.equal = equal;
        this.limit = limit;
        this.fromLast = fromLast;
    }

    public Query orderByChild(String child) {
        return new Query(repo, path, child, false, start, equal, limit, fromLast);
    }

    public Query orderByKey() {
        return new Query(repo, path, null, true, start, equal, limit, fromLast);
    }

    public Query startAt(double value) {
        return new Query(repo, path, orderChild, orderKey, value, equal, limit, fromLast);
    }

    public Query equalTo(String value) {
        return new Query(repo, path, orderChild, orderKey, start, value, limit, fromLast);
    }

    public Query limitToFirst(int n) {
        return new Query(repo, path, orderChild, orderKey, start, equal, n, false);
    }

    public Query limitToLast(int n) {
        return new Query(repo, path, orderChild, orderKey, start, equal, n, true);
    }

    /** Fires with the data as it is at delivery, then on every change of it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.add(new Repo.Registration(this, listener, null, false));
        return listener;
    }

    /** Fires once with the data as it is at delivery. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.add(new Repo.Registration(this, listener, null, true));
    }

    /** onChildAdded for each child there now, then added/changed/moved/removed as they change. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.add(new Repo.Registration(this, null, listener, false));
        return listener;
    }

    /** Detaches the listener from every query on this path; pending events are dropped. */
    public void removeEventListener(ValueEventListener listener) {
        repo.remove(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.remove(path, listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(repo, path);
    }

    /** The data this query sees in the given tree, as a copy: children in query order. */
    Object view(Object root) {
        Object data = Repo.getAt(root, path, 0);
        if (orderChild == null && !orderKey && start == null && equal == null && limit <= 0) {
            return Repo.copy(data);
        }
        if (!(data instanceof Map)) return null;
        List<Map.Entry<String, Object>> list = new ArrayList<>(Repo.children(data).entrySet());
        if (orderChild != null) {
            List<String> by = Repo.split(orderChild);
            list.sort(Comparator.comparing((Map.Entry<String, Object> e) -> Repo.getAt(e.getValue(), by, 0),
                    Repo::compareValues).thenComparing(Map.Entry::getKey, Repo::compareKeys));
        }
        list.removeIf(e -> (start != null && bound(e, start) < 0) || (equal != null && bound(e, equal) != 0));
        if (limit > 0 && list.size() > limit) {
            list = fromLast ? list.subList(list.size() - limit, list.size()) : list.subList(0, limit);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : list) out.put(e.getKey(), Repo.copy(e.getValue()));
        return out.isEmpty() ? null : out;
    }

    private int bound(Map.Entry<String, Object> e, Object value) {
        if (orderChild != null) return Repo.compareValues(Repo.getAt(e.getValue(), Repo.split(orderChild), 0), value);
        return Repo.compareKeys(e.getKey(), String.valueOf(value));
    }
}
