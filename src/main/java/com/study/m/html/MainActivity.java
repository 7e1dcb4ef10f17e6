package com.study.m.html;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.study.m.html.utils.DefaultSettings;
import com.study.m.html.utils.ExceptionUtil;
import com.study.m.html.utils.UserPreference;
import com.study.m.html.utils.ZipMaker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The start: makes the editor's scripts ready, waits the splash time, then reopens the last
 * screen (or Home).
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The shift of every character of the editor asset CodeEditor/script.js (see readEditor).
     */
    public static String REQ_VALUE = "5";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the delay is posted, so the scripts are already unpacked when the last
        // screen reopens.
        unpackEditorScripts();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UserPreference.loadActivityInstance(MainActivity.this);
                // The splash is finished so that Back from the reopened screen does not return to
                // it.
                finish();
            }
        }, DefaultSettings.getSplashScreenTime(this));
    }

    /**
     * Unzips the asset CodeEditor/scripts.zip into the .editor folder, where the editors load
     * their scripts from (.editor/CodeEditor/scripts).
     */
    private void unpackEditorScripts() {
        File zipFile = new File(getCacheDir(), "scripts.zip");
        try {
            try (InputStream in = getAssets().open("CodeEditor/scripts.zip");
                 OutputStream out = new FileOutputStream(zipFile)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }
            ZipMaker.unzipFiles(zipFile, new File(com.cynolix.editor.utils.FileUtil.getPackageDataDir(this) + "/.editor"));
        } catch (Exception e) {
            // A failed unpack is only logged, and the splash still moves on to the next screen.
            new ExceptionUtil().saveCrashInfo(e);
        } finally {
            // The cached copy of the zip is removed on success and on failure.
            zipFile.delete();
        }
    }
}
