/*
 * Callback fired by CodeEditor each time its editor page finishes loading.
 */
package com.cynolix.editor.listeners;

public interface OnInitializedListeners {
    void onInitialized();
}
