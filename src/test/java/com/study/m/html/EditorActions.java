/*
 * Shared test steps that press an editor screen's buttons, search bar, popup menus and key row,
 * then read what reached the page. There are two channels: javascript: URLs, read through lastCall
 * from the shadow's last loaded URL, and scripts run through evaluateJavascript, read from the
 * last evaluated JavaScript. check works with any activity that has these view ids and that passes
 * in its own popup menu.
 */
package com.study.m.html;

import static com.study.m.html.TestUtil.clickMenuItem;
import static com.study.m.html.TestUtil.idle;
import static com.study.m.html.TestUtil.latestPopupMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.cynolix.editor.CodeEditor;
import com.study.m.html.utils.DefaultSettings;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper: the editor actions that both editors offer, checked by the calls they make to the page. */
final class EditorActions {

    private EditorActions() {
    }

    /**
     * Idles the main looper first, so posted loads have run before the last URL is read.
     */
    static String lastCall(CodeEditor editor) {
        idle();
        return shadowOf(editor).getLastLoadedUrl();
    }

    /**
     * Builds the single-quoted JavaScript literal the editor is expected to send. JSONObject.quote
     * escapes the text into a double-quoted string, the outer quotes are cut off, and single
     * quotes are escaped. For it's, quote gives "it's", cutting gives it's, and the result is
     * 'it\'s'.
     */
    private static String js(String text) {
        String quoted = JSONObject.quote(text);
        return "'" + quoted.substring(1, quoted.length() - 1).replace("'", "\\'") + "'";
    }

    /** Undo, redo, search, next, previous, Replace All, theme and language menus, keys, select all, copy, cut, paste. */
    static void check(Activity activity, CodeEditor editor, PopupMenu menu) {
        activity.findViewById(R.id.undoButton).performClick();
        assertEquals("javascript:undoText();", lastCall(editor));
        activity.findViewById(R.id.redoButton).performClick();
        assertEquals("javascript:redoText();", lastCall(editor));

        activity.findViewById(R.id.searchButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchLayout).getVisibility());
        EditText search = activity.findViewById(R.id.searchEdittext);
        search.setText("");
        idle();
        // An empty query must evaluate nothing. This holds only because no script has been
        // evaluated on this editor yet, so the last evaluated value is still null.
        assertNull(shadowOf(editor).getLastEvaluatedJavascript());
        search.setText("it's");
        idle();
        // In the order of performSearch(text, backwards, wrap, caseSensitive, wholeWord), the
        // editor searches forwards, wraps, ignores case and does not match whole words only.
        assertEquals("performSearch(" + js("it's") + ", false, true, false, false);", shadowOf(editor).getLastEvaluatedJavascript());
        activity.findViewById(R.id.nextSearch).performClick();
        assertEquals("javascript:findNext()", lastCall(editor));
        activity.findViewById(R.id.prevSearch).performClick();
        assertEquals("javascript:findPrevious();", lastCall(editor));
        activity.findViewById(R.id.searchMenu).performClick();
        clickMenuItem(latestPopupMenu(), "Replace All");
        AlertDialog replace = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(replace).getView()).getChildAt(0)).setText("a%20b.html");
        replace.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The text passes through js unchanged: nothing in it needs escaping, and the %20 is sent
        // as typed, not decoded.
        assertEquals("replaceAll('a%20b.html');", shadowOf(editor).getLastEvaluatedJavascript());
        // A finished Replace All also clears the search field.
        assertEquals("", search.getText().toString());
        activity.findViewById(R.id.backButton).performClick();
        assertEquals("javascript:endSearch();", lastCall(editor));
        assertEquals(View.GONE, activity.findViewById(R.id.searchLayout).getVisibility());

        // Menu labels differ from the names sent to the page: "Theme 3" must send twilight and
        // also save it as the theme.
        clickMenuItem(menu.getMenu(), "Theme 3");
        assertEquals("javascript:setTheme('twilight');", lastCall(editor));
        assertEquals("twilight", DefaultSettings.getTheme(activity));
        clickMenuItem(menu.getMenu(), "CSS");
        assertEquals("javascript:setLanguage('css');", lastCall(editor));

        // Keys textview1 to textview20 are found by name through getIdentifier, so the test does
        // not depend on their labels.
        for (int i = 1; i <= 20; i++) {
            TextView key = activity.findViewById(activity.getResources().getIdentifier("textview" + i, "id", activity.getPackageName()));
            String label = key.getText().toString();
            String before = lastCall(editor);
            key.performClick();
            // Running just one task checks insertText before the rest of the queue runs; lastCall
            // then drains the queue for the next check.
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals("insertText(" + js(label) + ");", shadowOf(editor).getLastEvaluatedJavascript());
            // A two-character label not starting with '/', such as {}, must also move the cursor
            // left, between the pair; any other label must leave the last loaded URL as it was.
            boolean paired = label.length() == 2 && label.charAt(0) != '/';
            assertEquals(paired ? "javascript:moveCursorLeft()" : before, lastCall(editor));
        }

        activity.findViewById(R.id.selectAllButton).performClick();
        assertEquals("javascript:selectAll();", lastCall(editor));
        // Copy, cut and paste are only run through; no call to the page is checked for them.
        for (int id : new int[]{R.id.copyButton, R.id.cutButton, R.id.pasteButton}) {
            activity.findViewById(id).performClick();
            idle();
        }
    }
}
