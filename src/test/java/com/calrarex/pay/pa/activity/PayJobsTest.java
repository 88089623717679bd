/*
 * Drives the pay screen through the game entry point in Robolectric: each test logs in a
 * quick-registered account, asks MainActivity for an order, builds the PaayActivity that the
 * request starts, and waits for the backend to fill in the balances. Channel panes are switched by
 * clicking rows of the channel list. Payment outcomes are read back as the status code that
 * Backend records from the game's callback. The demo screen test shows that the backend's order
 * state persists between two payments of the same order.
 */
package com.calrarex.pay.pa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrarex.pay.Backend;
import com.calrarex.pay.R;
import com.calrarex.pay.core.IntentDateBean;
import com.calrarex.pay.widget.PaExtDialog;
import com.unity3d.player.UnityPlayer;
import com.zalrilin.sstx.papa.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pay screen started by MainActivity.Pay, its panes, and the demo screen MyActivity. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * Row positions in the pay screen's channel list, in the order the adapter shows them;
     * channel() clicks the row at one of these positions.
     */
    private static final int WALLET = 0, ALIPAY = 1, WECHAT = 2, BANK = 3, PHONE_CARD = 4, GAME_CARD = 5, MO9 = 6;
    /**
     * Set by pay() and unreadableAmountFails, so each test keeps the game activity that started
     * its order.
     */
    private MainActivity main;

    /** The game on a fresh install. */
    static MainActivity startGame() throws Exception {
        // Resets the install, makes sure the backend exists and empties the recorded Unity
        // messages, so a test that reads message 0 sees its own login.
        UserCentreSupport.freshInstall();
        Backend.get();
        UnityPlayer.sentMessages.clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Unity's Login, then a quick-registered account through the login screen. */
    static MainActivity startLoggedIn() throws Exception {
        MainActivity main = startGame();
        // Login starts the login screen; quickRegister completes it from that started intent, and
        // the game then gets an OnLogin message carrying the uid.
        main.Login();
        Backend.quickRegister(shadowOf(main).getNextStartedActivity());
        assertTrue(UnityPlayer.sentMessages.get(0).startsWith("U3DInterface.OnLogin(r=papa&uid="));
        return main;
    }

    /**
     * Opens the pay screen for an order of the given amount, for example "6.00", and returns it
     * only once the balances have loaded.
     */
    private PaayActivity pay(String amount) throws Exception {
        main = startLoggedIn();
        // The amount is the fifth space-separated field of the order string; unreadableAmountFails
        // puts a word in that slot.
        main.Pay("1 u1 player p1 " + amount + " ext");
        PaayActivity pay = Robolectric.buildActivity(PaayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The wallet number only contains a decimal point once the balance from the backend has
        // been filled in, so the assertions below never see the placeholder.
        Backend.waitFor(() -> text(pay, R.id.pabiNumber).contains("."));
        return pay;
    }

    /**
     * Switches the payment pane as a user tap on a channel row would.
     */
    private static void channel(PaayActivity pay, int position) {
        ListView list = (ListView) pay.findViewById(R.id.listView);
        // The row view is taken from the adapter, so the click carries the view, position and id
        // that the list's item listener expects.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Commits the pane fragment's transaction at once, so the caller can find that pane's
        // views right after this returns.
        pay.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Reads any TextView by id; callers use contains or endsWith because the shown text adds words
     * around the value.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks pay and waits for the code the game's callback logs. */
    private int clickPay(PaayActivity pay) throws Exception {
        pay.findViewById(R.id.pay).performClick();
        // lastPayStatus stays -1 until the pay callback reports, so this blocks until the click
        // has gone through the backend.
        Backend.waitFor(() -> Backend.lastPayStatus() != -1);
        return Backend.lastPayStatus();
    }

    @Test
    public void payScreenShowsOrderAndChannelsAndReportsPending() throws Exception {
        PaayActivity pay = pay("6.00");
        assertTrue(text(pay, R.id.titleText).endsWith("6.00元"));
        // One row per channel constant, WALLET through MO9.
        assertEquals(7, ((ListView) pay.findViewById(R.id.listView)).getAdapter().getCount());
        // 600 cents is below the 1000-cent wallet, so the wallet is chosen for the user
        assertTrue(((CheckBox) pay.findViewById(R.id.pabiCheckBox)).isChecked());
        // The status the game receives for a payment left pending, which is also what the other
        // successful-looking flows below expect.
        assertEquals(5003, clickPay(pay));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void walletRedEnvelopeAndCouponDialog() throws Exception {
        // At 1200 cents the price exceeds both the 1000-cent wallet and the 5.0 red-envelope
        // balance shown below.
        PaayActivity pay = pay("12.00");
        assertTrue(text(pay, R.id.hongbaoNumber).contains("5.0"));
        assertTrue(text(pay, R.id.papa_copuon_select_message).contains("2"));
        // 1200 cents is more than either balance: nothing is chosen
        assertFalse(((CheckBox) pay.findViewById(R.id.pabiCheckBox)).isChecked());
        assertFalse(((CheckBox) pay.findViewById(R.id.hongbaoCheckBox)).isChecked());
        // Opens the coupon dialog; couponDialog() then picks the newest dialog Robolectric
        // recorded.
        pay.findViewById(R.id.coupon).performClick();
        ViewGroup dialog = couponDialog();
        coupon(dialog, 0).performClick();
        coupon(dialog, 1).performClick();
        // Child 2 of the dialog root applies the checked coupons, which updates the coupon message
        // on the pay screen.
        dialog.getChildAt(2).performClick();
        assertTrue(text(pay, R.id.papa_copuon_select_message).contains("15.0"));
        assertEquals(5003, clickPay(pay));
    }

    /**
     * The dialog's layout root sits under the content frame; its child 1 is a ScrollView holding
     * the coupon checkboxes and its child 2 is the apply button.
     */
    private static ViewGroup couponDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Returns the index-th coupon checkbox inside the ScrollView's single child container.
     */
    private static CheckBox coupon(ViewGroup dialog, int index) {
        return (CheckBox) ((ViewGroup) ((ScrollView) dialog.getChildAt(1)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void alipayWeChatAndMo9Panes() throws Exception {
        PaayActivity pay = pay("6.00");
        // Each pane shows its own message, so the checks below tell whether the pane really
        // changed.
        channel(pay, WECHAT);
        assertTrue(text(pay, R.id.message).contains("微信"));
        channel(pay, MO9);
        assertTrue(text(pay, R.id.message).contains("mo9"));
        channel(pay, ALIPAY);
        assertTrue(text(pay, R.id.message).contains("支付宝"));
        assertEquals(5003, clickPay(pay));
    }

    @Test
    public void bankCardList() throws Exception {
        PaayActivity pay = pay("6.00");
        channel(pay, BANK);
        // The bank pane lists its supported banks in a 12-cell grid.
        assertEquals(12, ((GridView) pay.findViewById(R.id.grideView)).getAdapter().getCount());
    }

    @Test
    public void phoneCardOnlyForItsFaceValues() throws Exception {
        // At 10.00 the spinner offers the 10 face value, so a card of that value can pay.
        PaayActivity pay = pay("10.00");
        channel(pay, PHONE_CARD);
        assertEquals("面值10元", text(pay, R.id.spinner));
        // Choosing chinaunicomIv shows the refuse notice and hides the pay button; choosing
        // chinateleIv shows allow and brings the pay button back.
        pay.findViewById(R.id.chinaunicomIv).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.refuse).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.pay).getVisibility());
        pay.findViewById(R.id.chinateleIv).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.allow).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay).getVisibility());
        ((EditText) pay.findViewById(R.id.rechargecardInputCardno)).setText("1234567890123456789");
        ((EditText) pay.findViewById(R.id.rechargecardInputCardpass)).setText("123456789012345678");
        // The card number and password fields are filled before paying; the status reads the same
        // as for the other channels.
        assertEquals(5003, clickPay(pay));
    }

    @Test
    public void gameCard() throws Exception {
        PaayActivity pay = pay("6.00");
        // The game card pane reuses the same card number and password field ids as the phone card
        // pane.
        channel(pay, GAME_CARD);
        ((EditText) pay.findViewById(R.id.rechargecardInputCardno)).setText("J123456");
        ((EditText) pay.findViewById(R.id.rechargecardInputCardpass)).setText("P654321");
        assertEquals(5003, clickPay(pay));
    }

    @Test
    public void howToGetCoinsOpensHelpPage() throws Exception {
        PaayActivity pay = pay("6.00");
        // The help link opens ShareWebActivity with the help page carried in an IntentDateBean
        // extra.
        pay.findViewById(R.id.getPabi).performClick();
        Intent help = shadowOf(pay).getNextStartedActivity();
        assertEquals(ShareWebActivity.class.getName(), help.getComponent().getClassName());
        IntentDateBean page = (IntentDateBean) help.getSerializableExtra(ShareWebActivity.KEY_INTENTDATE);
        assertEquals("http://h5.pay-sdk.example/help_wallet.html", page.getLink_type_val());
    }

    @Test
    public void backCancels() throws Exception {
        PaayActivity pay = pay("6.00");
        // Back reports 5002, the status for a cancelled order, and closes the screen without going
        // through the pay button.
        pay.onBackPressed();
        assertEquals(5002, Backend.lastPayStatus());
        assertTrue(pay.isFinishing());
    }

    /** MyActivity pays the same game order each time: once billing confirms it, paying it again succeeds. */
    @Test
    public void demoScreenButtons() throws Exception {
        // Only resets the install and backend; MyActivity does its own login from its login
        // button.
        startGame();
        MyActivity demo = Robolectric.buildActivity(MyActivity.class).setup().get();
        demo.findViewById(R.id.login).performClick();
        Backend.quickRegister(shadowOf(demo).getNextStartedActivity());
        // The login result code is written into the demo screen's message view.
        assertTrue(text(demo, R.id.msg).contains("1001"));
        // Two passes over one order: the first waits for the pending message, then marks the fixed
        // order id paid, so the second pass waits for the success message.
        for (String expected : new String[]{"支付等待", "支付成功"}) {
            demo.findViewById(R.id.pay).performClick();
            // Each pay click starts a new pay screen, which has to be built and have its balances
            // loaded before it can be paid.
            PaayActivity pay = Robolectric.buildActivity(PaayActivity.class, shadowOf(demo).getNextStartedActivity()).setup().get();
            Backend.waitFor(() -> text(pay, R.id.pabiNumber).contains("."));
            pay.findViewById(R.id.pay).performClick();
            Backend.waitFor(() -> text(demo, R.id.msg).equals(expected));
            if (expected.equals("支付等待")) {
                Backend.get().accounts.markOrderPaid("1234567890");
            }
        }
        // creatRole and enterGame are clicked only to see that they run without throwing;
        // changeAccount must open the login screen.
        demo.findViewById(R.id.creatRole).performClick();
        demo.findViewById(R.id.enterGame).performClick();
        demo.findViewById(R.id.changeAccount).performClick();
        assertEquals(PALoginActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
        demo.findViewById(R.id.extApp).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaExtDialog);
    }

    @Test
    public void walletShortOfThePriceFails() throws Exception {
        // Wallet 1000 cents against a 1200-cent price: picking the wallet by hand lets the payment
        // reach the server, which turns it down.
        PaayActivity pay = pay("12.00");
        pay.findViewById(R.id.pabiPay).performClick();
        // Clears earlier toasts so the latest toast is the one the failed payment showed.
        ShadowToast.reset();
        assertEquals(5001, clickPay(pay));
        // the server's reason is shown, not a failed connection
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNotEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payWithoutAChoiceAsksForOne() throws Exception {
        // At 12.00 nothing is preselected, so the pay click stops at a toast and the screen stays
        // open.
        PaayActivity pay = pay("12.00");
        pay.findViewById(R.id.pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void couponsStopOnceThePriceIsCoveredAndExcludeBalances() throws Exception {
        // At 4.00 one coupon is enough: after coupon 0 the message shows 5.0, more than the 4.00
        // price, so coupon 1 refuses to be checked.
        PaayActivity pay = pay("4.00");
        pay.findViewById(R.id.coupon).performClick();
        ViewGroup dialog = couponDialog();
        // Applying with no coupon checked only shows a toast and changes nothing.
        dialog.getChildAt(2).performClick();
        assertEquals("请选择代金券", ShadowToast.getTextOfLatestToast());
        coupon(dialog, 0).performClick();
        coupon(dialog, 1).performClick();
        assertFalse(coupon(dialog, 1).isChecked());
        dialog.getChildAt(2).performClick();
        assertTrue(text(pay, R.id.papa_copuon_select_message).contains("5.0"));
        // without mixed pay, choosing a balance drops the coupons
        pay.findViewById(R.id.pabiPay).performClick();
        assertEquals("暂不支持啪币红包混合使用", ShadowToast.getTextOfLatestToast());
        assertTrue(text(pay, R.id.papa_copuon_select_message).contains("2"));
    }

    @Test
    public void aChosenCouponStaysChosenAfterAnotherPaneWasShown() throws Exception {
        // 400 cents is under the wallet balance, so the wallet would normally be preselected; the
        // applied coupon must keep it unchecked after the panes change.
        PaayActivity pay = pay("4.00");
        pay.findViewById(R.id.coupon).performClick();
        ViewGroup dialog = couponDialog();
        coupon(dialog, 0).performClick();
        dialog.getChildAt(2).performClick();
        channel(pay, ALIPAY);
        // Reset so the null check below tells that returning to the wallet pane raised no toast at
        // all.
        ShadowToast.reset();
        channel(pay, WALLET);
        assertTrue(text(pay, R.id.papa_copuon_select_message).contains("5.0"));
        assertFalse(((CheckBox) pay.findViewById(R.id.pabiCheckBox)).isChecked());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableAmountFails() throws Exception {
        main = startLoggedIn();
        // "six" cannot be read as an amount, so the pay screen fails the order while it is being
        // created.
        main.Pay("1 u1 player p1 six ext");
        Robolectric.buildActivity(PaayActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // No waitFor here: the failure status is already recorded once setup() returns.
        assertEquals(5001, Backend.lastPayStatus());
    }
}
