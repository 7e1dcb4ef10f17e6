/*
 * Turns a project folder into an editing workspace: a side drawer browses the folder, files open
 * into tabbed code editors, and the selected HTML file can be run in a result screen. Open tabs
 * live in three lists (files, editor views, tab views) that share one index, and
 * CURRENT_SELECTED_POSITION points into them, or is -1 when no tab is open. Save, run, tab
 * switches and pause call initializeGetText on editors, and whatever text an editor reports
 * through its text-change listener is written to its file. On pause, the open paths, selected file
 * and project root are stored through UserPreference so a later launch flagged as a restore can
 * reopen them. Folder listing, file copying and size totals run on worker threads and post results
 * back through Handlers made on the UI thread.
 */
package com.study.m.html;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynolix.editor.CodeEditor;
import com.cynolix.editor.listeners.OnInitializedListeners;
import com.cynolix.editor.listeners.OnTextChangeListener;
import com.study.m.html.utils.AdsHelper;
import com.study.m.html.utils.BillingHelper;
import com.study.m.html.utils.DefaultSettings;
import com.study.m.html.utils.FileUtil;
import com.study.m.html.utils.Info;
import com.study.m.html.utils.ReqUtils;
import com.study.m.html.utils.UserPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most fields are assigned in initialize, which onCreate calls before anything else touches the
 * drawer, the editors or the overflow menu, so new code that uses these fields must run after that
 * call.
 */
public class ProjectEditorActivity extends AppCompatActivity {

    /**
     * The drawer that holds the file browser. selectCodeEditor closes it whenever a tab is chosen,
     * and onBackPressed closes it before leaving the screen.
     */
    DrawerLayout drawerLayout;
    /**
     * The overflow menu built once by setPopupMenu and shown by popupButton. Several listeners
     * declare a local PopupMenu with the same name, which hides this field inside those listeners.
     */
    PopupMenu popupMenu;
    /**
     * Created in initialize before setPopupMenu, whose "Remove Ads" item calls it, and before
     * setupAds passes it to AdsHelper.
     */
    BillingHelper billingHelper;
    /**
     * Files of the folder the drawer currently shows. It is replaced, not edited, on the UI thread
     * each time a listing finishes.
     */
    ArrayList<File> drawerFileList = new ArrayList<>();
    /**
     * The editor area, the empty-state layout and the tab strip are swapped between visible and
     * gone as tabs open and close, and miniKeyboardLayout follows a setting.
     */
    LinearLayout navView, viewPagerLayout, editorLayout, notFoundLayout, tabLayout, miniKeyboardLayout;
    ImageView backButton;
    /**
     * projectDirectory is the root the drawer cannot go above and the base for relative paths,
     * while currentDrawerFile is the folder on screen and the target of imported files.
     */
    File projectDirectory, currentDrawerFile;
    ArrayList<File> viewPagerList = new ArrayList<>();
    /**
     * Index i of editorList, tabFileList and tabViewList describes the same open tab, so the three
     * lists are added to and removed from together.
     */
    ArrayList<CodeEditor> editorList = new ArrayList<>();
    ArrayList<File> tabFileList = new ArrayList<>();
    ArrayList<View> tabViewList = new ArrayList<>();
    /**
     * Scrolled so the newly selected tab comes into view.
     */
    HorizontalScrollView horizontalScrollView;
    /**
     * Index of the selected tab in the three tab lists, or -1 when none is open. Handlers check
     * for -1 before indexing editorList.
     */
    int CURRENT_SELECTED_POSITION = -1;
    /**
     * The HTML file last chosen to run. It keeps its value across runs, so running from a non-HTML
     * tab reuses the last HTML file run; empty until an HTML tab is run once.
     */
    String RUNNABLE_PATH = "";
    ImageView runButton;
    /**
     * Holds only the dialog shown most recently, so showing a second one before the first is
     * cancelled leaves the first without a reference.
     */
    ProgressDialog progressDialog;
    /**
     * Device dark-theme state read in initialize. loadSettings compares it to the current device
     * value to decide whether to recolor the screen.
     */
    boolean isDarkMode;
    /**
     * Source file kept between asking the user for a save location and the copy done when that
     * result comes back.
     */
    File downloadRequestFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize looks views up with findViewById.
        setContentView(R.layout.activity_project_editor);
        initialize();
        // Runs after initialize because it depends on isDarkMode, which initialize sets.
        setDarkMode(isDarkMode);
        // Runs after initialize so that billingHelper is already created when AdsHelper receives
        // it.
        setupAds();
    }

    //Setup ad
    private void setupAds() {
        // The ad helper is built with billingHelper, so it must be non-null here; onCreate's order
        // guarantees that.
        AdsHelper adsHelper = new AdsHelper(this, billingHelper);
        adsHelper.loadInterstitialAd(false);
        adsHelper.loadBannerAd();
    }

    //Initialize view
    private void initialize() {
        // Stored for later theming calls: setMiniKeyboardLayout below, setDarkMode in onCreate,
        // and tab and drawer-row colors as they are created.
        isDarkMode = DefaultSettings.isDeviceDarkTheme(this);

        navView = findViewById(R.id.navView);

        horizontalScrollView = findViewById(R.id.horizontalScrollView);
        ImageView menuButton = findViewById(R.id.menuButton);
        drawerLayout = findViewById(R.id.drawerLayout);
        TextView openFileButton = findViewById(R.id.openFileButton);
        viewPagerLayout = findViewById(R.id.viewPagerLayout);
        notFoundLayout = findViewById(R.id.notFoundLayout);
        tabLayout = findViewById(R.id.tabLayout);
        editorLayout = findViewById(R.id.editorLayout);

        ImageView undoButton = findViewById(R.id.undoButton);
        ImageView redoButton = findViewById(R.id.redoButton);
        runButton = findViewById(R.id.runButton);
        ImageView saveButton = findViewById(R.id.saveButton);
        ImageView searchButton = findViewById(R.id.searchButton);
        LinearLayout toolLayout = findViewById(R.id.toolLayout);
        LinearLayout searchLayout = findViewById(R.id.searchLayout);
        backButton = findViewById(R.id.backButton);
        EditText searchEdittext = findViewById(R.id.searchEdittext);
        ImageView prevSearch = findViewById(R.id.prevSearch);
        ImageView nextSearch = findViewById(R.id.nextSearch);
        ImageView searchMenu = findViewById(R.id.searchMenu);
        ImageView popupButton = findViewById(R.id.popupButton);
        miniKeyboardLayout = findViewById(R.id.miniKeyboardLayout);

        // Needed before setPopupMenu, whose "Remove Ads" handler calls it when clicked.
        billingHelper = new BillingHelper(this);

        // The same visibility rule is applied again in loadSettings, so a change made in the
        // settings screen shows on return.
        if (DefaultSettings.getMiniKeyboardEnabled(this)) {
            miniKeyboardLayout.setVisibility(View.VISIBLE);
        } else {
            miniKeyboardLayout.setVisibility(View.GONE);
        }

        // Besides coloring, this attaches the mini keyboard's click listeners, so it has to run
        // once here in either theme.
        setMiniKeyboardLayout(isDarkMode);

        // Saving works by asking every open editor for its text; the file writes happen in each
        // editor's text-change listener, and the toast appears as soon as the requests are made.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTextChangeEditorList();
                Toast.makeText(ProjectEditorActivity.this, "Saved Successfully", Toast.LENGTH_SHORT).show();
            }
        });

        // Toggles the start drawer: opens it when closed and closes it when open.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(GravityCompat.START);
                } else {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        });

        // The button on the empty-state screen opens the drawer so a file can be picked.
        openFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // Undo and redo act on the selected editor only and do nothing when no tab is open.
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).undoText();
                }
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).redoText();
                }
            }
        });

        runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runProject();
            }
        });

        // The search bar opens only while at least one editor exists; its field is cleared so an
        // earlier query does not start a new search.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() > 0) {
                    toolLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    searchEdittext.setText("");
                }
            }
        });

        // Closes the search bar and ends the search on the selected editor. selectCodeEditor and
        // onBackPressed also trigger it with performClick, so tab switches reset search state.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchLayout.setVisibility(View.GONE);
                toolLayout.setVisibility(View.VISIBLE);
                searchEdittext.setText("");
                if (CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).endSearch();
                }
            }
        });

        searchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty query starts no search, so clearing the field, which the back button
                // and Replace All both do, does not call startSearch.
                if (!charSequence.toString().equals("") && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).startSearch(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Next and previous move through matches of the selected editor's current search.
        nextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).findNext();
                }
            }
        });

        prevSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).findPrevious();
                }
            }
        });

        // The Replace All menu is offered only while the search field holds text.
        searchMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!searchEdittext.getText().toString().equals("")) {
                    PopupMenu popupMenu = new PopupMenu(ProjectEditorActivity.this, view);
                    popupMenu.getMenu().add("Replace All");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            String menuItemName = menuItem.getTitle().toString();
                            // Items are matched by their title text, so the string here must equal
                            // the one passed to add above.
                            switch (menuItemName) {
                                case "Replace All":
                                    // Builds a padded container holding one text field for the
                                    // replacement; setPadding takes raw pixels here, not dp.
                                    EditText editText = new EditText(ProjectEditorActivity.this);
                                    LinearLayout container = new LinearLayout(ProjectEditorActivity.this);
                                    container.setLayoutParams(
                                            new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                                    LinearLayout.LayoutParams layoutParams =
                                            new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                                    editText.setLayoutParams(layoutParams);
                                    container.addView(editText);
                                    container.setPadding(20, 20, 20, 20);
                                    new AlertDialog.Builder(ProjectEditorActivity.this)
                                            .setTitle("Enter new text")
                                            .setView(container)
                                            .setPositiveButton("REPLACE", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface _dialog, int i) {
                                                    // The typed text goes to replaceAll on the selected
                                                    // editor, then the search field is cleared; that
                                                    // fires onTextChanged with an empty string, which
                                                    // the watcher ignores.
                                                    _dialog.dismiss();
                                                    if (CURRENT_SELECTED_POSITION != -1) {
                                                        editorList.get(CURRENT_SELECTED_POSITION).replaceAll(editText.getText().toString());
                                                        searchEdittext.setText("");
                                                    }
                                                }
                                            })
                                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface _dialog, int i) {
                                                    _dialog.dismiss();
                                                }
                                            })
                                            .show();
                                    break;
                                default:
                                    return false;
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            }
        });

        // The menu must be built before the click listener below can show it.
        setPopupMenu(popupButton);

        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });

        // Runs last because opening editors and loading the drawer need every view and field found
        // above.
        initializeProject();
    }

    //Run project
    private void runProject() {
        // Running needs a network connection; without one a toast is shown and nothing is saved.
        if (ReqUtils.isNetworkAvailable(this)) {
            if (!ReqUtils.isNetworkAvailable(this) || editorList.size() == 0) {
                return;
            }
            if (CURRENT_SELECTED_POSITION == -1) {
                return;
            }
            // Requests the current text of the tab being run so its file is written before the
            // result screen opens.
            editorList.get(CURRENT_SELECTED_POSITION).initializeGetText();
            // A selected .html tab becomes the run target; otherwise the target from an earlier
            // run is reused. Example: run index.html, switch to style.css, run again and
            // index.html opens. With no earlier HTML run, a toast appears. The suffix test is
            // case-sensitive.
            if (tabFileList.get(CURRENT_SELECTED_POSITION).getName().endsWith(".html")) {
                RUNNABLE_PATH = tabFileList.get(CURRENT_SELECTED_POSITION).getPath();
            } else {
                if (RUNNABLE_PATH.equals("")) {
                    Toast.makeText(this, "Html file not selected", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The dialog stays for 1000 ms before ResultActivity starts with the file path and
            // project path as extras; the no-argument Handler posts to the UI thread that runs
            // this method.
            showProgressDialog(new File(RUNNABLE_PATH).getName(), "Saving files...");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelProgressDialog();
                    Intent intent = new Intent();
                    intent.putExtra("filePath", RUNNABLE_PATH);
                    intent.putExtra("projectPath", projectDirectory.getPath());
                    intent.setClass(ProjectEditorActivity.this, ResultActivity.class);
                    startActivity(intent);
                }
            }, 1000);
        } else {
            Toast.makeText(this, "Please enable Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    //Initialize project to load editor
    private void initializeProject() {
        // Two start modes: a normal launch reads "projectPath", while a launch whose
        // IS_FROM_INSTANCE_KEY extra is "true" restores saved tabs.
        if (getIntent().getStringExtra(UserPreference.IS_FROM_INSTANCE_KEY) == null
                || !getIntent().getStringExtra(UserPreference.IS_FROM_INSTANCE_KEY).equals("true")) {
            try {
                // If the extra is missing, new File(null) throws NullPointerException, which the
                // catch turns into a toast and a return to the home screen.
                projectDirectory = new File(getIntent().getStringExtra("projectPath"));
                loadDrawer(projectDirectory);
            } catch (Exception e) {
                Toast.makeText(this, "Something error", Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        } else {
            // This dialog covers the whole restore and is dismissed by the delayed post at the
            // end, whatever happens in between.
            showProgressDialog("", "Please wait...");
            try {
                Gson gson = new Gson();
                // The saved instance is one JSON map; Gson reads it into String-to-Object entries
                // that are looked up by UserPreference keys.
                HashMap<String, Object> instanceStateMap = gson.fromJson(getIntent().getStringExtra(UserPreference.INSTANCE_MAP_KEY), new TypeToken<HashMap<String, Object>>() {
                }.getType());
                // The opened-files entry comes back as a parsed object, so it is turned into text
                // with toString and parsed again as a list of path strings.
                ArrayList<String> loadedFileList = gson.fromJson(instanceStateMap.get(UserPreference.OPENED_FILES_LIST_KEY).toString(), new TypeToken<ArrayList<String>>() {
                }.getType());
                // Files deleted since the state was saved are skipped. Each add selects its own
                // tab, so the last file added stays selected until the saved selection is applied
                // below.
                for (int i = 0; i < loadedFileList.size(); i++) {
                    File fileToOpen = new File(loadedFileList.get(i));
                    if (fileToOpen.exists()) {
                        addFileWithEditor(fileToOpen, false);
                    }
                }
                // If the project root or the saved selected file no longer exists, the saved state
                // is dropped and the screen is left instead of showing a partial workspace.
                projectDirectory = new File(instanceStateMap.get(UserPreference.PROJECT_PATH_KEY).toString());
                File selectedFile = new File(instanceStateMap.get(UserPreference.SELECTED_PATH_KEY).toString());
                if (!projectDirectory.exists() || !selectedFile.exists()) {
                    UserPreference.clearActivityInstance(this);
                    cancelProgressDialog();
                    onBackPressed();
                    return;
                }
                // The saved selected file must be among the reopened tabs; if it is not, indexOf
                // gives -1, the lookup in selectCodeEditor throws, and the catch below runs.
                selectCodeEditor(selectedFile, false);
                // Cleared once restored so the same state is not replayed on a later launch;
                // onPause saves a fresh copy.
                UserPreference.clearActivityInstance(this);
                loadDrawer(projectDirectory);
            } catch (Exception e) {
                // Any failure, such as a missing key making get return null before toString,
                // clears the saved state and leaves the screen.
                UserPreference.clearActivityInstance(this);
                onBackPressed();
            }
            // Editors were added without their own dialogs, so this one is dismissed after a fixed
            // 1500 ms instead of when they finish loading.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelProgressDialog();
                }
            }, 1500);
        }
    }

    //Add items in popup menu
    private void setPopupMenu(View anchor) {
        // Anchored to the overflow button. Titles and icons are first collected in maps, then
        // added to the menu in the order of itemList: Save, Theme, Language, Settings, Remove Ads.
        popupMenu = new PopupMenu(this, anchor);
        ArrayList<String> editorLanguageList = ReqUtils.getEditorLanguageList();
        ArrayList<String> editorThemeList = ReqUtils.getEditorThemeList();
        ArrayList<String> editorThemeNameList = new ArrayList<>();
        ArrayList<HashMap<String, Object>> itemList = new ArrayList<>();
        HashMap<String, Object> saveMap = new HashMap<>();
        saveMap.put("title", "Save");
        // Each top-level icon is a drawable tinted with purple_500 by ReqUtils before it is
        // stored.
        saveMap.put("drawable", ReqUtils.changeDrawableColor(this, R.drawable.baseline_save_as_24, getResources().getColor(R.color.purple_500)));
        HashMap<String, Object> themeMap = new HashMap<>();
        themeMap.put("title", "Theme");
        themeMap.put("drawable", ReqUtils.changeDrawableColor(this, R.drawable.baseline_wb_twilight_24, getResources().getColor(R.color.purple_500)));
        HashMap<String, Object> languageMap = new HashMap<>();
        languageMap.put("title", "Language");
        languageMap.put("drawable", ReqUtils.changeDrawableColor(this, R.drawable.baseline_code_24, getResources().getColor(R.color.purple_500)));
        HashMap<String, Object> settingsMap = new HashMap<>();
        settingsMap.put("title", "Settings");
        settingsMap.put("drawable", ReqUtils.changeDrawableColor(this, R.drawable.baseline_settings_24, getResources().getColor(R.color.purple_500)));
        HashMap<String, Object> removeAdsMap = new HashMap<>();
        removeAdsMap.put("title", "Remove Ads");
        removeAdsMap.put("drawable", ReqUtils.changeDrawableColor(this, R.drawable.baseline_block_24, getResources().getColor(R.color.purple_500)));
        itemList.add(saveMap);
        itemList.add(themeMap);
        itemList.add(languageMap);
        itemList.add(settingsMap);
        itemList.add(removeAdsMap);
        for (int i = 0; i < itemList.size(); i++) {
            // Language becomes a submenu with one item per editor language; titles are upper-cased
            // for display and lowercased again on click to match the list.
            if (itemList.get(i).get("title").toString().equals("Language")) {
                SubMenu languageSubMenu = popupMenu.getMenu().addSubMenu(itemList.get(i).get("title").toString());
                languageSubMenu.setIcon((Drawable) itemList.get(i).get("drawable"));
                for (int j = 0; j < editorLanguageList.size(); j++) {
                    // The entry equal to ReqUtils.LANGUAGE_DISABLE gets the code-off icon; other
                    // languages get the code icon.
                    if (editorLanguageList.get(j).equals(ReqUtils.LANGUAGE_DISABLE)) {
                        languageSubMenu.add(editorLanguageList.get(j).toUpperCase()).setIcon(getResources().getDrawable(R.drawable.baseline_code_off_24));
                    } else {
                        languageSubMenu.add(editorLanguageList.get(j).toUpperCase()).setIcon(getResources().getDrawable(R.drawable.baseline_code_24));
                    }
                }
            }
            if (itemList.get(i).get("title").toString().equals("Save")) {
                popupMenu.getMenu().add(itemList.get(i).get("title").toString()).setIcon((Drawable) itemList.get(i).get("drawable"));
            }
            if (itemList.get(i).get("title").toString().equals("Settings")) {
                popupMenu.getMenu().add(itemList.get(i).get("title").toString()).setIcon((Drawable) itemList.get(i).get("drawable"));
            }
            // Theme becomes a submenu of generated names, one per theme in
            // ReqUtils.getEditorThemeList.
            if (itemList.get(i).get("title").toString().equals("Theme")) {
                SubMenu themeSubMenu = popupMenu.getMenu().addSubMenu(itemList.get(i).get("title").toString());
                themeSubMenu.setIcon((Drawable) itemList.get(i).get("drawable"));
                for (int j = 0; j < editorThemeList.size(); j++) {
                    // Names are built from positions, so editorThemeNameList index j matches
                    // editorThemeList index j. Example: a click on "Theme 3" gives indexOf 2 and
                    // applies editorThemeList.get(2).
                    editorThemeNameList.add("Theme " + (j + 1));
                    // Dark themes, as judged by ReqUtils.isDarkTheme, get the black tubelight
                    // icon; others the twilight icon.
                    if (ReqUtils.isDarkTheme(editorThemeList.get(j))) {
                        themeSubMenu.add(editorThemeNameList.get(j)).setIcon(getResources().getDrawable(R.drawable.baseline_wb_tubelight_black));
                    } else {
                        themeSubMenu.add(editorThemeNameList.get(j)).setIcon(getResources().getDrawable(R.drawable.baseline_wb_twilight_24));
                    }
                }
            }
            if (itemList.get(i).get("title").toString().equals("Remove Ads")) {
                popupMenu.getMenu().add(itemList.get(i).get("title").toString()).setIcon((Drawable) itemList.get(i).get("drawable"));
            }
        }
        // Forces item icons to show in the popup, which does not show them by default.
        popupMenu.setForceShowIcon(true);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Separate ifs test one title after another; a title that matches none of them,
                // such as a submenu header, does nothing here.
                if (menuItem.getTitle().toString().equals("Save")) {
                    setTextChangeEditorList();
                    Toast.makeText(ProjectEditorActivity.this, "Saved Successfully", Toast.LENGTH_SHORT).show();
                }
                if (menuItem.getTitle().toString().equals("Settings")) {
                    Intent intent = new Intent();
                    intent.setClass(ProjectEditorActivity.this, SettingsActivity.class);
                    startActivity(intent);
                }
                // A theme choice is applied to every open editor and also stored as the default
                // that new editors read in initializeEditor.
                if (editorThemeNameList.contains(menuItem.getTitle().toString())) {
                    for (int i = 0; i < editorList.size(); i++) {
                        editorList.get(i).setTheme(editorThemeList.get(editorThemeNameList.indexOf(menuItem.getTitle().toString())));
                        DefaultSettings.setTheme(ProjectEditorActivity.this, editorThemeList.get(editorThemeNameList.indexOf(menuItem.getTitle().toString())));
                    }
                }
                // Lowercasing maps "HTML" back to "html". A language choice affects only the
                // selected editor and is not stored, so other and later editors keep their own
                // languages.
                if (editorLanguageList.contains(menuItem.getTitle().toString().toLowerCase())) {
                    if (CURRENT_SELECTED_POSITION != -1) {
                        editorList.get(CURRENT_SELECTED_POSITION).setLanguage(menuItem.getTitle().toString().toLowerCase());
                    }
                }
                // Subscribed users see their subscription details; others see the purchase dialog.
                if (menuItem.getTitle().toString().equals("Remove Ads")) {
                    if (billingHelper.isUserSubscribed()) {
                        billingHelper.showSubscriptionDetailsDialog();
                    } else {
                        billingHelper.showPurchaseDialog();
                    }
                }
                return false;
            }
        });
    }

    //Add codeEditor
    private void addFileWithEditor(File _file, boolean showProgressDialog) {
        // A file removed from disk before it is opened is ignored without a message.
        if (!_file.exists()) {
            return;
        }
        // File is already added in the tab layout, it means it is added in the editorList. Then, just select that tab and editor instead of add this again
        if (tabFileList.contains(_file)) {
            selectCodeEditor(_file, true);
            return;
        }
        // Checking the editor count has not reached the maximum allowed tab count
        if (DefaultSettings.getMaximumAllowedTab(this) == editorList.size()) {
            Toast.makeText(this, "Maximum " + DefaultSettings.getMaximumAllowedTab(this) + " pages allowed", Toast.LENGTH_SHORT).show();
            return;
        }
        //This file is opened for the first time, so add it to the list and create its editor and tab
        tabFileList.add(_file);
        // The local editorLayout here hides the field of the same name, which is why the close
        // handler reaches the field through ProjectEditorActivity.this.
        View editorLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.editor_layout, null);
        editorLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the CodeEditor from the inflated layout is kept; selectCodeEditor later places it
        // into the editor area when its tab is selected.
        CodeEditor codeEditor = editorLayout.findViewById(R.id.codeEditor);
        editorList.add(codeEditor);

        // Starts loading and hooks up saving on change for this file before the tab exists; the
        // optional dialog is shown during load.
        initializeEditor(codeEditor, _file, showProgressDialog);

        // The tab view is themed before it is added, then appended to the strip and to tabViewList
        // so its index matches the file and editor just added.
        View tabView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab_layout_adapter, null);
        TextView itemName = tabView.findViewById(R.id.ItemName);
        TextView extText = tabView.findViewById(R.id.extText);
        ImageView closeTab = tabView.findViewById(R.id.closeTab);
        LinearLayout selectedLayout = tabView.findViewById(R.id.selectedLayout);
        LinearLayout mainLayout = tabView.findViewById(R.id.mainLayout);
        setTabLayoutDarkMode(tabView, isDarkMode, false);
        tabLayout.addView(tabView);
        tabViewList.add(tabView);
        itemName.setText(_file.getName());
        extText.setText(FileUtil.getFileExtension(_file));

        // Closing asks the editor for its text first so pending edits reach the file, then removes
        // the tab from all three lists before the selection is repaired.
        closeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.initializeGetText();
                // The index must be read before removal; the rest of the handler compares it with
                // CURRENT_SELECTED_POSITION.
                int oldPosition = tabFileList.indexOf(_file);
                tabLayout.removeView(tabView);
                tabFileList.remove(_file);
                tabViewList.remove(tabView);
                editorList.remove(codeEditor);
                // Closing the selected tab selects its left neighbour, or the new first tab when
                // the first was closed. Example: tabs [a,b,c] with c selected; closing c gives
                // oldPosition 2 and selects b.
                if (CURRENT_SELECTED_POSITION == oldPosition) {
                    if (tabFileList.size() > 0) {
                        if (oldPosition == 0) {
                            selectCodeEditor(tabFileList.get(oldPosition), false);
                        } else {
                            selectCodeEditor(tabFileList.get(oldPosition - 1), false);
                        }
                    } else {
                        // With no tabs left the editor area is emptied, the empty-state screen is
                        // shown and the selection is reset to -1.
                        ProjectEditorActivity.this.editorLayout.removeAllViews();
                        viewPagerLayout.setVisibility(View.GONE);
                        notFoundLayout.setVisibility(View.VISIBLE);
                        CURRENT_SELECTED_POSITION = -1;
                    }
                } else {
                    // Closing a tab left of the selection shifts indexes down by one. Example:
                    // [a,b,c] with c at 2, closing a leaves c at 1, so index 1 is selected. A tab
                    // closed to the right changes no index.
                    if (CURRENT_SELECTED_POSITION > oldPosition) {
                        selectCodeEditor(tabFileList.get(CURRENT_SELECTED_POSITION - 1), false);
                    }
                }
            }
        });

        // Tapping a tab selects it and passes true, so the editor being left reports its text
        // first.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCodeEditor(_file, true);
            }
        });

        // A newly added tab becomes the selected one.
        selectCodeEditor(_file, false);
    }

    //Select or change active codeEditor layout so that user can view and edit another file from another codeEditor
    private void selectCodeEditor(File _file, boolean closeDrawerLayout) {
        // The drawer is closed here in every case; the boolean parameter only decides whether the
        // previously selected editor reports its text.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // This text request must happen before CURRENT_SELECTED_POSITION changes, while it still
        // points at the editor being left.
        if (CURRENT_SELECTED_POSITION != -1 && closeDrawerLayout) {
            editorList.get(CURRENT_SELECTED_POSITION).initializeGetText();
        }
        // The file must already be in tabFileList; otherwise the position is -1 and the list
        // lookups below throw.
        int _position = tabFileList.indexOf(_file);
        CURRENT_SELECTED_POSITION = _position;

        // Hides every tab's selected marker and clears focus from every editor; this relies on
        // tabViewList and editorList having the same size.
        for (int i = 0; i < tabViewList.size(); i++) {
            LinearLayout selectedLayout = tabViewList.get(i).findViewById(R.id.selectedLayout);
            selectedLayout.setVisibility(View.GONE);
            editorList.get(i).clearFocus();
        }
        LinearLayout selectedLayout = tabViewList.get(_position).findViewById(R.id.selectedLayout);
        selectedLayout.setVisibility(View.VISIBLE);
        editorList.get(_position).requestFocus();
        editorList.get(_position).focus();
        // The scroll waits for the next layout pass so a just-added tab has a measured left edge;
        // the listener removes itself so it runs once.
        horizontalScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        View view = tabViewList.get(_position);
                        horizontalScrollView.smoothScrollTo(view.getLeft(), 0);
                        horizontalScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        // Only the selected editor is attached to the editor area; the others stay detached in
        // editorList and keep their content.
        editorLayout.removeAllViews();
        editorLayout.addView(editorList.get(_position));
        viewPagerLayout.setVisibility(View.VISIBLE);
        notFoundLayout.setVisibility(View.GONE);
        // Simulating the back button closes the search bar and ends the search on the newly
        // selected editor.
        backButton.performClick();
    }

    //Change dark mode for tab layout according to the user preference
    private void setTabLayoutDarkMode(View tabView, boolean isDarkTheme, boolean refreshAll) {
        // With refreshAll true every tab in tabViewList is recolored and tabView is ignored
        // (loadSettings passes null); otherwise only the given tab is colored.
        if (refreshAll) {
            for (int i = 0; i < tabViewList.size(); i++) {
                TextView itemName = tabViewList.get(i).findViewById(R.id.ItemName);
                ImageView closeTab = tabViewList.get(i).findViewById(R.id.closeTab);
                if (isDarkTheme) {
                    ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.dark_item_color));
                    itemName.setTextColor(getResources().getColor(R.color.dark_item_color));
                    closeTab.setImageTintList(colorStateList);
                } else {
                    ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.light_item_color));
                    itemName.setTextColor(getResources().getColor(R.color.light_item_color));
                    closeTab.setImageTintList(colorStateList);
                }
            }
        } else {
            TextView itemName = tabView.findViewById(R.id.ItemName);
            ImageView closeTab = tabView.findViewById(R.id.closeTab);
            if (isDarkTheme) {
                ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.dark_item_color));
                itemName.setTextColor(getResources().getColor(R.color.dark_item_color));
                closeTab.setImageTintList(colorStateList);
            } else {
                ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.light_item_color));
                itemName.setTextColor(getResources().getColor(R.color.light_item_color));
                closeTab.setImageTintList(colorStateList);
            }
        }
    }

    //Set settings and textview for codeEditor
    private void initializeEditor(CodeEditor codeEditor, File _editorFile, boolean showProgressDialog) {
        // The restore path passes false because it shows its own dialog covering several editors.
        if (showProgressDialog) {
            showProgressDialog("", "Loading editor...");
        }
        // The editor is started with the script text from readEditor; everything that needs a
        // ready editor runs in onInitialized rather than right after this call.
        codeEditor.initializeEditor(readEditor(), new OnInitializedListeners() {
            @Override
            public void onInitialized() {
                // Language comes from the file name, while theme, autocompletion and snippets come
                // from the stored settings.
                codeEditor.setEditor(ReqUtils.getEditorLanguageFromName(_editorFile.getName()), DefaultSettings.getTheme(ProjectEditorActivity.this), DefaultSettings.isCodeCompilationEnabled(ProjectEditorActivity.this), DefaultSettings.isCodeSnippetEnabled(ProjectEditorActivity.this));
                // The file's current contents become the editor text once the editor is ready.
                codeEditor.setText(FileUtil.readFile(_editorFile.getPath()));
                codeEditor.setFontSize(DefaultSettings.getFontSize(ProjectEditorActivity.this));
                // Dismissal is posted to the editor's queue so it runs after the setup calls above
                // have returned.
                codeEditor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (showProgressDialog) {
                            cancelProgressDialog();
                        }
                    }
                });
            }
        });
        // Each text the editor reports is written straight to this editor's file path; this
        // listener is what saving relies on.
        codeEditor.setOnTextChangeListener(new OnTextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                FileUtil.writeFile(_editorFile.getPath(), text);
            }
        });
    }

    //Set ui color for dark mode or light mode
    private void setDarkMode(boolean dark) {
        // Views are looked up again locally; the drawer's own controls are found through navView.
        LinearLayout navView = findViewById(R.id.navView);
        LinearLayout mainLayout = findViewById(R.id.mainLayout);
        LinearLayout searchEdittextLine = findViewById(R.id.searchEdittextLine);
        LinearLayout lineLayout1 = findViewById(R.id.lineLayout1);
        ImageView menuButton = findViewById(R.id.menuButton);
        ImageView undoButton = findViewById(R.id.undoButton);
        ImageView redoButton = findViewById(R.id.redoButton);
        ImageView runButton = findViewById(R.id.runButton);
        ImageView searchButton = findViewById(R.id.searchButton);
        ImageView saveButton = findViewById(R.id.saveButton);
        ImageView popupButton = findViewById(R.id.popupButton);
        ImageView backButton = findViewById(R.id.backButton);
        ImageView searchImage = findViewById(R.id.searchImage);
        ImageView prevSearch = findViewById(R.id.prevSearch);
        ImageView nextSearch = findViewById(R.id.nextSearch);
        ImageView searchMenu = findViewById(R.id.searchMenu);
        EditText searchEdittext = findViewById(R.id.searchEdittext);
        TextView openFileButton = findViewById(R.id.openFileButton);

        LinearLayout navMainLayout = navView.findViewById(R.id.navMainLayout);
        ImageView navFolderImage1 = navView.findViewById(R.id.navFolderImage1);
        ImageView navFolderImage2 = navView.findViewById(R.id.navFolderImage2);
        ImageView navMenuPopup = navView.findViewById(R.id.navMenuPopup);
        TextView navDotText = navView.findViewById(R.id.navDotText);
        TextView pathText = navView.findViewById(R.id.pathText);
        TextView emptyText = navView.findViewById(R.id.emptyText);

        // System UI colors are handed to ReqUtils, then the branches below apply dark or light
        // colors to the same set of views, so a view added to one branch needs adding to the
        // other.
        ReqUtils.setDeviceUiColor(this, dark);
        if (dark) {
            ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.dark_item_color));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.dark_background_color));
            searchEdittextLine.setBackgroundColor(getResources().getColor(R.color.dark_item_color));
            lineLayout1.setBackgroundColor(getResources().getColor(R.color.dark_item_color));
            menuButton.setImageTintList(colorStateList);
            redoButton.setImageTintList(colorStateList);
            undoButton.setImageTintList(colorStateList);
            searchButton.setImageTintList(colorStateList);
            runButton.setImageTintList(colorStateList);
            saveButton.setImageTintList(colorStateList);
            popupButton.setImageTintList(colorStateList);
            backButton.setImageTintList(colorStateList);
            searchImage.setImageTintList(colorStateList);
            prevSearch.setImageTintList(colorStateList);
            nextSearch.setImageTintList(colorStateList);
            searchMenu.setImageTintList(colorStateList);
            searchEdittext.setTextColor(getResources().getColor(R.color.dark_item_color));
            searchEdittext.setHintTextColor(getResources().getColor(R.color.dark_item_color));
            openFileButton.setTextColor(getResources().getColor(R.color.dark_item_color));
            navMainLayout.setBackgroundColor(getResources().getColor(R.color.dark_background_color));
            navFolderImage1.setImageTintList(colorStateList);
            navFolderImage2.setImageTintList(colorStateList);
            navMenuPopup.setImageTintList(colorStateList);
            navDotText.setTextColor(getResources().getColor(R.color.dark_item_color));
            pathText.setTextColor(getResources().getColor(R.color.dark_item_color));
            emptyText.setTextColor(getResources().getColor(R.color.dark_item_color));
        } else {
            ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.light_item_color));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.light_background_color));
            searchEdittextLine.setBackgroundColor(getResources().getColor(R.color.light_item_color));
            lineLayout1.setBackgroundColor(getResources().getColor(R.color.light_item_color));
            menuButton.setImageTintList(colorStateList);
            redoButton.setImageTintList(colorStateList);
            undoButton.setImageTintList(colorStateList);
            searchButton.setImageTintList(colorStateList);
            runButton.setImageTintList(colorStateList);
            saveButton.setImageTintList(colorStateList);
            popupButton.setImageTintList(colorStateList);
            backButton.setImageTintList(colorStateList);
            searchImage.setImageTintList(colorStateList);
            prevSearch.setImageTintList(colorStateList);
            nextSearch.setImageTintList(colorStateList);
            searchMenu.setImageTintList(colorStateList);
            searchEdittext.setTextColor(getResources().getColor(R.color.light_item_color));
            searchEdittext.setHintTextColor(getResources().getColor(R.color.light_item_color));
            openFileButton.setTextColor(getResources().getColor(R.color.light_item_color));
            navMainLayout.setBackgroundColor(getResources().getColor(R.color.light_background_color));
            navFolderImage1.setImageTintList(colorStateList);
            navFolderImage2.setImageTintList(colorStateList);
            navMenuPopup.setImageTintList(colorStateList);
            navDotText.setTextColor(getResources().getColor(R.color.light_item_color));
            pathText.setTextColor(getResources().getColor(R.color.light_item_color));
            emptyText.setTextColor(getResources().getColor(R.color.light_item_color));
        }
    }

    //Load drawer to show files and folder
    private void loadDrawer(File _file) {
        // Set before the listing starts so that a listing of an older folder finishing late is
        // dropped by the check in the posted runnable.
        currentDrawerFile = _file;
        RecyclerView drawerRecyclerView = navView.findViewById(R.id.drawerRecyclerView);
        drawerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps up to 1000 off-screen rows cached instead of rebinding them.
        drawerRecyclerView.setItemViewCacheSize(1000);
        LinearLayout drawerEmptyLayout = navView.findViewById(R.id.drawerEmptyLayout);
        LinearLayout drawerListLayout = navView.findViewById(R.id.drawerListLayout);
        // The list is hidden until the worker thread's result arrives.
        drawerListLayout.setVisibility(View.GONE);
        LinearLayout backPath = navView.findViewById(R.id.backPath);
        ImageView navMenuPopup = navView.findViewById(R.id.navMenuPopup);
        TextView pathText = navView.findViewById(R.id.pathText);
        // The path label is relative to the project root and empty at the root. Example: root
        // /p/proj and folder /p/proj/css/img show "css/img".
        if (_file.getPath().equals(projectDirectory.getPath())) {
            pathText.setText("");
        } else {
            try {
                pathText.setText(_file.getPath().replace(projectDirectory.getPath() + "/", ""));
            } catch (Exception e) {
            }
        }
        Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The directory is listed on a worker thread. The result is applied to the views
                // only inside the handler post, which runs on the UI thread where the handler was
                // created, and only while this folder is still the one the drawer shows.
                ArrayList<File> listedFiles = ReqUtils.listDirectory(_file);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check compares object references. Example: open folder A, then B
                        // before A's listing returns; currentDrawerFile is B, so A's result is
                        // discarded.
                        if (currentDrawerFile != _file) {
                            return;
                        }
                        // A new adapter is created for each listing instead of updating the old
                        // one.
                        drawerFileList = listedFiles;
                        if (drawerFileList.size() != 0) {
                            drawerEmptyLayout.setVisibility(View.GONE);
                            drawerListLayout.setVisibility(View.VISIBLE);
                        } else {
                            drawerListLayout.setVisibility(View.GONE);
                            drawerEmptyLayout.setVisibility(View.VISIBLE);
                        }
                        drawerRecyclerView.setAdapter(new DrawerAdapter(drawerFileList));
                    }
                });
            }
        }).start();

        // The listener is set again on each load and reads currentDrawerFile when tapped; at the
        // project root it refuses, otherwise it loads the parent folder.
        backPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentDrawerFile.getPath().equals(projectDirectory.getPath())) {
                    Toast.makeText(ProjectEditorActivity.this, "Cannot go back", Toast.LENGTH_SHORT).show();
                } else {
                    loadDrawer(currentDrawerFile.getParentFile());
                }
            }
        });

        // Menu actions apply to the folder loaded by this call, captured as _file.
        navMenuPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(ProjectEditorActivity.this, navMenuPopup);
                Menu popupMenuSub = popupMenu.getMenu();
                popupMenuSub.add("Add Files");
                popupMenuSub.add("Create new file..");
                popupMenuSub.add("Create new folder..");
                popupMenuSub.add("Details");
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        String title = menuItem.getTitle().toString();
                        switch (title) {
                            case "Add Files":
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*");
                                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                // Multiple files may be picked; the result is handled under
                                // PICK_FILE_REQUEST_CODE in onActivityResult.
                                startActivityIfNeeded(intent, Info.PICK_FILE_REQUEST_CODE);
                                break;
                            case "Create new file..":
                                createNewFile(_file);
                                break;
                            case "Create new folder..":
                                createNewFolder(_file);
                                break;
                            case "Details":
                                showFolderDetails(_file);
                                break;
                            default:
                                return false;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    //Create new file and refresh drawer
    private void createNewFile(File _file) {
        LinearLayout container = new LinearLayout(this);
        // 20 dp is converted to pixels so the dialog padding scales with screen density.
        int dp = 20;
        int pixel = (int) ReqUtils.convertDpToPixel(dp, this);
        container.setPadding(pixel, pixel, pixel, pixel);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        EditText nameInput = new EditText(this);
        nameInput.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        nameInput.setHint("Enter name here");
        nameInput.setMaxLines(1);
        nameInput.setSingleLine(true);
        container.addView(nameInput);
        new AlertDialog.Builder(this)
                .setTitle("Create new file")
                .setView(container)
                .setPositiveButton("CREATE", (dialog, which) -> {
                    // An empty name only puts an error on the field; nothing is created.
                    if (!nameInput.getText().toString().equals("")) {
                        // The typed name is joined to the folder. Names ending in .html are
                        // written with the default HTML template from settings; other names
                        // produce an empty file.
                        File newFile = new File(_file.getPath(), nameInput.getText().toString());
                        if (!newFile.exists()) {
                            try {
                                if (nameInput.getText().toString().endsWith(".html")) {
                                    FileUtil.writeFile(newFile.getPath(), DefaultSettings.getDefaultHtmlCode(ProjectEditorActivity.this));
                                } else {
                                    newFile.createNewFile();
                                }
                            } catch (IOException e) {
                                Toast.makeText(ProjectEditorActivity.this, "Create Failed", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // An existing name is reported and left untouched.
                            Toast.makeText(ProjectEditorActivity.this, "Filename already exists", Toast.LENGTH_SHORT).show();
                        }
                        // The drawer is reloaded in every non-empty-name case, so a file created
                        // in the shown folder appears at once.
                        loadDrawer(_file);
                    } else {
                        nameInput.setError("Please enter filename");
                        return;
                    }
                })
                .setNegativeButton("CANCEL", null)
                .create()
                .show();
    }

    //Create new folder and refresh drawer
    private void createNewFolder(File _file) {
        // Same padded single-line name dialog as for new files.
        LinearLayout container = new LinearLayout(this);
        int dp = 20;
        int pixel = (int) ReqUtils.convertDpToPixel(dp, this);
        container.setPadding(pixel, pixel, pixel, pixel);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        EditText nameInput = new EditText(this);
        nameInput.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        nameInput.setHint("Enter name here");
        nameInput.setMaxLines(1);
        nameInput.setSingleLine(true);
        container.addView(nameInput);
        new AlertDialog.Builder(this)
                .setTitle("Create new folder")
                .setView(container)
                .setPositiveButton("CREATE", (dialog, which) -> {
                    if (!nameInput.getText().toString().equals("")) {
                        File newFolderFile = new File(_file.getPath(), nameInput.getText().toString());
                        // Only a name not yet taken is created with FileUtil.makeDir, and only
                        // then is the drawer reloaded with a success toast.
                        if (!newFolderFile.exists()) {
                            FileUtil.makeDir(newFolderFile.getPath());
                            loadDrawer(_file);
                            Toast.makeText(ProjectEditorActivity.this, "Created Successfully", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(ProjectEditorActivity.this, "Folder Name already exists", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        nameInput.setError("Please enter filename");
                        return;
                    }
                })
                .setNegativeButton("CANCEL", null)
                .create()
                .show();
    }

    //Show file and folder details
    private void showFolderDetails(File _file) {
        // A null or missing target is ignored without a message.
        if (_file == null || !_file.exists()) {
            return;
        }
        // A one-element array lets the worker thread store the size where the posted runnable can
        // read it, since captured locals must stay effectively final.
        long[] totalSize = {0};
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                // The size total is computed off the UI thread because it may walk a whole folder
                // tree.
                totalSize[0] = FileUtil.getDirectorySize(_file);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The path is shown relative to the project's parent, so it includes the
                        // project folder name. Example: /p/proj/css shows as "proj/css".
                        String relativePath = _file.getPath().replace(projectDirectory.getParentFile().getPath().concat("/"), "");
                        new AlertDialog.Builder(ProjectEditorActivity.this)
                                .setTitle(_file.getName())
                                .setMessage("\nSize : ".concat(ReqUtils.getReadableFileSize(totalSize[0])).concat("\n\n") + "Path : " + relativePath)
                                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .show();
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The save-location result wraps the chosen uri in a DocumentFile and copies the
        // remembered source file into it.
        if (requestCode == Info.DOWNLOAD_FILE_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                DocumentFile documentFile = DocumentFile.fromSingleUri(getApplicationContext(), data.getData());
                downloadFile(documentFile);
            }
        }
        if (requestCode == Info.PICK_FILE_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Uri> uriList = new ArrayList<>();
                // Several picked files arrive as ClipData; a single pick arrives only as getData,
                // so both shapes are folded into one list.
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        uriList.add(data.getClipData().getItemAt(i).getUri());
                    }
                } else {
                    uriList.add(data.getData());
                }
                // The dialog opened here is dismissed by addMultipleFileUriToCurrentFolder on both
                // success and failure.
                showProgressDialog("", "Please wait...");
                addMultipleFileUriToCurrentFolder(uriList);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //Ask the user where to save a file from the project directory
    private void downloadFile(File _file) {
        // The source is remembered here because the destination only arrives later in
        // onActivityResult; EXTRA_TITLE suggests the same file name.
        downloadRequestFile = _file;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, _file.getName());
        startActivityIfNeeded(intent, Info.DOWNLOAD_FILE_REQUEST_CODE);
    }

    //After select path then file will write into that file to save file
    private void downloadFile(DocumentFile destinationFile) {
        // The copy runs off the UI thread. Its success or failure toast is posted back.
        Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both streams are closed however the copy ends, and a failure is shown, not thrown.
                try (InputStream in = new FileInputStream(downloadRequestFile);
                     OutputStream out = getContentResolver().openOutputStream(destinationFile.getUri())) {
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                    // The toast is posted through the handler because Toast must be shown from the
                    // UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ProjectEditorActivity.this, "Saved Successfully", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ProjectEditorActivity.this, "Save Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    //Delete file and refresh drawer to updated the deletion
    private void deleteFile(File _file) {
        // Only a plain file that is open in a tab is refused, so that a tab never points at a
        // deleted file.
        if (_file.isFile() && tabFileList.contains(_file)) {
            Toast.makeText(this, "Please close the file before delete", Toast.LENGTH_SHORT).show();
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Do you want to delete '".concat(_file.getName()).concat("' file ?"))
                .setMessage("This file will permanently delete from the project and can not be recovered.")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Success is judged by whether the file still exists after the delete
                        // call, not by a returned value.
                        FileUtil.deleteFile(_file.getPath());
                        if (_file.exists()) {
                            Toast.makeText(ProjectEditorActivity.this, "Delete Failed", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ProjectEditorActivity.this, "Deleted Successfully", Toast.LENGTH_SHORT).show();
                        }
                        // The folder on screen is reloaded so the removed item disappears from the
                        // list.
                        loadDrawer(currentDrawerFile);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();

    }

    //Rename file and refresh drawer to update the layout so that user can see the renamed file
    private void renameFile(File _file) {
        // An open file is refused for rename, for the same reason as delete.
        if (_file.isFile() && tabFileList.contains(_file)) {
            Toast.makeText(this, "Please close the file before rename", Toast.LENGTH_SHORT).show();
            return;
        }
        if (_file.exists()) {
            LinearLayout container = new LinearLayout(this);
            int dp = 20;
            int pixel = (int) ReqUtils.convertDpToPixel(dp, this);
            container.setPadding(pixel, pixel, pixel, pixel);
            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            EditText nameInput = new EditText(this);
            nameInput.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // The field starts with the current name so the user can edit it instead of retyping.
            nameInput.setText(_file.getName());
            nameInput.setMaxLines(1);
            nameInput.setSingleLine(true);
            container.addView(nameInput);
            new AlertDialog.Builder(this)
                    .setTitle("Rename file")
                    .setView(container)
                    .setPositiveButton("RENAME", (dialog, which) -> {
                        if (!nameInput.getText().toString().equals("")) {
                            // FileUtil.renameFile reports success as a boolean; the drawer is
                            // reloaded only on success.
                            if (FileUtil.renameFile(_file.getPath(), nameInput.getText().toString())) {
                                Toast.makeText(this, "Rename Successfully", Toast.LENGTH_SHORT).show();
                                loadDrawer(currentDrawerFile);
                            } else {
                                Toast.makeText(this, "Rename Failed", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            nameInput.setError("Please enter filename");
                            return;
                        }
                    })
                    .setNegativeButton("CANCEL", null)
                    .create()
                    .show();
        } else {
            Toast.makeText(this, "Not found", Toast.LENGTH_SHORT).show();
        }
    }

    //Class for RecyclerView of drawer and DrawerAdapter.ViewHolder is the ViewHolder class for this.
    public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

        /**
         * The list handed over by loadDrawer; each listing gets its own adapter.
         */
        ArrayList<File> _data;

        public DrawerAdapter(ArrayList<File> _arr) {
            _data = _arr;
        }

        @Override
        public DrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated without a parent, so explicit RecyclerView layout params give it
            // full width and wrapped height.
            LayoutInflater _inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View _v = _inflater.inflate(R.layout.file_list_adapter, null);
            RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _v.setLayoutParams(_lp);
            return new ViewHolder(_v);
        }

        @Override
        public void onBindViewHolder(ViewHolder _holder, final int _position) {
            View _view = _holder.itemView;
            TextView fileName = _view.findViewById(R.id.fileName);
            ImageView folderImage = _view.findViewById(R.id.folderImage);
            RelativeLayout fileImage = _view.findViewById(R.id.fileImage);
            LinearLayout mainLayout = _view.findViewById(R.id.mainLayout);
            TextView extText = _view.findViewById(R.id.extText);

            // Rows take their colors from isDarkMode at bind time, which is why loadSettings
            // reloads the drawer after a theme change.
            setViewPagerListTheme(isDarkMode, _view);

            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Extension and name are read on a new thread per bind and posted back; a null
                    // extension leaves the extension label as it was.
                    String extensionText = FileUtil.getFileExtension(_data.get(_position));
                    String fileNameText = _data.get(_position).getName();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (extensionText != null) {
                                extText.setText(extensionText);
                            }
                            fileName.setText(fileNameText);
                        }
                    });
                }
            };
            new Thread(runnable).start();

            // Folders show the folder icon, files the extension card.
            if (_data.get(_position).isDirectory()) {
                folderImage.setVisibility(View.VISIBLE);
                fileImage.setVisibility(View.GONE);
            } else {
                fileImage.setVisibility(View.VISIBLE);
                folderImage.setVisibility(View.GONE);
            }

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Files open by type and folders open in the drawer.
                    if (DrawerAdapter.this._data.get(_position).isFile()) {
                        String mimeType = FileUtil.getMimeType(_data.get(_position));
                        // A known type that is not generic binary, text, JSON or XML, for a name
                        // without ".js", asks how to open it. Example: logo.png as image/png asks;
                        // style.css as text/css opens in the editor; app.js opens directly; a null
                        // type opens directly.
                        if (mimeType != null && !mimeType.equals("") && !mimeType.equals("application/octet-stream") && !mimeType.contains("text") && !DrawerAdapter.this._data.get(_position).getName().contains(".js") && !mimeType.contains("application/json") && !mimeType.contains("application/xml")) {
                            new androidx.appcompat.app.AlertDialog.Builder(ProjectEditorActivity.this)
                                    .setTitle("Open file as...")
                                    .setPositiveButton("Other file", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // "Other file" hands the file and its type to
                                            // ReqUtils.showFile instead of the code editor.
                                            ReqUtils.showFile(ProjectEditorActivity.this, DrawerAdapter.this._data.get(_position), mimeType);
                                        }
                                    })
                                    .setNegativeButton("TEXT FILE", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // "TEXT FILE" opens the file in a code editor tab with
                                            // a loading dialog.
                                            addFileWithEditor(DrawerAdapter.this._data.get(_position), true);
                                            dialog.cancel();
                                        }
                                    })
                                    .show();
                        } else {
                            addFileWithEditor(DrawerAdapter.this._data.get(_position), true);
                        }
                    } else {
                        loadDrawer(DrawerAdapter.this._data.get(_position));
                    }
                }
            });

            mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(ProjectEditorActivity.this, mainLayout);
                    Menu popupMenuSub = popupMenu.getMenu();
                    // Share and Save file are offered only for files; rename, copy path and delete
                    // are offered for folders too.
                    if (_data.get(_position).isFile()) {
                        popupMenuSub.add("Share");
                        popupMenuSub.add("Save file");
                    }
                    popupMenuSub.add("Rename");
                    popupMenuSub.add("Copy path");
                    popupMenuSub.add("Delete");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            String title = menuItem.getTitle().toString();
                            switch (title) {
                                case "Delete":
                                    deleteFile(DrawerAdapter.this._data.get(_position));
                                    break;
                                case "Rename":
                                    renameFile(DrawerAdapter.this._data.get(_position));
                                    break;
                                case "Share":
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileName.getText().toString());
                                    // A content uri from the app's FileProvider, with read access granted, lets the receiving app open the file.
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ProjectEditorActivity.this, "com.study.m.html.provider", DrawerAdapter.this._data.get(_position)));
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    shareIntent.setType("*/*");
                                    startActivity(Intent.createChooser(shareIntent, "Share files"));
                                    break;
                                case "Save file":
                                    downloadFile(DrawerAdapter.this._data.get(_position));
                                    break;
                                case "Copy path":
                                    // The copied path is relative to the project root. Example:
                                    // /p/proj/js/app.js becomes "js/app.js".
                                    String filePath = DrawerAdapter.this._data.get(_position).getPath().replace(projectDirectory.getPath().concat("/"), "");
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("clipboard", filePath);
                                    clipboard.setPrimaryClip(clip);
                                    Toast.makeText(ProjectEditorActivity.this, filePath, Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    return false;
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return _data.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View v) {
                super(v);
            }
        }
    }

    //Theme ui color for file and folder list layout in the drawer
    private void setViewPagerListTheme(boolean isDarkTheme, View _view) {
        // Colors one drawer row; the extension text takes the background color so it stands out on
        // the card tinted with the item color.
        LinearLayout mainLayout = _view.findViewById(R.id.mainLayout);
        ImageView folderImage = _view.findViewById(R.id.folderImage);
        ImageView fileImageView = _view.findViewById(R.id.fileImageView);
        CardView fileImageCard = _view.findViewById(R.id.fileImageCard);
        TextView extText = _view.findViewById(R.id.extText);
        TextView fileName = _view.findViewById(R.id.fileName);
        if (isDarkTheme) {
            ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.dark_item_color));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.dark_background_color));
            folderImage.setImageTintList(colorStateList);
            fileImageView.setImageTintList(colorStateList);
            fileImageCard.setCardBackgroundColor(getResources().getColor(R.color.dark_item_color));
            extText.setTextColor(getResources().getColor(R.color.dark_background_color));
            fileName.setTextColor(getResources().getColor(R.color.dark_item_color));
        } else {
            ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.light_item_color));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.light_background_color));
            folderImage.setImageTintList(colorStateList);
            fileImageView.setImageTintList(colorStateList);
            fileImageCard.setCardBackgroundColor(getResources().getColor(R.color.light_item_color));
            extText.setTextColor(getResources().getColor(R.color.light_background_color));
            fileName.setTextColor(getResources().getColor(R.color.light_item_color));
        }
    }

    //Show progress dialog
    private void showProgressDialog(String titleText, String messageText) {
        // Shows an indeterminate dialog and replaces the stored reference, so cancelProgressDialog
        // dismisses this one.
        progressDialog = ProgressDialog.show(this, titleText, messageText, true);
    }

    //Refresh progress dialog message, or show a new dialog if none is showing
    private void refreshProgressDialog(String titleText, String messageText) {
        // A dialog already showing keeps its title and only its message changes; otherwise a new
        // dialog shows both.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(messageText);
        } else {
            showProgressDialog(titleText, messageText);
        }
    }

    //Cancel progress dialog
    private void cancelProgressDialog() {
        // Safe to call with no dialog or one already dismissed; both cases do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //Copy multiple uri files into the current drawer folder
    public void addMultipleFileUriToCurrentFolder(ArrayList<Uri> inputUriList) {
        // The handler is made on the calling UI thread before the worker starts, so the success
        // post returns to that thread.
        Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < inputUriList.size(); i++) {
                        DocumentFile documentFile = DocumentFile.fromSingleUri(ProjectEditorActivity.this, inputUriList.get(i));
                        // Each target is named after the picked document's display name inside the
                        // folder the drawer shows, read when the copy runs.
                        File destinationFile = new File(currentDrawerFile.getPath(), documentFile.getName());
                        // A display name resolving outside the folder, such as one with "..",
                        // throws and stops the batch; files copied before it are kept.
                        if (!isInsideFolder(currentDrawerFile, destinationFile)) {
                            throw new IOException("Invalid file name: " + documentFile.getName());
                        }
                        // A taken name is swapped for a unique one from
                        // FileUtil.makeUniqueDestFile, so existing project files are not
                        // overwritten.
                        if (destinationFile.exists()) {
                            destinationFile = FileUtil.makeUniqueDestFile(destinationFile, 0);
                        }
                        destinationFile.createNewFile();
                        // Both streams are closed however the copy ends, and a file that was not
                        // copied whole is deleted before the error is reported.
                        try (FileOutputStream fileOutputStream = new FileOutputStream(destinationFile);
                             InputStream inputStream = getContentResolver().openInputStream(documentFile.getUri())) {
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = inputStream.read(buf)) > 0) {
                                fileOutputStream.write(buf, 0, len);
                            }
                            // Flushes buffered bytes before the stream is closed at the end of the
                            // try block.
                            fileOutputStream.flush();
                        } catch (IOException e) {
                            destinationFile.delete();
                            throw e;
                        }
                    }
                    // Success shows a toast, dismisses the dialog and reloads the folder so the
                    // new files appear.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ProjectEditorActivity.this, "Added Successfully", Toast.LENGTH_SHORT).show();
                            cancelProgressDialog();
                            loadDrawer(currentDrawerFile);
                        }
                    });
                } catch (Exception e) {
                    // Failures return to the UI thread through runOnUiThread, dismiss the dialog
                    // and show the exception's message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgressDialog();
                            Toast.makeText(ProjectEditorActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    //Check that a file lies directly or indirectly within the given folder
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links before the prefix test.
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // A trailing separator is added so "/a/b" does not accept "/a/bc/x". Example: folder
        // "/a/b" gives prefix "/a/b/"; "/a/b/x" passes while "/a/b" itself fails.
        return filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
    }

    @Override
    protected void onPause() {
        // Editors report their text before the state is stored, so their files are written when
        // the screen is left.
        setTextChangeEditorList();
        // With a tab selected, the open paths, the selected path and the root are saved for
        // restore; with none, any saved state is cleared.
        if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
            UserPreference.saveActivityInstance(this,
                    UserPreference.PROJECT_EDITOR_ACTIVITY,
                    tabFileList,
                    tabFileList.get(CURRENT_SELECTED_POSITION).getPath(),
                    projectDirectory.getPath()
            );
        } else {
            UserPreference.clearActivityInstance(this);
        }
        super.onPause();
    }

    //Request the current text from every editor
    private void setTextChangeEditorList() {
        for (int i = 0; i < editorList.size(); i++) {
            editorList.get(i).initializeGetText();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first ends an active search, then closes an open drawer, and only then returns to
        // the home screen and finishes this one.
        if (CURRENT_SELECTED_POSITION != -1) {
            if (editorList.get(CURRENT_SELECTED_POSITION).isSearching) {
                backButton.performClick();
                return;
            }
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    //Called on restart to refresh editor settings
    private void loadSettings() {
        // Theme, autocompletion and font size from settings are reapplied to every open editor
        // when returning from another screen.
        for (int i = 0; i < editorList.size(); i++) {
            editorList.get(i).setTheme(DefaultSettings.getTheme(this));
            editorList.get(i).setAutoCompletedEnabled(DefaultSettings.isCodeCompilationEnabled(this));
            editorList.get(i).setFontSize(DefaultSettings.getFontSize(this));
        }
        // The UI is recolored only when the device theme has changed since it was last read;
        // reloading the drawer rebinds rows in the new colors.
        if (isDarkMode != DefaultSettings.isDeviceDarkTheme(this)) {
            isDarkMode = DefaultSettings.isDeviceDarkTheme(this);
            setDarkMode(isDarkMode);
            loadDrawer(currentDrawerFile);
            setTabLayoutDarkMode(null, isDarkMode, true);
            setMiniKeyboardLayout(isDarkMode);
        }
        // Mini keyboard visibility follows the setting, which may have changed while away.
        if (DefaultSettings.getMiniKeyboardEnabled(this)) {
            miniKeyboardLayout.setVisibility(View.VISIBLE);
        } else {
            miniKeyboardLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        // Settings are reapplied before the activity becomes visible again.
        loadSettings();
        super.onRestart();
    }

    //Set ui color for mini keyboard
    private void setMiniKeyboardLayout(boolean isDark) {
        // Looks up the twenty symbol keys and four edit buttons; this runs again on theme change,
        // and setOnClickListener replaces the earlier listeners.
        TextView textview1 = miniKeyboardLayout.findViewById(R.id.textview1);
        TextView textview2 = miniKeyboardLayout.findViewById(R.id.textview2);
        TextView textview3 = miniKeyboardLayout.findViewById(R.id.textview3);
        TextView textview4 = miniKeyboardLayout.findViewById(R.id.textview4);
        TextView textview5 = miniKeyboardLayout.findViewById(R.id.textview5);
        TextView textview6 = miniKeyboardLayout.findViewById(R.id.textview6);
        TextView textview7 = miniKeyboardLayout.findViewById(R.id.textview7);
        TextView textview8 = miniKeyboardLayout.findViewById(R.id.textview8);
        TextView textview9 = miniKeyboardLayout.findViewById(R.id.textview9);
        TextView textview10 = miniKeyboardLayout.findViewById(R.id.textview10);
        TextView textview11 = miniKeyboardLayout.findViewById(R.id.textview11);
        TextView textview12 = miniKeyboardLayout.findViewById(R.id.textview12);
        TextView textview13 = miniKeyboardLayout.findViewById(R.id.textview13);
        TextView textview14 = miniKeyboardLayout.findViewById(R.id.textview14);
        TextView textview15 = miniKeyboardLayout.findViewById(R.id.textview15);
        TextView textview16 = miniKeyboardLayout.findViewById(R.id.textview16);
        TextView textview17 = miniKeyboardLayout.findViewById(R.id.textview17);
        TextView textview18 = miniKeyboardLayout.findViewById(R.id.textview18);
        TextView textview19 = miniKeyboardLayout.findViewById(R.id.textview19);
        TextView textview20 = miniKeyboardLayout.findViewById(R.id.textview20);
        ImageView pasteButton = miniKeyboardLayout.findViewById(R.id.pasteButton);
        ImageView selectAllButton = miniKeyboardLayout.findViewById(R.id.selectAllButton);
        ImageView cutButton = miniKeyboardLayout.findViewById(R.id.cutButton);
        ImageView copyButton = miniKeyboardLayout.findViewById(R.id.copyButton);

        // Both branches color the same views, with dark or light colors.
        if (isDark) {
            ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.dark_item_color));
            miniKeyboardLayout.setBackgroundColor(getResources().getColor(R.color.dark_background_color));
            textview1.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview2.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview3.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview4.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview5.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview6.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview7.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview8.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview9.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview10.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview11.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview12.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview13.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview14.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview15.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview16.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview17.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview18.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview19.setTextColor(getResources().getColor(R.color.dark_item_color));
            textview20.setTextColor(getResources().getColor(R.color.dark_item_color));
            cutButton.setImageTintList(colorStateList);
            copyButton.setImageTintList(colorStateList);
            pasteButton.setImageTintList(colorStateList);
            selectAllButton.setImageTintList(colorStateList);
        } else {
            ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.light_item_color));
            miniKeyboardLayout.setBackgroundColor(getResources().getColor(R.color.light_background_color));
            textview1.setTextColor(getResources().getColor(R.color.light_item_color));
            textview2.setTextColor(getResources().getColor(R.color.light_item_color));
            textview3.setTextColor(getResources().getColor(R.color.light_item_color));
            textview4.setTextColor(getResources().getColor(R.color.light_item_color));
            textview5.setTextColor(getResources().getColor(R.color.light_item_color));
            textview6.setTextColor(getResources().getColor(R.color.light_item_color));
            textview7.setTextColor(getResources().getColor(R.color.light_item_color));
            textview8.setTextColor(getResources().getColor(R.color.light_item_color));
            textview9.setTextColor(getResources().getColor(R.color.light_item_color));
            textview10.setTextColor(getResources().getColor(R.color.light_item_color));
            textview11.setTextColor(getResources().getColor(R.color.light_item_color));
            textview12.setTextColor(getResources().getColor(R.color.light_item_color));
            textview13.setTextColor(getResources().getColor(R.color.light_item_color));
            textview14.setTextColor(getResources().getColor(R.color.light_item_color));
            textview15.setTextColor(getResources().getColor(R.color.light_item_color));
            textview16.setTextColor(getResources().getColor(R.color.light_item_color));
            textview17.setTextColor(getResources().getColor(R.color.light_item_color));
            textview18.setTextColor(getResources().getColor(R.color.light_item_color));
            textview19.setTextColor(getResources().getColor(R.color.light_item_color));
            textview20.setTextColor(getResources().getColor(R.color.light_item_color));
            cutButton.setImageTintList(colorStateList);
            copyButton.setImageTintList(colorStateList);
            pasteButton.setImageTintList(colorStateList);
            selectAllButton.setImageTintList(colorStateList);
        }

        // Select all, copy, cut and paste act on the selected editor and do nothing with no tab
        // open.
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).selectAll();
                }
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).copyText();
                }
            }
        });

        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).cutText();
                }
            }
        });

        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).pasteText();
                }
            }
        });

        // Paired symbols are inserted whole and the cursor is moved one place left to sit between
        // them. Example: "{}" then left leaves the cursor between the braces.
        textview1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("``");
                    editorList.get(CURRENT_SELECTED_POSITION).moveCursorLeft();
                }
            }
        });

        textview2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("''");
                    editorList.get(CURRENT_SELECTED_POSITION).moveCursorLeft();
                }
            }
        });

        textview3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("{}");
                    editorList.get(CURRENT_SELECTED_POSITION).moveCursorLeft();
                }
            }
        });

        textview4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("\"\"");
                    editorList.get(CURRENT_SELECTED_POSITION).moveCursorLeft();
                }
            }
        });

        // Single symbols from here on are inserted as they are, without moving the cursor.
        textview5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("<");
                }
            }
        });

        textview6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("/>");
                }
            }
        });

        textview7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText(">");
                }
            }
        });

        textview8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("=");
                }
            }
        });

        textview9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("&");
                }
            }
        });

        textview10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText(";");
                }
            }
        });

        textview11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("/");
                }
            }
        });

        textview12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText(":");
                }
            }
        });

        textview13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("-");
                }
            }
        });

        textview14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("_");
                }
            }
        });

        textview15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("%");
                }
            }
        });

        textview16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("|");
                }
            }
        });

        textview17.setOnClickListener(new View.OnClickListener() {
            // Parentheses are inserted as a pair with the cursor placed inside, like the quote and
            // brace keys.
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("()");
                    editorList.get(CURRENT_SELECTED_POSITION).moveCursorLeft();
                }
            }
        });

        textview18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("#");
                }
            }
        });

        textview19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("*");
                }
            }
        });

        textview20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editorList.size() != 0 && CURRENT_SELECTED_POSITION != -1) {
                    // Tab key symbol
                    editorList.get(CURRENT_SELECTED_POSITION).insertText("\u21E5");
                }
            }
        });
    }

    //get key to decode js file
    public static int getVal() {
        // Parses MainActivity.REQ_VALUE as an int on every call; a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(MainActivity.REQ_VALUE);
    }

    //Reads the encoded codeEditor script from assets and shifts each character back by the getVal key
    private String readEditor() {
        try {
            // The whole asset is read with one read into a buffer sized by available().
            InputStream stream = getAssets().open("CodeEditor/script.js");
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            char[] charArray = new String(buffer, StandardCharsets.UTF_8).toCharArray();
            String n = "";
            // Each character's code has the key subtracted: a stored code c becomes c minus
            // getVal(). The key is parsed again for every character.
            for (char c : charArray) {
                n += String.valueOf((char) (c - getVal()));
            }
            return n;
        } catch (IOException e) {
            // On a read failure an empty script is returned and still passed to the editor.
            e.printStackTrace();
            return "";
        }
    }
}
