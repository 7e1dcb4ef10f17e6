/*
 * Runs the home screen that lists, creates and manages HTML projects kept on device storage. Each
 * project lives as root/<number>/<name>: a numbered folder that holds the project folder itself.
 * onCreate sets up consent, then the views and listeners, then the light or dark palette, and last
 * a listener on a remote update record. File work (listing, searching, creating, restoring,
 * copying, zipping) runs on plain threads and hands results back through Handlers made on the main
 * thread. Creating, restoring, renaming and deleting a project each end in loadProjects, which
 * rebuilds the list. Results from other screens come back in onActivityResult by request code.
 */
package com.study.m.html;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apkfuck.alertdialog.IOSdialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.study.m.html.utils.BillingHelper;
import com.study.m.html.utils.DefaultSettings;
import com.study.m.html.utils.DocumentCopyUtil;
import com.study.m.html.utils.DocumentFileUtil;
import com.study.m.html.utils.FileUtil;
import com.study.m.html.utils.Info;
import com.study.m.html.utils.ReqUtils;
import com.study.m.html.utils.UserPreference;
import com.study.m.html.utils.ZipMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class HomeActivity extends AppCompatActivity {
    
    RecyclerView recyclerView;
    /**
     * Palette in use. initialize sets it from the device theme, loadSettings compares it again on
     * restart, and every row bind reads it to colour the row.
     */
    boolean isDarkMode;
    LinearLayout toolLayout ,searchLayout,permissionLayout,storeButton;
    SwipeRefreshLayout swipeRefreshLayout;
    ExtendedFloatingActionButton create_new_file, create_new_project;
    BillingHelper billingHelper;
    Button permissionButton;
    FloatingActionButton floatingButton;
    /**
     * rotateOpen and rotateClose spin the main floating button when the two create buttons are
     * shown or hidden.
     */
    Animation rotateOpen, rotateClose, fromBottom, toBottom;
    EditText searchEdittext;
    LinearLayout homeButton, openFileButton, restoreButton;
    ImageView popupButton,backButton,searchButton;
    /**
     * Holds one progress dialog at a time: showProgressDialog replaces this reference, and
     * cancelProgressDialog and refreshProgressDialog act on whichever dialog it holds.
     */
    ProgressDialog progressDialog;
    /**
     * Root folder of all projects; its direct children are the numbered folders, and each of those
     * holds the project folder itself.
     */
    File projectFile;
    /**
     * Holds the loaded interstitial, or null before the first load finishes and after a failed
     * load; showInterstitialAd does nothing while it is null.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Numbered folders from the last full listing. loadProjects refills it and hands this same
     * list to the adapter, while a search only copies it and leaves it unchanged.
     */
    ArrayList<File> projectList = new ArrayList<>();
    /**
     * Counts back presses for the exit gesture; onBackPressed raises it, and it drops back to 0
     * two seconds after a lone press.
     */
    int BACK_NUMBER = 0;
    /**
     * Filled by the update listener from its tutorialLink key. Until then it is empty, and the
     * Watch Tutorial menu item does nothing.
     */
    String tutorialLink = "";
    /**
     * Kept so onDestroy can remove the same listener that checkUpdate registered.
     */
    ValueEventListener updateListener;
    private ConsentInformation consentInformation;
    /**
     * Lets initializeMobileAdsSdk start the SDK at most once, even when both the immediate consent
     * check and the consent form callback reach it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IOSdialog.showDialog(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Consent is requested first. initialize then finds the views, sets isDarkMode and wires
        // the listeners. setDarkMode reads that flag, so it must come after initialize.
        // checkUpdate starts the remote listener last.
        createGDPRMessage();
        initialize();
        setDarkMode(isDarkMode);
        checkUpdate();
    }

    private void createGDPRMessage() {
        // The request states that the user is not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The update runs asynchronously. On success the consent form is shown only if one is
        // required, and after the form closes or fails, ads start if consent now allows requests.
        // An error from the update itself is ignored.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            loadAndShowError -> {
                                if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk();
                                }
                            }
                    );
                },
                requestConsentError -> {
                });
        // This check runs at once, using the consent state stored from an earlier session, so ads
        // can start before the update above completes. The AtomicBoolean keeps a second call from
        // initialising again.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so only the first caller sees false and goes on.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        // When the SDK has started, an interstitial is preloaded only for users without a
        // subscription.
        MobileAds.initialize(this, initializationStatus -> {
            if (!billingHelper.isUserSubscribed()) loadInterstitialAd();
        });
    }

    private void initialize() {
        // The palette follows the device theme, not a stored setting.
        isDarkMode = DefaultSettings.isDeviceDarkTheme(this);
        projectFile = new File(Info.PROJECTS_PATH(getApplicationContext()));
        rotateOpen = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_open);
        rotateClose = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_close);
        fromBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.from_bottom);
        toBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.to_bottom);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Up to 1000 off-screen rows are kept ready. Scrolling back to a cached row reuses it
        // without calling onBindViewHolder, so its background folder read is not repeated.
        recyclerView.setItemViewCacheSize(1000);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        homeButton = findViewById(R.id.homeButton);
        popupButton = findViewById(R.id.popupButton);
        openFileButton = findViewById(R.id.openFileButton);
        restoreButton = findViewById(R.id.restoreButton);
        searchButton = findViewById(R.id.searchButton);
        backButton = findViewById(R.id.backButton);
        searchLayout = findViewById(R.id.searchLayout);
        toolLayout = findViewById(R.id.toolbarLayout);
        searchEdittext = findViewById(R.id.searchEdittext);
        create_new_file = findViewById(R.id.create_new_file);
        create_new_project = findViewById(R.id.create_new_project);
        permissionLayout = findViewById(R.id.permissionLayout);
        storeButton = findViewById(R.id.storeButton);
        floatingButton = findViewById(R.id.floatingButton);
        permissionButton = findViewById(R.id.permissionButton);
        LinearLayout makePrime = findViewById(R.id.makePrime);

        // The subscription checks in the premium button, the ads start callback and
        // showInterstitialAd all go through this helper.
        billingHelper = new BillingHelper(this);

        // The same clearing call is made again in onPause.
        UserPreference.clearActivityInstance(this);

        // The premium entry shows subscription details to subscribers and the purchase dialog to
        // everyone else.
        makePrime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (billingHelper.isUserSubscribed()) {
                    billingHelper.showSubscriptionDetailsDialog();
                } else {
                    billingHelper.showPurchaseDialog();
                }
            }
        });


        // The home entry is given no click action.
        homeButton.setOnClickListener(null);

        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(HomeActivity.this, "Coming soon..", Toast.LENGTH_SHORT).show();
            }
        });

        // Opens the system document picker for a single file of any type. The chosen file comes
        // back in onActivityResult under PICK_FILE_REQUEST_CODE, where its MIME type is checked.
        // If the picker cannot start, a toast shows the exception message.
        openFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityIfNeeded(intent, Info.PICK_FILE_REQUEST_CODE);
                } catch (Exception e) {
                    Toast.makeText(HomeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        });


        // The overflow menu is built on each tap. Items are matched by their title text in the
        // switch below, so a title changed in menu.add must also change in its case label.
        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(HomeActivity.this, popupButton);
                Menu menu = popupMenu.getMenu();
                menu.add("Settings");
                menu.add("Privacy Policy");
                menu.add("Terms & Conditions");
                menu.add("Watch Tutorial");
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getTitle().toString()) {
                            case "Settings":
                                // Settings opens SettingsActivity; when the user comes back,
                                // onRestart runs loadSettings, which repaints only if the device
                                // theme changed.
                                Intent settingIntent = new Intent();
                                settingIntent.setClass(HomeActivity.this, SettingsActivity.class);
                                startActivity(settingIntent);
                                return true;
                            case "Privacy Policy":
                                Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                                privacyIntent.setData(Uri.parse("https://blog.example/2022/02/privacy-policy.html"));
                                startActivity(privacyIntent);
                                return true;
                            case "Terms & Conditions":
                                Intent termsIntent = new Intent(Intent.ACTION_VIEW);
                                termsIntent.setData(Uri.parse("https://blog.example/2022/05/terms-and-conditions-for-code-editor.html"));
                                startActivity(termsIntent);
                                return true;
                            case "Watch Tutorial":
                                // A tutorial link opens only after the update listener has
                                // supplied a non-empty one; before that the item is consumed
                                // silently.
                                if (tutorialLink != null && !tutorialLink.equals("")) {
                                    Intent tutorialIntent = new Intent(Intent.ACTION_VIEW);
                                    tutorialIntent.setData(Uri.parse(tutorialLink));
                                    startActivity(tutorialIntent);
                                }
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
            }
        });

        // Restore lets the user pick a folder, starting at the external storage root, and the
        // result arrives in onActivityResult under RESTORE_PERMISSION_REQUEST_CODE. Without
        // storage access, or with no app able to show the folder picker, a toast explains instead.
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentFileUtil.EXTERNAL_STORAGE_DIRECTORY_URI);
                    try {
                        startActivityIfNeeded(intent, Info.RESTORE_PERMISSION_REQUEST_CODE);
                    } catch (Exception e) {
                        Toast.makeText(HomeActivity.this, "Please install a File Manager", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(HomeActivity.this, "Please allow storage permission", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Search and toolbar share the top bar: opening one hides the other.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchLayout.setVisibility(View.GONE);
                toolLayout.setVisibility(View.VISIBLE);
                // Clearing the text fires the search watcher with an empty query. That query
                // matches every numbered folder holding a project folder, so the full list comes
                // back.
                searchEdittext.setText("");
            }
        });

        // A new single file opens the file editor with no file extra, and this screen finishes.
        create_new_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), FileEditorActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The button asks only while access is missing. Below Android 11 the answer arrives in
        // onRequestPermissionsResult; from Android 11 on it arrives in onActivityResult.
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkStoragePermission()) {
                    requestStoragePermission();
                }
            }
        });

        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFloatingButtons();
            }
        });


        create_new_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateProjectDialog();
            }
        });

        // Pull to refresh lists the projects folder again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProjects();
            }
        });


        // Without storage access, the permission panel replaces the project list, and nothing is
        // loaded until access is granted.
        if (checkStoragePermission()) {
            loadProjects();
        } else {
            showPermissionLayout(true);
        }
        setSearchEdittext();
    }

    private void setSearchEdittext() {
        searchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // Created on the UI thread, so the result posted from the worker runs there.
                Handler handler = new Handler();
                // The query and the projects are copied here, on the UI thread, for the search
                // thread to read.
                String typed = text.toString();
                ArrayList<File> projects = new ArrayList<>(projectList);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String query = typed;
                            ArrayList<File> searchedFileList = new ArrayList<>();
                            ArrayList<File> searchedList = new ArrayList<>();
                            // Each numbered folder stands for its project through its first child.
                            // A folder that cannot be listed is skipped by the null check, and an
                            // empty one throws on index 0, which the catch swallows.
                            for (int i = 0; i < projects.size(); i++) {
                                try {
                                    if (projects.get(i).listFiles() != null) {
                                        searchedFileList.add(Objects.requireNonNull(projects.get(i).listFiles())[0]);
                                    }
                                } catch (Exception e) {
                                }

                            }
                            // Matching is a case-insensitive substring test on the trimmed query.
                            // For example, " web " keeps a project named "MyWebSite", and an empty
                            // query keeps every entry.
                            query = query.trim();
                            // walk from the end so removals do not shift the entries still to check
                            int l = searchedFileList.size() - 1;
                            int size = searchedFileList.size();
                            for (int j = 0; j < size; j++) {
                                // The true branch is empty: matching entries are simply kept.
                                if (searchedFileList.get(l).getName().toLowerCase().contains(query.toLowerCase())) {


                                } else {
                                    searchedFileList.remove(l);
                                }
                                l--;
                            }

                            // Kept project folders are mapped back to their numbered parents,
                            // since the adapter expects numbered folders and reads their first
                            // child itself.
                            for (int j = 0; j < searchedFileList.size(); j++) {
                                try {
                                    searchedList.add(searchedFileList.get(j).getParentFile());
                                } catch (Exception e) {
                                }
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Each keystroke builds a new adapter from its own filtered
                                    // list and leaves projectList untouched. A query that has
                                    // since been changed shows nothing.
                                    if (typed.equals(searchEdittext.getText().toString())) {
                                        recyclerView.setAdapter(new ProjectAdapter(searchedList));
                                    }
                                }
                            });

                        } catch (Exception e) {
                        }
                    }
                });
                // One worker starts per keystroke; the check in the posted result lets only the
                // one matching the current text update the list.
                thread.start();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * The create buttons are open when this dialog is reached, so this toggle hides them again
     * before the dialog appears.
     */
    private void showCreateProjectDialog() {
        showFloatingButtons();
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        View view = getLayoutInflater().inflate(R.layout.create_project_dialog, null);
        dialogBuilder.setView(view);
        final AlertDialog dialog = dialogBuilder.create();
        // The layout is shared with the rename dialog. Here the number line is hidden and the
        // create-files checkbox stays visible.
        TextInputEditText edittext1 = view.findViewById(R.id.edittext1);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView createProject = view.findViewById(R.id.createProject);
        TextView projectNumber = view.findViewById(R.id.projectNumber);
        CheckBox createFileCheck = view.findViewById(R.id.createFileCheck);
        TextView titleText = view.findViewById(R.id.titleText);
        projectNumber.setVisibility(View.GONE);
        titleText.setText("</>");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        createProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name gets a field error and the dialog stays open; any other text is
                // used as typed.
                if (!edittext1.getText().toString().equals("")) {
                    dialog.cancel();
                    // The progress dialog opened here is closed by the result that
                    // createNewProject posts back.
                    showProgressDialog("", "Creating new project...");
                    createNewProject(edittext1.getText().toString(), createFileCheck.isChecked());
                } else {
                    edittext1.setError("Enter Project Name");
                }
            }
        });

        dialog.show();
    }

    private void createNewProject(String projectName, boolean createNewFile) {
        // Made on the UI thread, so both posted outcomes can touch dialogs and views.
        Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The number comes from the folders on disk at this moment, read on the worker
                // thread.
                String projectNumber = generateProjectNumber();

                if (projectNumber != null) {
                    // For example, with projects root R, number 12 and name "Site", the project
                    // folder is R/12/Site.
                    String path = projectFile.getPath().concat("/").concat(projectNumber).concat("/").concat(projectName);
                    FileUtil.makeDir(path);
                    // With the checkbox ticked, R/12/Site/index.html receives
                    // Info.LINKED_HTML_CODE, and style.css and script.js start empty.
                    if (createNewFile) {
                        FileUtil.writeFile(path.concat("/index.html"), Info.LINKED_HTML_CODE);
                        FileUtil.writeFile(path.concat("/style.css"), "");
                        FileUtil.writeFile(path.concat("/script.js"), "");
                    }
                    // On success the dialog closes, the list reloads, a toast confirms, and an
                    // interstitial may show.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgressDialog();
                            loadProjects();
                            Toast.makeText(HomeActivity.this, "Created Successfully", Toast.LENGTH_SHORT).show();
                            showInterstitialAd();
                        }
                    });
                } else {
                    // A null number means the root could not be read or held a non-numeric folder;
                    // the dialog closes and nothing is created.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgressDialog();
                            Toast.makeText(HomeActivity.this, "Something Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Returns one more than the largest numeric folder name under the root, and at least
     * Info.MINIMUM_PROJECT_NUMBER. With folders "5" and "9" and a minimum of at most 9, the result
     * is 10 whatever the listing order; with no folders it is the minimum itself. Plain files are
     * skipped, but a folder whose name is not an integer makes parseInt throw, and the method
     * returns null.
     */
    private String generateProjectNumber() {
        int number = Info.MINIMUM_PROJECT_NUMBER;
        try {
            ArrayList<File> list = new ArrayList<>();
            File[] files = projectFile.listFiles();
            if (files != null) {
                list.addAll(Arrays.asList(files));
            }
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isDirectory()) {
                    if (number <= Integer.parseInt(list.get(i).getName())) {
                        number = Integer.parseInt(list.get(i).getName()) + 1;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return Integer.toString(number);
    }

    /**
     * Progress text reaches the UI through runOnUiThread and the final result through this
     * Handler; restoreProcess is called from onActivityResult, so both end up on the main thread.
     */
    private void restoreProcess(DocumentFile fromDocumentFile) {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // refreshProgressDialog opens a new dialog here, since none is showing
                        // when a restore starts.
                        refreshProgressDialog("", "Preparing files.. ");
                    }
                });
                // A restored folder gets a fresh project number and keeps its source folder name,
                // so it sits beside existing projects rather than overwriting them. Without a
                // number the error is reported as createNewProject does.
                String projectNumber = generateProjectNumber();
                if (projectNumber == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgressDialog();
                            Toast.makeText(HomeActivity.this, "Something Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // The picked folder's name becomes the project name, so a picked "Site" with
                // number 12 lands in R/12/Site.
                String path = projectFile.getPath().concat("/").concat(projectNumber).concat("/").concat(fromDocumentFile.getName());
                FileUtil.makeDir(path);
                final File toFolder = new File(path);

                DocumentCopyUtil documentCopyUtil = new DocumentCopyUtil();
                // The copy runs synchronously on this worker and reports percentages to the
                // listener. Each report is moved to the UI thread and becomes text such as
                // "Restoring Progress.. 40%".
                documentCopyUtil.copyFolderFromDocumentFile(fromDocumentFile, toFolder, HomeActivity.this, new DocumentCopyUtil.OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(int percentage) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshProgressDialog("", "Restoring Progress.. ".concat(Integer.toString(percentage)).concat("%"));
                            }
                        });
                    }
                });


                // Posted after the copy call returns, so the dialog closes only after the progress
                // updates already queued.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        loadProjects();
                        Toast.makeText(HomeActivity.this, "Restored Successfully", Toast.LENGTH_SHORT).show();
                        showInterstitialAd();
                    }
                });
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Toggles the two create buttons, using create_new_file's visibility as the open or closed
     * state. If the rotation fails to start, the catch still changes the visibility.
     */
    private void showFloatingButtons() {
        if (create_new_file.getVisibility() != View.VISIBLE) {
            try {
                create_new_file.setVisibility(View.VISIBLE);
                create_new_project.setVisibility(View.VISIBLE);
                floatingButton.startAnimation(rotateOpen);
            } catch (Exception e) {
                create_new_file.setVisibility(View.VISIBLE);
                create_new_project.setVisibility(View.VISIBLE);
            }

        } else {
            try {
                floatingButton.startAnimation(rotateClose);
                create_new_file.setVisibility(View.GONE);
                create_new_project.setVisibility(View.GONE);
            } catch (Exception e) {
                create_new_file.setVisibility(View.GONE);
                create_new_project.setVisibility(View.GONE);
            }
        }
    }

    private void loadProjects() {
        // The list is cleared and the adapter detached before the background thread lists the
        // folder. The list is refilled and the new adapter attached only after the listing completes.
        projectList.clear();
        recyclerView.setAdapter(null);
        swipeRefreshLayout.setRefreshing(true);
        // The root is created on first use, so a fresh install lists an empty folder.
        if (!projectFile.exists()) {
            FileUtil.makeDir(projectFile.getPath());
        }
        Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // listFiles returns null when the root cannot be read; the result then leaves
                // projectList empty.
                File[] files = projectFile.listFiles();
                if (files != null) {
                    FileUtil.sortFileList(files, false);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is refilled here on the UI thread, so overlapping reloads
                        // replace it instead of adding to it.
                        projectList.clear();
                        if (files != null) {
                            projectList.addAll(Arrays.asList(files));
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        // The adapter gets projectList itself, so its rows read the same list that
                        // later reloads clear and refill.
                        recyclerView.setAdapter(new ProjectAdapter(projectList));

                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Applies one of two palettes to the home screen: the item colour on texts, icon tints,
     * divider lines and the search field, and the background colour on the page and the two cards.
     * ReqUtils.setDeviceUiColor receives the same flag first.
     */
    private void setDarkMode(boolean darkMode) {
        LinearLayout mainLayout = findViewById(R.id.mainLayout);
        LinearLayout premiumCutLine = findViewById(R.id.premiumCutLine);
        LinearLayout searchEdittextLine = findViewById(R.id.searchEdittextLine);
        LinearLayout lineLayout1 = findViewById(R.id.lineLayout1);
        LinearLayout lineLayout2 = findViewById(R.id.lineLayout2);
        TextView titleText = findViewById(R.id.titleText);
        TextView restoreText = findViewById(R.id.restoreText);
        TextView openFileText = findViewById(R.id.openFileText);
        TextView homeText = findViewById(R.id.homeText);
        TextView storeText = findViewById(R.id.storeText);
        ImageView premiumIcon = findViewById(R.id.premiumIcon);
        ImageView searchButtonIcon = findViewById(R.id.searchButton);
        ImageView popupButtonIcon = findViewById(R.id.popupButton);
        ImageView backButtonIcon = findViewById(R.id.backButton);
        ImageView searchImage = findViewById(R.id.searchImage);
        ImageView openFileIcon = findViewById(R.id.openFileIcon);
        ImageView restoreIcon = findViewById(R.id.restoreIcon);
        ImageView homeImage = findViewById(R.id.homeImage);
        ImageView storeImage = findViewById(R.id.storeImage);
        TextView premiumText = findViewById(R.id.premiumText);
        EditText searchInput = findViewById(R.id.searchEdittext);
        CardView openFileCard = findViewById(R.id.openFileCard);
        CardView restoreCard = findViewById(R.id.restoreCard);
        Button permissionButtonView = findViewById(R.id.permissionButton);
        ReqUtils.setDeviceUiColor(this, darkMode);
        if (darkMode) {
            // One ColorStateList serves every icon tint and the permission button's background
            // tint.
            ColorStateList darkItemColor = ColorStateList.valueOf(getResources().getColor(R.color.dark_item_color));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.dark_background_color));
            premiumCutLine.setBackgroundColor(getResources().getColor(R.color.dark_item_color));
            lineLayout1.setBackgroundColor(getResources().getColor(R.color.dark_item_color));
            lineLayout2.setBackgroundColor(getResources().getColor(R.color.dark_item_color));
            searchEdittextLine.setBackgroundColor(getResources().getColor(R.color.dark_item_color));
            titleText.setTextColor(getResources().getColor(R.color.dark_item_color));
            restoreText.setTextColor(getResources().getColor(R.color.dark_item_color));
            openFileText.setTextColor(getResources().getColor(R.color.dark_item_color));
            homeText.setTextColor(getResources().getColor(R.color.dark_item_color));
            storeText.setTextColor(getResources().getColor(R.color.dark_item_color));
            premiumText.setTextColor(getResources().getColor(R.color.dark_item_color));
            premiumIcon.setImageTintList(darkItemColor);
            popupButtonIcon.setImageTintList(darkItemColor);
            searchButtonIcon.setImageTintList(darkItemColor);
            backButtonIcon.setImageTintList(darkItemColor);
            searchImage.setImageTintList(darkItemColor);
            openFileIcon.setImageTintList(darkItemColor);
            restoreIcon.setImageTintList(darkItemColor);
            homeImage.setImageTintList(darkItemColor);
            storeImage.setImageTintList(darkItemColor);
            searchInput.setTextColor(getResources().getColor(R.color.dark_item_color));
            searchInput.setHintTextColor(getResources().getColor(R.color.dark_item_color));
            openFileCard.setCardBackgroundColor(getResources().getColor(R.color.dark_background_color));
            restoreCard.setCardBackgroundColor(getResources().getColor(R.color.dark_background_color));
            permissionButtonView.setBackgroundTintList(darkItemColor);
            // The permission button swaps the palette's roles: an item-colour background with
            // background-colour text.
            permissionButtonView.setTextColor(getResources().getColor(R.color.dark_background_color));
        } else {
            ColorStateList lightItemColor = ColorStateList.valueOf(getResources().getColor(R.color.light_item_color));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.light_background_color));
            premiumCutLine.setBackgroundColor(getResources().getColor(R.color.light_item_color));
            lineLayout1.setBackgroundColor(getResources().getColor(R.color.light_item_color));
            lineLayout2.setBackgroundColor(getResources().getColor(R.color.light_item_color));
            searchEdittextLine.setBackgroundColor(getResources().getColor(R.color.light_item_color));
            titleText.setTextColor(getResources().getColor(R.color.light_item_color));
            restoreText.setTextColor(getResources().getColor(R.color.light_item_color));
            openFileText.setTextColor(getResources().getColor(R.color.light_item_color));
            homeText.setTextColor(getResources().getColor(R.color.light_item_color));
            storeText.setTextColor(getResources().getColor(R.color.light_item_color));
            premiumText.setTextColor(getResources().getColor(R.color.light_item_color));
            premiumIcon.setImageTintList(lightItemColor);
            popupButtonIcon.setImageTintList(lightItemColor);
            searchButtonIcon.setImageTintList(lightItemColor);
            backButtonIcon.setImageTintList(lightItemColor);
            searchImage.setImageTintList(lightItemColor);
            openFileIcon.setImageTintList(lightItemColor);
            restoreIcon.setImageTintList(lightItemColor);
            homeImage.setImageTintList(lightItemColor);
            storeImage.setImageTintList(lightItemColor);
            searchInput.setTextColor(getResources().getColor(R.color.light_item_color));
            searchInput.setHintTextColor(getResources().getColor(R.color.light_item_color));
            openFileCard.setCardBackgroundColor(getResources().getColor(R.color.light_background_color));
            restoreCard.setCardBackgroundColor(getResources().getColor(R.color.light_background_color));
            permissionButtonView.setBackgroundTintList(lightItemColor);
            permissionButtonView.setTextColor(getResources().getColor(R.color.light_background_color));
        }

    }

    /**
     * Reuses the create-project layout as a rename dialog: the checkbox is hidden, the heading and
     * button text change, the number is shown, and the old name is prefilled. projectData is the
     * inner project folder, so only its name changes and the numbered parent keeps its number.
     */
    private void showRenameDialog(final File projectData, String projectNo, String oldProjectName) {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(HomeActivity.this);
        View view = getLayoutInflater().inflate(R.layout.create_project_dialog, null);
        dialogBuilder.setView(view);
        final AlertDialog dialog = dialogBuilder.create();

        TextInputEditText edittext1 = view.findViewById(R.id.edittext1);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView rename = view.findViewById(R.id.createProject);
        TextView projectNumber = view.findViewById(R.id.projectNumber);
        TextView newProjectText = view.findViewById(R.id.new_projectText);
        CheckBox createFileCheck = view.findViewById(R.id.createFileCheck);
        TextView titleText = view.findViewById(R.id.titleText);
        createFileCheck.setVisibility(View.GONE);
        newProjectText.setText("Rename Project");
        try {
            titleText.setText("</>");
        } catch (Exception e) {
        }
        projectNumber.setText(projectNo);
        edittext1.setText(oldProjectName);
        rename.setText("RENAME PROJECT");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text and the unchanged name both get the same field error and keep the
                // dialog open; renaming "Site" to "Site" does nothing.
                if (!edittext1.getText().toString().equals("") && !edittext1.getText().toString().equals(oldProjectName)) {
                    dialog.cancel();
                    // The rename runs on the UI thread; FileUtil.renameFile reports the outcome as
                    // a boolean, and only success reloads the list.
                    if (FileUtil.renameFile(projectData.getPath(), edittext1.getText().toString())) {
                        Toast.makeText(HomeActivity.this, "Renamed Successfully", Toast.LENGTH_SHORT).show();
                        loadProjects();
                    } else {
                        Toast.makeText(HomeActivity.this, "Rename Failed", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    edittext1.setError("Enter new project name");
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks for confirmation, then deletes the whole numbered folder passed in, project folder
     * included. Success is judged by whether the folder still exists afterwards, and the failure
     * toast shows only the folder's name.
     */
    private void deleteProject(final File project) {
        new AlertDialog.Builder(HomeActivity.this)
                .setTitle("Do you want to delete this project ?")
                .setMessage("This project will permanently deleted from your storage.")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        FileUtil.deleteFile(project.getPath());
                        if (!project.exists()) {
                            Toast.makeText(HomeActivity.this, "Deleted Successfully", Toast.LENGTH_SHORT).show();
                            loadProjects();
                        } else {
                            Toast.makeText(HomeActivity.this, project.getName(), Toast.LENGTH_SHORT).show();
                        }
                    }

                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .show();
    }

    /**
     * Indeterminate dialog; its reference replaces any earlier one in the field.
     */
    private void showProgressDialog(String title, String message) {
        progressDialog = ProgressDialog.show(this, title, message, true);
    }

    /**
     * Does nothing when no dialog was ever shown or the current one is already closed.
     */
    private void cancelProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Changes the open dialog's message, or opens a new dialog when none is showing. The copy
     * routines use it both for their first message and for each progress step.
     */
    private void refreshProgressDialog(String title, String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            showProgressDialog(title, message);
        }

    }

    /**
     * Offers two exports for one project, where path is the inner project folder; the name and
     * date come from the texts the row currently shows.
     */
    private void showDownloadProjectDialog(String name, String projectNo, String lastModified, File path) {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(HomeActivity.this);
        View view = getLayoutInflater().inflate(R.layout.download_project_dialog, null);
        dialogBuilder.setView(view);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button downloadProjectZip = view.findViewById(R.id.downloadProjectZip);
        Button downloadProjectFolder = view.findViewById(R.id.downloadProjectFolder);
        TextView projectName = view.findViewById(R.id.projectName);
        ImageView closeButton = view.findViewById(R.id.closeButton);
        TextView lastModifiedText = view.findViewById(R.id.lastModified);
        TextView htmlTitle = view.findViewById(R.id.htmlTitle);
        projectName.setText(name);
        lastModifiedText.setText(lastModified);
        try {
            htmlTitle.setText("</>");
        } catch (Exception e) {
        }

        // Each choice closes this dialog first, then starts its own background export.
        downloadProjectZip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                downloadZipProject(path);
            }
        });
        downloadProjectFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                downloadProject(path);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Copies the project folder into the folder FileUtil.makeUniqueDestFolder returns for the
     * project's name under Info.DOWNLOAD_PATH. The worker opens the progress dialog itself. On
     * completion the location dialog and a toast appear, and an interstitial may show.
     */
    private void downloadProject(final File project) {

        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshProgressDialog("", "Preparing files.. ");
                    }
                });

                // The download root and the target folder are both created before the copy starts.
                FileUtil.makeDir(Info.DOWNLOAD_PATH);
                File destFile = FileUtil.makeUniqueDestFolder(new File(Info.DOWNLOAD_PATH, project.getName()), 0);
                FileUtil.makeDir(destFile.getPath());

                DocumentCopyUtil documentCopyUtil = new DocumentCopyUtil();
                // Progress arrives as percentages and is shown as, for example, "Downloading
                // Progress.. 75%".
                documentCopyUtil.copyFolderToFile(project, destFile, HomeActivity.this, new DocumentCopyUtil.OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(int percentage) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshProgressDialog("", "Downloading Progress.. ".concat(Integer.toString(percentage)).concat("%"));
                            }
                        });
                    }
                });

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        showDownloadSuccessDialog(destFile);
                        Toast.makeText(HomeActivity.this, "Download Successfully", Toast.LENGTH_SHORT).show();
                        showInterstitialAd();
                    }
                });
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Zips the project into Info.DOWNLOAD_PATH as <name>.zip, so "Site" becomes Site.zip; if that
     * file exists, FileUtil.makeUniqueDestFile supplies another. The parameter shadows the
     * projectFile field, so here it is the project passed in, not the projects root.
     */
    private void downloadZipProject(File projectFile) {
        showProgressDialog("", "Downloading progress..");
        Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.makeDir(Info.DOWNLOAD_PATH);
                File destFile = new File(Info.DOWNLOAD_PATH, projectFile.getName().concat(".zip"));
                if (destFile.exists()) {
                    destFile = FileUtil.makeUniqueDestFile(destFile, 0);
                }
                ZipMaker.zipFileAtPath(projectFile.getPath(), destFile.getPath());
                // Copied into a final local because destFile may be reassigned above, and a
                // variable that is reassigned cannot be captured by the posted Runnable.
                File downloadFile = destFile;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDownloadSuccessDialog(downloadFile);
                        cancelProgressDialog();
                        showInterstitialAd();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Shows where the export landed, with the external storage prefix removed. If
     * FileUtil.getExternalStorageDir() returned "/storage/emulated/0", then
     * "/storage/emulated/0/X/Site.zip" would show as "/X/Site.zip".
     */
    private void showDownloadSuccessDialog(final File downloadFile) {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(HomeActivity.this);
        View view = getLayoutInflater().inflate(R.layout.download_success_layout, null);
        dialogBuilder.setView(view);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button closeButton = view.findViewById(R.id.closeButton);
        Button openButton = view.findViewById(R.id.openButton);
        TextView path = view.findViewById(R.id.pathText);
        path.setText("Location : " + downloadFile.getPath().replace(FileUtil.getExternalStorageDir(), ""));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // Open tries to show the location through a document URI with the document-root type. If
        // that throws, a toast shows the download folder path instead.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Uri docUri = FileUtil.convertFilePathToOpenableUri(downloadFile.getPath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(docUri, "vnd.android.document/root");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(HomeActivity.this, Info.DOWNLOAD_PATH.replace(FileUtil.getExternalStorageDir(), ""), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows a loaded ad only to non-subscribers, starts loading the next one at once, and sets
     * Info.isAdShowed. With no ad loaded, nothing happens and no load starts here.
     */
    private void showInterstitialAd() {
        if (mInterstitialAd != null) {
            if (!billingHelper.isUserSubscribed()) {
                mInterstitialAd.show(HomeActivity.this);
                loadInterstitialAd();
                Info.isAdShowed = true;
            }
        }
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from the interstitialId string resource. A failed load clears the
        // field, so showInterstitialAd skips until a later load succeeds.
        InterstitialAd.load(this, getResources().getString(R.string.interstitialId), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Rows for a list of numbered folders. Each bind reads the folder's first child on a worker
     * thread to fill in name, number and modified date, and each action reads the folder again
     * when tapped. The list is kept as passed, not copied.
     */
    public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ViewHolder> {

        ArrayList<File> projects;

        public ProjectAdapter(ArrayList<File> arr) {
            projects = arr;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the layout params from the XML root are dropped;
            // full width and wrapped height are set here instead.
            View view = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.projectview_adapter, null);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            View view = holder.itemView;

            LinearLayout openProject = view.findViewById(R.id.openProject);
            TextView projectName = view.findViewById(R.id.projectName);
            TextView createDate = view.findViewById(R.id.lastModified);
            TextView projectNumber = view.findViewById(R.id.projectNumber);
            LinearLayout mainLayout = view.findViewById(R.id.mainLayout);
            // Binding runs on the UI thread, so this Handler posts the row updates there.
            Handler handler = new Handler();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The project is the numbered folder's first child. An empty or unreadable
                        // folder throws here, and the catch collapses the row.
                        File project = projects.get(position).listFiles()[0];

                        // Both the numbered folder and its child must exist and be folders. The
                        // row shows the child's name and the parent's number, so R/12/Site shows
                        // "Site" and "12".
                        if (projects.get(position).exists() && !projects.get(position).isFile() && project.exists() && !project.isFile()) {

                            String name = project.getName();
                            String projectNo = projects.get(position).getName();
                            // The project folder's last-modified time, formatted by ReqUtils.
                            String lastModified = ReqUtils.getLastModifiedDate(project.lastModified());

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // mainLayout is made visible only here, once the row is a
                                    // valid project.
                                    mainLayout.setVisibility(View.VISIBLE);
                                    projectName.setText(name);
                                    projectNumber.setText(projectNo);
                                    createDate.setText(lastModified);
                                }
                            });
                        } else {
                            // collapse rows that are not valid project folders
                            final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                            lp.height = 10;
                            holder.itemView.setLayoutParams(lp);
                        }
                    } catch (Exception e) {
                        // A failed read shrinks the row to a 10-pixel strip instead of showing it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                                lp.height = 10;
                                holder.itemView.setLayoutParams(lp);
                            }
                        });
                    }
                }
            });
            thread.start();
            // The action handlers below capture position from this bind and look up projects at
            // tap time.
            LinearLayout showMore = view.findViewById(R.id.showMore);
            LinearLayout linearTools = view.findViewById(R.id.linearTools);
            LinearLayout projectView = view.findViewById(R.id.projectView);
            LinearLayout deleteProject = view.findViewById(R.id.deleteProject);
            LinearLayout projectRename = view.findViewById(R.id.projectRename);
            LinearLayout downloadProject = view.findViewById(R.id.downloadProject);
            showMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The more button shows or hides the row's tool strip.
                    if (linearTools.getVisibility() == View.VISIBLE) {
                        linearTools.setVisibility(View.GONE);
                    } else {
                        linearTools.setVisibility(View.VISIBLE);
                    }
                }
            });

            downloadProject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        File project = projects.get(position).listFiles()[0];
                        // The dialog gets the inner project folder and the texts the row shows at
                        // tap time.
                        showDownloadProjectDialog(projectName.getText().toString(), projectNumber.getText().toString(), createDate.getText().toString(), project);
                    } catch (Exception e) {
                        Toast.makeText(HomeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            projectRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        File project = projects.get(position).listFiles()[0];
                        // Rename receives the inner folder, so the numbered folder keeps its name.
                        showRenameDialog(project, projectNumber.getText().toString(), projectName.getText().toString());
                    } catch (Exception e) {
                        Toast.makeText(HomeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            deleteProject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete acts on the numbered folder itself, removing the whole entry.
                    if (projects.get(position).exists()) {
                        deleteProject(projects.get(position));
                    } else {
                        Toast.makeText(HomeActivity.this, "Project not exist", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            View.OnClickListener openProjectListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // The editor receives the inner folder's path and the row's number text as
                        // extras, then this screen finishes.
                        File project = projects.get(position).listFiles()[0];


                        if (project != null) {
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), ProjectEditorActivity.class);
                            intent.putExtra("projectPath", project.getPath());
                            intent.putExtra("projectNumber", projectNumber.getText().toString());
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(HomeActivity.this, "Something error", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(HomeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            openProject.setOnClickListener(openProjectListener);
            // A tap anywhere on the project view is forwarded to openProject.
            projectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProject.performClick();
                }
            });
            // Colours are set on every bind from the current isDarkMode, so rows bound after a
            // theme change pick it up.
            setProjectAdapterDarkMode(view, isDarkMode);
        }

        @Override
        public int getItemCount() {
            // Collapsed rows are counted too; they stay in the list as thin strips.
            return projects.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View v) {
                super(v);
            }
        }
    }

    /**
     * Applies the same two palettes as setDarkMode to one row: the card background, the texts and
     * the action icons.
     */
    private void setProjectAdapterDarkMode(View view, boolean darkMode) {
        CardView mainCard = view.findViewById(R.id.mainCard);
        LinearLayout iconLayout = view.findViewById(R.id.projectIconLayout);
        ImageView codeIcon = view.findViewById(R.id.codeIcon);
        TextView projectName = view.findViewById(R.id.projectName);
        TextView lastModified = view.findViewById(R.id.lastModified);
        TextView projectNumber = view.findViewById(R.id.projectNumber);
        TextView viewText = view.findViewById(R.id.viewText);
        TextView saveText = view.findViewById(R.id.saveText);
        TextView renameText = view.findViewById(R.id.renameText);
        TextView deleteText = view.findViewById(R.id.deleteText);
        ImageView moreImage = view.findViewById(R.id.moreImage);
        ImageView viewImage = view.findViewById(R.id.viewImage);
        ImageView saveImage = view.findViewById(R.id.saveImage);
        ImageView renameImage = view.findViewById(R.id.renameImage);
        ImageView deleteImage = view.findViewById(R.id.deleteImage);

        if (darkMode) {
            ColorStateList darkItemColor = ColorStateList.valueOf(getResources().getColor(R.color.dark_item_color));
            mainCard.setCardBackgroundColor(getResources().getColor(R.color.dark_background_color));
            projectName.setTextColor(getResources().getColor(R.color.dark_item_color));
            lastModified.setTextColor(getResources().getColor(R.color.dark_item_color));
            projectNumber.setTextColor(getResources().getColor(R.color.dark_item_color));
            viewText.setTextColor(getResources().getColor(R.color.dark_item_color));
            saveText.setTextColor(getResources().getColor(R.color.dark_item_color));
            renameText.setTextColor(getResources().getColor(R.color.dark_item_color));
            deleteText.setTextColor(getResources().getColor(R.color.dark_item_color));
            moreImage.setImageTintList(darkItemColor);
            viewImage.setImageTintList(darkItemColor);
            saveImage.setImageTintList(darkItemColor);
            renameImage.setImageTintList(darkItemColor);
            deleteImage.setImageTintList(darkItemColor);
        } else {
            ColorStateList lightItemColor = ColorStateList.valueOf(getResources().getColor(R.color.light_item_color));
            mainCard.setCardBackgroundColor(getResources().getColor(R.color.light_background_color));
            projectName.setTextColor(getResources().getColor(R.color.light_item_color));
            lastModified.setTextColor(getResources().getColor(R.color.light_item_color));
            projectNumber.setTextColor(getResources().getColor(R.color.light_item_color));
            viewText.setTextColor(getResources().getColor(R.color.light_item_color));
            saveText.setTextColor(getResources().getColor(R.color.light_item_color));
            renameText.setTextColor(getResources().getColor(R.color.light_item_color));
            deleteText.setTextColor(getResources().getColor(R.color.light_item_color));
            moreImage.setImageTintList(lightItemColor);
            viewImage.setImageTintList(lightItemColor);
            saveImage.setImageTintList(lightItemColor);
            renameImage.setImageTintList(lightItemColor);
            deleteImage.setImageTintList(lightItemColor);
        }

    }

    /**
     * The permission panel and the project list replace each other; the floating button is hidden
     * with the list, so nothing can be created without access.
     */
    private void showPermissionLayout(boolean show) {
        if (show) {
            swipeRefreshLayout.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
            floatingButton.setVisibility(View.GONE);
        } else {
            permissionLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            floatingButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Below Android 11 the runtime prompt answers here. Once both permissions are granted, the
        // panel gives way to the list.
        if (requestCode == Info.PERMISSION_REQUEST_CODE_MAIN) {
            if (checkStoragePermission()) {
                showPermissionLayout(false);
                loadProjects();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From Android 11 the request goes through a settings screen, whose return lands here.
        // checkStoragePermission is true on those versions, so coming back always shows the list.
        if (requestCode == Info.PERMISSION_REQUEST_CODE_MAIN) {
            if (checkStoragePermission()) {
                showPermissionLayout(false);
                loadProjects();
            }
        }
        // Restore receives a folder tree URI and copies it through restoreProcess.
        if (requestCode == Info.RESTORE_PERMISSION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getData() != null) {
                    Uri uri = data.getData();

                    restoreProcess(DocumentFile.fromTreeUri(this, uri));
                }
            }
        }
        if (requestCode == Info.PICK_FILE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The picked file opens in the file editor only if its MIME type contains
                    // "text/" or "application/". So "text/html" or "application/javascript" opens,
                    // while "image/png" gets a toast. The non-short-circuit | runs both lookups.
                    // The editor receives the document URI as a string under
                    // Info.OPEN_FILE_EXTRA_KEY.
                    DocumentFile file = DocumentFile.fromSingleUri(this, data.getData());
                    if (DocumentFileUtil.getMimeTypeFromUri(data.getData(), getApplicationContext()).contains("text/") | DocumentFileUtil.getMimeTypeFromUri(data.getData(), getApplicationContext()).contains("application/")) {
                        Intent intent = new Intent();
                        intent.setClass(HomeActivity.this, FileEditorActivity.class);
                        intent.putExtra(Info.OPEN_FILE_EXTRA_KEY, file.getUri().toString());
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(HomeActivity.this, "Please choose a text file", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * On Android 11 and later this returns true without checking; below that, both read and write
     * storage permissions must be granted.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        } else {
            int readCheck = ContextCompat.checkSelfPermission(HomeActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeCheck = ContextCompat.checkSelfPermission(HomeActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return readCheck == PackageManager.PERMISSION_GRANTED && writeCheck == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * On Android 11 and later this opens the all-files access settings for this package, falling
     * back to the general all-files list if that screen cannot start. Older versions show the
     * runtime prompt for read and write. Both paths use PERMISSION_REQUEST_CODE_MAIN.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                startActivityIfNeeded(intent, Info.PERMISSION_REQUEST_CODE_MAIN);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityIfNeeded(intent, Info.PERMISSION_REQUEST_CODE_MAIN);
            }
        } else {
            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Info.PERMISSION_REQUEST_CODE_MAIN);
        }
    }

    /**
     * Reads the device theme again when the screen returns. Only a change repaints the screen and
     * reloads the list, so the rows bind again with the new palette.
     */
    private void loadSettings() {
        if (isDarkMode != DefaultSettings.isDeviceDarkTheme(this)) {
            isDarkMode = DefaultSettings.isDeviceDarkTheme(this);
            setDarkMode(isDarkMode);
            loadProjects();
        }
    }

    @Override
    protected void onRestart() {
        loadSettings();
        super.onRestart();
    }

    @Override
    protected void onPause() {
        UserPreference.clearActivityInstance(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The update listener goes with the screen, so it neither keeps it alive nor fires for it.
        FirebaseDatabase.getInstance().getReference("Update").removeEventListener(updateListener);
        super.onDestroy();
    }

    /**
     * Listens to the Update node for as long as the screen lives, and each change runs
     * onDataChange again. Children are matched by key (Version, appLink, Message, isCancelable,
     * tutorialLink), and a missing key keeps its default.
     */
    private void checkUpdate() {
        updateListener = FirebaseDatabase.getInstance().getReference("Update").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The update prompt appears only when Version parses to more than this built-in
                // 35: a Version of 36 prompts, 35 does not. A missing Version stays 0 and never
                // prompts.
                int currentVersion = 35;
                int cloudVersion = 0;
                String message = "";
                String appLink = "";
                boolean isCancelable = false;
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    if (dataSnapshot.getKey().equals("Version")) {
                        cloudVersion = Integer.parseInt(dataSnapshot.getValue().toString());
                    }
                    if (dataSnapshot.getKey().equals("appLink")) {
                        appLink = dataSnapshot.getValue().toString();
                    }
                    if (dataSnapshot.getKey().equals("Message")) {
                        message = dataSnapshot.getValue().toString();
                    }
                    if (dataSnapshot.getKey().equals("isCancelable")) {
                        isCancelable = Boolean.parseBoolean(dataSnapshot.getValue().toString());
                    }
                    if (dataSnapshot.getKey().equals("tutorialLink")) {
                      // tutorialLink is stored even when no update is due, and the Watch Tutorial
                      // menu item reads it.
                      tutorialLink = dataSnapshot.getValue().toString();
                    }
                }

                if (cloudVersion > currentVersion) {
                    try {
                        String finalAppLink = appLink;
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this)
                                .setTitle("New Update Available")
                                .setMessage(message)
                                .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(finalAppLink));
                                        startActivity(intent);
                                    }
                                });
                        // A cancelable update gets a CANCEL button. Otherwise back and outside
                        // taps cannot dismiss the dialog, and the only choice besides UPDATE is
                        // EXIT, which finishes every activity in the task.
                        if (isCancelable) {
                            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            });
                        } else {
                            builder.setCancelable(false);
                            builder.setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finishAffinity();
                                }
                            });
                        }
                        builder.show();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With search open, back closes search and clears the query instead of counting toward
        // exit.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            backButton.performClick();
        } else {
            // Each press raises the count and schedules its own check half a second later.
            BACK_NUMBER++;
            TimerTask backPressTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A single press asks for a second one and keeps the count while the
                            // prompt shows, so a press in that time closes the app; after it the
                            // count starts again. With two presses inside 500 ms, the first check
                            // sees 2 and closes the app.
                            if (BACK_NUMBER == 1) {
                                Toast.makeText(getApplicationContext(), "Press again to exit", Toast.LENGTH_SHORT).show();
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (BACK_NUMBER == 1) {
                                            BACK_NUMBER = 0;
                                        }
                                    }
                                }, 2000);
                            } else if (BACK_NUMBER > 1) {
                                finishAffinity();
                            }
                        }
                    });
                }
            };
            // The check runs on the main thread's handler; no Timer thread is left behind.
            new Handler(Looper.getMainLooper()).postDelayed(backPressTask, 500);
        }
    }
}
