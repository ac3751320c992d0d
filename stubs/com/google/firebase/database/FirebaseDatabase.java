// Stand-in for the Firebase SDK, which isn't served here: one in-memory database per process
// (per URL where getInstance(url) is used), shared by every screen and every "other user".
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();
    private final Repo repo = new Repo();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return getInstance("");
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        return INSTANCES.computeIfAbsent(url == null ? "" : url, u -> new FirebaseDatabase());
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(repo, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Stand-in only, for tests: empties every database and detaches every listener. */
    public static synchronized void resetForTests() {
        for (FirebaseDatabase db : INSTANCES.values()) db.repo.clear();
    }
}
