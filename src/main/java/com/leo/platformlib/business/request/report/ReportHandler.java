/*
 * Handler bound to the given looper. Every message, whatever its what or payload, makes
 * ReportQueue send its next report on that looper's thread.
 */
package com.leo.platformlib.business.request.report;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Each message sends the next queued report.
 */
class ReportHandler extends Handler {
    ReportHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        ReportQueue.getInstance().sendNext();
    }
}
