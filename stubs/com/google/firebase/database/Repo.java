// Stand-in for the Firebase SDK, which isn't served here: the in-memory tree behind one
// FirebaseDatabase, its listener registrations, and the value conversions.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Pattern;

/** Stored values are null, String, Boolean, Long, Double, or a non-empty TreeMap in key order. */
final class Repo {
    static final Gson GSON = new Gson();
    private static final Pattern INT_KEY = Pattern.compile("-?(0|[1-9][0-9]{0,9})");
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static long pushSeq = new Random().nextLong() >>> 2;

    private Object root;
    private final List<Registration> regs = new ArrayList<>();

    static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean once;
        volatile boolean active = true;
        boolean pending = true; // until its first events are delivered
        Object last;

        Registration(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
            this.query = query;
            this.value = value;
            this.child = child;
            this.once = once;
        }
    }

    // ---- writes and listeners

    /** Applies path -> plain value changes at once, then queues the events and the completion. */
    void write(Map<List<String>, Object> changes, DatabaseReference.CompletionListener done,
               DatabaseReference ref) {
        List<Runnable> out = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<List<String>, Object> e : changes.entrySet()) {
                root = put(root, e.getKey(), 0, e.getValue());
            }
            for (Registration r : new ArrayList<>(regs)) {
                if (!r.once && !r.pending) diff(r, out);
            }
        }
        if (done != null) out.add(() -> done.onComplete(null, ref));
        post(out);
    }

    /**
     * The first events are built from the data at their delivery, so writes made in between come
     * with them (as the service delivers a local write before its first answer), not after.
     */
    void add(Registration r) {
        synchronized (this) {
            regs.add(r);
        }
        List<Runnable> first = new ArrayList<>();
        first.add(() -> {
            List<Runnable> out = new ArrayList<>();
            synchronized (this) {
                if (!r.active) return;
                Object view = r.query.view(root);
                r.last = view;
                r.pending = false;
                if (r.child != null) {
                    String prev = null;
                    for (Map.Entry<String, Object> e : children(view).entrySet()) {
                        out.add(childEvent(r, 'a', e.getKey(), e.getValue(), prev));
                        prev = e.getKey();
                    }
                } else {
                    out.add(valueEvent(r, view));
                }
            }
            for (Runnable x : out) x.run();
        });
        post(first);
    }

    synchronized void remove(List<String> path, Object listener) {
        for (Registration r : new ArrayList<>(regs)) {
            if ((r.value == listener || r.child == listener) && r.query.path.equals(path)) {
                r.active = false;
                regs.remove(r);
            }
        }
    }

    private synchronized void drop(Registration r) {
        r.active = false;
        regs.remove(r);
    }

    synchronized void clear() {
        for (Registration r : regs) r.active = false;
        regs.clear();
        root = null;
    }

    private void diff(Registration r, List<Runnable> out) {
        Object nv = r.query.view(root);
        Object ov = r.last;
        if (Objects.equals(nv, ov)) return;
        r.last = nv;
        if (r.value != null) {
            out.add(valueEvent(r, nv));
            return;
        }
        Map<String, Object> o = children(ov), n = children(nv);
        List<String> oldCommon = new ArrayList<>(), newCommon = new ArrayList<>();
        for (String k : o.keySet()) {
            if (!n.containsKey(k)) out.add(childEvent(r, 'r', k, o.get(k), null));
            else oldCommon.add(k);
        }
        String prev = null;
        for (Map.Entry<String, Object> e : n.entrySet()) {
            if (!o.containsKey(e.getKey())) out.add(childEvent(r, 'a', e.getKey(), e.getValue(), prev));
            else newCommon.add(e.getKey());
            prev = e.getKey();
        }
        List<Runnable> changed = new ArrayList<>();
        List<String> newKeys = new ArrayList<>(n.keySet());
        for (int i = 0; i < newCommon.size(); i++) {
            String k = newCommon.get(i);
            if (Objects.equals(o.get(k), n.get(k))) continue;
            int at = newKeys.indexOf(k), j = oldCommon.indexOf(k);
            String before = at > 0 ? newKeys.get(at - 1) : null;
            String oldPrev = j > 0 ? oldCommon.get(j - 1) : null;
            String newPrev = i > 0 ? newCommon.get(i - 1) : null;
            if (!Objects.equals(oldPrev, newPrev)) out.add(childEvent(r, 'm', k, n.get(k), before));
            changed.add(childEvent(r, 'c', k, n.get(k), before));
        }
        out.addAll(changed);
    }

    private Runnable valueEvent(Registration r, Object view) {
        DataSnapshot s = new DataSnapshot(r.query.ref(), view);
        return () -> {
            if (!r.active) return;
            if (r.once) drop(r);
            r.value.onDataChange(s);
        };
    }

    private Runnable childEvent(Registration r, char kind, String key, Object value, String prev) {
        DataSnapshot s = new DataSnapshot(r.query.ref().child(key), value);
        return () -> {
            if (!r.active) return;
            switch (kind) {
                case 'a': r.child.onChildAdded(s, prev); break;
                case 'c': r.child.onChildChanged(s, prev); break;
                case 'm': r.child.onChildMoved(s, prev); break;
                default: r.child.onChildRemoved(s);
            }
        };
    }

    /** Delivers the batch, in order, on the main looper (at once where there is none). */
    private static void post(List<Runnable> out) {
        if (out.isEmpty()) return;
        Runnable all = () -> {
            for (Runnable x : out) x.run();
        };
        Looper main = Looper.getMainLooper();
        if (main == null) all.run();
        else new Handler(main).post(all);
    }

    // ---- tree helpers

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object val) {
        if (i == path.size()) return val;
        TreeMap<String, Object> m = node instanceof TreeMap
                ? (TreeMap<String, Object>) node : new TreeMap<>(Repo::compareKeys);
        Object c = put(m.get(path.get(i)), path, i + 1, val);
        if (c == null) m.remove(path.get(i));
        else m.put(path.get(i), c);
        return m.isEmpty() ? null : m;
    }

    static Object getAt(Object node, List<String> path, int from) {
        for (int i = from; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object v) {
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    /** Deep copy of a stored subtree, so snapshots never see later writes. */
    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        TreeMap<String, Object> m = new TreeMap<>(Repo::compareKeys);
        for (Map.Entry<String, Object> e : children(v).entrySet()) m.put(e.getKey(), copy(e.getValue()));
        return m;
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        if (path == null) return out;
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        lastPushTime = now;
        long seq = ++pushSeq;
        char[] c = new char[20];
        for (int i = 7; i >= 0; i--, now >>>= 6) c[i] = PUSH_CHARS.charAt((int) (now & 63));
        for (int i = 19; i >= 8; i--, seq >>>= 6) c[i] = PUSH_CHARS.charAt((int) (seq & 63));
        return new String(c);
    }

    // ---- ordering (keys: 32-bit integers first, numerically, then strings; values: null,
    // false, true, numbers, strings, objects)

    private static Integer asInt(String k) {
        if (!INT_KEY.matcher(k).matches() || k.equals("-0")) return null;
        long l = Long.parseLong(k);
        return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (int) l : null;
    }

    static int compareKeys(String a, String b) {
        Integer ia = asInt(a), ib = asInt(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) return ((Long) a).compareTo((Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ra == 4 ? ((String) a).compareTo((String) b) : 0;
    }

    // ---- conversions

    /** Any value given to setValue/updateChildren, in the stored form (beans through Gson). */
    static Object toPlain(Object v) {
        return fromJson(v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
    }

    private static void putIfSet(Map<String, Object> m, String k, Object v) {
        if (v != null) m.put(k, v);
    }

    private static Object number(Number n) {
        if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) return n.longValue();
        try {
            return Long.parseLong(n.toString());
        } catch (NumberFormatException ignored) {
            // not an integer literal
        }
        double d = n.doubleValue();
        return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
    }

    private static Object fromJson(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            return p.isNumber() ? number(p.getAsNumber()) : p.getAsString();
        }
        TreeMap<String, Object> m = new TreeMap<>(Repo::compareKeys);
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) putIfSet(m, String.valueOf(i), fromJson(a.get(i)));
        } else {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) putIfSet(m, x.getKey(), fromJson(x.getValue()));
        }
        return m.isEmpty() ? null : m;
    }

    /** Maps whose keys are all indexes 0..n with max < 2 * count read back as lists. */
    private static boolean arrayLike(Map<String, Object> m) {
        int max = -1;
        for (String k : m.keySet()) {
            Integer i = asInt(k);
            if (i == null || i < 0) return false;
            max = Math.max(max, i);
        }
        return max < 2 * m.size();
    }

    /** The form DataSnapshot.getValue() hands out: HashMaps (in order), Lists and leaves. */
    static Object toOut(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = children(v);
        if (arrayLike(m)) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Object> e : m.entrySet()) {
                int i = asInt(e.getKey());
                while (list.size() < i) list.add(null);
                list.add(toOut(e.getValue()));
            }
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), toOut(e.getValue()));
        return out;
    }
}
