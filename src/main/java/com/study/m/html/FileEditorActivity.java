/*
 * Runs the code-editing screen: a CodeEditor view is started from a script asset, then gets its
 * language, theme, options and text from stored settings or from a document passed in the
 * launching intent. Each text change is written back to DefaultSettings, so an unsaved buffer
 * comes back on the next launch when no document is given. Saving writes to the current
 * DocumentFile when it is writable; otherwise it asks the system to create a file, and the result
 * calls saveFile again with that file. The toolbar, the search bar, the overflow popup and a row
 * of symbol keys all act on the single codeEditor field. Colours follow the device dark theme and
 * are checked again in onRestart.
 */
package com.study.m.html;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.documentfile.provider.DocumentFile;

import com.cynolix.editor.CodeEditor;
import com.cynolix.editor.listeners.OnInitializedListeners;
import com.cynolix.editor.listeners.OnTextChangeListener;
import com.study.m.html.utils.AdsHelper;
import com.study.m.html.utils.BillingHelper;
import com.study.m.html.utils.DefaultSettings;
import com.study.m.html.utils.DocumentFileUtil;
import com.study.m.html.utils.Info;
import com.study.m.html.utils.ReqUtils;
import com.study.m.html.utils.UserPreference;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public class FileEditorActivity extends AppCompatActivity {
    /**
     * The one editor instance that every listener in this activity calls; it is bound in
     * initialize before any listener is registered.
     */
    CodeEditor codeEditor;
    LinearLayout miniKeyboardLayout;
    ImageView backButton;
    ProgressDialog progressDialog;
    PopupMenu popupMenu;
    boolean isDarkMode;
    /**
     * Stays null until the intent carries Info.OPEN_FILE_EXTRA_KEY or a create-document result
     * arrives; saveFile picks between writing and prompting by checking it.
     */
    DocumentFile documentFile;
    /**
     * Request code passed to startActivityIfNeeded in saveFile; onActivityResult handles only
     * results tagged with this value.
     */
    public int SAVE_FILE_REQUEST_CODE = 171;
    /**
     * Created in initialize, which runs before setupAds, so AdsHelper receives a non-null
     * instance; the Remove Ads menu item also reads it.
     */
    BillingHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initialize, because every findViewById there would
        // return null without the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_editor);
        initialize();
        // Runs after initialize because it passes the billingHelper that initialize creates.
        setupAds();
    }

    private void setupAds() {
        // The false argument and the banner call are handed straight to AdsHelper; this activity
        // only decides when they happen, after the layout exists.
        AdsHelper adsHelper = new AdsHelper(this, billingHelper);
        adsHelper.loadInterstitialAd(false);
        adsHelper.loadBannerAd();
    }

    /**
     * Looks up the views, starts the editor, applies colours, reads the file to open and registers
     * every toolbar and search listener. The search views are declared final so the anonymous
     * listeners below can capture them.
     */
    private void initialize() {
        ImageView undoButton = findViewById(R.id.undoButton);
        ImageView redoButton = findViewById(R.id.redoButton);
        ImageView saveButton = findViewById(R.id.saveButton);
        ImageView mainBackButton = findViewById(R.id.mainBackButton);
        backButton = findViewById(R.id.backButton);
        ImageView popupButton = findViewById(R.id.popupButton);
        ImageView runButton = findViewById(R.id.runButton);
        final EditText searchEdittext = findViewById(R.id.searchEdittext);
        final LinearLayout searchLayout = findViewById(R.id.searchLayout);
        final LinearLayout toolLayout = findViewById(R.id.toolLayout);
        ImageView searchButton = findViewById(R.id.searchButton);
        ImageView nextSearchButton = findViewById(R.id.nextSearch);
        ImageView prevSearchButton = findViewById(R.id.prevSearch);
        miniKeyboardLayout = findViewById(R.id.miniKeyboardLayout);
        ImageView searchMenu = findViewById(R.id.searchMenu);
        codeEditor = findViewById(R.id.codeEditor);
        billingHelper = new BillingHelper(this);

        // Editor start-up begins here, before documentFile is assigned further down; the
        // onInitialized callback reads the field when it runs, not when it is registered.
        initializeEditor();

        // The result is kept in isDarkMode so that loadSettings can compare it with the device
        // theme later and recolour only when the two differ.
        isDarkMode = DefaultSettings.isDeviceDarkTheme(this);
        setDarkMode(isDarkMode);
        setMiniKeyboardLayout(isDarkMode);

        runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection the run action stops at a toast, and neither a dialog nor a
                // new activity appears.
                if (ReqUtils.isNetworkAvailable(FileEditorActivity.this)) {
                showProgressDialog("", "Saving file..");
                // Asks the editor for its current text. ResultActivity starts 1000 ms later, and
                // the progress dialog covers that wait and is dismissed just before the launch.
                codeEditor.initializeGetText();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        Intent intent = new Intent();
                        // The flag travels as the string "true", not as a boolean extra, so the
                        // receiver has to read it with getStringExtra.
                        intent.putExtra("isHTML", "true");
                        intent.setClass(FileEditorActivity.this, ResultActivity.class);
                        startActivity(intent);
                    }
                }, 1000);} else {
                    Toast.makeText(FileEditorActivity.this, "Please enable Internet connection", Toast.LENGTH_SHORT).show();

                }
            }
        });

        // loadSettings applies the same visibility rule again, so a change made in the settings
        // screen shows up when this activity is restarted.
        if (DefaultSettings.getMiniKeyboardEnabled(FileEditorActivity.this)) {
            miniKeyboardLayout.setVisibility(View.VISIBLE);
        } else {
            miniKeyboardLayout.setVisibility(View.GONE);
        }

        // file to open -----------------------------------------------------------------------------
        // get the uri the file to open is stored, convert to document file
        if (getIntent().getStringExtra(Info.OPEN_FILE_EXTRA_KEY) != null) {
            // The extra holds a URI in string form; it is parsed and wrapped as a single-document
            // DocumentFile, and no read happens until the editor's onInitialized callback.
            this.documentFile = DocumentFile.fromSingleUri(getApplicationContext(), Uri.parse(getIntent().getStringExtra(Info.OPEN_FILE_EXTRA_KEY)));
        }

        // The popup is built once and anchored to the overflow button; the click listener below
        // only shows it.
        setPopupMenu(popupButton);

        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves search mode. Clearing the field fires the TextWatcher, but its
                // empty-string check keeps it from starting a new search, and endSearch then
                // clears the editor's search state.
                searchEdittext.setText("");
                searchLayout.setVisibility(View.GONE);
                toolLayout.setVisibility(View.VISIBLE);
                codeEditor.endSearch();
            }
        });

        mainBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the search bar is open, the top back arrow closes search instead of
                // leaving the screen, in the same way as onBackPressed.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    backButton.performClick();
                } else {
                    onBackPressed();
                }
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undo and redo do nothing until the editor reports it is initialized, so taps
                // during the loading dialog have no effect.
                if (codeEditor.isEditorInitialized)
                    codeEditor.undoText();
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (codeEditor.isEditorInitialized)
                    codeEditor.redoText();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFile();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the tool row for the search row and clears any earlier query, so each
                // search session starts empty.
                toolLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEdittext.setText("");
            }
        });

        searchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke restarts the search with the full current text. An empty query is
                // skipped, so deleting every character leaves the last search started in place.
                if (!charSequence.toString().equals("")) {
                    codeEditor.startSearch(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Replace All menu appears only while a query is typed; with an empty field,
                // tapping the menu icon does nothing.
                if (!searchEdittext.getText().toString().equals("")) {
                    // A local popup that shadows the popupMenu field; it is built again on every
                    // tap and only offers Replace All.
                    PopupMenu popupMenu = new PopupMenu(FileEditorActivity.this, view);
                    popupMenu.getMenu().add("Replace All");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Items are matched by title, so the string in this case must match
                            // the one added above exactly.
                            switch (menuItem.getTitle().toString()) {
                                case "Replace All":
                                    final EditText editText = new EditText(FileEditorActivity.this);
                                    LinearLayout backgroundlayout = new LinearLayout(FileEditorActivity.this);

                                    // The dialog body is a padded LinearLayout wrapping a
                                    // full-width EditText, which keeps the input away from the
                                    // dialog edges.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    backgroundlayout.setLayoutParams(layoutParams);
                                    editText.setLayoutParams(layoutParams2);
                                    backgroundlayout.addView(editText);
                                    backgroundlayout.setPadding(20, 20, 20, 20);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(FileEditorActivity.this).setTitle("Enter new text").setView(backgroundlayout)
                                            .setPositiveButton("REPLACE", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                    // replaceAll is given only the replacement text
                                                    // typed in the dialog. Afterwards the search field
                                                    // is cleared, and the empty string does not start a
                                                    // new search.
                                                    codeEditor.replaceAll(editText.getText().toString());
                                                    searchEdittext.setText("");
                                                }
                                            }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }

                                            });
                                    builder.show();
                                    return true;
                            }
                            // Any title other than Replace All reports the click as not handled.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            }
        });

        nextSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next and previous only step the editor through matches; neither reads the search
                // field.
                codeEditor.findNext();
            }
        });

        prevSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.findPrevious();
            }
        });
    }

    /**
     * Colours the toolbar, search bar and divider lines with either the dark or the light palette.
     * Both branches touch the same set of views, so a view added to one branch has to be added to
     * the other as well.
     */
    private void setDarkMode(boolean isDarkMode) {
        LinearLayout mainLayout = findViewById(R.id.mainLayout);
        LinearLayout searchEdittextLine = findViewById(R.id.searchEdittextLine);
        LinearLayout lineLayout1 = findViewById(R.id.lineLayout1);
        ImageView mainBackButton = findViewById(R.id.mainBackButton);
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

        // Device UI colours such as system bars are delegated to ReqUtils before the layout's own
        // views are tinted.
        ReqUtils.setDeviceUiColor(this, isDarkMode);
        if (isDarkMode) {
            // A single ColorStateList is shared by all icon tints; text and hint colours are set
            // separately because EditText takes plain colour ints.
            ColorStateList color = ColorStateList.valueOf(getResources().getColor(R.color.dark_item_color));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.dark_background_color));
            searchEdittextLine.setBackgroundColor(getResources().getColor(R.color.dark_item_color));
            lineLayout1.setBackgroundColor(getResources().getColor(R.color.dark_item_color));
            mainBackButton.setImageTintList(color);
            redoButton.setImageTintList(color);
            undoButton.setImageTintList(color);
            searchButton.setImageTintList(color);
            runButton.setImageTintList(color);
            saveButton.setImageTintList(color);
            popupButton.setImageTintList(color);
            backButton.setImageTintList(color);
            searchImage.setImageTintList(color);
            prevSearch.setImageTintList(color);
            nextSearch.setImageTintList(color);
            searchMenu.setImageTintList(color);
            searchEdittext.setTextColor(getResources().getColor(R.color.dark_item_color));
            searchEdittext.setHintTextColor(getResources().getColor(R.color.dark_item_color));
        } else {
            ColorStateList color = ColorStateList.valueOf(getResources().getColor(R.color.light_item_color));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.light_background_color));
            searchEdittextLine.setBackgroundColor(getResources().getColor(R.color.light_item_color));
            lineLayout1.setBackgroundColor(getResources().getColor(R.color.light_item_color));
            mainBackButton.setImageTintList(color);
            redoButton.setImageTintList(color);
            undoButton.setImageTintList(color);
            searchButton.setImageTintList(color);
            runButton.setImageTintList(color);
            saveButton.setImageTintList(color);
            popupButton.setImageTintList(color);
            backButton.setImageTintList(color);
            searchImage.setImageTintList(color);
            prevSearch.setImageTintList(color);
            nextSearch.setImageTintList(color);
            searchMenu.setImageTintList(color);
            searchEdittext.setTextColor(getResources().getColor(R.color.light_item_color));
            searchEdittext.setHintTextColor(getResources().getColor(R.color.light_item_color));
        }

    }

    /**
     * A present, writable document is overwritten with the editor's text. Otherwise the system
     * file creator opens with "filename.html" suggested, and onActivityResult feeds the chosen
     * file back into this method.
     */
    private void saveFile() {
        if (documentFile != null && documentFile.canWrite()) {
            // getText is read synchronously here; the text comes from the editor at the moment of
            // the tap.
            DocumentFileUtil.writeDocumentFile(FileEditorActivity.this, documentFile, codeEditor.getText()); // write the editors text to the file
            Toast.makeText(FileEditorActivity.this, "Saved Successfully", Toast.LENGTH_SHORT).show(); // show toast
        } else {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT); // create intent to create file
            intent.setType("*/*"); // any file type
            intent.putExtra(Intent.EXTRA_TITLE, "filename.html");
            startActivityIfNeeded(intent, SAVE_FILE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code or a cancelled picker fall through to super untouched,
        // and documentFile keeps its old value.
        if (requestCode == SAVE_FILE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                // The chosen URI replaces any earlier document, so later saves write to this file
                // without prompting.
                documentFile = DocumentFile.fromSingleUri(getApplicationContext(), data.getData());
                // Calls saveFile again, which now takes the write branch when the new document
                // reports canWrite.
                saveFile();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a loading dialog, hands the script text from readEditor to the editor, and configures
     * it once the editor reports it is ready. The text-change listener is registered right away,
     * outside the callback.
     */
    private void initializeEditor() {
        showProgressDialog("", "Loading editor...");

        codeEditor.initializeEditor(readEditor(), new OnInitializedListeners() {
            @Override
            public void onInitialized() {
                // Language, theme, autocompletion flag and snippet flag are passed positionally in
                // that order, all read fresh from DefaultSettings.
                codeEditor.setEditor(
                        DefaultSettings.getFileEditorLanguage(FileEditorActivity.this), // language
                        DefaultSettings.getTheme(FileEditorActivity.this), // theme
                        DefaultSettings.isCodeCompilationEnabled(FileEditorActivity.this), // autocompilation
                        DefaultSettings.isCodeSnippetEnabled(FileEditorActivity.this) // codesnippet
                );

                // An opened document takes priority. Without one, the last text saved by the
                // change listener below is restored.
                if (documentFile != null) codeEditor.setText(DocumentFileUtil.readDocumentFile(getApplicationContext(), documentFile));
                else codeEditor.setText(DefaultSettings.getFileEditorCode(FileEditorActivity.this)); // editor's saved text
                codeEditor.setFontSize(DefaultSettings.getFontSize(FileEditorActivity.this)); // fontsize
                codeEditor.focus();
                // Posting the dismissal queues it behind work already on the view's message queue,
                // so the dialog closes after the setup calls above have been handed off.
                codeEditor.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                    }
                });
            }
        });
        codeEditor.setOnTextChangeListener(new OnTextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Every change overwrites the stored buffer, so it always holds the latest edit.
                // That stored text is what appears on the next launch when no document is given.
                DefaultSettings.setFileEditorCode(FileEditorActivity.this, text); // save the editors text
            }
        });
    }

    /**
     * Reads the whole script asset into one byte array sized by available() and returns it as
     * UTF-8 text unchanged; an IOException is printed and yields "".
     */
    private String readEditors() {
        try {
            // open the editor
            InputStream inputStream = getAssets().open("CodeEditor/script.js");

            // read the editors content and store it in a string
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Each call creates a new indeterminate dialog and stores it in the shared field. The previous
     * reference is overwritten, so only the newest dialog can be dismissed through
     * cancelProgressDialog.
     */
    private void showProgressDialog(String title, String msg) {

        progressDialog = ProgressDialog.show(this, title, msg, true);
    }

    /**
     * Updates the message in place when a dialog is already showing; otherwise it opens a new one
     * with both title and message.
     */
    private void refreshProgressDialog(String title, String msg) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.setMessage(msg);
        else showProgressDialog(title, msg);
    }

    /**
     * The null and isShowing checks let this run before any dialog exists or after one has closed.
     */
    private void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        // The null check covers a pause that happens before initialize has bound the editor view.
        if (codeEditor != null) codeEditor.initializeGetText();
        // Records this screen as the last active one; the three null arguments are passed as-is to
        // UserPreference.
        UserPreference.saveActivityInstance(FileEditorActivity.this, UserPreference.FILE_EDITOR_ACTIVITY, null, null, null);
        super.onPause();
    }

    /**
     * Re-applies the settings that can change while this screen is hidden. The layout is
     * recoloured only when the device theme differs from the stored isDarkMode, and the stored
     * flag is updated first so the next check compares against the new mode.
     */
    private void loadSettings() {
        codeEditor.setTheme(DefaultSettings.getTheme(FileEditorActivity.this));
        codeEditor.setAutoCompletedEnabled(DefaultSettings.isCodeCompilationEnabled(FileEditorActivity.this));
        codeEditor.setFontSize(DefaultSettings.getFontSize(FileEditorActivity.this));
        if (isDarkMode != DefaultSettings.isDeviceDarkTheme(FileEditorActivity.this)) {
            isDarkMode = DefaultSettings.isDeviceDarkTheme(FileEditorActivity.this);
            setDarkMode(isDarkMode);
            setMiniKeyboardLayout(isDarkMode);
        }
        if (DefaultSettings.getMiniKeyboardEnabled(FileEditorActivity.this)) {
            miniKeyboardLayout.setVisibility(View.VISIBLE);
        } else {
            miniKeyboardLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        // Runs when the activity returns from being stopped, for example after SettingsActivity
        // closes, so changed settings take effect without building the screen again.
        loadSettings();
        super.onRestart();
    }

    /**
     * Builds the overflow menu from title/drawable maps. The loop adds items in list order: Save,
     * Theme submenu, Language submenu, Settings, Remove Ads. Each map matches exactly one of the
     * title checks below.
     */
    private void setPopupMenu(View anchorView) {
        popupMenu = new PopupMenu(this, anchorView);

        final ArrayList<String> languageList = ReqUtils.getEditorLanguageList();    // language list
        final ArrayList<String> themeList = ReqUtils.getEditorThemeList();         // theme list
        // Filled inside the Theme branch with "Theme 1", "Theme 2" and so on, one per themeList
        // entry at the same index; the click handler depends on that index pairing.
        final ArrayList<String> themeNameList = new ArrayList<>();
        final ArrayList<HashMap<String, Object>> menuList = new ArrayList<>();     // menu list
        
        HashMap<String, Object> saveMap = new HashMap<>();
        saveMap.put("title", "Save");
        // All five top-level icons are recoloured with the same purple_500 colour.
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
        
        menuList.add(saveMap);
        menuList.add(themeMap);
        menuList.add(languageMap);
        menuList.add(settingsMap);
        menuList.add(removeAdsMap);

        for (int i = 0; i < menuList.size(); i++) {
            if (menuList.get(i).get("title").toString().equals("Language")) {
                SubMenu languageSubMenu = popupMenu.getMenu().addSubMenu(menuList.get(i).get("title").toString());
                languageSubMenu.setIcon((Drawable) menuList.get(i).get("drawable"));
                for (int j = 0; j < languageList.size(); j++) {
                    // The entry equal to ReqUtils.LANGUAGE_DISABLE gets the code-off icon, and
                    // every other language gets the plain code icon.
                    if (languageList.get(j).equals(ReqUtils.LANGUAGE_DISABLE))
                        languageSubMenu.add(languageList.get(j).toUpperCase()).setIcon(getResources().getDrawable(R.drawable.baseline_code_off_24));
                    else languageSubMenu.add(languageList.get(j).toUpperCase()).setIcon(getResources().getDrawable(R.drawable.baseline_code_24));
                }
            }
            if (menuList.get(i).get("title").toString().equals("Save")) {
                popupMenu.getMenu().add(menuList.get(i).get("title").toString()).setIcon((Drawable) menuList.get(i).get("drawable"));
            }

            if (menuList.get(i).get("title").toString().equals("Settings")) {
                popupMenu.getMenu().add(menuList.get(i).get("title").toString()).setIcon((Drawable) menuList.get(i).get("drawable"));
            }


            if (menuList.get(i).get("title").toString().equals("Theme")) {
                SubMenu themeSubMenu = popupMenu.getMenu().addSubMenu(menuList.get(i).get("title").toString());
                themeSubMenu.setIcon((Drawable) menuList.get(i).get("drawable"));
                for (int j = 0; j < themeList.size(); j++) {
                    // Themes are shown numbered in list order.
                    themeNameList.add("Theme " + (j + 1));
                    // Dark themes get one icon and all other themes a second one; the label itself
                    // is only the position number.
                    if (ReqUtils.isDarkTheme(themeList.get(j)))
                        themeSubMenu.add(themeNameList.get(j)).setIcon(getResources().getDrawable(R.drawable.baseline_wb_tubelight_black));

                    else
                        themeSubMenu.add(themeNameList.get(j)).setIcon(getResources().getDrawable(R.drawable.baseline_wb_twilight_24));
                }
            }

            if (menuList.get(i).get("title").toString().equals("Remove Ads")) {
                popupMenu.getMenu().add(menuList.get(i).get("title").toString()).setIcon((Drawable) menuList.get(i).get("drawable"));
            }
        }
        // Without forcing icons, a PopupMenu hides the drawables set above.
        popupMenu.setForceShowIcon(true);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Items are told apart only by title text, and several independent checks run in
                // turn, so a title shared between two groups would trigger both actions.
                if (menuItem.getTitle().toString().equals("Save")) {
                    saveFile();
                }

                if (menuItem.getTitle().toString().equals("Settings")) {
                    Intent intent = new Intent();
                    intent.setClass(FileEditorActivity.this, SettingsActivity.class);
                    startActivity(intent);
                }

                // Maps a label back to its theme by index. For example, "Theme 2" has index 1 in
                // themeNameList, so themeList.get(1) is applied to the editor and saved. The
                // submenu header "Theme" is not in the list and so does nothing.
                if (themeNameList.contains(menuItem.getTitle().toString())) {
                    codeEditor.setTheme(themeList.get(themeNameList.indexOf(menuItem.getTitle().toString())));
                    DefaultSettings.setTheme(FileEditorActivity.this, themeList.get(themeNameList.indexOf(menuItem.getTitle().toString())));
                }

                // This matches only when the languageList entry equals the lower-cased label. For
                // example, an entry "html" is shown as "HTML" and maps back to "html", but an
                // entry with capitals never matches and can never be chosen.
                if (languageList.contains(menuItem.getTitle().toString().toLowerCase())) {
                    codeEditor.setLanguage(menuItem.getTitle().toString().toLowerCase());
                    DefaultSettings.setFileEditorLanguage(FileEditorActivity.this, menuItem.getTitle().toString().toLowerCase());
                }

                if (menuItem.getTitle().toString().equals("Remove Ads")) {
                    // Subscribers see their subscription details, and everyone else sees the
                    // purchase dialog.
                    if (billingHelper.isUserSubscribed()) {
                        billingHelper.showSubscriptionDetailsDialog();
                    } else {
                        billingHelper.showPurchaseDialog();
                    }
                }

                // Returns false for every item, including ones handled above.
                return false;
            }
        });
    }

    /**
     * Colours the symbol-key row and (re)binds its click listeners. loadSettings calls this again
     * on a theme change, and each setOnClickListener replaces the earlier listener, so no actions
     * pile up.
     */
    private void setMiniKeyboardLayout(boolean isDarkMode) {
        TextView button1 = miniKeyboardLayout.findViewById(R.id.textview1);
        TextView button2 = miniKeyboardLayout.findViewById(R.id.textview2);
        TextView button3 = miniKeyboardLayout.findViewById(R.id.textview3);
        TextView button4 = miniKeyboardLayout.findViewById(R.id.textview4);
        TextView button5 = miniKeyboardLayout.findViewById(R.id.textview5);
        TextView button6 = miniKeyboardLayout.findViewById(R.id.textview6);
        TextView button7 = miniKeyboardLayout.findViewById(R.id.textview7);
        TextView button8 = miniKeyboardLayout.findViewById(R.id.textview8);
        TextView button9 = miniKeyboardLayout.findViewById(R.id.textview9);
        TextView button10 = miniKeyboardLayout.findViewById(R.id.textview10);
        TextView button11 = miniKeyboardLayout.findViewById(R.id.textview11);
        TextView button12 = miniKeyboardLayout.findViewById(R.id.textview12);
        TextView button13 = miniKeyboardLayout.findViewById(R.id.textview13);
        TextView button14 = miniKeyboardLayout.findViewById(R.id.textview14);
        TextView button15 = miniKeyboardLayout.findViewById(R.id.textview15);
        TextView button16 = miniKeyboardLayout.findViewById(R.id.textview16);
        TextView button17 = miniKeyboardLayout.findViewById(R.id.textview17);
        TextView button18 = miniKeyboardLayout.findViewById(R.id.textview18);
        TextView button19 = miniKeyboardLayout.findViewById(R.id.textview19);
        TextView button20 = miniKeyboardLayout.findViewById(R.id.textview20);
        ImageView pasteButton = miniKeyboardLayout.findViewById(R.id.pasteButton);
        ImageView selectAllButton = miniKeyboardLayout.findViewById(R.id.selectAllButton);
        ImageView cutButton = miniKeyboardLayout.findViewById(R.id.cutButton);
        ImageView copyButton = miniKeyboardLayout.findViewById(R.id.copyButton);

        // Twenty text keys and four icon keys are recoloured; both branches cover the same views.
        if (isDarkMode) {
            ColorStateList color = ColorStateList.valueOf(getResources().getColor(R.color.dark_item_color));
            miniKeyboardLayout.setBackgroundColor(getResources().getColor(R.color.dark_background_color));
            button1.setTextColor(getResources().getColor(R.color.dark_item_color));
            button2.setTextColor(getResources().getColor(R.color.dark_item_color));
            button3.setTextColor(getResources().getColor(R.color.dark_item_color));
            button4.setTextColor(getResources().getColor(R.color.dark_item_color));
            button5.setTextColor(getResources().getColor(R.color.dark_item_color));
            button6.setTextColor(getResources().getColor(R.color.dark_item_color));
            button7.setTextColor(getResources().getColor(R.color.dark_item_color));
            button8.setTextColor(getResources().getColor(R.color.dark_item_color));
            button9.setTextColor(getResources().getColor(R.color.dark_item_color));
            button10.setTextColor(getResources().getColor(R.color.dark_item_color));
            button11.setTextColor(getResources().getColor(R.color.dark_item_color));
            button12.setTextColor(getResources().getColor(R.color.dark_item_color));
            button13.setTextColor(getResources().getColor(R.color.dark_item_color));
            button14.setTextColor(getResources().getColor(R.color.dark_item_color));
            button15.setTextColor(getResources().getColor(R.color.dark_item_color));
            button16.setTextColor(getResources().getColor(R.color.dark_item_color));
            button17.setTextColor(getResources().getColor(R.color.dark_item_color));
            button18.setTextColor(getResources().getColor(R.color.dark_item_color));
            button19.setTextColor(getResources().getColor(R.color.dark_item_color));
            button20.setTextColor(getResources().getColor(R.color.dark_item_color));
            pasteButton.setImageTintList(color);
            cutButton.setImageTintList(color);
            copyButton.setImageTintList(color);
            selectAllButton.setImageTintList(color);
        } else {
            ColorStateList color = ColorStateList.valueOf(getResources().getColor(R.color.light_item_color));
            miniKeyboardLayout.setBackgroundColor(getResources().getColor(R.color.light_background_color));
            button1.setTextColor(getResources().getColor(R.color.light_item_color));
            button2.setTextColor(getResources().getColor(R.color.light_item_color));
            button3.setTextColor(getResources().getColor(R.color.light_item_color));
            button4.setTextColor(getResources().getColor(R.color.light_item_color));
            button5.setTextColor(getResources().getColor(R.color.light_item_color));
            button6.setTextColor(getResources().getColor(R.color.light_item_color));
            button7.setTextColor(getResources().getColor(R.color.light_item_color));
            button8.setTextColor(getResources().getColor(R.color.light_item_color));
            button9.setTextColor(getResources().getColor(R.color.light_item_color));
            button10.setTextColor(getResources().getColor(R.color.light_item_color));
            button11.setTextColor(getResources().getColor(R.color.light_item_color));
            button12.setTextColor(getResources().getColor(R.color.light_item_color));
            button13.setTextColor(getResources().getColor(R.color.light_item_color));
            button14.setTextColor(getResources().getColor(R.color.light_item_color));
            button15.setTextColor(getResources().getColor(R.color.light_item_color));
            button16.setTextColor(getResources().getColor(R.color.light_item_color));
            button17.setTextColor(getResources().getColor(R.color.light_item_color));
            button18.setTextColor(getResources().getColor(R.color.light_item_color));
            button19.setTextColor(getResources().getColor(R.color.light_item_color));
            button20.setTextColor(getResources().getColor(R.color.light_item_color));
            pasteButton.setImageTintList(color);
            cutButton.setImageTintList(color);
            copyButton.setImageTintList(color);
            selectAllButton.setImageTintList(color);
        }

        // Select-all, paste, cut and copy are forwarded straight to the editor, which handles the
        // clipboard.
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.selectAll();
            }
        });

        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.pasteText();
            }
        });

        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.cutText();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.copyText();
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paired symbols are inserted together and the caret is moved one step left, so it
                // ends up between them. For example, pressing "{}" leaves the caret after "{" and
                // before "}", ready for typing.
                codeEditor.insertText("``");
                codeEditor.moveCursorLeft();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.insertText("''");
                codeEditor.moveCursorLeft();
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.insertText("{}");
                codeEditor.moveCursorLeft();
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.insertText("\"\"");
                codeEditor.moveCursorLeft();
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Single symbols are inserted as-is with no caret movement.
                codeEditor.insertText("<");
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inserts the two characters "/>" in one step for closing tags.
                codeEditor.insertText("/>");
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.insertText(">");
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.insertText("=");
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.insertText("&");
            }
        });

        button10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.insertText(";");
            }
        });

        button11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.insertText("/");
            }
        });

        button12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.insertText(":");
            }
        });

        button13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.insertText("-");
            }
        });

        button14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.insertText("_");
            }
        });

        button15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.insertText("%");
            }
        });

        button16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.insertText("|");
            }
        });

        button17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parenthesis key follows the same pair-and-move-left pattern as the quote and
                // brace keys.
                codeEditor.insertText("()");
                codeEditor.moveCursorLeft();
            }
        });

        button18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.insertText("#");
            }
        });

        button19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditor.insertText("*");
            }
        });

        button20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inserts the literal "⇥" glyph; no tab character or spaces are produced here.
                codeEditor.insertText("⇥");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While a search is open, back closes it through the search back button. Otherwise
        // HomeActivity is opened and this activity finishes, so it is not left on the back stack.
        if (codeEditor.isSearching) {
            backButton.performClick();
        } else {
            Intent intent = new Intent();
            intent.setClass(FileEditorActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }
    /**
     * Parses MainActivity.REQ_VALUE as an int; readEditor subtracts this amount from every
     * character.
     */
    public static int getVal(){
        try {
            // The catch runs the same parse again, so a value that fails once fails again and the
            // exception still leaves this method.
            return Integer.parseInt(MainActivity.REQ_VALUE);
        } catch (NumberFormatException nfe) {
            return Integer.parseInt(MainActivity.REQ_VALUE);
        }
    }

    /**
     * Produces the text passed to codeEditor.initializeEditor. Any exception, whether a missing
     * asset or a NumberFormatException from getVal, makes it return "".
     */
    private String readEditor() {
        try {
            // open the editor
            InputStream inputStream = getAssets().open("CodeEditor/script.js");

            // read the editors content and shift each character back by getVal()
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // The bytes are first read as UTF-8, so the shift applies to UTF-16 chars, not to raw
            // bytes.
            final char[] chars = new String(buffer, StandardCharsets.UTF_8).toCharArray();
            String s = "";
            // Each char widens to int, is reduced by getVal(), and is cast back to char. For
            // example, with a value of 1, code 98 becomes 97. The cast keeps only the low 16 bits,
            // so a result below zero wraps around to a high code.
            for (int c: chars) {
                c -= getVal();
                // String.concat builds a new String on every character, so the cost grows with the
                // square of the asset's length.
                s = s.concat(String.valueOf((char)c));
            }
            return s;
        } catch (Exception e) {
            return "";
        }
    }
}
