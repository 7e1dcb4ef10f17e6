/*
 * Robolectric tests of FileEditorActivity, driven through shadows instead of a rendered page. open
 * builds and starts the activity, optionally with a document URI extra, fires the page's finished
 * callback by hand and idles. The page's own calls are imitated by fetching its JavaScript
 * interfaces from the shadow and calling them through fromPage. A test purchase added in one test
 * is cleared after each test so later tests do not see a subscriber.
 */
package com.study.m.html;

import static com.study.m.html.EditorActions.lastCall;
import static com.study.m.html.TestUtil.clickMenuItem;
import static com.study.m.html.TestUtil.fromPage;
import static com.study.m.html.TestUtil.idle;
import static com.study.m.html.TestUtil.latestDialog;
import static com.study.m.html.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cynolix.editor.CodeEditor;
import com.cynolix.editor.listeners.EditorJavaScriptInterface;
import com.google.android.gms.ads.MobileAds;
import com.study.m.html.utils.DefaultSettings;
import com.study.m.html.utils.FileUtil;
import com.study.m.html.utils.Info;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class FileEditorActivityTest {

    private ActivityController<FileEditorActivity> controller;
    private FileEditorActivity activity;
    private CodeEditor editor;

    @After
    public void tearDown() {
        BillingClient.clearTestPurchases();
    }

    /** Opens the file editor (with a document to open, or null) and finishes loading its page. */
    private void open(String documentUri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileEditorActivity.class);
        if (documentUri != null) {
            intent.putExtra(Info.OPEN_FILE_EXTRA_KEY, documentUri);
        }
        controller = Robolectric.buildActivity(FileEditorActivity.class, intent).setup();
        activity = controller.get();
        editor = activity.findViewById(R.id.codeEditor);
        // Robolectric's WebView renders nothing, so the finished-page callback is fired by hand to
        // run the steps the activity ties to a loaded page.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "");
        idle();
    }

    private String settableText() {
        // The page calls codeEditor.getSettableText() to get its starting text, so this returns
        // the text the editor would show.
        return ((CodeEditor.CodeEditorInterface) shadowOf(editor).getJavascriptInterface("codeEditor")).getSettableText();
    }

    private void type(String text) {
        // Imitates the page's change event,
        // AndroidEditorInterface.onEditorEvent(editor.getValue()), with the given text as the
        // editor's value.
        fromPage(() -> ((EditorJavaScriptInterface) shadowOf(editor).getJavascriptInterface("AndroidEditorInterface")).onEditorEvent(text));
    }

    @Test
    public void loadsAnEditorPageThatDefinesEveryCallAndFindsItsUnpackedScripts() {
        // MainActivity runs first so its onCreate unpacks the script zip into .editor, the folder
        // the page's base URL must point at.
        Robolectric.buildActivity(MainActivity.class).setup();
        open(null);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(editor).getLastLoadDataWithBaseURL();
        File base = new File(page.baseUrl.replace("file://", ""));
        assertEquals(new File(activity.getFilesDir(), ".editor/CodeEditor/scripts"), base);
        // The page loads from a file, but it must not be allowed to read other file URLs or reach
        // other origins from them.
        assertFalse(editor.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(editor.getSettings().getAllowUniversalAccessFromFileURLs());
        for (String function : new String[]{"initializeEditor(language, theme, autoComplete, snippets)", "setText()",
                "getEditorText()", "performSearch(text, backwards, wrap, caseSensitive, wholeWord)", "findNext()",
                "findPrevious()", "endSearch()", "replaceAll(text)", "insertText(text)", "moveCursorLeft()", "setTheme(name)",
                "setLanguage(name)", "undoText()", "redoText()", "setEnableAutoComplete(on)", "selectAll()", "clearText()",
                "setSoftWrap(on)", "setReadOnly(on)", "focus()"}) {
            // Every call the editors make must be defined in the page with exactly this parameter
            // list.
            assertTrue(function, page.data.contains("function " + function + " {"));
        }
        assertTrue(page.data.contains("var editor = ace.edit("));
        assertTrue(page.data.contains("fontSize: 16"));
        assertTrue(page.data.contains("AndroidEditorInterface.onEditorEvent(editor.getValue())"));
        assertTrue(page.data.contains("codeEditor.getSettableText()"));
        assertTrue(page.data.contains("codeEditor.getEditorText(editor.getValue())"));
        // Each src="scripts/..." tag must name a file in the unpacked folder, and there must be
        // exactly three such tags.
        Matcher scripts = Pattern.compile("src=\"scripts/([^\"]+)\"").matcher(page.data);
        int count = 0;
        while (scripts.find()) {
            assertTrue(scripts.group(1), new File(base, scripts.group(1)).isFile());
            count++;
        }
        assertEquals(3, count);
        // Every theme and language mode the menus can switch to needs its script file in the
        // unpacked folder.
        for (String theme : new String[]{"monokai", "dracula", "twilight", "github", "chrome", "xcode", "eclipse"}) {
            assertTrue(new File(base, "theme-" + theme + ".js").isFile());
        }
        for (String mode : new String[]{"html", "css", "javascript", "text", "php", "java", "python", "c_cpp", "swift"}) {
            assertTrue(new File(base, "mode-" + mode + ".js").isFile());
        }
    }

    @Test
    public void bringsBackTheDraftAndSavesEveryChangeToIt() {
        // Built without setup, the activity is not yet created; it serves only as a Context to
        // seed the draft before open creates the real one.
        controller = Robolectric.buildActivity(FileEditorActivity.class);
        DefaultSettings.setFileEditorCode(controller.get(), "<p>draft</p>");
        open(null);
        assertEquals("<p>draft</p>", settableText());
        // After the draft is restored, the editor's last call focuses it.
        assertEquals("javascript:focus();", lastCall(editor));
        type("<p>edited</p>");
        // A single change event is enough for the draft to be saved.
        assertEquals("<p>edited</p>", DefaultSettings.getFileEditorCode(activity));
    }

    @Test
    public void textThatThePageReportsReachesTheListenerOnTheUiThread() {
        open(null);
        List<Thread> threads = new ArrayList<>();
        editor.setOnTextChangeListener(text -> threads.add(Thread.currentThread()));
        type("<p>typed</p>");
        // Text returned by getEditorText also reaches the listener, and editor.getText then gives
        // it back. Both of the two calls must reach the listener on the main thread.
        fromPage(() -> ((CodeEditor.CodeEditorInterface) shadowOf(editor).getJavascriptInterface("codeEditor")).getEditorText("<p>asked</p>"));
        assertEquals(Arrays.asList(activity.getMainLooper().getThread(), activity.getMainLooper().getThread()), threads);
        assertEquals("<p>asked</p>", editor.getText());
    }

    @Test
    public void showsADocumentOpenedByUriAndSavesTheEditorsTextBackToIt() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.html");
        FileUtil.writeFile(file.getPath(), "<p>a longer document</p>");
        open(TestDocumentsProvider.documentUri(file).toString());
        assertEquals("<p>a longer document</p>", settableText());
        // The new text is shorter than the file, so the exact match below shows the save replaced
        // the whole content rather than overwriting only its start.
        type("<p>short</p>");
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        // The write completes after the click returns, so the test polls instead of reading once.
        waitFor(() -> FileUtil.readFile(file.getPath()).equals("<p>short</p>"));
    }

    @Test
    public void savingWithoutADocumentAsksWhereToCreateOne() {
        open(null);
        type("<p>new</p>");
        activity.findViewById(R.id.saveButton).performClick();
        // With no document open, saving starts a create-document request with filename.html as the
        // suggested title.
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("filename.html", create.getStringExtra(Intent.EXTRA_TITLE));
        File created = new File(activity.getCacheDir(), "filename.html");
        FileUtil.writeFile(created.getPath(), "");
        // The test answers the request with an empty file of its own, and the editor's text must
        // then be written into it.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(TestDocumentsProvider.documentUri(created)));
        waitFor(() -> FileUtil.readFile(created.getPath()).equals("<p>new</p>"));
    }

    @Test
    public void runShowsTheDraftInTheResultScreenOnlyWithANetwork() {
        open(null);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Run shows only the toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.runButton).performClick();
        assertEquals("Please enable Internet connection", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.runButton).performClick();
        // With a network, Run first asks the page for its text.
        assertEquals("javascript:getEditorText()", lastCall(editor));
        // The result screen starts after a delay, so the looper is advanced 1000 ms before the
        // started activity is read.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("true", result.getStringExtra("isHTML"));
    }

    @Test
    public void editorActionsReachThePageAndLanguageIsSaved() {
        open(null);
        // EditorActions.check picks CSS from the language menu, so css is the language this editor
        // must save.
        EditorActions.check(activity, editor, activity.popupMenu);
        assertEquals("css", DefaultSettings.getFileEditorLanguage(activity));
    }

    @Test
    public void settingsChangedOnTheSettingsScreenReachTheEditorWhenItComesBack() {
        open(null);
        // Stopping and then restarting the activity plays the return from the settings screen.
        controller.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.fontSizeEdittext)).setText("22");
        RadioGroup themes = settings.findViewById(R.id.themeGroup);
        for (int i = 0; i < themes.getChildCount(); i++) {
            if (((RadioButton) themes.getChildAt(i)).getText().toString().equals("github")) {
                ((RadioButton) themes.getChildAt(i)).setChecked(true);
            }
        }
        ((CompoundButton) settings.findViewById(R.id.codeCompletionSwitch)).setChecked(false);
        ((CompoundButton) settings.findViewById(R.id.miniKeyboardSwitch)).setChecked(false);
        idle();
        controller.restart();
        ShadowLooper looper = shadowOf(activity.getMainLooper());
        // Each runOneTask runs one posted task: the returning editor applies the theme, then
        // autocomplete, then font size, as separate tasks in that order.
        looper.runOneTask();
        assertEquals("javascript:setTheme('github');", shadowOf(editor).getLastLoadedUrl());
        looper.runOneTask();
        assertEquals("javascript:setEnableAutoComplete(false);", shadowOf(editor).getLastLoadedUrl());
        looper.runOneTask();
        assertEquals("javascript:editor.setFontSize(22);", shadowOf(editor).getLastLoadedUrl());
        // The mini keyboard is hidden without waiting for a posted task.
        assertEquals(View.GONE, activity.findViewById(R.id.miniKeyboardLayout).getVisibility());
    }

    @Test
    public void showsDarkColoursOrLightOnes() {
        open(null);
        // With the default setting the editor opens in dark colours; textview1 is one of the key
        // row's labels.
        assertEquals(activity.getColor(R.color.dark_background_color), ((ColorDrawable) activity.findViewById(R.id.mainLayout).getBackground()).getColor());
        assertEquals(activity.getColor(R.color.dark_item_color), ((TextView) activity.findViewById(R.id.textview1)).getCurrentTextColor());
        // Turning the dark theme off and opening again must give the light colours.
        DefaultSettings.setDeviceDarkTheme(activity, false);
        open(null);
        assertEquals(activity.getColor(R.color.light_background_color), ((ColorDrawable) activity.findViewById(R.id.mainLayout).getBackground()).getColor());
        assertEquals(activity.getColor(R.color.light_item_color), ((TextView) activity.findViewById(R.id.textview1)).getCurrentTextColor());
    }

    @Test
    public void removeAdsOffersThePurchaseAndASubscriberGetsNoAds() throws Exception {
        open(null);
        // Without a subscription, the banner is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        clickMenuItem(activity.popupMenu.getMenu(), "Remove Ads");
        AlertDialog offer = latestDialog();
        assertEquals("SUBSCRIBE", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Billing in the test does not complete the purchase, so pressing SUBSCRIBE ends in a
        // toast starting with "Purchase not completed".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase not completed"));

        // Once the remove_ads purchase is added, the next editor's billing helper finds it, so
        // that editor must make no ad request and must hide the banner.
        BillingClient.addTestPurchase(new Purchase("{\"productId\":\"remove_ads\",\"purchaseTime\":1700000000000}", ""));
        int requests = MobileAds.getRequestCount();
        open(null);
        assertEquals(requests, MobileAds.getRequestCount());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        clickMenuItem(activity.popupMenu.getMenu(), "Remove Ads");
        // For a subscriber, the same menu item shows the subscription details instead of the
        // offer.
        assertEquals("Subscription", ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Pressing the positive button earlier has already dismissed the offer dialog.
        assertFalse(offer.isShowing());
    }
}
