package com.leo.platformlib.business.request.report;

import com.leo.platformlib.http.HttpClient;
import com.leo.platformlib.tools.Debug;

class ReportCallback implements HttpClient.ResponseCallback {
    final ReportTask task;
    final ReportItem.ReportUrl item;

    ReportCallback(ReportTask task, ReportItem.ReportUrl item) {
        this.task = task;
        this.item = item;
    }

    /**
     * Success is only logged. Failures are ignored: there is no retry, and the url is not queued
     * again.
     */
    @Override
    public void onSuccess(byte[] data) {
        Debug.d("AD_LOG_PL", "日志上报： " + item.url);
    }

    @Override
    public void onFailure(String msg) {
    }

}
