package com.study.m.html;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuItemImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Test helpers: waiting for the screens' worker threads, laying out lists, using menus and dialogs. */
final class TestUtil {

    private TestUtil() {
    }

    /** Runs the main looper until the condition holds (the screens post worker-thread results to it). */
    static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds with a 10 ms sleep, about 5 seconds plus looper time, before failing.
        for (int i = 0; i < 500; i++) {
            // Runs posted results before each check, so a result already delivered is seen at
            // once.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes a call as the editor page does, on a thread of its own, then runs what it posted to the main looper. */
    static void fromPage(Runnable call) {
        Thread page = new Thread(call);
        page.start();
        try {
            // Joining first makes sure everything the call posted is queued before the looper
            // runs.
            page.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
    }

    /** Measures and lays out a view, so a RecyclerView binds its rows. */
    static void layout(View view) {
        // Fixed 1080 by 4000 bounds, tall enough for the rows a test reads to be bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** Clicks the item with this title, searching sub-menus too, as a tap on it would. */
    static void clickMenuItem(Menu menu, String title) {
        MenuItem item = findMenuItem(menu, title);
        if (item == null) {
            throw new AssertionError("no menu item " + title);
        }
        ((MenuItemImpl) item).invoke();
        idle();
    }

    /**
     * Depth first through sub-menus; the first match wins and null means none.
     */
    static MenuItem findMenuItem(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // String.valueOf turns a null title into "null" rather than throwing.
            if (title.equals(String.valueOf(item.getTitle()))) {
                return item;
            }
            if (item.hasSubMenu()) {
                MenuItem found = findMenuItem(item.getSubMenu(), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The menu of the popup shown last. */
    static Menu latestPopupMenu() {
        // Idles first so a popup requested just before has been shown.
        idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The list may sit inside wrapper views, so the content tree is searched.
        ListView list = findListView(window.getContentView());
        return ((MenuAdapter) list.getAdapter()).getAdapterMenu();
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Unchecked cast: a dialog of another type fails with ClassCastException where the caller
     * assigns it.
     */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T latestDialog() {
        idle();
        return (T) ShadowDialog.getLatestDialog();
    }
}
