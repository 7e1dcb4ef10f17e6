/*
 * Checks, under Robolectric, how DefaultSettings reads and writes its values in the
 * shared-preferences file named by DefaultSettings.SETTINGS_KEY. Each test first reads the
 * defaults, then plants raw text with store() to test the fallbacks, then uses the public setters
 * and reads the values back. Numbers, texts and switches are tested apart because their fallback
 * rules differ: numbers fall back on any text that is not a whole number, texts fall back on empty
 * text, and switches fall back on empty text while upper-case "TRUE" still reads as off.
 */
package com.study.m.html.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultSettingsTest {

    /**
     * A bare Activity that is built but not taken through onCreate; it serves only as the Context
     * whose preferences the settings use.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    /**
     * Writes text straight into the settings file, past the setters, so a test can plant values
     * the setters would never write; commit() stores it at once, before the reads that follow.
     */
    private void store(String key, String value) {
        activity.getSharedPreferences(DefaultSettings.SETTINGS_KEY, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @Test
    public void numberSettingsFallBackOnMissingEmptyOrNonNumberText() {
        // Nothing is stored yet, so each getter is expected to give its default: 16 for the font
        // size, and the Info constants for the tab limit and the splash time.
        assertEquals(16, DefaultSettings.getFontSize(activity));
        assertEquals(Info.MAXIMUM_ALLOWED_OPEN_PAGES, DefaultSettings.getMaximumAllowedTab(activity));
        assertEquals(Info.SPLASH_SCREEN_TIME, DefaultSettings.getSplashScreenTime(activity));
        // Empty text, a decimal such as "16.5" and letters all fail as whole numbers, and each is
        // expected to give the same default as a missing key.
        for (String bad : new String[]{"", "16.5", "abc"}) {
            store(DefaultSettings.FONT_SIZE_KEY, bad);
            store(DefaultSettings.MAX_TAB_KEY, bad);
            store(DefaultSettings.SPLASH_TIME_KEY, bad);
            assertEquals(16, DefaultSettings.getFontSize(activity));
            assertEquals(Info.MAXIMUM_ALLOWED_OPEN_PAGES, DefaultSettings.getMaximumAllowedTab(activity));
            assertEquals(Info.SPLASH_SCREEN_TIME, DefaultSettings.getSplashScreenTime(activity));
        }
        // The tab limit is set from the text "7" while the other two setters take ints; all three
        // are read back as ints.
        DefaultSettings.setFontSize(activity, 21);
        DefaultSettings.setMaximumAllowedTab(activity, "7");
        DefaultSettings.setSplashScreenTime(activity, 250);
        assertEquals(21, DefaultSettings.getFontSize(activity));
        assertEquals(7, DefaultSettings.getMaximumAllowedTab(activity));
        assertEquals(250, DefaultSettings.getSplashScreenTime(activity));
    }

    @Test
    public void textSettingsFallBackOnMissingOrEmptyAndTheDraftOnTheDefaultHtml() {
        // Empty theme text is expected to read as the Dracula theme, the same as a missing key.
        store(DefaultSettings.THEME_KEY, "");
        assertEquals(ReqUtils.THEME_DRACULA, DefaultSettings.getTheme(activity));
        assertEquals(ReqUtils.LANGUAGE_HTML, DefaultSettings.getFileEditorLanguage(activity));
        assertEquals(Info.DEFAULT_HTML_CODE, DefaultSettings.getDefaultHtmlCode(activity));
        assertEquals(Info.DEFAULT_HTML_CODE, DefaultSettings.getFileEditorCode(activity));
        // Changing the default HTML changes what an unsaved editor draft reads as, so the draft
        // falls back on the current default rather than a fixed text.
        DefaultSettings.setDefaultHTMLCode(activity, "<p>mine</p>");
        assertEquals("<p>mine</p>", DefaultSettings.getFileEditorCode(activity));
        DefaultSettings.setTheme(activity, "github");
        DefaultSettings.setFileEditorLanguage(activity, "css");
        // Once a draft is saved it wins over the default HTML set just before.
        DefaultSettings.setFileEditorCode(activity, "<p>draft</p>");
        assertEquals("github", DefaultSettings.getTheme(activity));
        assertEquals("css", DefaultSettings.getFileEditorLanguage(activity));
        assertEquals("<p>draft</p>", DefaultSettings.getFileEditorCode(activity));
    }

    @Test
    public void switchesFallBackOnTheirDefaultsAndOnlyExactTrueIsOn() {
        // Defaults differ per switch: compilation, device dark theme, mini keyboard and result
        // status bar start on; code snippets and desktop site start off.
        assertTrue(DefaultSettings.isCodeCompilationEnabled(activity));
        assertFalse(DefaultSettings.isCodeSnippetEnabled(activity));
        assertFalse(DefaultSettings.isDesktopSiteEnabled(activity));
        assertTrue(DefaultSettings.isDeviceDarkTheme(activity));
        assertTrue(DefaultSettings.getMiniKeyboardEnabled(activity));
        assertTrue(DefaultSettings.isResultStatusBarEnabled(activity));
        // Upper-case "TRUE" is expected to read as off, and empty text as the switch's default, so
        // dark theme stays on.
        store(DefaultSettings.CODE_SNIPPET_KEY, "TRUE");
        store(DefaultSettings.DEVICE_DARK_THEME_KEY, "");
        assertFalse(DefaultSettings.isCodeSnippetEnabled(activity));
        assertTrue(DefaultSettings.isDeviceDarkTheme(activity));
        // Each setter gets the opposite of its default, so the reads below prove that the stored
        // value is returned, not the fallback.
        DefaultSettings.setCodeCompilation(activity, false);
        DefaultSettings.setCodeSnippet(activity, true);
        DefaultSettings.setDesktopSiteEnabled(activity, true);
        DefaultSettings.setDeviceDarkTheme(activity, false);
        DefaultSettings.setMiniKeyboardEnabled(activity, false);
        DefaultSettings.setResultStatusBarEnabled(activity, false);
        assertFalse(DefaultSettings.isCodeCompilationEnabled(activity));
        assertTrue(DefaultSettings.isCodeSnippetEnabled(activity));
        assertTrue(DefaultSettings.isDesktopSiteEnabled(activity));
        assertFalse(DefaultSettings.isDeviceDarkTheme(activity));
        assertFalse(DefaultSettings.getMiniKeyboardEnabled(activity));
        assertFalse(DefaultSettings.isResultStatusBarEnabled(activity));
    }
}
