package com.leo.wifi.utils;

import android.app.Activity;

import com.leo.wifi.ui.dialog.DialogCallbacks;
import com.leo.wifi.ui.dialog.MessageDialog;
import com.lltk.wifimanager.R;

public class DialogUtils {
    /**
     * A message with an OK button.
     */
    public static void showInfoDialog(Activity activity, int res, DialogCallbacks.DialogClickListener listener) {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessage(activity.getString(res));
        dialog.setButton(activity.getString(R.string.common_ok), listener);
        dialog.show();
    }
}
