// Stand-in for Firebase Realtime Database: a reference to one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds a path into the one in-memory tree that all references share; reads and writes lock the
 * database, and listeners run at once on the calling thread, where Firebase calls them later on
 * the main thread.
 */
public class DatabaseReference {

    static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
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

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(split(pathString));
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new key that no other push gives. */
    public DatabaseReference push() {
        // Keys are the time plus a UUID, unlike Firebase's 20-character push IDs.
        return child(System.currentTimeMillis() + "-" + UUID.randomUUID());
    }

    /** Writes each entry of the map under this node, then tells the listeners of every node it changed. */
    public void updateChildren(Map<String, Object> update) {
        // Returns nothing where Firebase returns a Task, and keys are not checked for the
        // characters Firebase rejects.
        List<Registration> toNotify = new ArrayList<>();
        synchronized (database) {
            Map<String, Object> node = database.root;
            for (String part : path) {
                node = childMap(node, part);
            }
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                List<String> entryPath = split(entry.getKey());
                Map<String, Object> parent = node;
                for (int i = 0; i < entryPath.size() - 1; i++) {
                    parent = childMap(parent, entryPath.get(i));
                }
                String last = entryPath.get(entryPath.size() - 1);
                if (entry.getValue() == null) {
                    parent.remove(last);
                } else {
                    parent.put(last, entry.getValue());
                }
            }
            for (Registration registration : database.registrations) {
                if (isPrefix(registration.path, path) || isPrefix(path, registration.path)) {
                    toNotify.add(registration);
                }
            }
        }
        for (Registration registration : toNotify) {
            registration.listener.onDataChange(snapshot(registration.path));
        }
    }

    /** Calls the listener with this node now, and again after every change under it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (database) {
            database.registrations.add(new Registration(path, listener));
        }
        listener.onDataChange(snapshot(path));
        return listener;
    }

    /** Stops calling the listener for this node. */
    public void removeEventListener(ValueEventListener listener) {
        synchronized (database) {
            database.registrations.removeIf(registration -> registration.listener == listener && registration.path.equals(path));
        }
    }

    private DataSnapshot snapshot(List<String> nodePath) {
        synchronized (database) {
            Object value = database.root;
            for (String part : nodePath) {
                value = value instanceof Map ? castMap(value).get(part) : null;
            }
            return new DataSnapshot(nodePath.isEmpty() ? null : nodePath.get(nodePath.size() - 1), copy(value));
        }
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : castMap(value).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    /** The named child of a node as a node, made (or put in place of a leaf) when it is not one. */
    private static Map<String, Object> childMap(Map<String, Object> node, String name) {
        Object child = node.get(name);
        if (!(child instanceof Map)) {
            child = new LinkedHashMap<String, Object>();
            node.put(name, child);
        }
        return castMap(child);
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
