/*
 * Runs the home screen's Wi-Fi list: a pull-to-refresh list with a header for the current access
 * point, two card rows of access points, an "add Wi-Fi" row and a spacer under the dig button. It
 * listens to WifiConsole for list changes and dig results, and to ConnectionManager for connection
 * events. Dig results and most connection events are re-posted to `handler`, so their UI work runs
 * on that handler's looper. Connecting goes through connectAp, which picks a direct connect, an
 * action sheet or a password dialog; the connect paths then set WifiConsole's current AP, bind the
 * header and arm a 10 s timeout that connection events cancel or turn into a failure. Both
 * listeners are registered in initViews and again in onResume, and removed in onPause.
 */
package com.leo.wifi.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leo.wifi.WMApplication;
import com.leo.wifi.business.BusinessManager;
import com.leo.wifi.dao.Business;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcReporter;
import com.leo.wifi.toolbox.ubc.data.WifiFreshListData;
import com.leo.wifi.ui.WifiDetailActivity;
import com.leo.wifi.ui.dialog.ActionSheetDialog;
import com.leo.wifi.ui.dialog.DialogCallbacks;
import com.leo.wifi.ui.dialog.InputDialog;
import com.leo.wifi.ui.dialog.MessageDialog;
import com.leo.wifi.ui.dialog.WifiPasswordDialog;
import com.leo.wifi.ui.securitycheck.SecurityCheckActivity;
import com.leo.wifi.ui.signalenhance.SignalEnhanceActivity;
import com.leo.wifi.ui.speedtest.SpeedTestActivity;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.utils.DialogUtils;
import com.leo.wifi.utils.IntentUtils;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.ToastUtils;
import com.leo.wifi.wificonsole.WifiApItem;
import com.leo.wifi.wificonsole.WifiConsole;
import com.leo.wifi.wificonsole.fetcher.APInfo;
import com.leo.wifi.wificonsole.fetcher.ApInfoFetcher;
import com.leo.wifi.wificonsole.WifiConsoleUtils;
import com.lltk.wifimanager.R;

import java.lang.ref.WeakReference;

public class HomeWifiView extends RelativeLayout implements HomeView, ConnectionManager.ConnectionListener
{
    /**
     * Seconds between showing the digging dialog and asking WifiConsole to dig; it is static, so
     * every instance shares it.
     */
    private static int digDelaySeconds = 3;

    /**
     * Set through setViewController and used for the Activity that hosts dialogs and started
     * screens, so it must be set before any click, dig or connect path runs.
     */
    private HomeViewController viewController;

    private PullToRefreshListView pullListView;
    private WifiListViewHeader wifiListHeader;
    private HomeListAdapter listAdapter;

    private View diggerButton;
    private TextView uploadButton;
    private MessageDialog diggingDialog;

    /**
     * The code of the newest event passed to onConnectionEvent, stored after that event is
     * dispatched; onRetryConnect reads it later to skip retries that a 1003 event has overtaken.
     */
    private int lastConnectionEvent;
    /**
     * BSSID of the AP connected through the password dialog; a 1002 event compares against it, and
     * 1002 with a usable BSSID or any 1005 event clears it.
     */
    private String pendingBssid;
    /**
     * Time of the last pull that started a real scan. Pulls within refreshIntervalMs only refresh:
     * a pull at 0 ms scans, one at 3000 ms refreshes, one at 6000 ms scans again, because 6000 - 0
     * > 5000. Only scans update this field.
     */
    private long lastRefreshTime = 0;
    private long refreshIntervalMs = 5000;

    /**
     * Ends the pull spinner if no list change arrives within 10 s of a pull.
     */
    private PullTimeoutHandler pullTimeoutHandler;
    /**
     * True after init and after each pull; the next onWifiChanged calls resetDigState once and
     * clears it.
     */
    private boolean refreshPending;
    /**
     * Set by connectTimeoutRunnable and cleared by cancelConnectTimeout; while true,
     * onRetryConnect ignores retry events.
     */
    private boolean connectTimedOut;
    /**
     * Limit passed to the first card only; read from preferences with a default of 5.
     */
    private int freeWifiCountLimit;

    /**
     * Weak references to the card views currently shown at positions 1 and 2, so onWifiChanged can
     * refresh them without keeping recycled views alive; either may be null or cleared.
     */
    private WeakReference<WifiListCard> firstCard;
    private WeakReference<WifiListCard> secondCard;
    /**
     * Lets onWifiChanged run the non-dig refresh of the primary AP only once after inflation.
     */
    private boolean initialDigDone;
    /**
     * Security level of the AP last passed to connectAp, reported with the next successful
     * connection.
     */
    private int pendingSecLevel;

    private final String logTag = "HomeWifiView";

    /**
     * These constructors do no setup; fields are only filled in onFinishInflate, so the view has
     * to be inflated from a layout holding the looked-up ids.
     */
    public HomeWifiView(Context context)
    {
        super(context);
    }

    public HomeWifiView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HomeWifiView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Child views exist only once inflation finishes, so the lookups in initViews must run here
     * and not in a constructor.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        initViews();
    }

    private void initViews()
    {
        // Falls back to 5 when the preference has never been set.
        freeWifiCountLimit = PreferenceUtils.getInteger(WMApplication.getInstance(), "show_free_wifi_count", 5);
        pullListView = (PullToRefreshListView) findViewById(R.id.pull_list_view);

        diggerButton = findViewById(R.id.btn_digger);
        uploadButton = (TextView) findViewById(R.id.btn_upload_wifi_info);
        uploadButton.setOnClickListener(clickListener);
        diggerButton.setOnClickListener(clickListener);

        // Registered here and again in onResume; onPause is the only place it is removed.
        WifiConsole.getInstance().addListener(wifiListener);

        listAdapter = new HomeListAdapter(WMApplication.getInstance());

        // Only an Error from attaching the adapter is caught; it is logged and setup continues,
        // but the list then has no adapter.
        try
        {
            pullListView.setAdapter(listAdapter);
        }
        catch (Error error)
        {
            DebugLog.error(logTag, error.getMessage());
        }

        // Bound to the main looper explicitly, so the pull timeout runs on the UI thread whichever
        // thread builds this view.
        pullTimeoutHandler = new PullTimeoutHandler(WMApplication.getInstance().getMainLooper());

        ILoadingLayout loadingLayout = pullListView.getLoadingLayoutProxy();
        loadingLayout.setPullLabel(this.getResources().getString(R.string.home_wifi_list_pull_to_refresh_start));
        loadingLayout.setRefreshingLabel(this.getResources().getString(R.string.home_wifi_list_pull_to_refreshing));
        loadingLayout.setReleaseLabel(this.getResources().getString(R.string.home_wifi_list_pull_to_handoff));
        loadingLayout.setRefreshEndLabel(this.getResources().getString(R.string.home_wifi_list_pull_to_refresh_end));

        // On each pull: mark a dig reset as pending, scan or merely refresh depending on the
        // throttle, then restart the 10 * 1000 = 10000 ms timeout. Removing the old timeout first
        // means repeated pulls restart the timer instead of queueing several. onWifiChanged
        // cancels the timeout when a list update arrives.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                refreshPending = true;
                if (System.currentTimeMillis() - lastRefreshTime > refreshIntervalMs)
                {
                    lastRefreshTime = System.currentTimeMillis();
                    WifiConsole.getInstance().scanWifi();
                }
                else
                {
                    WifiConsole.getInstance().refresh(true);
                }
                pullTimeoutHandler.removeMessages(PullTimeoutHandler.PULL_REFRESH_TIME_OUT_MESSAGE);
                pullTimeoutHandler.sendEmptyMessageDelayed(PullTimeoutHandler.PULL_REFRESH_TIME_OUT_MESSAGE, 10 * 1000);
                UbcReporter.reportRefresh();
            }
        });

        // Both flags are set so that the first list change after inflation runs the one-time
        // primary AP refresh and the dig state reset.
        initialDigDone = false;
        refreshPending = true;

        loadPullDrawables();

        // Registered here and again in onResume; onPause removes it.
        ConnectionManager.getInstance().addListener(this);
    }

    /**
     * Dig results are forwarded to `handler`, while list changes update views directly in the
     * callback.
     */
    private WifiConsole.WifiConsoleListener wifiListener = new WifiConsole.WifiConsoleListener()
    {
        @Override
        public void onDigFinished(int retCode, boolean isTimeout)
        {
            DebugLog.log(logTag, "onDigFinished");

            // Removing any queued message 3 first keeps only the newest dig result; arg1 carries
            // the timeout flag as 1 or 0 and arg2 the return code, which onDigResult treats as a
            // count of found APs.
            handler.removeMessages(3);
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.arg1 = isTimeout ? 1 : 0;
            msg.arg2 = retCode;
            handler.sendMessage(msg);
        }

        @Override
        public void onWifiChanged()
        {
            DebugLog.log(logTag, "onWifiChanged");
            // A list update ends the pull, so the pending timeout is dropped and the spinner is
            // stopped here rather than by the timeout.
            pullTimeoutHandler.removeMessages(PullTimeoutHandler.PULL_REFRESH_TIME_OUT_MESSAGE);
            pullListView.onRefreshComplete();
            // Rebuilds the rows through getView, which rebinds the header and refreshes the cards;
            // the weak references below also refresh cards directly in case the rows are not
            // rebuilt.
            listAdapter.notifyDataSetChanged();
            if (firstCard != null)
            {
                WifiListCard card = firstCard.get();
                if (card != null)
                {
                    card.refresh();
                }
            }
            if (secondCard != null)
            {
                WifiListCard card = secondCard.get();
                if (card != null)
                {
                    card.refresh();
                }
            }

            // Runs once per inflation, on the first list change, as a refresh of the primary AP
            // without digging (false).
            if (!initialDigDone)
            {
                WifiApItem apInfo = WifiConsole.getInstance().getPrimaryAp();
                WifiConsole.getInstance().refreshAp(apInfo, false);
                initialDigDone = true;
            }

            // A null list counts as 0 in the report.
            int freeWifiCount = 0;
            int hasHeaderCount = 0;
            if (WifiConsole.getInstance().getFreeWifiList() != null)
            {
                freeWifiCount = WifiConsole.getInstance().getFreeWifiList().size();
            }
            if (WifiConsole.getInstance().getHeaderWifiList() != null)
            {
                hasHeaderCount = WifiConsole.getInstance().getHeaderWifiList().size();
            }
            WifiFreshListData data = new WifiFreshListData();
            data.wifiFreeCount = freeWifiCount;
            data.wifiHasHeaderCount = hasHeaderCount;
            UbcReporter.reportFreshList(data);

            // Only the first list change after a pull, or after init, resets the dig state.
            if (refreshPending)
            {
                WifiConsole.getInstance().resetDigState();
                refreshPending = false;
            }
        }

        @Override
        public void onDigProgress(int progress)
        {
        }
    };

    // Message codes: 2 start digging, 3 dig result, 11 retry started,
    // 12 authentication error, 13 connect started, 14 connected
    final Handler handler = new Handler()
    {
        // Message codes 11 to 14 are posted by onConnectionEvent, and 2 by the dig button. Message
        // 11 goes to onRetryConnect and message 12 to onAuthenticationError. Handler() binds to
        // the creating thread's Looper, which is the thread that inflated this view.
        @Override
        public void handleMessage(Message msg)
        {
            // arg1 and arg2 are only meaningful for message 3; messages 11 to 14 carry a WifiInfo
            // in obj.
            DebugLog.log(logTag, "handleMessage = " + msg.what);
            switch (msg.what)
            {
                case 2:
                    startDigging();
                    break;
                case 3:
                    onDigResult(msg.arg1, msg.arg2);
                    break;
                case 11:
                {
                    WifiInfo wifiInfo = (WifiInfo) msg.obj;
                    onRetryConnect(wifiInfo);
                    break;
                }
                case 12:
                {
                    WifiInfo wifiInfo = (WifiInfo) msg.obj;
                    onAuthenticationError(wifiInfo);
                    break;
                }
                case 13:
                {
                    WifiInfo wifiInfo = (WifiInfo) msg.obj;
                    onConnectStarted(wifiInfo);
                    break;
                }
                case 14:
                {
                    WifiInfo wifiInfo = (WifiInfo) msg.obj;
                    onConnected(wifiInfo);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Shows this page, asks WifiConsole for a fresh list, and raises the view above its siblings
     * in the parent.
     */
    @Override
    public void show(boolean animated, Object data)
    {
        DebugLog.traceEnter();

        setVisibility(View.VISIBLE);
        WifiConsole.getInstance().refresh(true);
        this.bringToFront();

        DebugLog.traceExit();
    }

    @Override
    public void hide(boolean animated, Object data)
    {
        // INVISIBLE keeps the view's layout space, unlike GONE.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSwitched(boolean animated, Object data)
    {
    }

    @Override
    public void setViewController(HomeViewController viewController)
    {
        this.viewController = viewController;
    }

    @Override
    public void onStop()
    {
    }

    /**
     * Registers again the listeners that onPause removed, then handles a detail AP left by
     * showDetail: if the user chose to connect from the detail screen, it connects now. The detail
     * AP is set to null afterwards, so it is handled only once per visit.
     */
    @Override
    public void onResume()
    {
        DebugLog.traceEnter();

        WifiConsole.getInstance().addListener(wifiListener);
        ConnectionManager.getInstance().addListener(this);
        WifiApItem apInfo = WifiConsole.getInstance().getDetailAp();
        if (apInfo != null)
        {
            DebugLog.log(logTag, "found detail ap");
            if (apInfo.needsConnect())
            {
                connectAp(WifiConsole.getInstance().getDetailAp());
            }
            WifiConsole.getInstance().setDetailAp(null);
        }

        WifiConsole.getInstance().refresh(true);
        DebugLog.traceExit();
    }

    @Override
    public void onPause()
    {
        DebugLog.traceEnter();

        // After this, neither console list updates nor connection events reach this view until
        // onResume.
        WifiConsole.getInstance().removeListener(wifiListener);
        ConnectionManager.getInstance().removeListener(this);

        // Drops queued connection and dig-start messages so they do not act while paused. Message
        // 3 and connectTimeoutRunnable are not removed, so a dig result or connect timeout already
        // queued still runs.
        handler.removeMessages(12);
        handler.removeMessages(11);
        handler.removeMessages(13);
        handler.removeMessages(14);
        handler.removeMessages(1);
        handler.removeMessages(2);
        pullTimeoutHandler.removeMessages(PullTimeoutHandler.PULL_REFRESH_TIME_OUT_MESSAGE);
    }

    /**
     * Sets the pull and end drawables of the loading layout, from business entries 3 and 4.
     * Without an entry or store path the bundled image is used; otherwise Volley loads the image
     * asynchronously and sets it when a bitmap arrives, and an error leaves whatever drawable was
     * already there.
     */
    public void loadPullDrawables()
    {
        // The header only exists after the adapter has built row 0, so this does nothing on the
        // first call from initViews.
        if (wifiListHeader != null)
        {
            wifiListHeader.reset();
        }
        final ILoadingLayout loadingLayout = pullListView.getLoadingLayoutProxy();
        Business business = BusinessManager.getInstance().getBusiness(3);
        if (business == null || TextUtils.isEmpty(business.getStorePath()))
        {
            // Each call sets one slot and passes null for the other.
            loadingLayout.setPullDrawable(getResources().getDrawable(R.mipmap.pull_to_refresh_loading), null);
        }
        else
        {
            DebugLog.log(logTag, "materials get pull_refersh_loading buss=" + business.toString());
            ImageLoader imageLoader = WMApplication.getInstance().imageLoader;
            // Volley may call onResponse at once with a null bitmap on a cache miss and again when
            // the image is loaded; the null check skips the first call. The 0, 0 sizes ask for no
            // scaling.
            imageLoader.get(business.getStorePath(), new ImageLoader.ImageListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1)
                {
                    DebugLog.log(logTag, "materials load pull_refersh_loading success bitmap = " + response.getBitmap());
                    if (loadingLayout != null && response.getBitmap() != null)
                    {
                        loadingLayout.setPullDrawable(new BitmapDrawable(getResources(), response.getBitmap()), null);
                    }
                }
            }, 0, 0);
        }

        business = BusinessManager.getInstance().getBusiness(4);
        if (business == null || TextUtils.isEmpty(business.getStorePath()))
        {
            loadingLayout.setPullDrawable(null, getResources().getDrawable(R.mipmap.pull_to_refresh_end));
        }
        else
        {
            DebugLog.log(logTag, "materials get pull_refersh_finish buss=" + business.toString());
            ImageLoader imageLoader = WMApplication.getInstance().imageLoader;
            imageLoader.get(business.getStorePath(), new ImageLoader.ImageListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1)
                {
                    DebugLog.log(logTag, "materials load pull_refersh_finish success bitmap = " + response.getBitmap());
                    if (loadingLayout != null && response.getBitmap() != null)
                    {
                        loadingLayout.setPullDrawable(null, new BitmapDrawable(getResources(), response.getBitmap()));
                    }
                }
            }, 0, 0);
        }
    }

    /**
     * Runs from message 2. It refuses to dig when ConnectionManager reports data traffic off. A
     * non-null diggingDialog means a dig from this view is already in progress, so further taps
     * are ignored until onDigResult or the cancel button clears the field.
     */
    private void startDigging()
    {
        if (!ConnectionManager.getInstance().isDataTrafficOn())
        {
            DialogUtils.showInfoDialog(viewController.getActivity(), R.string.dlg_info_switch_on_data_traffic, null);
            return;
        }

        if (diggingDialog != null)
        {
            return;
        }

        diggingDialog = new MessageDialog(viewController.getActivity());
        // Not cancelable by back or outside taps, so only the cancel button or onDigResult can
        // close it and reset diggingDialog.
        diggingDialog.setCancelable(false);
        diggingDialog.setButton(WMApplication.getInstance().getString(R.string.common_cancel), new DialogCallbacks.DialogClickListener()
        {
            @Override
            public void onClick(View view)
            {
                diggingDialog.dismiss();
                diggingDialog = null;
            }
        });
        diggingDialog.setMessage(getResources().getString(R.string.dlg_digging_content));
        diggingDialog.show();

        // The primary AP is refreshed with digging after digDelaySeconds, 3 * 1000 = 3000 ms.
        // The cancel button does not stop this call; its result is then dropped by onDigResult
        // because the dialog is null.
        WMApplication.getInstance().runDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                WifiConsole.getInstance().refreshAp(WifiConsole.getInstance().getPrimaryAp(), true);
            }
        }, digDelaySeconds * 1000);
    }

    /**
     * One listener is shared by the header, both cards, the buttons and the tool shortcuts, and it
     * dispatches on the view id. Rows must carry the expected tag: a WifiApItem on the detail
     * button and a WifiListCardHolder on a list item. Header clicks open the current AP, which may
     * be null.
     */
    private OnClickListener clickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.wifilist_item_detail:
                    UbcReporter.reportDetailClick();
                    WifiApItem apInfo = ((WifiApItem) v.getTag());
                    showDetail(apInfo);
                    break;
                case R.id.wifi_list_header_container:
                case R.id.wifi_list_header_wifi_name:
                {
                    UbcReporter.reportHeaderClick();
                    apInfo = WifiConsole.getInstance().getCurrentAp();
                    showDetail(apInfo);
                    break;
                }
                case R.id.btn_digger:
                // Both dig buttons post message 2 instead of calling startDigging, so onPause can
                // drop a queued start.
                case R.id.card_button_dig:
                {
                    UbcReporter.reportDiggerClick();
                    handler.sendEmptyMessage(2);
                    break;
                }
                case R.id.btn_upload_wifi_info:
                {
                    ApInfoFetcher.getInstance().upload();
                    break;
                }
                case R.id.home_wifi_list_item:
                {
                    UbcReporter.reportListItemClick();
                    WifiApItem apItem = ((WifiListCard.WifiListCardHolder) v.getTag()).apItem;
                    connectAp(apItem);
                    break;
                }
                case R.id.home_security_detector_container:
                {
                    UbcReporter.reportSecurityCheckClick();
                    IntentUtils.startActivity(viewController.getActivity(), SecurityCheckActivity.class);
                    break;
                }
                case R.id.home_speedtest_container:
                {
                    UbcReporter.reportSpeedTestClick();
                    IntentUtils.startActivity(viewController.getActivity(), SpeedTestActivity.class);
                    break;
                }
                case R.id.home_singal_enhancer_container:
                {
                    UbcReporter.reportSignalEnhanceClick();
                    IntentUtils.startActivity(viewController.getActivity(), SignalEnhanceActivity.class);
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    };

    /**
     * Password dialog for an AP, used by connectAp and by the action sheet. apItem.apInfo must be
     * non-null, since the title and the hotspot and security checks read it. On confirm, an AP
     * that needs saving has its dig results cleared and is saved first; it then connects with the
     * typed password and sharing choice, and records the BSSID so a later 1002 event can match it.
     */
    public void showConnectDialog(Context cxt, final WifiApItem apItem)
    {
        final InputDialog dialog = new InputDialog(cxt);
        dialog.setPositiveButton(cxt.getResources().getString(R.string.common_connect), new DialogCallbacks.DialogClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (apItem.needsSave())
                {
                    apItem.setDigResults(null);
                    WifiConsole.getInstance().saveAp(apItem);
                }
                doConnectNewAp(apItem, dialog.getPassword(), dialog.isSharedable());
                if (apItem.apInfo != null)
                {
                    pendingBssid = apItem.apInfo.bssid;
                }
            }
        }).setNegativeButton(cxt.getResources().getString(R.string.common_cancel), null);
        // Hotspots hide the sharing option.
        if (apItem.apInfo.is_hotspot)
        {
            dialog.setSharedableVisible(false);
        }
        dialog.setTitle(apItem.apInfo.ssid);

        // A security level of 2 hides the password field, so connecting uses whatever empty value
        // the dialog returns.
        if (apItem.apInfo.sec_level == 2)
        {
            dialog.setPasswordVisible(false);
        }
        else
        {
            dialog.setPasswordVisible(true);
        }
        dialog.show();
    }

    /**
     * Handles a dig result from message 3, but only while this view's digging dialog is open;
     * after a cancel the field is null and the result is dropped. Toasts appear only when the dig
     * did not time out, while reporting happens in both cases. For example, isTimeout = 1 with
     * resultCount = 2 shows no toast and reports 2 found; isTimeout = 0 with resultCount = 0 shows
     * the not-found toast.
     */
    private void onDigResult(int isTimeout, int resultCount)
    {
        if (diggingDialog == null)
        {
            return;
        }
        diggingDialog.dismiss();
        if (isTimeout == 0)
        {
            if (resultCount > 0)
            {
                ToastUtils.showSuccess(R.string.toast_digger_found_wifi);
            }
            else
            {
                ToastUtils.showInfo(R.string.toast_digger_not_found);
            }
        }
        if (resultCount > 0)
        {
            UbcReporter.reportDigFound(resultCount);
        }
        else
        {
            UbcReporter.reportDigNotFound();
        }
        diggingDialog = null;
    }

    /**
     * Lets the user enter an SSID, security and password, and adds that network through
     * WifiManager. On success, a new item carrying the returned network id becomes the current AP;
     * the header shows it only if it is eligible, the list refreshes and the 10 s connect timeout
     * starts. This method makes no connect call itself.
     */
    private void showAddWifiDialog()
    {
        DebugLog.traceEnter();

        UbcReporter.reportAddWifiClick();

        final WifiPasswordDialog dialog = new WifiPasswordDialog(viewController.getActivity());
        dialog.setPositiveButton(getResources().getString(R.string.common_ok), new DialogCallbacks.DialogClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int networkId = WifiConsoleUtils.addNetwork((WifiManager) WMApplication.getInstance().getSystemService(Context.WIFI_SERVICE), String.valueOf(dialog.getSecurity()), dialog.getPassword(), dialog.getSsid());
                // addNetwork returns -1 on failure; that case is only logged and the dialog's
                // effect ends there.
                if (networkId == -1)
                {
                    DebugLog.log(logTag, "addNetwork fail");
                }
                else
                {
                    APInfo info = new APInfo();
                    info.ssid = dialog.getSsid();
                    info.password = dialog.getPassword();
                    info.setCapabilities(dialog.getCapabilities());
                    info.setChanged(true);
                    WifiApItem apItem = new WifiApItem(info);
                    apItem.setNetworkId(networkId);
                    apItem.reset();
                    WifiConsole.getInstance().setCurrentAp(apItem);
                    if (apItem.isHeaderEligible() && wifiListHeader != null)
                    {
                        wifiListHeader.bindAp(apItem, true);
                    }
                    WifiConsole.getInstance().refresh(true);
                    scheduleConnectTimeout();
                    // Scrolls to the top so the header with the connecting AP is visible.
                    pullListView.postScrollToPosition(0);
                }
            }
        }).setNegativeButton(getResources().getString(R.string.common_cancel), null);
        dialog.show();
    }

    /**
     * Runs from message 14. It stores the connection info in WifiConsole, stops the connect
     * timeout and shows the header as connected.
     */
    private void onConnected(WifiInfo wifiInfo)
    {
        WifiConsole.getInstance().setConnectedInfo(wifiInfo);
        cancelConnectTimeout();
        refreshWifiList(true);
    }

    /**
     * Chooses how to connect. With a password and a saved network id (above -1) or an open AP, it
     * connects directly. With a password but no saved network, it offers the action sheet. Without
     * a password, it asks for one. For example, an item with a password, network id -1 and not
     * open goes to the action sheet. apItem.apInfo must be non-null.
     */
    private void connectAp(final WifiApItem apItem)
    {
        DebugLog.traceEnter();
        pendingSecLevel = apItem.apInfo.sec_level;
        DebugLog.log(logTag, "connectWithInput ap = " + apItem.toString());
        if (apItem.hasPassword())
        {
            UbcReporter.reportConnectWithInput();
            if (apItem.getNetworkId() > -1 || apItem.isOpen())
            {
                doConnect(apItem);
            }
            else
            {
                showApActionDialog(apItem);
            }
            DebugLog.log(logTag, "ap = " + apItem.toString());
        }
        else
        {
            showConnectDialog(viewController.getActivity(), apItem);
        }
    }

    /**
     * Cancelling first keeps at most one timeout queued; the timeout fires after 10 * 1000 = 10000
     * ms.
     */
    private void scheduleConnectTimeout()
    {
        cancelConnectTimeout();
        handler.postDelayed(connectTimeoutRunnable, 10 * 1000);
    }

    /**
     * Also resets connectTimedOut, so every new connect attempt or connection event starts with it
     * false.
     */
    private void cancelConnectTimeout()
    {
        connectTimedOut = false;
        handler.removeCallbacks(connectTimeoutRunnable);
    }

    /**
     * Connects using the item's stored credentials: it resets the item's state, makes it
     * WifiConsole's current AP, shows it in the header, refreshes and marks it connecting, then
     * arms the timeout.
     */
    private void doConnect(WifiApItem apItem)
    {
        DebugLog.log(logTag, "doConnect ap = " + apItem.toString());
        apItem.reset();
        WifiConsole.getInstance().setCurrentAp(apItem);
        if (wifiListHeader != null)
        {
            wifiListHeader.bindAp(apItem, true);
        }
        WifiConsole.getInstance().refresh(true);
        apItem.markConnecting();

        scheduleConnectTimeout();
        pullListView.postScrollToPosition(0);
    }

    /**
     * Connects with a password the user just typed. The password and sharing choice are stored on
     * apInfo, which is marked changed. Unlike doConnect, it starts the connection through
     * connectWithPassword, and refreshes the list last.
     */
    private void doConnectNewAp(WifiApItem apItem, String password, boolean sharedable)
    {
        DebugLog.log(logTag, "doConnectNewAp ap = " + apItem.toString());
        apItem.reset();
        WifiConsole.getInstance().setCurrentAp(apItem);
        if (wifiListHeader != null)
        {
            wifiListHeader.bindAp(apItem, true);
        }

        apItem.apInfo.setChanged(true);
        apItem.apInfo.password = password;
        apItem.apInfo.sharedable = sharedable;
        apItem.connectWithPassword(password, null);

        scheduleConnectTimeout();
        pullListView.postScrollToPosition(0);
        WifiConsole.getInstance().refresh(true);
    }

    /**
     * The AP reaches WifiDetailActivity through WifiConsole's detail slot rather than Intent
     * extras; onResume reads and clears that slot on return.
     */
    private void showDetail(WifiApItem apItem)
    {
        WifiConsole.getInstance().setDetailAp(apItem);
        Intent intent = new Intent();
        intent.setClass(viewController.getActivity(), WifiDetailActivity.class);
        viewController.getActivity().startActivity(intent);
    }

    /**
     * Fixed five-row adapter: header, two cards, the add row and a spacer. Rows are built from
     * WifiConsole state, so getItem and getItemId carry no data.
     */
    private class HomeListAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;

        public HomeListAdapter(Context context)
        {
            super();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return 5;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        private static final int SECTION_HEADER = 0;
        private static final int SECTION_FREE_WIFI_1 = 1;
        private static final int SECTION_FREE_WIFI_2 = 2;

        private static final int SECTION_ADD_WIFI = 3;
        private static final int SECTION_DIGGER = 4;

        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ITEM_CARD = 1;
        private static final int VIEW_TYPE_CARD_ADD = 2;
        private static final int VIEW_TYPE_CARD_DIGGER = 3;

        @Override
        public int getItemViewType(int position)
        {
            switch (position)
            {
                case SECTION_HEADER:
                {
                    return VIEW_TYPE_HEADER;
                }
                case SECTION_FREE_WIFI_1:
                case SECTION_FREE_WIFI_2:
                {
                    return VIEW_TYPE_ITEM_CARD;
                }
                case SECTION_ADD_WIFI:
                {
                    return VIEW_TYPE_CARD_ADD;
                }
                case SECTION_DIGGER:
                {
                    return VIEW_TYPE_CARD_DIGGER;
                }
            }
            // Positions outside 0 to 4 fall back to the spacer type, though getCount never
            // produces them.
            return VIEW_TYPE_CARD_DIGGER;
        }

        /**
         * Must match the four VIEW_TYPE values, since ListView recycles views by type index.
         */
        public static final int VIEW_TYPE_COUNT = 4;

        @Override
        public int getViewTypeCount()
        {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public boolean isEnabled(int position)
        {
            int type = getItemViewType(position);
            // The spacer row is disabled so taps on the space under the dig button do not select a
            // row.
            return type == VIEW_TYPE_CARD_DIGGER ? false : super.isEnabled(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = null;
            int viewType = getItemViewType(position);
            switch (viewType)
            {
                case VIEW_TYPE_HEADER:
                {
                    // The header is created once and returned every time, whatever convertView
                    // holds, so every rebuild rebinds the same instance to the current AP.
                    if (wifiListHeader == null)
                    {
                        wifiListHeader = (WifiListViewHeader) View.inflate(getContext(), R.layout.activity_home_wifilist_header, null);
                        wifiListHeader.setOnClickListener(clickListener);
                    }

                    wifiListHeader.bindAp(WifiConsole.getInstance().getCurrentAp(), false);

                    view = wifiListHeader;

                    break;
                }

                case VIEW_TYPE_ITEM_CARD:
                {
                    if (convertView == null)
                    {
                        // Reuses convertView when given; a recycled card view is bound again below
                        // for its new position.
                        WifiListCard card = (WifiListCard) View.inflate(getContext(), R.layout.activity_home_wifilist_list_card, null);
                        view = card;
                    }
                    else
                    {
                        view = convertView;
                    }

                    WifiListCard card = (WifiListCard) view;
                    // Points the weak reference at whichever view now shows this position, so
                    // onWifiChanged refreshes the visible card.
                    if (position == SECTION_FREE_WIFI_1)
                    {
                        firstCard = new WeakReference<WifiListCard>(card);
                    }
                    else if (position == SECTION_FREE_WIFI_2)
                    {
                        secondCard = new WeakReference<WifiListCard>(card);
                    }

                    // Only the first card gets the free-Wi-Fi limit from preferences.
                    if (position == SECTION_FREE_WIFI_1)
                    {
                        card.bind(1, clickListener);
                        card.setFreeLimit(true, freeWifiCountLimit);
                    }
                    else if (position == SECTION_FREE_WIFI_2)
                    {
                        card.bind(2, clickListener);
                    }

                    card.refresh();
                    break;
                }

                case VIEW_TYPE_CARD_ADD:
                {
                    // The add row's content never changes, so a recycled view is returned as is,
                    // keeping its text and click listener.
                    if (convertView == null)
                    {
                        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.activity_home_wifilist_item, parent, false);
                        ((TextView) layout.findViewById(R.id.wifilist_item_name)).setText(R.string.home_wifi_list_add_wifi);
                        ((ImageView) layout.findViewById(R.id.wifilist_item_detail)).setVisibility(View.GONE);
                        ((ImageView) layout.findViewById(R.id.wifilist_item_singal)).setImageResource(R.mipmap.ic_wifi_add);
                        layout.findViewById(R.id.wifi_list_item_divider).setVisibility(View.GONE);
                        layout.findViewById(R.id.wifi_list_item_top_divider).setVisibility(View.VISIBLE);

                        layout.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                showAddWifiDialog();
                            }
                        });

                        view = layout;
                    }
                    else
                    {
                        view = convertView;
                    }
                    break;
                }

                case VIEW_TYPE_CARD_DIGGER:
                {
                    if (convertView == null)
                    {
                        // Empty spacer leaving room for the dig button
                        view = new View(getContext());
                        // Height is the dig button's width plus its vertical margin; with, say, 56
                        // px and 16 px the spacer is 72 px tall.
                        int height = getResources().getDimensionPixelSize(R.dimen.wifi_list_dig_button_width) + getResources().getDimensionPixelSize(R.dimen.wifi_list_dig_button_margin_v);
                        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                    }
                    else
                    {
                        view = convertView;
                    }
                    break;
                }
            }

            return view;
        }
    }

    /**
     * Maps ConnectionManager events to UI work: 1001 posts message 13 (connect started), 1002
     * posts 14 (connected), 1004 posts 11 (retry) and 1005 posts 12 (authentication error), while
     * 1003 is handled at once. Removing the same code before each send keeps only the newest
     * pending message of that kind. wifiInfo must be non-null, since the log line calls toString
     * on it.
     */
    @Override
    public void onConnectionEvent(int event, WifiInfo wifiInfo)
    {
        DebugLog.log(logTag, "onConnectionStatusChanged event = " + event + ",info = " + wifiInfo.toString());
        switch (event)
        {
            case 1001:
            {
                handler.removeMessages(13);
                handler.sendMessage(handler.obtainMessage(13, wifiInfo));
                break;
            }

            case 1002:
            {
                // Reports a match when the connected BSSID is the one recorded by the password
                // dialog. Success is always reported, with the security level of the last
                // connectAp call.
                boolean pendingConnected = pendingBssid != null && TextUtils.equals(pendingBssid, wifiInfo.getBSSID());
                if (pendingConnected)
                {
                    UbcReporter.reportPendingConnected();
                }

                UbcReporter.reportConnectSuccess(pendingSecLevel);
                handler.removeMessages(14);
                handler.sendMessage(handler.obtainMessage(14, wifiInfo));

                if (wifiInfo.getBSSID() != null && !wifiInfo.getBSSID().contains("<none>"))
                {
                    pendingBssid = null;
                }
                break;
            }

            case 1003:
            {
                // Runs on the calling thread, not through handler. If the current AP is marked
                // connected, it is cleared and the list refreshed.
                WifiApItem ap = WifiConsole.getInstance().getCurrentAp();
                if (ap != null)
                {
                    if (ap.isConnected())
                    {
                        WifiConsole.getInstance().setCurrentAp(null);
                        WifiConsole.getInstance().refresh(true);
                    }
                }
                break;
            }

            case 1004:
            {
                handler.removeMessages(11);
                handler.sendMessage(handler.obtainMessage(11, wifiInfo));
                break;
            }

            case 1005:
            {
                pendingBssid = null;
                handler.removeMessages(12);
                handler.sendMessage(handler.obtainMessage(12, wifiInfo));
                break;
            }
        }

        // Set for every event, including codes not handled above.
        lastConnectionEvent = event;
    }

    @Override
    public void onWifiStateChanged(int state)
    {
    }

    @Override
    public void onScanStateChanged(int state)
    {
    }

    /**
     * Runs from message 13. It stops the connect timeout; if no current AP is set, it looks one up
     * by the normalized SSID and makes it current, which may be null. A found AP is marked as
     * started with the current time, and the header and list are refreshed.
     */
    private void onConnectStarted(WifiInfo wifiInfo)
    {
        cancelConnectTimeout();
        WifiApItem apInfo = WifiConsole.getInstance().getCurrentAp();
        if (apInfo == null)
        {
            String ssid = WifiConsoleUtils.normalizeSsid(wifiInfo.getSSID());
            apInfo = WifiConsole.getInstance().findApBySsid(ssid);
            WifiConsole.getInstance().setCurrentAp(apInfo);
        }

        if (apInfo != null)
        {
            apInfo.markConnectStarted();
            apInfo.connectStartTime = System.currentTimeMillis();

            if (wifiListHeader != null)
            {
                wifiListHeader.bindAp(WifiConsole.getInstance().getCurrentAp(), true);
            }
            WifiConsole.getInstance().refresh(true);
        }
    }

    /**
     * 1001 here is unrelated to connection event 1001, since the two go to different Handlers; any
     * other message goes to the default handling.
     */
    class PullTimeoutHandler extends Handler
    {
        public final static int PULL_REFRESH_TIME_OUT_MESSAGE = 1001;

        public PullTimeoutHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == PULL_REFRESH_TIME_OUT_MESSAGE)
            {
                DebugLog.log(logTag, "PullRefreshTimeOutHandler-->>PULL_REFRESH_TIME_OUT_MESSAGE");
                if (pullListView != null)
                {
                    pullListView.onRefreshComplete();
                }
            }
            else
            {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Updates the header's connected status before asking WifiConsole for a fresh list.
     */
    private void refreshWifiList(boolean isConnected)
    {
        if (wifiListHeader != null)
        {
            wifiListHeader.updateStatus(isConnected);
        }
        WifiConsole.getInstance().refresh(true);
    }

    /**
     * Shown after an authentication error, with the error message in red; confirming retries
     * through doConnectNewAp with the new password. Unlike showConnectDialog, it neither saves the
     * AP nor records pendingBssid, and it leaves the password field's visibility as the dialog
     * sets it.
     */
    private void showConnectErrorDialog(Context cxt, final WifiApItem apItem, boolean showForgetButton)
    {
        final InputDialog dialog = new InputDialog(cxt);
        dialog.setPositiveButton(cxt.getResources().getString(R.string.common_connect), new DialogCallbacks.DialogClickListener()
        {
            @Override
            public void onClick(View view)
            {
                doConnectNewAp(apItem, dialog.getPassword(), dialog.isSharedable());
            }
        }).setNegativeButton(cxt.getResources().getString(R.string.common_cancel), null);

        dialog.setTitle(apItem.apInfo.ssid);
        dialog.setMessage(getContext().getString(R.string.dlg_connect_password_error_title));
        dialog.setMessageColor(Color.RED);
        dialog.show();
    }

    /**
     * Common failure path for a timeout or exhausted retries: it stops the timeout, refreshes that
     * SSID's entry, clears the current AP, shows the header as not connected and shows an error
     * toast.
     */
    private void handleConnectFail(String ssid)
    {
        DebugLog.log(logTag, "onConnectionStatusChanged handleConnectFail");
        cancelConnectTimeout();
        WifiConsole.getInstance().refreshApBySsid(ssid);
        WifiConsole.getInstance().setCurrentAp(null);
        refreshWifiList(false);
        ToastUtils.showError(R.string.toast_connect_fail);
    }

    /**
     * Fires 10 s after scheduleConnectTimeout unless cancelled. connectTimedOut stays true only
     * when there is no current AP, since handleConnectFail calls cancelConnectTimeout, which
     * clears it again.
     */
    private Runnable connectTimeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            connectTimedOut = true;
            if (WifiConsole.getInstance().getCurrentAp() != null)
            {
                handleConnectFail(WifiConsole.getInstance().getCurrentAp().apInfo.ssid);
            }
        }
    };

    /**
     * Runs from message 12 and acts only when the current AP's SSID equals the event's normalized
     * SSID; ap.apInfo.ssid must be non-null. With a retry count above 1 it only refreshes that
     * entry. Otherwise it asks for the password again, clears the current AP and marks the header
     * not connected. For example, retry count 2 refreshes silently, while 0 or 1 shows the dialog.
     */
    private void onAuthenticationError(WifiInfo wifiInfo)
    {
        WifiApItem ap = WifiConsole.getInstance().getCurrentAp();
        if (ap != null && wifiInfo != null && ap.apInfo.ssid.equals(WifiConsoleUtils.normalizeSsid(wifiInfo.getSSID())))
        {
            String ssid = WifiConsoleUtils.normalizeSsid(wifiInfo.getSSID());
            DebugLog.log(logTag, "onConnectionStatusChanged ap1=" + ap);
            cancelConnectTimeout();

            if (ap.getRetryCount() > 1)
            {
                DebugLog.log(logTag, "onConnectionStatusChanged hasDigInfo");
                WifiConsole.getInstance().refreshApBySsid(ssid);
            }
            else
            {
                showConnectErrorDialog(viewController.getActivity(), ap, true);
                WifiConsole.getInstance().refreshApBySsid(ssid);
                WifiConsole.getInstance().setCurrentAp(null);
                refreshWifiList(false);
            }
        }
    }

    private void onRetryConnect(WifiInfo wifiInfo)
    {
        WifiApItem ap = WifiConsole.getInstance().getCurrentAp();
        DebugLog.log(logTag, "onConnectionStatusChanged ConnectRetryCount 21 " + "ap=" + ap);
        if (connectTimedOut || ap == null)
        {
            return;
        }
        // lastConnectionEvent is read when the message is handled, after the 1004 event has
        // already stored 1004, so this is true only when a 1003 event arrived between posting and
        // handling.
        if (lastConnectionEvent == 1003)
        {
            return;
        }
        String ssid = WifiConsoleUtils.normalizeSsid(wifiInfo.getSSID());
        DebugLog.log(logTag, "onConnectionStatusChanged ConnectRetryCount 31 ");
        // && binds tighter than ||: the failure branch runs when the AP is connecting to this same
        // non-empty SSID, or when it has no password at all. Otherwise the AP is only marked
        // connecting again. For example, an AP without a password takes the failure branch
        // whatever SSID the event carries.
        if (ap.isConnecting() && !TextUtils.isEmpty(ssid) && ap.apInfo.ssid.equals(ssid) || !ap.hasPassword())
        {
            if (ap.getRetryCount() > 1)
            {
                DebugLog.log(logTag, "onConnectionStatusChanged ConnectRetryCount 61 ");
                WifiConsole.getInstance().refreshApBySsid(ssid);
            }
            else
            {
                DebugLog.log(logTag, "onConnectionStatusChanged ConnectRetryCount 51 ");
                handleConnectFail(ssid);
            }
        }
        else
        {
            DebugLog.log(logTag, "onConnectionStatusChanged ConnectRetryCount 41 ");
            ap.markConnecting();
        }
    }

    /**
     * Offered when an AP has a password but no saved network: "connect now" uses the stored
     * credentials through doConnect, and "input password" opens the password dialog. Each action
     * dismisses the sheet after starting its work; cancel only closes it.
     */
    private void showApActionDialog(final WifiApItem apItem)
    {
        DebugLog.traceEnter();
        final ActionSheetDialog dlg = new ActionSheetDialog(viewController.getActivity());
        dlg.setCancelButton(getContext().getResources().getString(R.string.common_cancel), null);
        dlg.setActionListener(new ActionSheetDialog.ActionSheetListener()
        {
            @Override
            public void onConnectNow()
            {
                doConnect(apItem);
                dlg.dismiss();
            }

            @Override
            public void onInputPassword()
            {
                showConnectDialog(viewController.getActivity(), apItem);
                dlg.dismiss();
            }
        });
        dlg.show();
        DebugLog.traceExit();
    }
}
