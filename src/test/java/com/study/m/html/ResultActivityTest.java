/*
 * Robolectric tests for the result screen that drive it through its intent extras, the popup menu
 * behind its floating button, its WebView's chrome client and its download listener, then check
 * the WebView settings, the loaded data, the window flags and the activities it starts. Each test
 * starts the screen with open, which replaces the controller, activity and webView fields, so
 * later steps act on the newest instance. Settings saved through DefaultSettings outlive an
 * instance, and the draft, status-bar and desktop-site checks rely on a later open or resume
 * reading them back.
 */
package com.study.m.html;

import static com.study.m.html.TestUtil.clickMenuItem;
import static com.study.m.html.TestUtil.idle;
import static com.study.m.html.TestUtil.latestDialog;
import static com.study.m.html.TestUtil.latestPopupMenu;
import static com.study.m.html.TestUtil.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.study.m.html.utils.DefaultSettings;
import com.study.m.html.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /**
     * Kept so a test can pause and resume the same instance, as the desktop-site test does around
     * its visit to the settings screen.
     */
    private ActivityController<ResultActivity> controller;
    private ResultActivity activity;
    private WebView webView;

    /**
     * setup() runs the activity through create, start and resume before the fields are read. A
     * second call builds a new instance and leaves the previous one as it was.
     */
    private void open(String key, String value) {
        controller = Robolectric.buildActivity(ResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra(key, value)).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
    }

    /**
     * The popup exists only after the button is clicked. clickMenuItem also searches sub-menus and
     * throws AssertionError when no item has this title.
     */
    private void menu(String item) {
        activity.findViewById(R.id.floatingButton).performClick();
        clickMenuItem(latestPopupMenu(), item);
    }

    /**
     * True only when the FLAG_FULLSCREEN bit is set among the window's layout flags.
     */
    private boolean fullScreen() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void loadsTheFileItIsGivenOrTheDraft() {
        // The page is written under the app's files folder first, so the path handed to the screen
        // names an existing file.
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "site/index.html");
        FileUtil.writeFile(page.getPath(), "<p>page</p>");
        open("filePath", page.getPath());
        assertEquals(Uri.fromFile(page).toString(), shadowOf(webView).getLastLoadedUrl());
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());

        // The draft holds quotes, '#' and '%'. It must come back byte for byte after base64
        // decoding, which shows it was passed as base64 data and not as raw text.
        String draft = "<p style=\"color: #f00\">100%</p>";
        DefaultSettings.setFileEditorCode(activity, draft);
        // Without a file path, isHTML makes the screen load the draft saved just above.
        open("isHTML", "true");
        assertEquals("base64", shadowOf(webView).getLastLoadData().encoding);
        assertEquals(draft, new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    @Test
    public void listsConsoleMessagesWithTheirPrefixAndLine() {
        open("isHTML", "true");
        // Messages are fed straight to the chrome client, as the page's console would send them.
        android.webkit.WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onConsoleMessage(new ConsoleMessage("boom", "page", 3, ConsoleMessage.MessageLevel.ERROR));
        chrome.onConsoleMessage(new ConsoleMessage("careful", "page", 4, ConsoleMessage.MessageLevel.WARNING));
        chrome.onConsoleMessage(new ConsoleMessage("hello", "page", 5, ConsoleMessage.MessageLevel.LOG));
        // This truncation warning must not be listed: four messages go in and only three rows are
        // expected.
        chrome.onConsoleMessage(new ConsoleMessage("The value \"1024px\" for key \"width\" was truncated to its numeric prefix.", "page", 6, ConsoleMessage.MessageLevel.WARNING));
        menu("Console Message");
        RecyclerView logs = latestDialog().findViewById(R.id.recyclerView);
        // Without measure and layout the RecyclerView binds no rows, and the child count would be
        // 0.
        layout(logs);
        assertEquals(3, logs.getChildCount());
        TextView error = logs.getChildAt(0).findViewById(R.id.textView);
        // A row reads level letter, "/ ", the message, then "-- line " and the line number. Error
        // rows are shown in red.
        assertEquals("E/ boom-- line 3", error.getText().toString());
        assertEquals(Color.RED, error.getCurrentTextColor());
        assertEquals("W/ careful-- line 4", ((TextView) logs.getChildAt(1).findViewById(R.id.textView)).getText().toString());
        assertEquals("L/ hello-- line 5", ((TextView) logs.getChildAt(2).findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void switchesBetweenDesktopAndMobileSiteAndTakesTheSettingWhenItComesBack() {
        open("isHTML", "true");
        // Desktop mode is detected by the desktop user-agent token.
        assertFalse(webView.getSettings().getUserAgentString().contains("X11; Linux x86_64"));
        menu("Desktop Site");
        assertTrue(webView.getSettings().getUserAgentString().contains("X11; Linux x86_64"));
        assertTrue(webView.getSettings().getUseWideViewPort());
        menu("Mobile Site");
        assertFalse(webView.getSettings().getUseWideViewPort());

        // The screen is paused while the switch is turned on in the settings screen. Resuming must
        // apply the stored setting without any menu action.
        controller.pause();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CompoundButton) settings.findViewById(R.id.desktopSiteSwitch)).setChecked(true);
        controller.resume();
        assertTrue(webView.getSettings().getUserAgentString().contains("X11; Linux x86_64"));
        activity.findViewById(R.id.floatingButton).performClick();
        // After resume the menu offers "Mobile Site", so the menu also follows the stored desktop
        // setting.
        assertNotNull(TestUtil.findMenuItem(latestPopupMenu(), "Mobile Site"));
    }

    @Test
    public void hidingTheStatusBarGoesFullScreenAndIsKept() {
        open("isHTML", "true");
        assertFalse(fullScreen());
        menu("Hide StatusBar");
        assertTrue(fullScreen());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // A fresh instance must start full screen, because hiding the status bar was saved.
        open("isHTML", "true");
        assertTrue(fullScreen());
        menu("Show StatusBar");
        assertFalse(fullScreen());
        // Showing the status bar again saves the setting as enabled.
        assertTrue(DefaultSettings.isResultStatusBarEnabled(activity));
    }

    @Test
    public void opensSettingsAndHandsDownloadsToTheDownloadManager() {
        open("isHTML", "true");
        menu("Settings");
        // The settings screen is started as an activity, not shown as a dialog.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A download is started as the page would start it. Exactly one request must reach the
        // DownloadManager and a toast must be shown.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/files/site.zip", "agent",
                "attachment; filename=site.zip", "application/zip", 10);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());
        // Runs whatever the download handling posted to the main looper.
        idle();
    }
}
