/*
 * Exercises the project editor on a fixture project 1/site, which setUp writes before each test:
 * two html files, css/b.css and an empty js folder. open() builds the activity, either from a
 * given intent or with projectPath and projectNumber extras, then idles. The drawer helpers wait
 * until every row is bound before finding a row by name, and the tab helpers read the tab strip
 * and the first child of the editor layout. The tests cover drawer navigation, tab limits and
 * closing, save and run, restoring tabs through MainActivity, the file and drawer menus, and theme
 * colours.
 */
package com.study.m.html;

import static com.study.m.html.EditorActions.lastCall;
import static com.study.m.html.TestUtil.clickMenuItem;
import static com.study.m.html.TestUtil.fromPage;
import static com.study.m.html.TestUtil.idle;
import static com.study.m.html.TestUtil.latestDialog;
import static com.study.m.html.TestUtil.latestPopupMenu;
import static com.study.m.html.TestUtil.layout;
import static com.study.m.html.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynolix.editor.CodeEditor;
import com.study.m.html.utils.DefaultSettings;
import com.study.m.html.utils.FileUtil;
import com.study.m.html.utils.Info;
import com.study.m.html.utils.UserPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProjectEditorActivityTest {

    private File project;
    /**
     * Kept so a test can pause, stop and destroy the editor before restoring it.
     */
    private ActivityController<ProjectEditorActivity> controller;
    private ProjectEditorActivity activity;

    @Before
    public void setUp() {
        project = new File(Info.PROJECTS_PATH(RuntimeEnvironment.getApplication()), "1/site");
        FileUtil.writeFile(project + "/index.html", "<p>index</p>");
        FileUtil.writeFile(project + "/about.html", "<p>about</p>");
        FileUtil.writeFile(project + "/css/b.css", "b {}");
        // An empty folder, used to show the drawer's empty view.
        FileUtil.makeDir(project + "/js");
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(ProjectEditorActivity.class, intent).setup();
        activity = controller.get();
        // Lets posted work run before the test looks at any views.
        idle();
    }

    private void open() {
        // The project number is passed as the string "1".
        open(new Intent(RuntimeEnvironment.getApplication(), ProjectEditorActivity.class)
                .putExtra("projectPath", project.getPath()).putExtra("projectNumber", "1"));
    }

    private RecyclerView drawer() {
        return activity.findViewById(R.id.drawerRecyclerView);
    }

    /** The names the drawer shows, once it has listed its folder and bound every row. */
    private List<String> drawerRows(int count) {
        waitFor(() -> {
            // The count must be the exact number of entries in the folder being shown; any other
            // value keeps the wait from succeeding.
            if (drawer().getAdapter() == null || drawer().getAdapter().getItemCount() != count) {
                return false;
            }
            layout(drawer());
            // A row with an empty file name is not yet bound.
            for (int i = 0; i < drawer().getChildCount(); i++) {
                if (((TextView) drawer().getChildAt(i).findViewById(R.id.fileName)).getText().length() == 0) {
                    return false;
                }
            }
            return drawer().getChildCount() == count;
        });
        List<String> names = new ArrayList<>();
        for (int i = 0; i < drawer().getChildCount(); i++) {
            names.add(((TextView) drawer().getChildAt(i).findViewById(R.id.fileName)).getText().toString());
        }
        return names;
    }

    private View drawerRow(int count, String name) {
        // The name must be listed: indexOf returns -1 otherwise, and getChildAt(-1) gives no row
        // to click.
        return drawer().getChildAt(drawerRows(count).indexOf(name)).findViewById(R.id.mainLayout);
    }

    private void fileMenu(int count, String name, String item) {
        // A long click on a row opens its file popup menu.
        drawerRow(count, name).performLongClick();
        clickMenuItem(latestPopupMenu(), item);
    }

    private void openFile(int count, String name) {
        drawerRow(count, name).performClick();
        idle();
    }

    private LinearLayout tabs() {
        return activity.findViewById(R.id.tabLayout);
    }

    private CodeEditor selectedEditor() {
        // The selected tab's editor is the first child of the editor layout.
        return (CodeEditor) ((ViewGroup) activity.findViewById(R.id.editorLayout)).getChildAt(0);
    }

    private String selectedTab() {
        for (int i = 0; i < tabs().getChildCount(); i++) {
            // The selected tab is the one whose selection marker is visible; null means no tab is
            // selected.
            if (tabs().getChildAt(i).findViewById(R.id.selectedLayout).getVisibility() == View.VISIBLE) {
                return ((TextView) tabs().getChildAt(i).findViewById(R.id.ItemName)).getText().toString();
            }
        }
        return null;
    }

    /** Picks the drawer menu's item and enters the name its dialog asks for. */
    private void drawerMenu(String item, String name) {
        activity.findViewById(R.id.navMenuPopup).performClick();
        clickMenuItem(latestPopupMenu(), item);
        // A platform AlertDialog whose text field is the first child of its custom view.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialogInput(dialog).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static EditText dialogInput(AlertDialog dialog) {
        return (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
    }

    @Test
    public void drawerListsFoldersFirstOpensFoldersAndGoesBackNoFurtherThanTheProject() {
        open();
        // Folders come first, then files, each group in name order.
        assertEquals(List.of("css", "js", "about.html", "index.html"), drawerRows(4));
        openFile(4, "css");
        assertEquals(List.of("b.css"), drawerRows(1));
        // The path text shows the folder relative to the project, and an empty string at the
        // project root.
        assertEquals("css", ((TextView) activity.findViewById(R.id.pathText)).getText().toString());
        activity.findViewById(R.id.backPath).performClick();
        assertEquals(4, drawerRows(4).size());
        assertEquals("", ((TextView) activity.findViewById(R.id.pathText)).getText().toString());
        activity.findViewById(R.id.backPath).performClick();
        // Going back from the project root is refused with a toast.
        assertEquals("Cannot go back", ShadowToast.getTextOfLatestToast());
        openFile(4, "js");
        // An empty folder shows the empty layout and hides the list.
        waitFor(() -> activity.findViewById(R.id.drawerEmptyLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.drawerListLayout).getVisibility());
    }

    @Test
    public void opensTabsUpToTheMaximumFromSettingsAndClosingOneSelectsItsNeighbour() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.maxTabEdittext)).setText("2");
        open();
        openFile(4, "index.html");
        openFile(4, "about.html");
        assertEquals("about.html", selectedTab());
        // Opening a file that is already open selects its tab and adds no new one.
        openFile(4, "index.html");
        assertEquals("index.html", selectedTab());
        openFile(4, "css");
        openFile(1, "b.css");
        // A third file is refused with a toast that names the limit, and the tab count stays 2.
        assertEquals("Maximum 2 pages allowed", ShadowToast.getTextOfLatestToast());
        assertEquals(2, tabs().getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewPagerLayout).getVisibility());

        tabs().getChildAt(0).findViewById(R.id.closeTab).performClick();
        // Closing the first tab, index.html, selects its neighbour, about.html.
        assertEquals("about.html", selectedTab());
        assertEquals(1, tabs().getChildCount());
        idle();
        // Captured before the last tab closes. The page's reply is delivered to this closed editor
        // and still writes about.html, so closing a tab saves through the editor's callback.
        CodeEditor closing = selectedEditor();
        tabs().getChildAt(0).findViewById(R.id.closeTab).performClick();
        assertEquals(0, tabs().getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notFoundLayout).getVisibility());
        fromPage(() -> ((CodeEditor.CodeEditorInterface) shadowOf(closing).getJavascriptInterface("codeEditor")).getEditorText("<p>last</p>"));
        assertEquals("<p>last</p>", FileUtil.readFile(project + "/about.html"));
    }

    @Test
    public void saveAsksEveryEditorForItsTextAndWritesItToItsFile() {
        open();
        openFile(4, "index.html");
        CodeEditor editor = selectedEditor();
        // Finishing the page by hand makes the editor offer the file text as its settable text.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "");
        assertEquals("<p>index</p>", ((CodeEditor.CodeEditorInterface) shadowOf(editor).getJavascriptInterface("codeEditor")).getSettableText());
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        // Save runs getEditorText() in the editor; the file changes only when the page's reply
        // arrives below.
        assertEquals("javascript:getEditorText()", lastCall(editor));
        fromPage(() -> ((CodeEditor.CodeEditorInterface) shadowOf(editor).getJavascriptInterface("codeEditor")).getEditorText("<p>saved</p>"));
        assertEquals("<p>saved</p>", FileUtil.readFile(project + "/index.html"));
    }

    @Test
    public void runOpensTheHtmlTabOrTheLastHtmlRunFromACssTab() {
        open();
        openFile(4, "css");
        openFile(1, "b.css");
        activity.findViewById(R.id.runButton).performClick();
        // A css tab with no html run before it gives "Html file not selected".
        assertEquals("Html file not selected", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.backPath).performClick();
        openFile(4, "about.html");
        activity.findViewById(R.id.runButton).performClick();
        // The result screen starts only after a delay, so the looper is advanced 1000 ms first.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(project + "/about.html", result.getStringExtra("filePath"));
        assertEquals(project.getPath(), result.getStringExtra("projectPath"));

        // Tabs keep their opening order, so tab 0 is b.css.
        tabs().getChildAt(0).findViewById(R.id.mainLayout).performClick();
        assertEquals("b.css", selectedTab());
        activity.findViewById(R.id.runButton).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Running from the css tab now reopens the last html file that was run.
        assertEquals(project + "/about.html", shadowOf(activity).getNextStartedActivity().getStringExtra("filePath"));
    }

    @Test
    public void theSameTabsAndSelectionComeBackAfterANewStart() {
        open();
        openFile(4, "index.html");
        openFile(4, "about.html");
        // Selects index.html so the restore can be checked for the selection, not only for the
        // tabs.
        tabs().getChildAt(0).findViewById(R.id.mainLayout).performClick();
        controller.pause().stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After the splash time, MainActivity restarts the editor with IS_FROM_INSTANCE_KEY set to
        // "true".
        ShadowLooper.idleMainLooper(Info.SPLASH_SCREEN_TIME, TimeUnit.MILLISECONDS);
        Intent restore = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(ProjectEditorActivity.class.getName(), restore.getComponent().getClassName());
        assertEquals("true", restore.getStringExtra(UserPreference.IS_FROM_INSTANCE_KEY));
        open(restore);
        // Both tabs come back with index.html selected, and the drawer lists the project root
        // again.
        assertEquals(2, tabs().getChildCount());
        assertEquals("index.html", selectedTab());
        assertEquals(4, drawerRows(4).size());
    }

    @Test
    public void drawerMenusMakeFilesAndFoldersShowDetailsAndAddPickedFiles() {
        open();
        drawerMenu("Create new file..", "new.html");
        // A new file gets Info.DEFAULT_HTML_CODE, and a second file with the same name is refused
        // with a toast.
        assertEquals(Info.DEFAULT_HTML_CODE, FileUtil.readFile(project + "/new.html"));
        drawerMenu("Create new file..", "new.html");
        assertEquals("Filename already exists", ShadowToast.getTextOfLatestToast());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.defaultHtmlEdittext)).setText("<p>mine</p>");
        drawerMenu("Create new file..", "mine.html");
        assertEquals("<p>mine</p>", FileUtil.readFile(project + "/mine.html"));
        drawerMenu("Create new folder..", "img");
        assertTrue(new File(project, "img").isDirectory());

        activity.findViewById(R.id.navMenuPopup).performClick();
        clickMenuItem(latestPopupMenu(), "Details");
        // The details dialog is titled with the project folder name. It shows the readable size of
        // the whole folder and the path relative to the projects folder.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "site".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        long size = FileUtil.getDirectorySize(project);
        assertEquals("\nSize : " + com.study.m.html.utils.ReqUtils.getReadableFileSize(size) + "\n\nPath : site",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        File picked = new File(activity.getCacheDir(), "picked");
        FileUtil.writeFile(picked + "/index.html", "<p>picked</p>");
        FileUtil.writeFile(picked + "/extra.js", "let a;");
        activity.findViewById(R.id.navMenuPopup).performClick();
        clickMenuItem(latestPopupMenu(), "Add Files");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Two Uris in the ClipData act as a multiple selection.
        ClipData clip = ClipData.newRawUri("", TestDocumentsProvider.documentUri(new File(picked, "index.html")));
        clip.addItem(new ClipData.Item(TestDocumentsProvider.documentUri(new File(picked, "extra.js"))));
        Intent picks = new Intent();
        picks.setClipData(clip);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picks);
        waitFor(() -> "Added Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The picked index.html clashes with an existing file, so it is added as "index (1).html"
        // and the original stays unchanged.
        assertEquals("<p>picked</p>", FileUtil.readFile(project + "/index (1).html"));
        assertEquals("<p>index</p>", FileUtil.readFile(project + "/index.html"));
        assertEquals("let a;", FileUtil.readFile(project + "/extra.js"));

        // Overrides the name reported for extra.js with one that climbs out of the folder. It is
        // refused with a toast, and nothing is written beside the project.
        TestDocumentsProvider.displayNames.put(picked + "/extra.js", "../escape.js");
        activity.findViewById(R.id.navMenuPopup).performClick();
        clickMenuItem(latestPopupMenu(), "Add Files");
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(TestDocumentsProvider.documentUri(new File(picked, "extra.js"))));
        waitFor(() -> "Invalid file name: ../escape.js".equals(ShadowToast.getTextOfLatestToast()));
        // The name map is shared and static, so it is cleared before later steps and tests read
        // it.
        TestDocumentsProvider.displayNames.clear();
        assertFalse(new File(project.getParentFile(), "escape.js").exists());
    }

    @Test
    public void fileMenuSharesSavesRenamesCopiesThePathDeletesAndRefusesAnOpenFile() throws Exception {
        open();
        fileMenu(4, "about.html", "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared Uri carries a read grant and reads back through the content resolver as the
        // file's content.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try (InputStream shared = activity.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals("<p>about</p>", new String(shared.readAllBytes()));
        }

        fileMenu(4, "about.html", "Save file");
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Save file offers the file's name as the default title.
        assertEquals("about.html", create.getStringExtra(Intent.EXTRA_TITLE));
        File exported = new File(activity.getCacheDir(), "exported.html");
        // The target document exists but is empty; the save copies the file's bytes into it.
        FileUtil.writeFile(exported.getPath(), "");
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(TestDocumentsProvider.documentUri(exported)));
        waitFor(() -> "Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("<p>about</p>", FileUtil.readFile(exported.getPath()));
        fileMenu(4, "about.html", "Save file");
        create = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A target inside a folder that does not exist gives "Save Failed".
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(TestDocumentsProvider.documentUri(new File(activity.getCacheDir(), "gone/exported.html"))));
        waitFor(() -> "Save Failed".equals(ShadowToast.getTextOfLatestToast()));

        openFile(4, "css");
        fileMenu(1, "b.css", "Copy path");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied path is relative to the project root.
        assertEquals("css/b.css", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        fileMenu(1, "b.css", "Rename");
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog starts with the current name filled in.
        assertEquals("b.css", dialogInput(rename).getText().toString());
        dialogInput(rename).setText("c.css");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Rename Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(project, "css/c.css").isFile());
        fileMenu(1, "c.css", "Delete");
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(project, "css/c.css").exists());

        activity.findViewById(R.id.backPath).performClick();
        openFile(4, "index.html");
        fileMenu(4, "index.html", "Rename");
        // A file open in a tab cannot be renamed or deleted, and it stays on disk.
        assertEquals("Please close the file before rename", ShadowToast.getTextOfLatestToast());
        fileMenu(4, "index.html", "Delete");
        assertEquals("Please close the file before delete", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(project, "index.html").isFile());
    }

    @Test
    public void editorActionsReachTheSelectedTab() {
        open();
        openFile(4, "index.html");
        // Hands the selected tab's editor and the activity's popup menu to EditorActions.check.
        EditorActions.check(activity, selectedEditor(), activity.popupMenu);
    }

    @Test
    public void showsDarkColoursOrLightOnes() {
        open();
        // Dark colours are expected by default. After dark theme is turned off, a new open shows
        // light colours.
        assertEquals(activity.getColor(R.color.dark_background_color), ((ColorDrawable) activity.findViewById(R.id.navMainLayout).getBackground()).getColor());
        DefaultSettings.setDeviceDarkTheme(activity, false);
        open();
        assertEquals(activity.getColor(R.color.light_background_color), ((ColorDrawable) activity.findViewById(R.id.mainLayout).getBackground()).getColor());
        assertEquals(activity.getColor(R.color.light_item_color), ((TextView) activity.findViewById(R.id.textview1)).getCurrentTextColor());
    }
}
