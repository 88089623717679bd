/*
 * Robolectric tests of ChannelResolver and NetworkChecker. setUp takes the app's mutable
 * ApplicationInfo and clears ChannelResolver's static cachedChannel, so each test resolves the
 * channel anew. The channel tests then edit the manifest meta-data under the resolver, and the
 * network test sets the shadowed ConnectivityManager's answers.
 */
package com.pribetra.plugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.pribetra.plugin.exception.ChannelException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PluginUtilTest {
    private Context context;
    private ApplicationInfo info;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // This is the package manager's own record, so edits to its metaData are what later
        // lookups of the app's info see.
        info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        Field cached = ChannelResolver.class.getDeclaredField("cachedChannel");
        cached.setAccessible(true);
        // Without this reset, a channel cached by an earlier test would come back and the
        // meta-data edits would have no effect.
        cached.set(null, null);
    }

    @Test
    public void channelComesFromTheManifestAndIsCached() throws Exception {
        assertEquals("1001", ChannelResolver.getChannel(context, false));
        info.metaData.putString(ChannelSource.CHANNEL_KEY, "2002");
        // The meta-data now says 2002, yet the cached 1001 is returned, so the second call does
        // not read the manifest.
        assertEquals("1001", ChannelResolver.getChannel(context, false));
    }

    @Test
    public void noSourceGivesChannelException() {
        // With the key gone and the cache empty, getChannel must throw ChannelException; reaching
        // the empty catch is the pass.
        info.metaData.remove(ChannelSource.CHANNEL_KEY);
        try {
            ChannelResolver.getChannel(context, false);
            fail("no source has a channel");
        } catch (ChannelException expected) {
        }
    }

    @Test
    public void networkCheckerSeesConnectedAndDisconnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkChecker checker = new NetworkChecker(context);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both WiFi and mobile are set disconnected, so no network type reports connected.
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        assertFalse(checker.isNetworkConnected());
        // Connecting WiFi alone is enough for isNetworkConnected to answer true.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(checker.isNetworkConnected());
    }
}
