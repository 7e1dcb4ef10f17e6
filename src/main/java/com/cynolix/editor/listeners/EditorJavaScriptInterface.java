package com.cynolix.editor.listeners;

import android.webkit.JavascriptInterface;

import com.cynolix.editor.CodeEditor;

public class EditorJavaScriptInterface {
    CodeEditor codeEditor;
    public EditorJavaScriptInterface(CodeEditor codeEditor) {
        this.codeEditor = codeEditor;
    }

    @JavascriptInterface
    public void onEditorEvent(String text) {
        codeEditor.text = text;
        if (codeEditor.onTextChangeListener != null) {
            codeEditor.onTextChangeListener.onTextChanged(text);
        }
    }
}
