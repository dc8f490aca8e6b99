/*
 * Streams a URL to a file path on ThreadUtils' pool and posts progress, success or failure to the
 * callback on the main looper. Each download call starts its own task; the callback and handler
 * are shared by every call on one instance.
 */
package com.leo.platformlib.tools;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads an image into a file on the shared pool and reports on the main looper.
 */
public class ImageDownloader {
    private final DownloadCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ImageDownloader(DownloadCallback callback) {
        mCallback = callback;
    }

    public void download(final String url, final String path) {
        ThreadUtils.execute(() -> {
            File file = new File(path);
            try {
                // Creates any missing parent folders; the FileOutputStream below creates or
                // truncates the file itself.
                file.getParentFile().mkdirs();
                URLConnection connection = new URL(url).openConnection();
                // This is -1 when the server sends no length, and in that case no progress is
                // posted.
                int length = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int total = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        total += n;
                        if (length > 0) {
                            // Example: 4096 of 16384 bytes gives 25. It is posted after every
                            // chunk, so the same percent can repeat.
                            final int progress = total * 100 / length;
                            mHandler.post(() -> mCallback.onProgress(progress));
                        }
                    }
                }
                // Posted after both streams have closed, so the file is complete when onSuccess
                // runs.
                mHandler.post(() -> mCallback.onSuccess(url, path));
            } catch (Exception e) {
                // A failed download deletes the partial file before reporting the failure.
                file.delete();
                mHandler.post(() -> mCallback.onFailure(new DownloadException(url + ": " + e)));
            }
        });
    }

    public interface DownloadCallback {
        void onProgress(int progress);

        void onSuccess(String url, String path);

        void onFailure(DownloadException e);
    }

    public static class DownloadException extends Exception {
        public DownloadException(String message) {
            super(message);
        }
    }
}
