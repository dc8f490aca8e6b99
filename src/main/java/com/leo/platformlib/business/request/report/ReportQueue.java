package com.leo.platformlib.business.request.report;

import android.os.Handler;
import android.os.Looper;

import com.leo.platformlib.tools.ThreadUtils;

import java.util.concurrent.ArrayBlockingQueue;

@Deprecated
public class ReportQueue {

    private static final Object lock = new Object();
    static final ReportQueue INSTANCE = new ReportQueue();
    private static boolean sending = false;
    private static Handler handler = new ReportHandler(Looper.getMainLooper());

    /**
     * No more than 100 elements
     */
    private ArrayBlockingQueue<ReportItem.ReportUrl> queue = new ArrayBlockingQueue<ReportItem.ReportUrl>(100);


    private ReportQueue() {
    }

    public static ReportQueue getInstance() {
        return INSTANCE;
    }

    /**
     * 从上报队列中启动上报
     */
    final void sendNext() {
        if (!queue.isEmpty()) {
            synchronized (lock) {
                try {
                    ReportItem.ReportUrl url = queue.poll();
                    if (url != null) {
                        send(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void send(ReportItem.ReportUrl url) {
        if (url != null){
            // The request itself is made by a ReportTask passed to ThreadUtils.execute, outside
            // this call.
            ReportTask task = new ReportTask(this,url);
            ThreadUtils.execute(task);
        }
    }

}
