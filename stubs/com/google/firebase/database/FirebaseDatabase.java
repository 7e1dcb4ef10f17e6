// Stand-in for Firebase Realtime Database (not served by any registry reachable here):
// one in-memory tree per process; only the members this app calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The tree: every node is a map from child name to a child map or a leaf value. */
    final Map<String, Object> root = new LinkedHashMap<>();
    final List<DatabaseReference.Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        // The path is not checked, unlike the real method.
        return new DatabaseReference(this, DatabaseReference.split(path));
    }
}
