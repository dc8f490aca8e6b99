package com.leo.platformlib.business.request.cache;

import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ImageDownloader;
import com.leo.platformlib.tools.ReflectionUtils;

class IconDownloadCallback implements ImageDownloader.DownloadCallback {
    final IconDownloadTask iconTask;

    IconDownloadCallback(IconDownloadTask iconTask) {
        this.iconTask = iconTask;
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onSuccess(String urlString, String path) {
        // Points the campaign's mIconUrl field at the local file through reflection. The field
        // name must match Campaign's.
        ReflectionUtils.setField(iconTask.campaign, "mIconUrl", "file://" + path);
        Debug.d("AD_LOG_PL", "download icon success, file path:" + path);
        // The state is set before notifyIfDone() so that the check sees this result.
        iconTask.cacheTask.iconState = CacheTask.DownloadState.SUCCEED;
        iconTask.cacheTask.notifyIfDone();
    }

    @Override
    public void onFailure(ImageDownloader.DownloadException e) {
        Debug.d("AD_LOG_PL", "download error " + e.getMessage());
        // A failure still counts as done, so the listener fires with iconSuccess false.
        iconTask.cacheTask.iconState = CacheTask.DownloadState.FAILED;
        iconTask.cacheTask.notifyIfDone();
    }
}
