/*
 * Keeps the access point records in memory, keyed by SSID, and mirrors each one as a JSON string
 * in the "ap_store" preferences file. The constructor loads every stored entry, and save writes
 * each change through to both the map and the file. upload posts the records that are marked
 * changed and sharedable, then clears and re-saves their marks once the server answers. query
 * posts BSSIDs and passes the parsed BSSID-to-password map to the callback on the main looper.
 * Both requests run through ThreadUtils, and a failure is only logged.
 */
package com.leo.wifi.wificonsole.fetcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.leo.platformlib.http.HttpClient;
import com.leo.platformlib.tools.ThreadUtils;
import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.PreferenceUtils;
import com.lltk.wifimanager.R;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local AP store (records by SSID, JSON values in a preferences file) and the key server: upload of
 * the shared passwords, and the dig query. The server address is the "key_server_url" setting.
 * Records travel as lines of URL-encoded fields separated by tabs.
 */
public class ApInfoFetcher {
    private static final String TAG = "ApInfoFetcher";
    private static ApInfoFetcher sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface DigCallback {
        /**
         * The passwords found, by BSSID; called on the main looper, only when the server answered.
         */
        void onResult(Map<String, String> passwords);
    }

    public static synchronized ApInfoFetcher getInstance() {
        // A fresh instance is built when the application instance has changed, so the records are
        // reloaded from that application's preferences rather than kept from the old one.
        if (sInstance == null || sInstance.mApp != WMApplication.getInstance()) {
            sInstance = new ApInfoFetcher();
        }
        return sInstance;
    }

    private final WMApplication mApp = WMApplication.getInstance();
    /**
     * The store's records, the same objects the APs hold, so a password set after saving is kept.
     */
    private final Map<String, APInfo> mRecords = new HashMap<>();

    private ApInfoFetcher() {
        for (Map.Entry<String, ?> entry : store().getAll().entrySet()) {
            try {
                // Each value must be a JSON string; a value of another type, or broken JSON,
                // throws, and that entry is logged and skipped while the rest still load.
                mRecords.put(entry.getKey(), APInfo.fromJson(new JSONObject((String) entry.getValue())));
            } catch (Exception e) {
                DebugLog.error(TAG, "bad record " + entry.getKey() + ": " + e);
            }
        }
    }

    private SharedPreferences store() {
        return mApp.getSharedPreferences("ap_store", Context.MODE_PRIVATE);
    }

    private String serverUrl() {
        return PreferenceUtils.getString(mApp, "key_server_url", mApp.getString(R.string.key_server_url));
    }

    public synchronized APInfo find(String ssid) {
        return mRecords.get(ssid);
    }

    public synchronized void save(APInfo info) {
        mRecords.put(info.ssid, info);
        try {
            // The map is updated before the write, so find returns the record even if this write
            // fails; commit writes synchronously on the calling thread.
            store().edit().putString(info.ssid, info.toJson().toString()).commit();
        } catch (Exception e) {
            DebugLog.error(TAG, "save failed " + info.ssid + ": " + e);
        }
    }

    private static String encode(String value) {
        // null is sent as an empty field, and URL encoding turns tabs and newlines inside a value
        // into escapes, so they cannot break the line format; "My Net" becomes "My+Net".
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    /**
     * Sends the changed, sharedable records to the key server and clears their changed mark.
     */
    public void upload() {
        final List<APInfo> records = new ArrayList<>();
        StringBuilder body = new StringBuilder();
        // Builds the body from a copy of the current values, one line per record: bssid, ssid and
        // password separated by tabs.
        for (APInfo info : new ArrayList<>(mRecords.values())) {
            if (info.isChanged() && info.sharedable) {
                records.add(info);
                body.append(encode(info.bssid)).append('\t').append(encode(info.ssid)).append('\t')
                        .append(encode(info.password)).append('\n');
            }
        }
        // With nothing to send, no request is made.
        if (records.isEmpty()) {
            return;
        }
        final byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        ThreadUtils.execute(() -> HttpClient.request("post", serverUrl() + "/upload", 0, null, data,
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        for (APInfo info : records) {
                            info.setChanged(false);
                            // The cleared mark is persisted, so the record is not sent again after
                            // a restart.
                            save(info);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // The marks stay set, so the next call to upload sends these records
                        // again.
                        DebugLog.error(TAG, "upload failed: " + msg);
                    }
                }));
    }

    /**
     * Asks the key server for the passwords of these BSSIDs.
     */
    public void query(List<String> bssids, final DigCallback callback) {
        StringBuilder body = new StringBuilder();
        for (String bssid : bssids) {
            // One encoded BSSID per line; an empty list still posts an empty body.
            body.append(encode(bssid)).append('\n');
        }
        final byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        ThreadUtils.execute(() -> HttpClient.request("post", serverUrl() + "/query", 0, null, data,
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        final Map<String, String> passwords = new HashMap<>();
                        for (String line : new String(response, StandardCharsets.UTF_8).split("\n")) {
                            String[] fields = line.split("\t");
                            // Lines without exactly two fields, such as a trailing blank line, are
                            // skipped; "00%3A11\tsecret" maps "00:11" to "secret", and a repeated
                            // BSSID keeps its last password.
                            if (fields.length == 2) {
                                passwords.put(URLDecoder.decode(fields[0], StandardCharsets.UTF_8),
                                        URLDecoder.decode(fields[1], StandardCharsets.UTF_8));
                            }
                        }
                        // Delivered through the main-looper handler; on failure the callback is
                        // never called.
                        mHandler.post(() -> callback.onResult(passwords));
                    }

                    @Override
                    public void onFailure(String msg) {
                        DebugLog.error(TAG, "dig query failed: " + msg);
                    }
                }));
    }
}
