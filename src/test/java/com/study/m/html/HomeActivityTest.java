/*
 * Drives the home screen under Robolectric. Each test seeds project folders, starts the activity
 * through start(), then clicks views, dialogs and popup menus, and checks the rows shown, the
 * files on disk, the toasts and the started intents. start() fills the fields home and projects,
 * which list(), rows(), row() and download() all read, so it must run before them. Calling start()
 * a second time moves those helpers onto the new activity. tearDown clears any purchase added to
 * the billing client, so subscriber state set by one test is not seen by the next.
 */
package com.study.m.html;

import static com.study.m.html.TestUtil.clickMenuItem;
import static com.study.m.html.TestUtil.latestDialog;
import static com.study.m.html.TestUtil.latestPopupMenu;
import static com.study.m.html.TestUtil.layout;
import static com.study.m.html.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.FirebaseDatabase;
import com.study.m.html.utils.DefaultSettings;
import com.study.m.html.utils.FileUtil;
import com.study.m.html.utils.Info;
import com.study.m.html.utils.ReqUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Reassigned by every start() call, so the helpers always act on the most recently started
     * activity.
     */
    private HomeActivity home;
    /**
     * The projects directory, as resolved for the started activity. Tests that seed projects
     * before starting compute the same root from the application, because this field is still
     * unset at that point.
     */
    private File projects;

    @After
    public void tearDown() {
        // The premium test adds a test purchase that marks the user as subscribed, so it is
        // removed after each test.
        BillingClient.clearTestPurchases();
    }

    private HomeActivity start() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        projects = new File(Info.PROJECTS_PATH(home));
        // Once the list has an adapter, callers can read rows as soon as start() returns.
        waitFor(() -> list().getAdapter() != null);
        return home;
    }

    private RecyclerView list() {
        return home.findViewById(R.id.recyclerView);
    }

    /**
     * Writes number/name/index.html containing "<p>name</p>" and returns the name folder. For
     * example, (root, 2, "beta", 1_700_000_000_000L) gives root/2/beta/index.html.
     */
    private static File makeProject(File projects, int number, String name, long modified) {
        File project = new File(projects, number + "/" + name);
        FileUtil.writeFile(new File(project, "index.html").getPath(), "<p>" + name + "</p>");
        // The time is set on the numbered parent folder, not on the folder that is returned.
        project.getParentFile().setLastModified(modified);
        return project;
    }

    /** The rows as shown: name, number and date of each, once every row is bound. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Each check lays the list out again, so newly loaded items get child views. The check
        // fails while any row still shows an empty project name, because such a row is not yet
        // bound.
        waitFor(() -> {
            layout(list());
            for (int i = 0; i < list().getChildCount(); i++) {
                if (((TextView) list().getChildAt(i).findViewById(R.id.projectName)).getText().length() == 0) {
                    return false;
                }
            }
            // Equal counts mean every item has a laid-out child, so nothing below skips an unbound
            // row.
            return list().getChildCount() == list().getAdapter().getItemCount();
        });
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            // Joins name, number and date with single spaces, e.g. "beta 2 " followed by the
            // formatted date.
            rows.add(((TextView) row.findViewById(R.id.projectName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.projectNumber)).getText() + " "
                    + ((TextView) row.findViewById(R.id.lastModified)).getText());
        }
        return rows;
    }

    private View row(int position) {
        // Called only so that every row is bound before the child is fetched; the returned list is
        // not used.
        rows();
        return list().getChildAt(position);
    }

    private void waitForToast(String text) {
        // Compares only against the latest toast, so an identical toast left over from an earlier
        // step would pass too. That is why the create test resets the toasts between its two
        // projects.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listsProjectsNewestFirstAndRefreshesOnPull() {
        File root = new File(Info.PROJECTS_PATH(RuntimeEnvironment.getApplication()));
        // alpha is given an older time than beta, so beta is expected in the first row.
        makeProject(root, 1, "alpha", 1_600_000_000_000L);
        File beta = makeProject(root, 2, "beta", 1_700_000_000_000L);
        start();
        // The expected date is formatted with ReqUtils from beta's own folder time, so the test
        // does not depend on a fixed date format.
        String date = ReqUtils.getLastModifiedDate(beta.lastModified());
        assertEquals("beta 2 " + date, rows().get(0));
        assertTrue(rows().get(1).startsWith("alpha 1 "));

        // gamma gets the current time, which makes it the newest project.
        makeProject(projects, 3, "gamma", System.currentTimeMillis());
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Waits for the reloaded adapter to hold all three projects before reading rows.
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == 3);
        assertTrue(rows().get(0).startsWith("gamma 3 "));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void createsProjectsWithAndWithoutStarterFilesAndRefusesAnEmptyName() {
        start();
        // The floating button only reveals the create option; the dialog opens from that option.
        home.findViewById(R.id.floatingButton).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.create_new_project).getVisibility());
        home.findViewById(R.id.create_new_project).performClick();
        AlertDialog dialog = latestDialog();
        // Submitting with an empty name sets an error on the field and creates no folder.
        dialog.findViewById(R.id.createProject).performClick();
        assertEquals("Enter Project Name", ((EditText) dialog.findViewById(R.id.edittext1)).getError().toString());
        assertEquals(0, projects.list().length);

        ((EditText) dialog.findViewById(R.id.edittext1)).setText("site");
        dialog.findViewById(R.id.createProject).performClick();
        waitForToast("Created Successfully");
        // The first project takes number Info.MINIMUM_PROJECT_NUMBER and the next one takes that
        // number plus one.
        File site = new File(projects, Info.MINIMUM_PROJECT_NUMBER + "/site");
        // The starter-files box is checked by default, which gives a linked index.html, an empty
        // style.css and a script.js.
        assertEquals(Info.LINKED_HTML_CODE, FileUtil.readFile(site + "/index.html"));
        assertEquals("", FileUtil.readFile(site + "/style.css"));
        assertTrue(new File(site, "script.js").isFile());

        // Clears the first "Created Successfully" toast so the wait below can only match the
        // second project's toast.
        ShadowToast.reset();
        home.findViewById(R.id.floatingButton).performClick();
        home.findViewById(R.id.create_new_project).performClick();
        dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edittext1)).setText("bare");
        ((CheckBox) dialog.findViewById(R.id.createFileCheck)).setChecked(false);
        dialog.findViewById(R.id.createProject).performClick();
        waitForToast("Created Successfully");
        File bare = new File(projects, (Info.MINIMUM_PROJECT_NUMBER + 1) + "/bare");
        assertEquals(0, bare.list().length);
        // Two items show that the list was reloaded after each creation.
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void searchesProjectsByName() {
        File root = new File(Info.PROJECTS_PATH(RuntimeEnvironment.getApplication()));
        // Mixed case is deliberate: "ALP" must match Alpha and alphabet but not beta, so matching
        // ignores case.
        makeProject(root, 1, "Alpha", 1_000L);
        makeProject(root, 2, "beta", 2_000L);
        makeProject(root, 3, "alphabet", 3_000L);
        start();
        home.findViewById(R.id.searchButton).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.searchLayout).getVisibility());
        ((EditText) home.findViewById(R.id.searchEdittext)).setText("ALP");
        waitFor(() -> list().getAdapter().getItemCount() == 2);
        assertEquals(2, rows().size());
        // The back button closes search, brings back all three rows and hides the search bar.
        home.findViewById(R.id.backButton).performClick();
        waitFor(() -> list().getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, home.findViewById(R.id.searchLayout).getVisibility());
    }

    @Test
    public void renamesAProjectRefusingAnEmptyOrSameNameThenDeletesIt() {
        makeProject(new File(Info.PROJECTS_PATH(RuntimeEnvironment.getApplication())), 1, "old", 1_000L);
        start();
        // Each row(0) call waits for the rows again, because expanding the tools can rebind the
        // row.
        row(0).findViewById(R.id.showMore).performClick();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.linearTools).getVisibility());
        row(0).findViewById(R.id.projectRename).performClick();
        AlertDialog dialog = latestDialog();
        EditText name = dialog.findViewById(R.id.edittext1);
        assertEquals("old", name.getText().toString());
        // The unchanged name "old" is refused with an error. The empty name below is refused too,
        // and the folder stays in place.
        dialog.findViewById(R.id.createProject).performClick();
        assertEquals("Enter new project name", name.getError().toString());
        name.setText("");
        dialog.findViewById(R.id.createProject).performClick();
        assertTrue(new File(projects, "1/old").isDirectory());
        name.setText("new");
        dialog.findViewById(R.id.createProject).performClick();
        waitForToast("Renamed Successfully");
        assertTrue(new File(projects, "1/new").isDirectory());
        assertFalse(new File(projects, "1/old").exists());

        // The row text is refreshed after the rename and shows the new name with the same number.
        waitFor(() -> rows().get(0).startsWith("new 1"));
        row(0).findViewById(R.id.deleteProject).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Deleted Successfully");
        assertFalse(new File(projects, "1").exists());
    }

    /**
     * Opens the download choice for the first row and clicks the given option. It then waits for a
     * different dialog with a path field, reads that path and dismisses the dialog, so the next
     * call's latestDialog() cannot find the old one.
     */
    private String download(int buttonId) {
        row(0).findViewById(R.id.downloadProject).performClick();
        AlertDialog choice = latestDialog();
        choice.findViewById(buttonId).performClick();
        waitFor(() -> latestDialog() != choice && latestDialog().findViewById(R.id.pathText) != null);
        String path = ((TextView) latestDialog().findViewById(R.id.pathText)).getText().toString();
        latestDialog().dismiss();
        return path;
    }

    private static String shown(File file) {
        // Builds the expected path text: "Location : " followed by the file path with the external
        // storage directory removed.
        return "Location : " + file.getPath().replace(FileUtil.getExternalStorageDir(), "");
    }

    @Test
    public void downloadsAProjectAsAFolderAndAsAZipUnderNewNames() throws Exception {
        makeProject(new File(Info.PROJECTS_PATH(RuntimeEnvironment.getApplication())), 1, "site", 1_000L);
        start();
        File folder = new File(Info.DOWNLOAD_PATH, "site");
        // The first folder download keeps the name "site"; the second gets " (1)" because "site"
        // already exists.
        assertEquals(shown(folder), download(R.id.downloadProjectFolder));
        assertEquals("<p>site</p>", FileUtil.readFile(folder + "/index.html"));
        assertEquals(shown(new File(Info.DOWNLOAD_PATH, "site (1)")), download(R.id.downloadProjectFolder));

        File zip = new File(Info.DOWNLOAD_PATH, "site.zip");
        assertEquals(shown(zip), download(R.id.downloadProjectZip));
        // The zip holds one entry, with the project folder as its top directory.
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            assertEquals("site/index.html", entries.nextElement().getName());
            assertFalse(entries.hasMoreElements());
        }
        // For a zip the " (1)" suffix goes before the .zip extension.
        assertEquals(shown(new File(Info.DOWNLOAD_PATH, "site (1).zip")), download(R.id.downloadProjectZip));
    }

    @Test
    public void restoresAPickedFolderUnderANewNumber() {
        File root = new File(Info.PROJECTS_PATH(RuntimeEnvironment.getApplication()));
        makeProject(root, 1, "existing", 1_000L);
        // The backup lives in the cache directory and is offered as a document tree through
        // TestDocumentsProvider.
        File backup = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backup/restored");
        FileUtil.writeFile(backup + "/a.html", "<b>a</b>");
        FileUtil.writeFile(backup + "/css/b.css", "b {}");
        start();
        home.findViewById(R.id.restoreButton).performClick();
        // PickerShadow records startActivityIfNeeded as startActivityForResult, so the picker
        // intent can be read here and answered with receiveResult.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TestDocumentsProvider.treeUri(backup)));
        waitForToast("Restored Successfully");
        // The restore takes number 2, the next one after the existing 1, and keeps the folder name
        // and its css subfolder.
        assertEquals("<b>a</b>", FileUtil.readFile(root + "/2/restored/a.html"));
        assertEquals("b {}", FileUtil.readFile(root + "/2/restored/css/b.css"));

        // A non-numeric folder in the projects root makes the second restore end with "Something
        // Error", and the latest dialog is then no longer showing.
        new File(root, "notes").mkdir();
        home.findViewById(R.id.restoreButton).performClick();
        picker = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TestDocumentsProvider.treeUri(backup)));
        waitForToast("Something Error");
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void opensAPickedTextFileInTheFileEditorAndRefusesOthers() {
        // The shadow MimeTypeMap knows only the mappings added here, which lets the type check
        // tell html from png.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("html", "text/html");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        FileUtil.writeFile(dir + "/pic.png", "png");
        FileUtil.writeFile(dir + "/page.html", "<p>page</p>");
        start();
        home.findViewById(R.id.openFileButton).performClick();
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TestDocumentsProvider.documentUri(new File(dir, "pic.png"))));
        // A png is refused with a toast and no editor is started.
        assertEquals("Please choose a text file", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.openFileButton).performClick();
        picker = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TestDocumentsProvider.documentUri(new File(dir, "page.html"))));
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(FileEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the picked document Uri as a string extra, and the home screen
        // finishes.
        assertEquals(TestDocumentsProvider.documentUri(new File(dir, "page.html")).toString(), editor.getStringExtra(Info.OPEN_FILE_EXTRA_KEY));
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuOpensSettingsAndPolicyStoreIsComingAndBackTwiceExits() {
        start();
        home.findViewById(R.id.popupButton).performClick();
        // Settings starts SettingsActivity and Privacy Policy starts an ACTION_VIEW intent.
        clickMenuItem(latestPopupMenu(), "Settings");
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.popupButton).performClick();
        clickMenuItem(latestPopupMenu(), "Privacy Policy");
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.storeButton).performClick();
        assertEquals("Coming soon..", ShadowToast.getTextOfLatestToast());

        // The first back press only shows the exit toast. After the 500 ms pause, two presses with
        // no wait between them finish the activity.
        home.onBackPressed();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        home.onBackPressed();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(home.isFinishing());
    }

    @Test
    public void showsDarkColoursAndLightOnesOnceSettingsTurnDarkThemeOffAndHomeComesBack() {
        // Built here instead of through start() because the controller itself is needed to pause,
        // stop and restart the activity.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Dark colours are expected on a first launch with nothing saved.
        int dark = home.getColor(R.color.dark_background_color);
        assertEquals(dark, ((ColorDrawable) home.findViewById(R.id.mainLayout).getBackground()).getColor());
        assertEquals(home.getColor(R.color.dark_item_color), ((TextView) home.findViewById(R.id.titleText)).getCurrentTextColor());

        // Home is stopped while the settings screen turns dark theme off. Settings shows light
        // colours at once, and home shows them after its restart and resume.
        controller.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((android.widget.CompoundButton) settings.findViewById(R.id.darkThemeSwitch)).setChecked(false);
        assertEquals(home.getColor(R.color.light_background_color), ((ColorDrawable) settings.findViewById(R.id.mainLayout).getBackground()).getColor());
        controller.restart().start().resume();
        assertEquals(home.getColor(R.color.light_background_color), ((ColorDrawable) home.findViewById(R.id.mainLayout).getBackground()).getColor());
        assertEquals(home.getColor(R.color.light_item_color), ((TextView) home.findViewById(R.id.titleText)).getCurrentTextColor());

        View decor = settings.getWindow().getDecorView();
        // With dark theme off, the light status bar flag is set; turning dark theme back on clears
        // it.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        ((android.widget.CompoundButton) settings.findViewById(R.id.darkThemeSwitch)).setChecked(true);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private static void writeUpdate(int version, boolean cancelable) {
        // Merges these fields into the "Update" node with updateChildren, so fields not listed
        // here are left as they are.
        Map<String, Object> update = new HashMap<>();
        update.put("Version", version);
        update.put("Message", "Fixes");
        update.put("isCancelable", cancelable);
        update.put("appLink", "https://example.com/app");
        update.put("tutorialLink", "https://example.com/tutorial");
        FirebaseDatabase.getInstance().getReference("Update").updateChildren(update);
    }

    @Test
    public void showsTheUpdateDialogOnlyForANewerVersionAndOpensTheTutorialLink() {
        // With Version 36 and not cancelable, the update dialog shows UPDATE and EXIT buttons, and
        // EXIT finishes the activity.
        writeUpdate(36, false);
        try {
            start();
            AlertDialog dialog = latestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("UPDATE", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals("EXIT", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            assertEquals("Fixes", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestUtil.idle();
            assertTrue(home.isFinishing());
        } finally {
            // Runs even if an assertion fails. It writes Version 35 and cancelable, with which the
            // second start below shows no update dialog.
            writeUpdate(35, true);
        }
        start();
        // latestDialog() may be null or a dialog that is not showing; only a dialog that is
        // showing would fail the check.
        android.app.Dialog shown = latestDialog();
        assertFalse(shown != null && shown.isShowing());
        home.findViewById(R.id.popupButton).performClick();
        // Watch Tutorial opens the tutorialLink value from the update node.
        clickMenuItem(latestPopupMenu(), "Watch Tutorial");
        Intent tutorial = shadowOf(home).getNextStartedActivity();
        assertEquals("https://example.com/tutorial", tutorial.getDataString());
    }

    @Test
    public void premiumOffersThePurchaseWhichStaysUnpaidAndShowsASubscriberTheDetailsWithoutAds() throws Exception {
        start();
        home.findViewById(R.id.makePrime).performClick();
        AlertDialog offer = latestDialog();
        assertEquals("Remove Ads", ((TextView) offer.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Accepting the offer with no purchase available gives a "Purchase not completed" toast,
        // and the user stays unsubscribed.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase not completed"));
        assertFalse(home.billingHelper.isUserSubscribed());

        // Adds an auto-renewing remove_ads purchase, which makes the next start see a subscriber.
        BillingClient.addTestPurchase(new Purchase("{\"productId\":\"remove_ads\",\"purchaseTime\":1700000000000,\"autoRenewing\":true}", ""));
        int requests = MobileAds.getRequestCount();
        start();
        TestUtil.idle();
        // An unchanged request count shows that no ad was requested for the subscriber, and the
        // premium button then shows the subscription details instead of the offer.
        assertEquals(requests, MobileAds.getRequestCount());
        home.findViewById(R.id.makePrime).performClick();
        AlertDialog details = latestDialog();
        assertEquals("Subscription", ((TextView) details.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void consentInitialisesTheAdsSdkOnceAndThenRequestsAnInterstitial() {
        // The counters are read before start(), so only this launch's one initialisation and one
        // ad request are counted.
        int initialised = MobileAds.getInitializeCount();
        int requests = MobileAds.getRequestCount();
        start();
        TestUtil.idle();
        assertEquals(initialised + 1, MobileAds.getInitializeCount());
        assertEquals(requests + 1, MobileAds.getRequestCount());
        assertNotEquals(null, home);
    }
}
