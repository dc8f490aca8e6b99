package com.leo.wifi.wificonsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.preference.PreferenceManager;

import com.leo.keyserver.KeyServer;
import com.leo.platformlib.http.HttpClient;
import com.leo.wifi.WMApplication;
import com.leo.wifi.hotspot.HotspotClientScanResult;
import com.leo.wifi.hotspot.HotspotManager;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.wificonsole.fetcher.APInfo;
import com.leo.wifi.wificonsole.fetcher.ApInfoFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WifiModelTest {
    private final WMApplication app = WMApplication.getInstance();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final List<String> events = new ArrayList<>();
    private WifiConsole console;

    private final WifiConsole.WifiConsoleListener listener = new WifiConsole.WifiConsoleListener() {
        public void onDigFinished(int found, boolean timeout) { events.add("dig " + found + " " + timeout); }
        public void onWifiChanged() { events.add("changed"); }
        public void onDigProgress(int progress) { }
    };

    private static ScanResult ap(String ssid, String bssid, String caps, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = caps;
        result.level = level;
        return result;
    }

    private static List<String> names(List<WifiApItem> items) {
        List<String> names = new ArrayList<>();
        for (WifiApItem item : items) names.add(item.apInfo.ssid);
        return names;
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void setUp() {
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Saved\"";
        wifi.addNetwork(saved);
        APInfo known = new APInfo();
        known.ssid = "Known";
        known.password = "kp";
        ApInfoFetcher.getInstance().save(known);
        shadowOf(wifi).setScanResults(Arrays.asList(ap("Open", "b:1", "[ESS]", -50),
                ap("Saved", "b:2", "[WPA2-PSK-CCMP]", -40), ap("Known", "b:3", "[WPA-PSK]", -60),
                ap("Locked", "b:4", "[WPA2-PSK]", -45), ap("Weak", "b:5", "[WEP]", -80), ap("Locked", "b:6", "[WPA2-PSK]", -70)));
        console = WifiConsole.getInstance();
        console.addListener(listener);
        console.addListener(listener);
    }

    private void scan() {
        console.scanWifi();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WifiConfiguration config(String ssid) {
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) if (c.SSID.equals("\"" + ssid + "\"")) return c;
        return null;
    }

    @Test
    public void scanBuildsTheFreeAndOtherListsAndKeepsItemState() {
        scan();
        assertEquals(Arrays.asList("changed"), events);
        assertEquals(Arrays.asList("Saved", "Open", "Known"), names(console.getFreeWifiList()));
        assertEquals(Arrays.asList("Locked", "Weak"), names(console.getHeaderWifiList()));
        assertEquals("b:4", console.getPrimaryAp().apInfo.bssid);
        WifiApItem open = console.findApBySsid("Open");
        open.markConnecting();
        console.refresh(false);
        assertSame(open, console.findApBySsid("Open"));
        assertTrue(open.isConnecting());
    }

    @Test
    public void connectUsesSavedOpenKnownAndDugKeysInTurn() {
        scan();
        WifiApItem saved = console.findApBySsid("Saved");
        saved.markConnecting();
        assertEquals(saved.getNetworkId(), (int) shadowOf(wifi).getLastEnabledNetwork().first);

        console.findApBySsid("Open").markConnecting();
        assertTrue(shadowOf(wifi).isNetworkEnabled(config("Open").networkId));

        WifiApItem known = console.findApBySsid("Known");
        known.reset();
        known.markConnecting();
        assertEquals("\"kp\"", config("Known").preSharedKey);

        WifiApItem locked = console.findApBySsid("Locked");
        locked.setDigResults(Arrays.asList("d1", "d2"));
        locked.reset();
        locked.markConnecting();
        assertEquals("\"d1\"", config("Locked").preSharedKey);
        console.refreshApBySsid("Locked");
        assertEquals("\"d2\"", config("Locked").preSharedKey);
        assertEquals(1, locked.getRetryCount());
        console.refreshApBySsid("Locked");
        assertFalse(locked.isConnecting());

        WifiApItem weak = console.findApBySsid("Weak");
        weak.connectWithPassword("wk", null);
        assertTrue(shadowOf(wifi).isNetworkEnabled(weak.getNetworkId()));
        assertEquals("\"wk\"", config("Weak").wepKeys[0]);

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Weak");
        console.setConnectedInfo(info);
        assertTrue(weak.isConnected());
    }

    @Test
    public void broadcastsBecomeConnectionEvents() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectionManager.getInstance().addListener(new ConnectionManager.ConnectionListener() {
            public void onConnectionEvent(int event, WifiInfo wifiInfo) { events.add(event + " " + wifiInfo.getSSID()); }
            public void onWifiStateChanged(int state) { events.add("wifi " + state); }
            public void onScanStateChanged(int state) { events.add("scan " + state); }
        });
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, 3));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        supplicant(SupplicantState.ASSOCIATING, 0);
        supplicant(SupplicantState.AUTHENTICATING, 0);
        network(true);
        network(false);
        supplicant(SupplicantState.ASSOCIATING, 0);
        network(false);
        supplicant(SupplicantState.AUTHENTICATING, 0);
        supplicant(SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("wifi 3", "scan 1", "1001 \"Home\"", "1002 \"Home\"", "1003 \"Home\"",
                "1001 \"Home\"", "1004 \"Home\"", "1001 \"Home\"", "1005 \"Home\"", "changed"), events);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ConnectionManager.getInstance().isDataTrafficOn());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ConnectionManager.getInstance().isDataTrafficOn());
    }

    private void supplicant(SupplicantState state, int error) {
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) state).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, error));
    }

    private void network(boolean connected) {
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED)));
    }

    private KeyServer startKeyServer() throws Exception {
        KeyServer server = new KeyServer(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_server_url", "http://127.0.0.1:" + server.getPort()).commit();
        return server;
    }

    @Test
    public void digAsksTheKeyServerOncePerResetAndSetsTheFoundPasswords() throws Exception {
        KeyServer server = startKeyServer();
        scan();
        events.clear();
        console.refreshAp(console.getPrimaryAp(), true);
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("dig 0 false"), events);

        HttpClient.request("post", "http://127.0.0.1:" + server.getPort() + "/upload", 0, null, "b%3A4\tLocked\tsecret\n".getBytes(),
                new HttpClient.ResponseCallback() {
                    public void onSuccess(byte[] data) { }
                    public void onFailure(String msg) { throw new AssertionError(msg); }
                });
        events.clear();
        console.refreshAp(console.getPrimaryAp(), true);
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("dig 0 false"), events);

        console.resetDigState();
        events.clear();
        console.refreshAp(console.getPrimaryAp(), true);
        await(() -> !events.isEmpty());
        server.stop();
        assertEquals(Arrays.asList("dig 1 false", "changed"), events);
        assertEquals(Arrays.asList("Saved", "Locked", "Open", "Known"), names(console.getFreeWifiList()));
    }

    @Test
    public void digWithoutAnAnswerTimesOutAfterTenSeconds() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("key_server_url", "http://127.0.0.1:" + silent.getLocalPort()).commit();
            scan();
            events.clear();
            console.refreshAp(console.getPrimaryAp(), true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
            assertTrue(events.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(Arrays.asList("dig 0 true"), events);
        }
    }

    @Test
    public void sharedPasswordIsUploadedOnceAndFoundByADig() throws Exception {
        KeyServer server = startKeyServer();
        scan();
        WifiApItem locked = console.findApBySsid("Locked");
        locked.apInfo.password = "typed";
        locked.apInfo.sharedable = true;
        console.saveAp(locked);
        assertTrue(ApInfoFetcher.getInstance().find("Locked").isChanged());
        ApInfoFetcher.getInstance().upload();
        await(() -> !ApInfoFetcher.getInstance().find("Locked").isChanged());
        assertFalse(ApInfoFetcher.getInstance().find("Locked").isChanged());
        List<String> found = new ArrayList<>();
        ApInfoFetcher.getInstance().query(Arrays.asList("b:4"), passwords -> found.add(passwords.get("b:4")));
        await(() -> !found.isEmpty());
        server.stop();
        assertEquals(Arrays.asList("typed"), found);
    }

    @Test
    public void hotspotFollowsItsStateNameAndClients() throws Exception {
        File arp = File.createTempFile("arp", "");
        String header = "IP address       HW type     Flags       HW address            Mask     Device\n";
        Files.write(arp.toPath(), (header + "192.168.43.2 0x1 0x2 aa:bb:cc:dd:ee:01 * wlan0\n"
                + "192.168.43.3 0x1 0x0 00:00:00:00:00:00 * wlan0\n").getBytes());
        HotspotManager.arpPath = arp.getPath();
        WifiConfiguration ap = new WifiConfiguration();
        ap.SSID = "MyHotspot";
        wifi.setWifiApConfiguration(ap);
        HotspotManager hotspot = console.getHotspotManager();
        List<String> heard = new ArrayList<>();
        hotspot.addListener(new HotspotManager.HotspotListener() {
            public void onClientsChanged(List<HotspotClientScanResult> clients) { heard.add("clients " + clients.size()); }
            public void onStateChanged() { heard.add("state " + hotspot.isHotspotEnabled()); }
        });
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MyHotspot", hotspot.getHotspotInfo().name);
        assertNull(hotspot.getHotspotInfo().photo);
        assertEquals("192.168.43.2", hotspot.getClients().get(0).ip);
        Files.write(arp.toPath(), "192.168.43.4 0x1 0x2 aa:bb:cc:dd:ee:02 * wlan0\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("state true", "clients 2"), heard);
        hotspot.setHotspotEnabled(false);
    }

    @Test
    public void rulesForSecurityKeysSsidsAndCandidates() {
        APInfo info = new APInfo();
        info.ssid = "X";
        info.setCapabilities("[WPA2-PSK-CCMP][ESS]");
        assertEquals(0, info.sec_level);
        info.setCapabilities("[WEP][ESS]");
        assertEquals(1, info.sec_level);
        info.setCapabilities("[ESS]");
        assertEquals(2, info.sec_level);

        info.setCapabilities("[WPA2-PSK]");
        WifiApItem item = new WifiApItem(info);
        assertFalse(item.hasPassword());
        item.setNetworkId(3);
        assertTrue(item.hasPassword());
        item.setNetworkId(-1);
        info.password = "p";
        item.setDigResults(Arrays.asList("p", "q"));
        item.reset();
        assertEquals(2, item.getRetryCount());
        item.markConnecting();
        assertEquals("\"p\"", config("X").preSharedKey);

        assertEquals("Home", WifiConsoleUtils.normalizeSsid("\"Home\""));
        assertEquals("", WifiConsoleUtils.normalizeSsid(WifiManager.UNKNOWN_SSID));
        assertEquals("", WifiConsoleUtils.normalizeSsid(null));
    }
}
