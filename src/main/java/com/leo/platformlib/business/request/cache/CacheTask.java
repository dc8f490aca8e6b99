package com.leo.platformlib.business.request.cache;

import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;

import java.util.List;

/**
 * Downloads the cover and the icon of the ad's first campaign, then reports once neither is still
 * LOADING.
 */
public class CacheTask {
    private BaseNativeAd ad;
    private DownloadListener listener;

    DownloadState coverState = DownloadState.LOADING;
    DownloadState iconState = DownloadState.LOADING;

    public CacheTask(BaseNativeAd ad) {
        this.ad = ad;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    private Campaign getFirstCampaign(BaseNativeAd nativeAd) {
        if (nativeAd != null) {
            List<Campaign> campaigns = nativeAd.getData();
            if (campaigns != null && !campaigns.isEmpty()) {
                return campaigns.get(0);
            }
        }
        return null;
    }

    /**
     * 封面下载任务
     */
    private Runnable createCoverTask(BaseNativeAd nativeAd, Campaign campaign) {
        return new CoverDownloadTask(this, campaign, nativeAd);
    }

    /**
     * icon 下载任务
     */
    private Runnable createIconTask(BaseNativeAd nativeAd, Campaign campaign) {
        return new IconDownloadTask(this, campaign, nativeAd);
    }

    /**
     * Both download callbacks call this. The listener fires only on a call that finds neither
     * state LOADING.
     */
    final void notifyIfDone() {
        if (iconState == DownloadState.LOADING || coverState == DownloadState.LOADING)
            return;
        boolean iconSuccess = iconState == DownloadState.SUCCEED;
        boolean coverSuccess = coverState == DownloadState.SUCCEED;
        if (listener != null) {
            listener.onDownloadFinished(ad, coverSuccess, iconSuccess);
        }
    }

    public void start() {
        Campaign campaign = getFirstCampaign(ad);
        // With no campaign nothing runs, the listener is never called, and the task stays in the
        // manager's map.
        if (campaign != null) {
            Runnable coverTask = createCoverTask(ad, campaign);
            Runnable iconTask = createIconTask(ad, campaign);
            // Both run on the calling thread, cover first. Any asynchrony comes from
            // ImageDownloader.
            coverTask.run();
            iconTask.run();
        }
    }


    /**
     * After this, a late listener call would pass a null ad.
     */
    public void release() {
        ad = null;
    }


    enum DownloadState {
        LOADING, SUCCEED, FAILED
    }

    public interface DownloadListener {
        void onDownloadFinished(BaseNativeAd adInfo, boolean coverSuccess, boolean iconSuccess);
    }
}
