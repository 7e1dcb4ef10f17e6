/*
 * Launches the splash activity and checks which screen it opens and exactly when. launch() idles
 * the main looper until one millisecond before the splash time and checks that nothing has started
 * yet. It then idles one more millisecond and returns the class that started, after checking that
 * the splash finished. The tests change the saved state beforehand: an open editor, unreadable
 * JSON, or a new splash time.
 */
package com.study.m.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;

import com.study.m.html.utils.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Launches the app as its launcher does and gives the screen it opens after the splash time. */
    private static String launch(long splashTime) {
        // Taken before setup and subtracted again later, so any time setup already used still
        // counts. For a splash time of 1500, the looper idles until start + 1499.
        long start = SystemClock.uptimeMillis();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(start + splashTime - 1 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
        assertTrue(main.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void launchWithNothingSavedUnpacksTheScriptsAndOpensHomeAfterTheSplashTime() {
        // A first launch also unpacks the editor scripts, such as ace.js and snippets/html.js,
        // under the files directory.
        assertEquals(HomeActivity.class.getName(), launch(1500));
        File scripts = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".editor/CodeEditor/scripts");
        assertTrue(new File(scripts, "ace.js").isFile());
        assertTrue(new File(scripts, "snippets/html.js").isFile());
    }

    @Test
    public void launchReopensTheFileEditorThatWasOpen() {
        // Pausing an editor leaves saved state that makes the splash reopen FileEditorActivity.
        Robolectric.buildActivity(FileEditorActivity.class).setup().pause();
        assertEquals(FileEditorActivity.class.getName(), launch(1500));
    }

    @Test
    public void launchWithAnUnreadableSavedStateOpensHome() {
        // A value that is not valid JSON under the instance key makes the splash fall back to the
        // home screen.
        RuntimeEnvironment.getApplication().getSharedPreferences(UserPreference.USER_PREFERENCE_KEY, Context.MODE_PRIVATE)
                .edit().putString(UserPreference.INSTANCE_PREFERENCE_KEY, "{not json").commit();
        assertEquals(HomeActivity.class.getName(), launch(1500));
    }

    @Test
    public void waitsTheSplashTimeSetOnTheSettingsScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.splashTimeEdittext)).setText("3000");
        assertEquals(HomeActivity.class.getName(), launch(3000));
    }
}
