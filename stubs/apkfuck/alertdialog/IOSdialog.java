// Stand-in for the outside IOSdialog library (not served by any registry reachable here):
// showDialog shows nothing.
package apkfuck.alertdialog;

import android.app.Activity;

public class IOSdialog {
    public static void showDialog(Activity activity) {
    }
}
