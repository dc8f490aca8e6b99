/*
 * Tests the home screen's Wi-Fi list, its connection header and the features reached from it,
 * against Robolectric's WifiManager, ConnectivityManager, dialog and toast shadows. setUp saves
 * one configured network, sets show_free_wifi_count to 3, seeds five scan results and opens
 * HomeActivity. Each test then drives the list through clicks, touch events and system broadcasts,
 * and reads back shown texts through find, texts and header. event sets the connection info before
 * it sends the broadcast, so the screen reads the SSID the broadcast is about. The dig and upload
 * tests talk to a local KeyServer whose address is written into the default preferences.
 */
package com.leo.wifi.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.leo.keyserver.KeyServer;
import com.leo.wifi.WMApplication;
import com.leo.wifi.ui.HomeActivity;
import com.leo.wifi.ui.WifiDetailActivity;
import com.leo.wifi.ui.dialog.ActionSheetDialog;
import com.leo.wifi.ui.dialog.InputDialog;
import com.leo.wifi.ui.dialog.MessageDialog;
import com.leo.wifi.ui.dialog.WifiPasswordDialog;
import com.leo.wifi.ui.speedtest.SpeedTestActivity;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.wificonsole.WifiConsole;
import com.leo.wifi.wificonsole.fetcher.ApInfoFetcher;
import com.lltk.wifimanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 1400dp-tall screen gives the list room to create a row view for every entry, so find, which
 * only collects shown views, sees the whole list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class HomeWifiViewTest {
    private final WMApplication app = WMApplication.getInstance();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * Network id the shadow assigned to the saved configuration in setUp.
     */
    private int savedId;

    /**
     * The BSSID is built from the SSID, so b:Locked names the Locked access point in the key
     * server tests.
     */
    private static ScanResult ap(String ssid, String caps, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "b:" + ssid;
        result.capabilities = caps;
        result.level = level;
        return result;
    }

    @Before
    public void setUp() {
        WifiConfiguration saved = new WifiConfiguration();
        // Configured SSIDs carry quotes as Android stores them; config matches on the quoted form.
        saved.SSID = "\"Saved\"";
        savedId = wifi.addNetwork(saved);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("show_free_wifi_count", 3).commit();
        shadowOf(wifi).setScanResults(Arrays.asList(ap("Saved", "[WPA2-PSK]", -40), ap("Open", "[ESS]", -50),
                ap("Cafe", "[ESS]", -70), ap("Locked", "[WPA2-PSK]", -45), ap("Dug", "[WPA2-PSK]", -60)));
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        idle(10);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first in child order, so the results come out in layout order; only views that are
     * shown are collected.
     */
    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private List<String> texts(int id) {
        List<View> views = new ArrayList<>();
        find(home.getWindow().getDecorView(), id, views);
        List<String> texts = new ArrayList<>();
        for (View v : views) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    /**
     * Returns the parent of the matching name text, which is the row itself, or null when no shown
     * row has that name.
     */
    private View row(String ssid) {
        List<View> names = new ArrayList<>();
        find(home.getWindow().getDecorView(), R.id.wifilist_item_name, names);
        for (View name : names) if (((TextView) name).getText().toString().equals(ssid)) return (View) name.getParent();
        return null;
    }

    /**
     * The connection info must be in place before the broadcast, because the screen reads the
     * current SSID when it handles the event.
     */
    private void event(Intent intent, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        app.sendBroadcast(intent);
        idle(10);
    }

    private void supplicant(String ssid, int error) {
        // Supplicant state ASSOCIATING with an error extra; the tests pass 0 for a plain step and
        // ERROR_AUTHENTICATING for a wrong password.
        event(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE,
                (android.os.Parcelable) SupplicantState.ASSOCIATING).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, error), ssid);
    }

    private void network(String ssid, boolean connected) {
        // A Wi-Fi NetworkInfo that is available and either connected or disconnected.
        event(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                        connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED)), ssid);
    }

    @Test
    public void listShowsTheHeaderTheLimitedFreeCardTheOtherCardAndTheAddRow() {
        // With no connection the header reads No network, the five scanned rows come in this order
        // with Add network last, and only one dig button is shown.
        assertEquals(Arrays.asList("No network"), texts(R.id.wifi_list_header_wifi_name));
        assertEquals(Arrays.asList("Saved", "Open", "Cafe", "Locked", "Dug", "Add network"), texts(R.id.wifilist_item_name));
        List<View> digButtons = new ArrayList<>();
        find(home.getWindow().getDecorView(), R.id.card_button_dig, digButtons);
        assertEquals(1, digButtons.size());
        // New scan results reach the list only after startScan and a looper run.
        shadowOf(wifi).setScanResults(Arrays.asList(ap("Saved", "[WPA2-PSK]", -40), ap("Newcomer", "[WEP]", -30)));
        wifi.startScan();
        idle(10);
        assertEquals(Arrays.asList("Saved", "Newcomer", "Add network"), texts(R.id.wifilist_item_name));
        network("Newcomer", true); // joined without a tap
        // header prints each one-element text list, so the result reads [name] [status].
        assertEquals("[Newcomer] [Connected]", header());
    }

    @Test
    public void pullScansOrOnlyRefreshesWithinFiveSecondsAndClosesOnChangeOrAfterTenSeconds() {
        View list = home.findViewById(R.id.pull_list_view);
        long t = SystemClock.uptimeMillis();
        ConnectionManager.getInstance().removeListener(WifiConsole.getInstance()); // no scan results arrive
        // Dragging down from y=10: at y=60 the header asks to pull, at y=300 it asks to release,
        // and lifting there starts the refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 30, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 60, 0));
        ViewGroup pullHeader = (ViewGroup) ((ViewGroup) list).getChildAt(0);
        assertEquals("Pull down to refresh", ((TextView) pullHeader.getChildAt(1)).getText());
        assertEquals(R.mipmap.pull_to_refresh_loading, shadowOf(((android.widget.ImageView) pullHeader.getChildAt(0)).getDrawable()).getCreatedFromResId());
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
        assertEquals("Release to refresh", ((TextView) pullHeader.getChildAt(1)).getText());
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals("Refreshing…", ((TextView) pullHeader.getChildAt(1)).getText());
        // With no results arriving, the refresh stays open through 9 s and closes at 10 s, showing
        // Updated and the end icon.
        idle(9000);
        assertEquals("Refreshing…", ((TextView) pullHeader.getChildAt(1)).getText());
        idle(1000);
        assertEquals("Updated", ((TextView) pullHeader.getChildAt(1)).getText());
        assertEquals(R.mipmap.pull_to_refresh_end, shadowOf(((android.widget.ImageView) pullHeader.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // Exactly one broadcast has gone out through the app after the first pull.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());

        // A second pull within 5 s only refreshes, and the change closes it.
        ConnectionManager.getInstance().addListener(WifiConsole.getInstance());
        // The second pull comes one second after the first refresh closed.
        idle(1000);
        {
            t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 30, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
            idle(10);
            assertEquals("Updated", ((TextView) pullHeader.getChildAt(1)).getText());
        }
        // Still one broadcast, which is how the test tells that the second pull did not scan
        // again.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    private static void click(View view) {
        view.performClick();
        idle(10);
    }

    private String header() {
        return texts(R.id.wifi_list_header_wifi_name) + " " + texts(R.id.wifi_list_header_status);
    }

    private WifiConfiguration config(String ssid) {
        // null when no configured network has that quoted SSID.
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) if (c.SSID.equals("\"" + ssid + "\"")) return c;
        return null;
    }

    @Test
    public void tappingNetworksConnectsAtOnceOrAsksHowOrForThePassword() {
        // A saved network is enabled at once with its stored id, and the header shows Connecting
        // until the supplicant and network broadcasts arrive.
        click(row("Saved"));
        assertEquals(savedId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals("[Saved] [Connecting…]", header());
        supplicant("Saved", 0);
        network("Saved", true);
        assertEquals("[Saved] [Connected]", header());

        click(row("Open"));
        // An open network gets a new configuration that is enabled without any dialog.
        assertTrue(shadowOf(wifi).isNetworkEnabled(config("Open").networkId));

        // Giving Dug a dig result and refreshing makes its tap open an action sheet; Connect now
        // closes the sheet and saves the dug password, quoted.
        WifiConsole.getInstance().findApBySsid("Dug").setDigResults(Arrays.asList("found"));
        WifiConsole.getInstance().refresh(true);
        idle(10);
        click(row("Dug"));
        ActionSheetDialog sheet = (ActionSheetDialog) ShadowDialog.getLatestDialog();
        click(sheet.findViewById(R.id.dialog_connect_now));
        assertFalse(sheet.isShowing());
        assertEquals("\"found\"", config("Dug").preSharedKey);

        // A locked network with no known password asks for one; the typed password is saved quoted
        // and marked changed in ApInfoFetcher, and the upload test below sends such entries.
        click(row("Locked"));
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, input.findViewById(R.id.dialog_password).getVisibility());
        ((EditText) input.findViewById(R.id.dialog_password)).setText("typed");
        click(input.findViewById(R.id.dialog_positive));
        assertEquals("\"typed\"", config("Locked").preSharedKey);
        assertTrue(ApInfoFetcher.getInstance().find("Locked").isChanged());
        assertEquals("[Locked] [Connecting…]", header());
    }

    @Test
    public void connectionEventsEndAnAttemptWithTheErrorDialogTheFailToastOrTheTimeout() {
        // After one plain supplicant step, an authentication error ends the attempt with the
        // wrong-password dialog and resets the header.
        WifiConsole.getInstance().findApBySsid("Dug").setDigResults(Arrays.asList("wrong"));
        click(row("Dug"));
        click(((ActionSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_connect_now));
        supplicant("Dug", 0);
        supplicant("Dug", WifiManager.ERROR_AUTHENTICATING);
        InputDialog error = (InputDialog) ShadowDialog.getLatestDialog();
        assertEquals("Wrong password, try again", ((TextView) error.findViewById(R.id.dialog_message)).getText());
        assertEquals("[No network] [Not connected]", header());

        click(row("Open"));
        // A disconnect after an association step ends the attempt with the could-not-connect
        // toast.
        supplicant("Open", 0);
        network("Open", false);
        assertEquals("Could not connect", ShadowToast.getTextOfLatestToast());

        // Toasts are cleared first; the saved network then gets no events at all and times out at
        // 10 s: no toast at 9.9 s, the toast at 10 s.
        ShadowToast.reset();
        click(row("Saved"));
        idle(9900);
        assertNull(ShadowToast.getTextOfLatestToast());
        idle(100);
        assertEquals("Could not connect", ShadowToast.getTextOfLatestToast());
        assertEquals("[No network] [Not connected]", header());
    }

    @Test
    public void addRowAddsAValidNetworkAndAFailedAddChangesNothing() {
        click(row("Add network"));
        WifiPasswordDialog dialog = (WifiPasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_ssid)).setText("Hidden-Garage");
        ((EditText) dialog.findViewById(R.id.dialog_password)).setText("secret99");
        // The positive button adds the network with its quoted password, and the header switches
        // to it before it connects.
        click(dialog.findViewById(R.id.dialog_positive));
        idle(10);
        assertEquals("\"secret99\"", config("Hidden-Garage").preSharedKey);
        assertEquals("[Hidden-Garage] [Not connected]", header());
        network("Hidden-Garage", true); // not in the scan
        assertEquals("[Hidden-Garage] [Connected]", header());

        // With addNetwork failing, nothing is saved and the header keeps the connected network.
        shadowOf(wifi).setAddNetworkFailure();
        click(row("Add network"));
        dialog = (WifiPasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_ssid)).setText("Elsewhere");
        click(dialog.findViewById(R.id.dialog_positive));
        idle(10);
        assertNull(config("Elsewhere"));
        assertEquals("[Hidden-Garage] [Connected]", header());
    }

    private KeyServer keyServer() throws Exception {
        // Port 0 lets the server pick a free port; the app reads the server's address from
        // key_server_url.
        KeyServer server = new KeyServer(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_server_url", "http://127.0.0.1:" + server.getPort()).commit();
        return server;
    }

    /**
     * Alternates 10 ms of real sleep for background threads with 10 ms of looper time, for up to
     * 300 rounds; it returns quietly when time runs out, and the assertion after it then fails.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    @Test
    public void digNeedsDataShowsItsDialogAndTellsWhatItFoundUnlessCancelled() throws Exception {
        KeyServer server = keyServer();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, digging stops at a dialog asking for a data connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(home.findViewById(R.id.btn_digger));
        assertEquals("Turn on a data connection to dig passwords",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Puts a shared password on the server under Locked's BSSID but another SSID, so only a
        // lookup by BSSID can find it for Locked.
        com.leo.wifi.wificonsole.fetcher.APInfo shared = new com.leo.wifi.wificonsole.fetcher.APInfo();
        shared.ssid = "Elsewhere";
        shared.bssid = "b:Locked";
        shared.password = "dug";
        shared.sharedable = true;
        shared.setChanged(true);
        ApInfoFetcher.getInstance().save(shared);
        ApInfoFetcher.getInstance().upload();
        // Waits until the upload has cleared the changed flag.
        await(() -> !ApInfoFetcher.getInstance().find("Elsewhere").isChanged());

        List<View> digButtons = new ArrayList<>();
        find(home.getWindow().getDecorView(), R.id.card_button_dig, digButtons);
        // The dig button on the card opens a progress dialog; after three seconds of looper time
        // the dig ends, a toast reports the find, and Locked now lists ahead of Open.
        click(digButtons.get(0));
        MessageDialog digging = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("Looking for shared passwords…", ((TextView) digging.findViewById(R.id.dialog_message)).getText());
        idle(3000);
        await(() -> !digging.isShowing());
        assertEquals("Found passwords for nearby networks", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(R.id.wifilist_item_name).indexOf("Locked") < texts(R.id.wifilist_item_name).indexOf("Open"));

        ShadowToast.reset();
        // After the dig state is reset, btn_digger starts another dig, and pressing the dialog's
        // positive button cancels it; even after the server has had time to answer, no toast
        // appears.
        WifiConsole.getInstance().resetDigState();
        click(home.findViewById(R.id.btn_digger));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
        idle(3000);
        Thread.sleep(300);
        idle(10);
        server.stop();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadButtonSendsTheSharedPasswordsToTheKeyServer() throws Exception {
        KeyServer server = keyServer();
        // Typing a password for Locked marks it changed, and the upload button sends it; the flag
        // clears once the upload is done.
        click(row("Locked"));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_password)).setText("typed");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
        click(home.findViewById(R.id.btn_upload_wifi_info));
        await(() -> !ApInfoFetcher.getInstance().find("Locked").isChanged());
        List<String> found = new ArrayList<>();
        // The query answers with a map from BSSID to password on a callback, so a second wait is
        // needed.
        ApInfoFetcher.getInstance().query(Arrays.asList("b:Locked"), passwords -> found.add(passwords.get("b:Locked")));
        await(() -> !found.isEmpty());
        server.stop();
        assertEquals(Arrays.asList("typed"), found);
    }

    @Test
    public void detailScreenConnectsOnReturnAndTheHeaderOpensTheFeatures() {
        // The row's detail button opens WifiDetailActivity; pausing home first lets the later
        // resume act as the return from that screen.
        click(row("Saved").findViewById(R.id.wifilist_item_detail));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(WifiDetailActivity.class.getName(), detail.getComponent().getClassName());
        controller.pause();
        WifiDetailActivity screen = Robolectric.buildActivity(WifiDetailActivity.class, detail).setup().get();
        assertEquals("Saved", ((TextView) screen.findViewById(R.id.detail_name)).getText());
        // Connect finishes the detail screen, and home enables the saved network only once it
        // resumes.
        click(screen.findViewById(R.id.detail_connect));
        assertTrue(screen.isFinishing());
        controller.resume();
        idle(10);
        assertEquals(savedId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        shadowOf(wifi).setScanResults(Arrays.asList(ap("Saved", "[WPA2-PSK]", -40), ap("Afterwards", "[ESS]", -30)));
        wifi.startScan();
        idle(10);
        // After the rescan, Afterwards is listed before Saved, and a supplicant step for Saved
        // shows Connecting again.
        assertEquals(Arrays.asList("Afterwards", "Saved", "Add network"), texts(R.id.wifilist_item_name));
        supplicant("Saved", 0);
        assertEquals("[Saved] [Connecting…]", header());

        // The header name also opens the detail screen; coming back without Connect after the
        // network was disabled must leave it disabled.
        click(home.findViewById(R.id.wifi_list_header_wifi_name));
        assertEquals(WifiDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        wifi.disableNetwork(savedId);
        controller.pause().resume(); // back without Connect
        assertFalse(shadowOf(wifi).isNetworkEnabled(savedId));
        // The speed test container opens SpeedTestActivity, whose title reads Speed test.
        click(home.findViewById(R.id.home_speedtest_container));
        assertEquals(SpeedTestActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Speed test", ((TextView) Robolectric.buildActivity(SpeedTestActivity.class).setup().get()
                .findViewById(R.id.plain_title)).getText());
    }
}
