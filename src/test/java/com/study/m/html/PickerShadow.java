package com.study.m.html;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test helper: Robolectric does not record startActivityIfNeeded, which the screens use for the
 * system pickers; recording it as startActivityForResult lets a test read the picker's intent and
 * answer it with receiveResult.
 */
@Implements(Activity.class)
public class PickerShadow extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // The request code and options are passed on, so receiveResult can route the answer to
        // onActivityResult.
        activity.startActivityForResult(intent, requestCode, options);
        // Reports a start, as if a picker had opened.
        return true;
    }
}
