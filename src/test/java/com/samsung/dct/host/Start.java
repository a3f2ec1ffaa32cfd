/*
 * Boots the app inside the Robolectric host and follows what a real device would start, then
 * prints the launcher screen. Host.prepare gives a fresh application, and a boot broadcast reaches
 * the manifest receiver. Robolectric only records that receiver's startService call, so the test
 * builds and starts that service itself. It then builds the activity named by the package's launch
 * intent and walks its view tree, printing visible texts. Host.idle runs the main looper after
 * each step, so posted work is done before the next one.
 */
package com.samsung.dct.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: boots the device, lets the manifest receiver start the service,
 * opens the launcher activity and prints what its screen shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = Host.prepare();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();

        // The intent the receiver asked for is taken from the recorded queue; if boot started no
        // service this is null and the next statement throws.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        // The service class is loaded by name from the recorded intent and run through create and
        // onStartCommand with flags 0 and start id 1, as the system would start it.
        Service service = Robolectric.buildService(
                Class.forName(serviceIntent.getComponent().getClassName()).asSubclass(Service.class),
                serviceIntent).create().startCommand(0, 1).get();
        Host.idle();

        // The launcher activity comes from the manifest's launcher filter, so this exercises the
        // real entry screen rather than a named class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
                launch).setup().get();
        Host.idle();

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        System.out.println("Running service: " + service.getClass().getName());
    }

    /**
     * Depth-first walk of the view tree. An INVISIBLE or GONE view returns at once, so its whole
     * subtree is skipped, and empty TextViews print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
