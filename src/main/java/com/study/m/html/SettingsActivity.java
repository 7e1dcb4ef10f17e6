/*
 * Builds the settings screen from the values DefaultSettings holds and ties each control to a
 * callback that writes its changes back. onCreate calls initialize, which generates the theme
 * radio buttons and binds the text fields and switches through setEditText and setSwitch; both
 * helpers show the saved value before they attach a listener. setDarkMode then colours the whole
 * tree, and the dark-theme switch calls it again whenever it is flipped.
 */
package com.study.m.html;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.study.m.html.utils.DefaultSettings;
import com.study.m.html.utils.ReqUtils;

import java.util.ArrayList;

/**
 * One control for each setting: it shows the saved value and saves every change at once. The
 * other screens apply the settings when they come back.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initialize();
        // Runs after initialize so the generated radio buttons already exist; RadioButton is a
        // TextView, so setTextColor colours them too.
        setDarkMode(DefaultSettings.isDeviceDarkTheme(this));
    }

    private void initialize() {
        RadioGroup themeGroup = findViewById(R.id.themeGroup);
        ArrayList<String> themeList = ReqUtils.getEditorThemeList();
        for (int i = 0; i < themeList.size(); i++) {
            RadioButton themeButton = new RadioButton(this);
            // Each generated button needs its own id: check() below and findViewById in the
            // listener both find the button by it.
            themeButton.setId(View.generateViewId());
            themeButton.setText(themeList.get(i));
            themeGroup.addView(themeButton);
            // The saved theme is checked before the listener is attached at the next step, so this
            // does not save it again; when no listed theme matches, no button is checked.
            if (themeList.get(i).equals(DefaultSettings.getTheme(this))) {
                themeGroup.check(themeButton.getId());
            }
        }
        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton themeButton = group.findViewById(checkedId);
                // The button's label is what gets saved, so the strings in the theme list are the
                // saved theme values.
                DefaultSettings.setTheme(SettingsActivity.this, themeButton.getText().toString());
            }
        });

        // Font size and splash time go through Integer.parseInt, so text such as "" or "2a" throws
        // and nothing is saved; the maximum tab count is saved as the raw text.
        setEditText(R.id.fontSizeEdittext, Integer.toString(DefaultSettings.getFontSize(this)), text -> DefaultSettings.setFontSize(this, Integer.parseInt(text)));
        setEditText(R.id.maxTabEdittext, Integer.toString(DefaultSettings.getMaximumAllowedTab(this)), text -> DefaultSettings.setMaximumAllowedTab(this, text));
        setEditText(R.id.splashTimeEdittext, Integer.toString(DefaultSettings.getSplashScreenTime(this)), text -> DefaultSettings.setSplashScreenTime(this, Integer.parseInt(text)));
        setEditText(R.id.defaultHtmlEdittext, DefaultSettings.getDefaultHtmlCode(this), text -> DefaultSettings.setDefaultHTMLCode(this, text));

        setSwitch(R.id.codeCompletionSwitch, DefaultSettings.isCodeCompilationEnabled(this), checked -> DefaultSettings.setCodeCompilation(this, checked));
        setSwitch(R.id.codeSnippetSwitch, DefaultSettings.isCodeSnippetEnabled(this), checked -> DefaultSettings.setCodeSnippet(this, checked));
        setSwitch(R.id.desktopSiteSwitch, DefaultSettings.isDesktopSiteEnabled(this), checked -> DefaultSettings.setDesktopSiteEnabled(this, checked));
        setSwitch(R.id.miniKeyboardSwitch, DefaultSettings.getMiniKeyboardEnabled(this), checked -> DefaultSettings.setMiniKeyboardEnabled(this, checked));
        // Besides saving the choice, this switch recolours this screen at once instead of waiting
        // for a reopen.
        setSwitch(R.id.darkThemeSwitch, DefaultSettings.isDeviceDarkTheme(this), checked -> {
            DefaultSettings.setDeviceDarkTheme(this, checked);
            setDarkMode(checked);
        });
    }

    /**
     * One callback shape serves both helpers: String for the text fields, Boolean for the
     * switches.
     */
    private interface OnSettingChanged<T> {
        void save(T value);
    }

    /**
     * Font size and splash time are saved as whole numbers; text that is not one is not saved.
     */
    private void setEditText(int id, String value, OnSettingChanged<String> onChanged) {
        EditText editText = findViewById(id);
        // The text is set before the watcher is added, so showing the saved value does not trigger
        // a save.
        editText.setText(value);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Runs after every edit, so each keystroke saves: typing "22" into an empty
                    // field saves 2, then 22. A NumberFormatException leaves the last saved value
                    // unchanged.
                    onChanged.save(editable.toString());
                } catch (NumberFormatException ignored) {
                }
            }
        });
    }

    private void setSwitch(int id, boolean checked, OnSettingChanged<Boolean> onChanged) {
        SwitchCompat switchView = findViewById(id);
        // The switch is set before its listener is added, so showing the saved state does not save
        // it again.
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                onChanged.save(isChecked);
            }
        });
    }

    private void setDarkMode(boolean isDarkMode) {
        ReqUtils.setDeviceUiColor(this, isDarkMode);
        LinearLayout mainLayout = findViewById(R.id.mainLayout);
        mainLayout.setBackgroundColor(getResources().getColor(isDarkMode ? R.color.dark_background_color : R.color.light_background_color));
        setTextColor(mainLayout, getResources().getColor(isDarkMode ? R.color.dark_item_color : R.color.light_item_color));
    }

    /**
     * Walks the tree recursively: a TextView gets both text and hint colour, a container is
     * searched further, and any other view is left as it is.
     */
    private void setTextColor(ViewGroup viewGroup, int color) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
                ((TextView) child).setHintTextColor(color);
            } else if (child instanceof ViewGroup) {
                setTextColor((ViewGroup) child, color);
            }
        }
    }
}
