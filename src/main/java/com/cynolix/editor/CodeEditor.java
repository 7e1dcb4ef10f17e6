/*
 * Hosts a JavaScript code editor page inside a WebView and drives it from Java. Each command
 * method builds a small script and posts it to the view's message queue, so the page runs it after
 * any earlier posted commands. Text travels back only through the two bridge objects, which copy
 * it into the shared text field on the main thread and notify the listener. Theme, font size and
 * autocomplete are cached so unchanged values are skipped. initializeEditor must run first, since
 * it creates the bridge that setText uses.
 */
package com.cynolix.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.cynolix.editor.listeners.EditorJavaScriptInterface;
import com.cynolix.editor.listeners.OnInitializedListeners;
import com.cynolix.editor.listeners.OnTextChangeListener;
import com.cynolix.editor.utils.FileUtil;

import org.json.JSONObject;

import java.io.File;

public class CodeEditor extends WebView {

    /**
     * Set only after the initialized listener returns, so code inside onInitialized still sees
     * false.
     */
    public boolean isEditorInitialized = false;

    /**
     * Alias to this view, read by the inner bridge class when it stores text.
     */
    CodeEditor codeEditor = this;

    public OnTextChangeListener onTextChangeListener;
    CodeEditorInterface codeEditorInterface;
    public boolean isSearching = false;
    public boolean isReadOnly = false;
    public String currentTheme = "";
    public boolean isAutoCompleteEnabled = false;
    public boolean isCodeSnippetEnabled = false;
    public int currentFontSize = 16;
    /**
     * Cached copy of the page text; it changes only through setText or a bridge callback, so it
     * can lag behind what the page shows.
     */
    public String text = "";


    public CodeEditor(@NonNull Context context) {
        super(context);
    }

    public CodeEditor(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeEditor(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CodeEditor(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initializeEditor(String html, OnInitializedListeners onInitializedListeners) {
        codeEditorInterface = new CodeEditorInterface();
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // This is a static WebView switch, so it enables debugging for every WebView in the
        // process, not only this one.
        setWebContentsDebuggingEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        getSettings().setDatabaseEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire for each page load, so the listener may be called more
                // than once.
                onInitializedListeners.onInitialized();
                isEditorInitialized = true;
            }
        });
        setWebChromeClient(new WebChromeClient());
        // The page sees these two objects under the given names; only methods marked
        // @JavascriptInterface are callable from script.
        addJavascriptInterface(new EditorJavaScriptInterface(codeEditor), "AndroidEditorInterface");
        addJavascriptInterface(codeEditorInterface, "codeEditor");
        // The scripts directory's file URI becomes the base URL, so relative script and style
        // paths in the HTML resolve there.
        DocumentFile documentFileScripts = DocumentFile.fromFile(new File(FileUtil.getPackageDataDir(getContext()) + "/.editor/CodeEditor/scripts"));
        loadDataWithBaseURL(documentFileScripts.getUri().toString(), html, "text/html", "UTF-8", null);
    }

    public void setEditor(String language, String theme, boolean isSuggestionsEnabled, boolean isSuggestionsSnippetEnabled) {
        post(new Runnable() {
            @Override
            public void run() {
                // Strings go through escapeJs while booleans are concatenated as true/false
                // literals.
                String jsFunction = "initializeEditor('" + escapeJs(language) + "','" + escapeJs(theme) + "'," + isSuggestionsEnabled + "," + isSuggestionsSnippetEnabled + ");";
                CodeEditor.this.loadUrl("javascript:" + jsFunction);
                // Reapplies the cached font size, so a size set through setFontSize before this
                // call is not lost.
                CodeEditor.this.loadUrl("javascript:editor.setFontSize(" + currentFontSize + ");");
            }
        });
        // These fields change at once, before the posted script has run.
        currentTheme = theme;
        isAutoCompleteEnabled = isSuggestionsEnabled;
        isCodeSnippetEnabled = isSuggestionsSnippetEnabled;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        onTextChangeListener = listener;
    }

    /**
     * Asks the page for its text; getText only reflects it after the page calls back into a bridge
     * method.
     */
    public void initializeGetText() {
        codeEditor.post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:getEditorText()");
            }
        });
    }

    public String getText() {
        return text;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        String quoted = JSONObject.quote(value);
        // Worked example: a'b"c is quoted as "a'b\"c", the outer quotes are dropped, then the
        // single quote is escaped, giving a\'b\"c.
        return quoted.substring(1, quoted.length() - 1).replace("'", "\\'");
    }

    public void startSearch(String searchableText) {
        isSearching = true;
        // Built on the caller's thread and run through evaluateJavascript, unlike most commands
        // here, which use javascript: URLs.
        final String executeJs = "performSearch('" + escapeJs(searchableText) + "', false, true, false, false);";
        this.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(executeJs, null);
            }
        });
    }

    public void focus() {
        post(new Runnable() {
            @Override
            public void run() {
                CodeEditor.this.loadUrl("javascript:focus();");
            }
        });
    }

    public void endSearch() {
        if (isSearching) {
            post(new Runnable() {
                @Override
                public void run() {
                    CodeEditor.this.loadUrl("javascript:endSearch();");
                }
            });
            // The flag clears immediately, so later findNext, findPrevious and replaceAll calls do
            // nothing even before the page has ended its search.
            isSearching = false;
        }
    }

    /**
     * Like findPrevious and replaceAll, this is silently ignored unless startSearch has run and
     * endSearch has not.
     */
    public void findNext() {
        if (isSearching) {
            post(new Runnable() {
                @Override
                public void run() {
                    CodeEditor.this.loadUrl("javascript:findNext()");
                }
            });
        }
    }

    public void findPrevious() {
        if (isSearching) {
            post(new Runnable() {
                @Override
                public void run() {
                    CodeEditor.this.loadUrl("javascript:findPrevious();");
                }
            });
        }
    }

    public void replaceAll(final String replaceWith) {
        if (isSearching) {
            post(new Runnable() {
                @Override
                public void run() {
                    CodeEditor.this.evaluateJavascript("replaceAll('" + escapeJs(replaceWith) + "');", null);
                }
            });
        }
    }

    public void setSoftWrap(final boolean wrap) {
        post(new Runnable() {
            @Override
            public void run() {
                CodeEditor.this.loadUrl("javascript:setSoftWrap(" + wrap + ");");
            }
        });
    }


    public void setText(final String text) {
        this.text = text;
        // Throws if initializeEditor has not yet created the bridge; the outer text field is
        // updated first regardless.
        codeEditorInterface.setText(text);
    }

    public void insertText(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                CodeEditor.this.evaluateJavascript("insertText('" + escapeJs(text) + "');", null);
            }
        });
    }

    public void setTheme(final String theme) {
        // currentTheme starts as "", so the first non-empty theme is always sent; repeating the
        // current theme sends nothing.
        if (!currentTheme.equals(theme)) {
            post(new Runnable() {
                @Override
                public void run() {
                    CodeEditor.this.loadUrl("javascript:setTheme('" + escapeJs(theme) + "');");
                }
            });
            currentTheme = theme;
        }
    }

    public void setLanguage(final String languageName) {
        post(new Runnable() {
            @Override
            public void run() {
                CodeEditor.this.loadUrl("javascript:setLanguage('" + escapeJs(languageName) + "');");
            }
        });
    }

    public void setFontSize(final int textSize) {
        // Starts at 16, so setFontSize(16) sends nothing, but setEditor still pushes the value.
        if (textSize != currentFontSize) {
            post(new Runnable() {
                @Override
                public void run() {
                    CodeEditor.this.loadUrl("javascript:editor.setFontSize(" + textSize + ");");
                }
            });
            currentFontSize = textSize;
        }
    }

    public void undoText() {
        post(new Runnable() {
            @Override
            public void run() {
                CodeEditor.this.loadUrl("javascript:undoText();");
            }
        });
    }

    public void redoText() {
        post(new Runnable() {
            @Override
            public void run() {
                CodeEditor.this.loadUrl("javascript:redoText();");
            }
        });
    }

    public void setAutoCompletedEnabled(final boolean isEnabled) {
        // Compared with the value given to setEditor, so repeating it sends nothing.
        if (isAutoCompleteEnabled != isEnabled) {
            post(new Runnable() {
                @Override
                public void run() {
                    CodeEditor.this.loadUrl("javascript:setEnableAutoComplete(" + isEnabled + ");");
                }
            });
            isAutoCompleteEnabled = isEnabled;
        }
    }

    public void selectAll() {
        post(new Runnable() {
            @Override
            public void run() {
                CodeEditor.this.loadUrl("javascript:selectAll();");
            }
        });
    }

    public void pasteText() {
        post(new Runnable() {
            @Override
            public void run() {
                // Sends only a key-down Ctrl+V event to the view and then requests focus.
                CodeEditor.this.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_V, 0, KeyEvent.META_CTRL_ON));
                CodeEditor.this.requestFocus();
            }
        });
    }

    public void copyText() {
        // Unlike pasteText, this and cutText dispatch immediately on the caller's thread rather
        // than being posted.
        dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C, 0, KeyEvent.META_CTRL_ON));
        requestFocus();
    }

    public void cutText() {
        dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X, 0, KeyEvent.META_CTRL_ON));
        requestFocus();
    }

    public void clearText() {
        post(new Runnable() {
            @Override
            public void run() {
                CodeEditor.this.loadUrl("javascript:clearText();");
            }
        });
    }

    public void moveCursorLeft() {
        post(new Runnable() {
            @Override
            public void run() {
                CodeEditor.this.loadUrl("javascript:moveCursorLeft()");
            }
        });
    }

    /**
     * Unlike setTheme or setFontSize, this always posts the script, even when the value is
     * unchanged.
     */
    public void setReadOnly(final boolean isEnabled) {
        post(new Runnable() {
            @Override
            public void run() {
                CodeEditor.this.loadUrl("javascript:setReadOnly(" + isEnabled + ");");
            }
        });
        isReadOnly = isEnabled;
    }


    /**
     * Bridge exposed to the page as codeEditor; it holds text the page can pull and receives text
     * the page pushes back.
     */
    public class CodeEditorInterface {
        /**
         * Separate from the outer text field; it holds only the last value passed to setText.
         */
        String text = "";

        // Stores the text and lets the page fetch it through getSettableText().
        public void setText(String text) {
            this.text = text;
            // Called directly rather than posted, so the page is told to fetch the text from the
            // caller's thread.
            CodeEditor.this.loadUrl("javascript:setText();");
        }

        @JavascriptInterface
        public String getSettableText() {
            return text;
        }

        // The page calls this on a background thread; the text and the listener are handed to the main
        // thread, through its own handler, as the editor may no longer be attached to a window.
        @JavascriptInterface
        public void getEditorText(final String text) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    codeEditor.text = text;
                    if (onTextChangeListener != null) {
                        onTextChangeListener.onTextChanged(text);
                    }
                }
            });
        }


    }
}
