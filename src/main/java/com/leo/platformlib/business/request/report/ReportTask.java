package com.leo.platformlib.business.request.report;

import com.leo.platformlib.http.HttpClient;

class ReportTask implements Runnable {
    final ReportQueue queue;
    final ReportItem.ReportUrl item;

    ReportTask(ReportQueue queue,ReportItem.ReportUrl item) {
        this.queue = queue;
        this.item = item;
    }

    @Override
    public void run() {
        if (item != null) {
            ReportCallback callback = new ReportCallback(this,item);
            // Matching is exact and case-sensitive. Any method other than "post" or "get" sends
            // nothing, and the callback never runs. A post body comes from toBytes(), so json must
            // be set.
            if (item.method.equals("post")) {
                HttpClient.request("post", item.url, 0, null, item.toBytes(), callback);
            } else if (item.method.equals("get")) {
                HttpClient.request("get", item.url, 0, null, null, callback);
            }
        }
    }
}
