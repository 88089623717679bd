/*
 * Test helpers for the user centre's tab tests. freshInstall clears SDK statics by reflection and
 * must run before the SDK's singletons are next fetched. signIn then signs the player in through
 * MainActivity. open builds MGMainActivity from the returned MainActivity.
 */
package com.calrarex.pay.pa.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calrarex.pay.Backend;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.PrefUtil;
import com.zalrilin.sstx.papa.MainActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** The user centre's tab tests start here: a fresh install, the game's Login, the centre on a tab. */
final class UserCentreSupport {

    /** The SDK keeps its stores and the login debounce in statics, and each test starts a new clock. */
    static void freshInstall() throws Exception {
        // Each pair names a class and one of its static fields. The long field goes back to 0,
        // which puts the last login far in the past. The others become null, which drops the
        // instances an earlier test left.
        for (String[] field : new String[][]{{"com.calrarex.pay.core.PrefUtil", "prefUtil"},
                {"com.calrarex.pay.pa.dto.AccountUtil", "instance"}, {"com.calrarex.pay.pa.business.PPayCenter", "lastTime"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            // Field.set cannot put null into a primitive long field, so the type test picks 0L for
            // it.
            f.set(null, f.getType() == long.class ? (Object) 0L : null);
        }
    }

    /** The game's Login, answered with a fresh quick-registered account. */
    static MainActivity signIn() throws Exception {
        Backend.get();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.Login();
        // Login may start the login screen after it returns, so the test waits until an activity
        // is queued before answering it.
        Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Backend.quickRegister(shadowOf(main).getNextStartedActivity());
        // The sign-in counts as done once the SDK's preferences hold a main entry.
        Backend.waitFor(() -> PrefUtil.getInstance(main).getSdkMain() != null);
        return main;
    }

    /** The user centre on the tab of this key. */
    static MGMainActivity open(MainActivity main, String key) {
        return Robolectric.buildActivity(MGMainActivity.class,
                new Intent(main, MGMainActivity.class).putExtra(ForumUtil.KEY_MAIN_TAB, key)).setup().get();
    }
}
