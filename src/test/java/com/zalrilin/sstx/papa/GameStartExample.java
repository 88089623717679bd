/*
 * One Robolectric run that walks a game session through MainActivity's engine-facing calls, from
 * Init and Login to Exit. The login screen is answered with a quick registration. The pay screen
 * is driven to a payment on its second channel. The user centre is built from the intent that
 * ShowCenter started. At the end the run prints what UnityPlayer recorded and the codes
 * MainActivity logged under the lylx tag. It asserts only that an OnLogin reached the game.
 */
package com.zalrilin.sstx.papa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calrarex.pay.Backend;
import com.calrarex.pay.pa.activity.MGMainActivity;
import com.calrarex.pay.pa.activity.PaayActivity;
import com.calrarex.pay.pa.dto.AccountUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: plays the game engine's part against the back-end stand-in. It builds MainActivity, calls what a
 * game calls in a game's order, and prints what the game received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {
    @Test
    public void aGameSession() throws Exception {
        Backend.get();
        UnityPlayer.sentMessages.clear();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A first start: no saved sign-in (the SDK's singletons outlive earlier tests in this JVM), and
        // PPayCenter.login ignores a call within 500 ms of another one
        AccountUtil.getInstance(game).accountLoginOut(game);
        Thread.sleep(500);

        game.Init();
        game.Login();
        // the player: account login, quick register, the new account's tip and its notice
        Backend.quickRegister(shadowOf(game).getNextStartedActivity());
        game.CreateRole("1 勇者 1 1 一区 0 0 无 1500000000");
        // UpdatePlayerInfo takes CreateRole's nine fields plus a host:port as a tenth.
        game.UpdatePlayerInfo("1 勇者 1 1 一区 0 0 无 1500000000 game.example:8080");
        game.Pay("1 u1 勇者 p1 6 ext");
        PaayActivity pay = Robolectric.buildActivity(PaayActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        ((ListView) pay.findViewById(R.id.listView)).performItemClick(null, 1, 1); // Alipay
        pay.findViewById(R.id.pay).performClick();
        // The pay result exists only once MainActivity logs its status line, so the run waits for
        // that log rather than for the click.
        Backend.waitFor(() -> printed("啪啪.支付結果：status=(\\d+)") != null);
        game.ShowCenter();
        Intent centre = shadowOf(game).getNextStartedActivity();
        // The controller is not kept; building the centre from the captured intent only shows that
        // the centre opens.
        Robolectric.buildActivity(MGMainActivity.class, centre).setup();
        game.Exit();

        System.out.println("== What the game received ==");
        for (String message : UnityPlayer.sentMessages) {
            System.out.println(message);
        }
        System.out.println("login result code: " + printed("登录result=LoginResult\\{code=(\\d+)"));
        System.out.println("pay callback code: " + printed("啪啪.支付結果：status=(\\d+)"));
        System.out.println("user centre opened: " + centre.getComponent().getShortClassName());
        // getLatestDialog is the dialog that Exit just showed.
        System.out.println("exit dialog shown: " + ShadowDialog.getLatestDialog().isShowing());
        assertTrue(UnityPlayer.sentMessages.toString().contains("U3DInterface.OnLogin(r=papa&uid="));
    }

    /** The number MainActivity printed in the first group of the pattern, or null. */
    private static String printed(String pattern) {
        // Every log item is scanned, and a later match replaces an earlier one. The result is
        // therefore the last number printed, or null if nothing matched.
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lylx")) {
            Matcher matcher = Pattern.compile(pattern).matcher(item.msg);
            found = matcher.find() ? matcher.group(1) : found;
        }
        return found;
    }
}
