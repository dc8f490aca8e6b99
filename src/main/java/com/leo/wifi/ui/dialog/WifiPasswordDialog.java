/*
 * Dialog for adding a network by hand: SSID, password, and a security choice mapped to a level and
 * a capabilities string.
 */
package com.leo.wifi.ui.dialog;

import android.content.Context;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.lltk.wifimanager.R;

/**
 * Adds a network: its SSID, security and password.
 */
public class WifiPasswordDialog extends BaseDialog {
    public WifiPasswordDialog(Context context) {
        super(context, R.layout.dialog_wifi_password);
        setTitle(R.string.home_wifi_list_add_wifi);
    }

    public String getSsid() {
        return ((EditText) findViewById(R.id.dialog_ssid)).getText().toString();
    }

    /**
     * A sec_level: 0 WPA/WPA2, 1 WEP, 2 open.
     */
    public int getSecurity() {
        int checked = ((RadioGroup) findViewById(R.id.dialog_security)).getCheckedRadioButtonId();
        // Any other checked id, including none, counts as 0.
        return checked == R.id.dialog_security_wep ? 1 : checked == R.id.dialog_security_open ? 2 : 0;
    }

    public String getCapabilities() {
        // Indexed by the level: 0 gives "[WPA2-PSK]", 1 gives "[WEP]" and 2 gives "[ESS]".
        return new String[]{"[WPA2-PSK]", "[WEP]", "[ESS]"}[getSecurity()];
    }

    public String getPassword() {
        return ((EditText) findViewById(R.id.dialog_password)).getText().toString();
    }
}
