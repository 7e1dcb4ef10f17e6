/*
 * Sends a throwable's message and the device SDK level to a Firebase Realtime Database node;
 * saveCrashInfo swallows any exception while doing so.
 */
package com.study.m.html.utils;

import android.os.Build;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class ExceptionUtil {
    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Error Logs/Unzip/");
    /**
     * The push key is made once per instance, so every report from the same object updates the
     * same child and replaces its earlier fields.
     */
    String key = databaseReference.push().getKey();

    public void saveCrashInfo(Throwable e) {

        try {
            Map<String, Object> map = new HashMap<>();
            map.put("errorMessage", e.getMessage());
            map.put("SDKVersion", String.valueOf(Build.VERSION.SDK_INT));
            databaseReference.child(key).updateChildren(map);
        } catch (Exception ignored) { }
    }
}
