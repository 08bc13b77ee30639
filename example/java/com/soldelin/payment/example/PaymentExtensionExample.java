/*
 * Runs as a JUnit test under Robolectric so the plug-in gets a real Activity. main starts that
 * test, prints the trace of each failure and exits with its result. The test reads lines until
 * standard input ends. lastActivity is written by every result callback and by the loop, and it
 * decides when draining the main looper may stop.
 */
package com.soldelin.payment.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.soldelin.payment.PaymentExtension;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Cordova's part, and no more: under Robolectric an Activity hosts the plug-in through a
 * CordovaInterfaceImpl; each line "action [json array]" from standard input is handed to execute,
 * and every PluginResult is printed as it arrives. Before the next line the main looper runs
 * until the plug-in has been quiet for a second, as an app's would.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExtensionExample {
    /**
     * How long no result may arrive before the next input line is read.
     */
    private static final long QUIET_MILLIS = 1000;
    /**
     * Volatile, so a write made by a result callback on another thread is seen by the waiting
     * loop.
     */
    private volatile long lastActivity;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PaymentExtensionExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 0 only when every test passed; System.exit also ends any threads the plug-in
        // left running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentExtension plugin = new PaymentExtension();
        // The service name and a CordovaInterfaceImpl wrapping the Activity; the web view and
        // preferences are passed as null.
        plugin.privateInitialize("PaymentExtension", new CordovaInterfaceImpl(activity), null, null);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("Type one action a line, for example: initializeService []");
        for (String line; (line = input.readLine()) != null; ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // Splits into at most two parts, so JSON that contains spaces stays whole: "buy
            // [\"a\", 1]" gives "buy" and "[\"a\", 1]".
            String[] parts = line.trim().split("\\s+", 2);
            // The action name doubles as the callback id; the overridden sendPluginResult is where
            // every result ends up.
            CallbackContext context = new CallbackContext(parts[0], null) {
                @Override
                public void sendPluginResult(PluginResult result) {
                    lastActivity = System.currentTimeMillis();
                    // The int status is turned back into its name by indexing Status.values(),
                    // which relies on the enum's declaration order.
                    System.out.println("<- " + PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage());
                }
            };
            System.out.println("-> " + line.trim());
            // Set before execute, so the wait below lasts at least QUIET_MILLIS even when the
            // plug-in never answers.
            lastActivity = System.currentTimeMillis();
            try {
                // Missing argument text becomes an empty array; malformed JSON throws and is
                // printed as an ERROR below.
                if (!plugin.execute(parts[0], new JSONArray(parts.length > 1 ? parts[1] : "[]"), context)) {
                    System.out.println("<- execute returned false: " + PluginResult.Status.INVALID_ACTION);
                }
            } catch (Exception e) {
                System.out.println("<- " + PluginResult.Status.ERROR + " " + e);
            }
            // Each result pushes the deadline out: a result 0.4 s after the call keeps the loop
            // running until 1.4 s.
            while (System.currentTimeMillis() - lastActivity < QUIET_MILLIS) {
                // Runs the tasks posted to the main looper, which is where the plug-in's posted
                // work executes under Robolectric.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }
}
