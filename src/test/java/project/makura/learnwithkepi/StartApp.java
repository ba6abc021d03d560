/*
 * Prints the screens rather than asserting: launch builds the launcher activity, follow opens each
 * activity the current one starts, and print walks the visible view tree. Every start is read from
 * Robolectric's queue of activities started on the application, so each intent is consumed once.
 * Device.settle runs the main looper between steps so that delayed starts and requests complete.
 * PushTest also uses launch and open.
 */
package project.makura.learnwithkepi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The app's start command (see README): starts the launcher the manifest names, follows the
 * screens it opens, and prints the screen it ends on. Not a test; it runs only when named.
 * -Dstart.offline=true starts with no network, -Dstart.count=2 starts twice, and
 * -Dstart.push=TEXT then sends a push message and taps its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Device.freshApp();
        if (Boolean.getBoolean("start.offline")) {
            Device.offline();
        }
        Activity screen = null;
        // Integer.getInteger reads start.count and defaults to 1; each pass launches afresh and
        // follows it, and screen keeps the last pass's final screen.
        for (int i = Integer.getInteger("start.count", 1); i > 0; i--) {
            screen = follow(launch());
        }
        print(screen);
        // Prints each registration map the server has received during this run.
        for (Map<String, String> registration : Device.server().registrations()) {
            System.out.println("registration server holds: " + registration);
        }
        String push = System.getProperty("start.push");
        if (push != null) {
            Application app = RuntimeEnvironment.getApplication();
            // Sent to the app's own package with the receive action, as PushTest does, so the
            // app's push receiver handles it.
            Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
            message.putExtra("message", push);
            app.sendBroadcast(message);
            Device.settle(200);
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Reads the first notification posted and prints its title and text.
            android.app.Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            System.out.println("notification: " + shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " / " + shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            shown.contentIntent.send();
            // Sending the content intent queues the activity it starts, which follow then opens
            // from the current screen.
            print(follow(screen));
        }
    }

    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager returns the launcher intent the manifest declares for this package.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(launcher);
    }

    static Activity open(Intent intent) throws Exception {
        // Loads the class named by the intent's component and builds it through setup, so it is
        // created, started and resumed with that intent.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens each screen the current one starts, until one starts none. */
    private static Activity follow(Activity screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        while (true) {
            // Waits 1.5 seconds of looper time before each check, so a screen that starts the next
            // one after a delay still gets to do so.
            Device.settle(1500);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                return screen;
            }
            System.out.println("opened " + next.getComponent().getShortClassName());
            screen = open(next);
        }
    }

    /**
     * Prints the screen's class, the visible texts under its decor view, the latest alert dialog
     * if it is still showing, and the latest toast.
     */
    private static void print(Activity screen) {
        System.out.println("=== screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view) {
        // Hidden views, and views with no visible area on screen, are skipped along with all their
        // children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // A collapsing toolbar draws its title itself, so the title is read from the layout; its
        // children are still walked below.
        if (view instanceof CollapsingToolbarLayout && ((CollapsingToolbarLayout) view).getTitle() != null) {
            System.out.println("title: " + ((CollapsingToolbarLayout) view).getTitle());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            String page = shadowOf((WebView) view).getLastLoadedUrl();
            // A WebView prints the URL it loaded or, when it was given data instead, the data
            // itself.
            System.out.println("web page: " + (page != null ? page : shadowOf((WebView) view).getLastLoadDataWithBaseURL().data));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
