/*
 * Shares one BackendServer across tests and points HTTP at it again on every get. The other
 * helpers keep Robolectric's main looper running while they wait, walk the login screen through
 * quick registration, and read pay results back from the log.
 */
package com.calrarex.pay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calrarex.pay.pa.activity.PALoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import papa.stub.BackendServer;

import java.util.concurrent.Callable;

/** Test helper: one stand-in back end per test sandbox, reached through the JVM's proxy settings. */
public final class Backend {
    private static BackendServer server;

    public static synchronized BackendServer get() {
        // Started lazily on the first call; later calls reuse the same server.
        if (server == null) {
            server = BackendServer.start();
        }
        // Runs on every call, so a test that pointed the proxy at a dead port is restored simply
        // by calling get again.
        server.routeHttpThrough();
        return server;
    }

    /** Runs the main looper until the condition holds (worker threads answer meanwhile), or fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs UI work posted by background answers; without it, conditions on views
            // would never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // A short sleep between polls gives worker threads time to answer.
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /**
     * On the login screen of this intent: other ways (when accounts are saved), account login, quick register
     * under the name and password the server suggests (or the given ones), the new account's tip and its notice.
     */
    public static PALoginActivity quickRegister(Intent intent, String... nameAndPassword) throws Exception {
        final PALoginActivity login = Robolectric.buildActivity(PALoginActivity.class, intent).setup().get();
        // Present only when the screen opens on saved accounts; otherwise the flow starts at the
        // account login entry.
        if (login.findViewById(R.id.textView3) != null) {
            login.findViewById(R.id.textView3).performClick();
        }
        login.findViewById(R.id.txt_3).performClick();
        login.findViewById(R.id.onekeyRegin).performClick();
        final TextView account = (TextView) login.findViewById(R.id.accountEdit);
        // Waits until the server's suggested account name has been filled in.
        waitFor(() -> account.length() > 0);
        // Any argument count other than two keeps the suggested name and password.
        if (nameAndPassword.length == 2) {
            account.setText(nameAndPassword[0]);
            ((TextView) login.findViewById(R.id.passEdit)).setText(nameAndPassword[1]);
        }
        login.findViewById(R.id.reginFinish).performClick();
        // Each wait holds until the next step's view has been inflated, so the click that follows
        // has a target.
        waitFor(() -> login.findViewById(R.id.start) != null);
        login.findViewById(R.id.start).performClick();
        waitFor(() -> login.findViewById(R.id.btn_1) != null);
        login.findViewById(R.id.btn_1).performClick();
        return login;
    }

    /** The last status that MainActivity's pay callback printed, or -1. */
    public static int lastPayStatus() {
        int status = -1;
        // Scans every entry under the tag and keeps the last match, so a later payment overrides
        // earlier ones.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lylx")) {
            if (item.msg.contains("支付結果：status=")) {
                // The regex keeps only the digits after status=; a message ending in status=2
                // gives 2.
                status = Integer.parseInt(item.msg.replaceAll(".*status=(\\d+).*", "$1"));
            }
        }
        return status;
    }
}
