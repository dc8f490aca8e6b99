package com.leo.platformlib.business.request.cache;

import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.tools.ImageDownloader;

import java.io.File;

class IconDownloadTask implements Runnable {
    final CacheTask cacheTask;
    final Campaign campaign;
    final BaseNativeAd ad;


    IconDownloadTask(CacheTask cacheTask, Campaign campaign, BaseNativeAd ad) {
        this.cacheTask = cacheTask;
        this.campaign = campaign;
        this.ad = ad;
    }

    @Override
    public void run() {
        // With a null icon url nothing downloads; the icon counts as failed, so the CacheTask
        // still reports.
        String iconUrl = campaign.getIconUrl();
        if (iconUrl != null) {
            String dir = CacheFiles.getCacheDirectory();
            // The same ad and url always map to the same file path.
            String fileName = CacheFiles.buildCacheFileName(ad, iconUrl);
            IconDownloadCallback callback = new IconDownloadCallback(this);
            new ImageDownloader(callback).download(iconUrl, new File(dir, fileName).getAbsolutePath());
        } else {
            cacheTask.iconState = CacheTask.DownloadState.FAILED;
            cacheTask.notifyIfDone();
        }
    }
}
