package com.leo.platformlib.business.request.cache;

import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.tools.ImageDownloader;

import java.io.File;

class CoverDownloadTask implements Runnable {
    final CacheTask cacheTask;
    final Campaign campaign;
    final BaseNativeAd ad;

    CoverDownloadTask(CacheTask cacheTask, Campaign campaign, BaseNativeAd ad) {
        this.cacheTask = cacheTask;
        this.campaign = campaign;
        this.ad = ad;
    }

    @Override
    public void run() {
        // With a null cover url nothing downloads; the cover counts as failed, so the CacheTask
        // still reports.
        String coverUrl = campaign.getImageUrl();
        if (coverUrl != null) {
            String dir = CacheFiles.getCacheDirectory();
            // The same ad and url always map to the same file path.
            String fileName = CacheFiles.buildCacheFileName(ad, coverUrl);
            CoverDownloadCallback callback = new CoverDownloadCallback(this);
            new ImageDownloader(callback).download(coverUrl, new File(dir, fileName).getAbsolutePath());
        } else {
            cacheTask.coverState = CacheTask.DownloadState.FAILED;
            cacheTask.notifyIfDone();
        }
    }
}
