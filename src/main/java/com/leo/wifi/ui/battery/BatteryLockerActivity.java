/*
 * Full-screen charging screen shown over the keyguard. onCreate reads the charge type, ChargeState
 * and remaining time from the launching intent and builds a two-page pager whose second page shows
 * them. It then registers with BatteryManager, which pushes later changes through onStateChange.
 * Reaching the empty first page, the Home key, or the screen staying off for two seconds all
 * finish it. The public state field records the lifecycle step. A foreground check one second
 * after onPause can relaunch the screen.
 */
package com.leo.wifi.ui.battery;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.leov4.ViewPager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.leo.wifi.monitor.ForegroundMonitor;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcReporter;
import com.leo.wifi.ui.battery.ChargeState.ChargeType;
import com.leo.wifi.ui.guide.BaseLayoutFragment;
import com.leo.wifi.utils.SaverUtils;
import com.lltk.wifimanager.R;

public class BatteryLockerActivity extends Activity implements ViewPager.e {

    protected static final String LOG_TAG = "BatteryLockerActivity";

    /**
     * Lifecycle marker: 0 before setup, then 1 created, 2 started, 3 resumed, 4 paused, 5 stopped
     * and 6 released; checkForegroundRunnable reads it.
     */
    public int state = 0;

	private ViewPager viewPager;
	private BatteryManager batteryManager;
	/**
	 * Slot 0 holds the empty page and slot 1 the content page; initPages fills both before the
	 * adapter is set.
	 */
	private PageItem[] pages = new PageItem[2];
	private BatteryContentView contentPage;

	private HomeKeyReceiver homeReceiver;

	private ChargeType chargeType;
	private ChargeState batteryState;
	private int remainTime;

	private Handler handler;
	/**
	 * Posted two seconds after the screen turns off; cancelled when the screen turns on and in
	 * release.
	 */
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.log(LOG_TAG, "onCreate");

		// read data
		if(!readIntent()){
			// Without extras there is no state to show, so the activity finishes before any window
			// setup, receiver or handler exists.
			finish(); // cant read intent
		}else{
			// Window feature and flags are applied before setContentView, because
			// requestWindowFeature must come before content is added.
			setupWindow();
			setupFlags();
			setContentView(R.layout.activity_battery_locker);
			state = 1;
			init();
			UbcReporter.reportLockerShown();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DebugLog.log(LOG_TAG, "onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		state = 2;
	}

	private void setupWindow(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void setupFlags(){
		final Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// The keyguard is dismissed only when SaverUtils.keepKeyguard returns false; otherwise the
		// screen just shows on top of it.
		if (!SaverUtils.keepKeyguard(this, false)) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
	}

	private boolean readIntent() {
		boolean ret = false;
		final Intent intent = getIntent();
		if(intent.getExtras() != null){
	    	// checkForegroundRunnable writes these same three keys when it relaunches the
	    	// activity.
	    	batteryState = (ChargeState)intent.getExtras().get("battery_bundle");
	    	// Defaults to the ordinal of SHOW_TYPE_IN; an index outside the enum makes
	    	// values()[index] throw.
	    	final int index = intent.getIntExtra("charge_type", ChargeType.SHOW_TYPE_IN.ordinal());
	        chargeType = ChargeType.values()[index];
	    	remainTime = intent.getIntExtra("remain_time", 0);
	    	ret = true;
	    }
		return ret;
	}

	private void init() {
	    handler = new Handler();
	    // Registration lets BatteryManager call onStateChange and onLockerUnlocked; release clears
	    // it.
	    batteryManager = BatteryManager.getInstance(BatteryLockerActivity.this);
	    batteryManager.setLockerActivity(this);
	    setupViewPager();
	    registerHomeReceiver();
	}

	private void setupViewPager() {
	    viewPager = (ViewPager) findViewById(R.id.battery_viewpager);
		initPages();
	    viewPager.setAdapter(new PagePagerAdapter(getFragmentManager()));
	    viewPager.setOffscreenPageLimit(1);
	    // Opens on the content page at index 1; moving to index 0 triggers the unlock in a(int).
	    viewPager.setCurrentItem(1);
	    viewPager.setOnPageChangeListener(this);
	    // Seeds the content page with the intent values; later values arrive through
	    // onStateChange.
	    if(contentPage != null){
	    	contentPage.setBatteryState(chargeType, batteryState, remainTime);
	    }
	}

	private void initPages() {
	    PageItem p;
	    p = new PageItem();
	    p.title = PageItem.TYPE_EMPTY_PAGE;
	    p.fragment = EmptyPageFragment.newInstance();
	    pages[0] = p;

	    p = new PageItem();
	    p.title = PageItem.TYPE_CONTENT_PAGE;
	    contentPage = BatteryContentView.newInstance();
	    p.fragment = contentPage;
	    pages[1] = p;
	}

	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}

	@Override
	public void finish() {
		// Both finish and onDestroy call release; a repeat call is harmless because the receiver
		// is nulled and removing callbacks again has no effect.
		super.finish();
		release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		state = 3;
		DebugLog.log(LOG_TAG, "onResume");

		// Start time for the shown-duration report in onPause.
		mResumeTime = System.currentTimeMillis();

		// Cancels a foreground check still pending from an earlier pause, since the screen is on
		// top again.
		handler.removeCallbacks(checkForegroundRunnable);

	}

	@Override
	protected void onPause() {
		super.onPause();
		state = 4;
		DebugLog.log(LOG_TAG, "onPause");
		//锁屏打开时长
		long pausetime = System.currentTimeMillis();
		if (pausetime > mResumeTime){
			// The cast happens before the division, so this reports whole seconds: 4500 ms becomes
			// 4.
			UbcReporter.reportLockerDuration((int)(pausetime - mResumeTime) / 1000);
		}

		// Runs the foreground check one second after losing focus.
		handler.postDelayed(checkForegroundRunnable, 1000);

	}

	private long mResumeTime ;

	@Override
	protected void onStop() {
		super.onStop();
		state = 5;
		//Activity对用户不可见
		DebugLog.log(LOG_TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.log(LOG_TAG, "onDestroy");
		release();
	}

	public void release(){
		// State 6 stops checkForegroundRunnable from relaunching.
		state = 6;
		if(batteryManager != null)
			batteryManager.clearLockerActivity();
		unregisterHomeReceiver();
        if(handler != null){
            handler.removeCallbacks(finishRunnable);
            handler.removeCallbacks(checkForegroundRunnable);
        }
	}

	public void onStateChange(ChargeType type, ChargeState newState,
			int remainTime, int[] remainTimeArray) {
		DebugLog.log(LOG_TAG, "onStateChange type = " + type + ", newState = " + newState.toString() + ", remainTime = " + remainTime);
		this.chargeType = type;
		this.batteryState = newState;
		this.remainTime = remainTime;
		if(contentPage != null){
			contentPage.updateBatteryState(this.chargeType, this.batteryState, this.remainTime);
		}
	}

	/**
     * 监听home键
     */
	private void registerHomeReceiver() {
		homeReceiver = new HomeKeyReceiver();
		// Home and recent-apps presses arrive as this action with a reason extra.
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction("android.intent.action.SCREEN_OFF");
		filter.addAction("android.intent.action.SCREEN_ON");
		registerReceiver(homeReceiver, filter);
	}

	private void unregisterHomeReceiver() {
		if (homeReceiver != null) {
			try {
				unregisterReceiver(homeReceiver);
			} catch (Exception e) {
			}
			homeReceiver = null;
		}
	}

	private class HomeKeyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			final String intentAction = intent.getAction();
			DebugLog.log(LOG_TAG, "HomeWatcherReceiver onReceive = " + intentAction);
			if(TextUtils.equals(intentAction, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
				final String reason = intent.getStringExtra("reason");
				// Only the homekey reason finishes the screen; the recentapps, lock and assist
				// reasons are ignored.
				if ("homekey".equals(reason)) {
					// Home
					finish();
				} else if ("recentapps".equals(reason)) {
					// 打开多任务
				} else if ("lock".equals(reason)) {

				} else if ("assist".equals(reason)) {
				}
			}else if(TextUtils.equals(intentAction, Intent.ACTION_SCREEN_OFF)){
				// 息屏两秒后关闭当前界面
				handler.postDelayed(finishRunnable, 2000);
			}else if(TextUtils.equals(intentAction, Intent.ACTION_SCREEN_ON)){
				// 亮屏，cancel息屏计时器
				handler.removeCallbacks(finishRunnable);
			}
		}
	}

	@Override
	public void a(int arg0, float arg1, int arg2) {

	}

	@Override
	public void a(int index) {
		// Index 0 is the empty page. After a 250 ms delay on the pager, the unlock is reported and
		// the screen finishes.
		if (index == 0) {
			viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(batteryManager != null){
                        batteryManager.onLockerUnlocked();
                    }
					finish();
                }
            }, 250);
		}
	}

	@Override
	public void b(int arg0) {

	}

	public class PageItem {
		public static final String TYPE_EMPTY_PAGE = "type_empty";
		public static final String TYPE_CONTENT_PAGE = "type_content";
		public String title;
		public BaseLayoutFragment fragment;
	}

	public class PagePagerAdapter extends android.support.leov4.b.a_2 {
		PagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment a(int position) {
			return pages[position].fragment;
		}

		@Override
		public int b() {
			return pages.length;
		}
	}

	/**
	 * Asks ForegroundMonitor for the top package. If SaverUtils.isOtherScreenSaver accepts it, the
	 * runnable builds a new-task intent carrying the current charge type, remaining time and state
	 * under the keys readIntent expects.
	 */
	private final Runnable checkForegroundRunnable = new Runnable() {
        @Override
        public void run() {
            ForegroundMonitor foregroundMonitor = ForegroundMonitor.getInstance(getApplicationContext());
            foregroundMonitor.checkForeground(new ForegroundMonitor.ForegroundListener() {
                @Override
                public void onForeground(String foregroundPackage, String foregroundClass) {
                    DebugLog.log(LOG_TAG, "foregroundPackage = " + foregroundPackage);

                    if (SaverUtils.isOtherScreenSaver(foregroundPackage)) {
                        DebugLog.log(LOG_TAG, "hasOtherScreenSaver Running");
                        final Intent intent = new Intent(BatteryLockerActivity.this, BatteryLockerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("charge_type", chargeType.ordinal());
                        intent.putExtra("remain_time", remainTime);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("battery_bundle", batteryState);
                        intent.putExtras(bundle);

                        // 已恢复或已释放时不重新启动
                        if (state != 3 && state != 6){
                            // finish runs first, so release clears this instance's receiver and
                            // BatteryManager link before the new instance is created.
                            finish();
                            startActivity(intent);
                        }

                    } else {
                        DebugLog.log(LOG_TAG, "don't hasOtherScreenSaver Running");
                    }
                }
            });
        }
	};
}
