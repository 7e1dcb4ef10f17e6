/*
 * Receives editor text on the main thread whenever the page reports it.
 */
package com.cynolix.editor.listeners;

public interface OnTextChangeListener {
    void onTextChanged(String text);
}
