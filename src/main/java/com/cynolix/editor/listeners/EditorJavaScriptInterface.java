package com.cynolix.editor.listeners;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.cynolix.editor.CodeEditor;

/**
 * Exposed to the page as AndroidEditorInterface. Like getEditorText, each call replaces the
 * editor's cached text and notifies its listener.
 */
public class EditorJavaScriptInterface {
    CodeEditor codeEditor;
    public EditorJavaScriptInterface(CodeEditor codeEditor) {
        this.codeEditor = codeEditor;
    }

    // The page calls this on a background thread; the text and the listener are handed to the main
    // thread, through its own handler, as the editor may no longer be attached to a window.
    @JavascriptInterface
    public void onEditorEvent(String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                codeEditor.text = text;
                if (codeEditor.onTextChangeListener != null) {
                    codeEditor.onTextChangeListener.onTextChanged(text);
                }
            }
        });
    }
}
