package com.leo.platformlib.business.request.cache;

import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ImageDownloader;
import com.leo.platformlib.tools.ReflectionUtils;

class CoverDownloadCallback implements ImageDownloader.DownloadCallback {
    final CoverDownloadTask coverTask;

    CoverDownloadCallback(CoverDownloadTask coverTask) {
        this.coverTask = coverTask;
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onSuccess(String urlString, String path) {
        // Points the campaign's mPreviewUrl field at the local file through reflection. The field
        // name must match Campaign's.
        ReflectionUtils.setField(coverTask.campaign, "mPreviewUrl", "file://" + path);
        Debug.d("AD_LOG_PL", "download cover success, file path:" + path);
        // The state is set before notifyIfDone() so that the check sees this result.
        coverTask.cacheTask.coverState = CacheTask.DownloadState.SUCCEED;
        coverTask.cacheTask.notifyIfDone();
    }

    @Override
    public void onFailure(ImageDownloader.DownloadException e) {
        Debug.d("AD_LOG_PL", "download error " + e.getMessage());
        // A failure still counts as done, so the listener fires with coverSuccess false.
        coverTask.cacheTask.coverState = CacheTask.DownloadState.FAILED;
        coverTask.cacheTask.notifyIfDone();
    }
}
