// A small working in-memory replacement of the Firebase Realtime Database client for running
// this app under Robolectric; not Firebase's code. Holds one data tree per running Application,
// loaded from /firebase-server.json on the class path, and the value listeners on it. Paths that a
// run denies, as the server's rules would, fail reads and writes at or below them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Keeps the whole database as one in-memory tree of maps: each write goes through convert and put,
 * then posts a fresh read to every listener whose path lies at, above or below the written path,
 * and deliver drops it when the value has not changed.
 */
public class FirebaseDatabase {
    // Keys that are canonical 32-bit integers first, numerically; then the rest as strings.
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null) {
                return -1;
            }
            if (y != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    private final Object app;
    private Object data; // null, a leaf or a TreeMap<String, Object> ordered by KEY_ORDER; never an empty map
    private final List<Registration> registrations = new ArrayList<>();
    private final List<List<String>> denied = new ArrayList<>();

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean single;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }

    private FirebaseDatabase(Object app) {
        this.app = app;
        this.data = load();
    }

    public static synchronized FirebaseDatabase getInstance() {
        Object app = currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /** From here on, reads and writes at or below path are refused, as the server's rules would. */
    public void deny(String path) {
        denied.add(split(path));
    }

    boolean isDenied(List<String> path) {
        for (List<String> d : denied) {
            if (path.size() >= d.size() && path.subList(0, d.size()).equals(d)) {
                return true;
            }
        }
        return false;
    }

    void write(List<String> path, Object value) {
        data = put(data, path, 0, convert(value));
        for (Registration r : new ArrayList<>(registrations)) {
            if (related(r.query.path, path)) {
                post(r);
            }
        }
        // Unlike the Firebase client, which only sends the write to the server, a write here runs
        // CompanyServer at once, so the derived company record changes within this setValue call.
        CompanyServer.afterWrite(this, path);
    }

    void register(Query query, ValueEventListener listener, boolean single) {
        final Registration r = new Registration(query, listener, single);
        if (isDenied(query.path)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    r.listener.onCancelled(new DatabaseError("Permission denied"));
                }
            });
            return;
        }
        registrations.add(r);
        post(r);
    }

    void unregister(List<String> path, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(path)) {
                it.remove();
            }
        }
    }

    private void post(final Registration r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(r);
            }
        });
    }

    private void deliver(Registration r) {
        if (!registrations.contains(r)) {
            return;
        }
        Object value = read(r.query);
        if (r.delivered && Objects.equals(value, r.last)) {
            return;
        }
        r.delivered = true;
        r.last = value;
        if (r.single) {
            registrations.remove(r);
        }
        List<String> path = r.query.path;
        r.listener.onDataChange(new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value));
    }

    // A copy of what the query sees now.
    private Object read(Query query) {
        Object node = copy(node(query.path));
        if (query.limit > 0 && node instanceof TreeMap) {
            TreeMap<?, ?> map = (TreeMap<?, ?>) node;
            while (map.size() > query.limit) {
                map.pollFirstEntry();
            }
        }
        return node;
    }

    // The tree's node at path (not a copy), or null.
    Object node(List<String> path) {
        Object node = data;
        for (String part : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return node;
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    // Returns the node with value set at path (removing emptied maps on the way back up).
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
        String key = path.get(i);
        Object child = put(map.get(key), path, i + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    // Turns a value given to setValue (or read from JSON) into tree form; null when empty.
    static Object convert(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0E18) {
                return (long) d;
            }
            return d;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    putIfPresent(map, String.valueOf(e.getKey()), convert(e.getValue()));
                }
            } else if (value instanceof JSONObject) {
                JSONObject json = (JSONObject) value;
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    putIfPresent(map, key, convert(json.get(key)));
                }
            } else {
                // A plain object: its public getters (getX / isX for booleans) become children x.
                for (Method m : value.getClass().getMethods()) {
                    String name = m.getName();
                    Class<?> type = m.getReturnType();
                    // Only public getters become children. Public fields, which Firebase's own
                    // mapper also stores, are skipped here. A List also lands in this branch, so
                    // it is not stored as children keyed by index the way Firebase stores lists.
                    if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                            || m.isBridge() || m.isSynthetic() || type == void.class || name.equals("getClass")) {
                        continue;
                    }
                    String property;
                    if (name.startsWith("get") && name.length() > 3) {
                        property = name.substring(3);
                    } else if (name.startsWith("is") && name.length() > 2 && (type == boolean.class || type == Boolean.class)) {
                        property = name.substring(2);
                    } else {
                        continue;
                    }
                    property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
                    m.trySetAccessible();
                    putIfPresent(map, property, convert(m.invoke(value)));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot store " + value.getClass().getName(), e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putIfPresent(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    // Deep copy of a tree node (leaves are immutable).
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            map.put((String) e.getKey(), copy(e.getValue()));
        }
        return map;
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    private static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9][0-9]*")) {
            return null;
        }
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object load() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-server.json")) {
            if (in == null) {
                return null;
            }
            return convert(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException("Cannot read /firebase-server.json", e);
        }
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
