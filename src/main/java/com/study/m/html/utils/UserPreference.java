/*
 * Saves and restores which editor screen was open, as one JSON map kept under a single key in a
 * private SharedPreferences file. saveActivityInstance writes the map, loadActivityInstance reads
 * it back and starts the matching activity or HomeActivity, and clearActivityInstance blanks the
 * key so the next load goes home. All three must use the same file and key for this round trip to
 * work.
 */
package com.study.m.html.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.study.m.html.FileEditorActivity;
import com.study.m.html.HomeActivity;
import com.study.m.html.ProjectEditorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UserPreference {

    /**
     * Activity names stored in the map; loadActivityInstance compares against these exact strings.
     */
    public static String FILE_EDITOR_ACTIVITY = "fileEditorActivity";

    public static String PROJECT_EDITOR_ACTIVITY = "projectEditorActivity";

    /**
     * Name of the SharedPreferences file; INSTANCE_PREFERENCE_KEY is the single entry used inside
     * it.
     */
    public static String USER_PREFERENCE_KEY = "userPreferenceKey";

    public static String INSTANCE_PREFERENCE_KEY = "instancePreferenceKey";

    public static String OPENED_FILES_LIST_KEY = "openedFilesListKey";

    public static String PROJECT_PATH_KEY = "projectPathKey";

    public static String SELECTED_PATH_KEY = "selectedPathKey";

    public static String PREFERENCE_ACTIVITY_KEY = "activityKey";

    /**
     * Extras put on the ProjectEditorActivity intent; the flag is the string "true", not a
     * boolean.
     */
    public static String IS_FROM_INSTANCE_KEY = "isFromInstanceKey";

    public static String INSTANCE_MAP_KEY = "instanceMapKey";

    /**
     * Any other activityName writes nothing and leaves the previous saved state in place.
     */
    public static void saveActivityInstance(Activity context, String activityName, ArrayList<File> arrayList, String selectedFilePath, String projectPath){
        SharedPreferences sharedPref = context.getSharedPreferences(USER_PREFERENCE_KEY, Context.MODE_PRIVATE);
        if(activityName.equals(PROJECT_EDITOR_ACTIVITY)){
            ArrayList<String> arrayList1 = new ArrayList<>();
            for(int i =0; i<arrayList.size(); i++){
                // Only paths are stored, and the list is saved as JSON inside the JSON map, so the
                // opened-files value is a string that must be parsed a second time.
                arrayList1.add(arrayList.get(i).getPath());
            }
            HashMap<String, Object> preferenceMap = new HashMap<>();
            preferenceMap.put(PREFERENCE_ACTIVITY_KEY, PROJECT_EDITOR_ACTIVITY);
            preferenceMap.put(PROJECT_PATH_KEY, projectPath);
            preferenceMap.put(OPENED_FILES_LIST_KEY, new Gson().toJson(arrayList1));
            preferenceMap.put(SELECTED_PATH_KEY, selectedFilePath);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            sharedPref.edit().putString(INSTANCE_PREFERENCE_KEY, new Gson().toJson(preferenceMap)).apply();
        }
        if(activityName.equals(FILE_EDITOR_ACTIVITY)){
            HashMap<String, Object> preferenceMap = new HashMap<>();
            preferenceMap.put(PREFERENCE_ACTIVITY_KEY, FILE_EDITOR_ACTIVITY);
            // For the file editor only the activity name is kept; no paths are saved.
            sharedPref.edit().putString(INSTANCE_PREFERENCE_KEY, new Gson().toJson(preferenceMap)).apply();
        }
    }

    public static void loadActivityInstance(Activity activity){
        SharedPreferences sharedPref = activity.getSharedPreferences(USER_PREFERENCE_KEY, Context.MODE_PRIVATE);

        // An empty or missing value means nothing was saved or it was cleared, so the user goes
        // home.
        if (!(sharedPref.getString(INSTANCE_PREFERENCE_KEY, "").equals(""))) {
            try {
                HashMap<String, Object> preferenceMap = new Gson().fromJson(
                        sharedPref.getString(INSTANCE_PREFERENCE_KEY, ""), new TypeToken<HashMap<String, Object>>() {
                        }.getType()
                );
                // A map without the activity key makes get return null and toString throw; the
                // catch then routes to HomeActivity, as it does for malformed JSON. A saved name
                // matching neither editor starts nothing.
                if (preferenceMap.get(PREFERENCE_ACTIVITY_KEY).toString().equals(FILE_EDITOR_ACTIVITY)) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(activity, FileEditorActivity.class);
                    // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK, which
                    // every intent here sets.
                    activity.getApplicationContext().startActivity(intent);
                }
                if (preferenceMap.get(PREFERENCE_ACTIVITY_KEY).toString().equals(PROJECT_EDITOR_ACTIVITY)) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(activity, ProjectEditorActivity.class);
                    intent.putExtra(IS_FROM_INSTANCE_KEY, "true");
                    // The whole map is passed on, re-serialized, so the project editor gets the
                    // project path, opened-files JSON and selected path from one extra.
                    intent.putExtra(INSTANCE_MAP_KEY, new Gson().toJson(preferenceMap));
                    activity.getApplicationContext().startActivity(intent);
                }
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(activity, HomeActivity.class);
                activity.getApplicationContext().startActivity(intent);
            }
        }else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(activity, HomeActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void clearActivityInstance(Activity context){
        SharedPreferences sharedPref = context.getSharedPreferences(USER_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Stores an empty string instead of removing the key; loadActivityInstance treats both the
        // same.
        sharedPref.edit().putString(INSTANCE_PREFERENCE_KEY, "").apply();
    }
}
