/*
 * Settings pane placed in a SlidingMenu. Each switch and row goes to one onClick that dispatches
 * by view identity. Switch states are read from PreferenceUtils booleans at inflation. Toggles
 * read the stored value, flip it, apply the side effect for the notification toolbox, battery
 * locker or float-window service, and report the change. Rows that open the store page or the
 * update check close the menu at once. Rows that open an in-app screen only set shouldCloseMenu,
 * and the menu closes when this window later goes GONE.
 */
package com.leo.wifi.ui.home;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.leo.analytics.LeoAgent;
import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.ubc.UbcReporter;
import com.leo.wifi.ui.AboutActivity;
import com.leo.wifi.ui.battery.BatteryManager;
import com.leo.wifi.ui.feedback.FeedbackActivity;
import com.leo.wifi.ui.floatwindow.FloatWindowService;
import com.leo.wifi.ui.notification.NotificationHelper;
import com.leo.wifi.utils.IntentUtils;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.SaverUtils;
import com.leo.wifi.utils.StoreUtils;
import com.leo.wifi.utils.ToastUtils;
import com.lltk.wifimanager.R;

public class MoreMenuView extends RelativeLayout implements View.OnClickListener{
	
	private CheckBox notificationSwitch;//通知栏工具箱
	private CheckBox defaultToolSwitch;
	private CheckBox batteryLockerSwitch;
	private RelativeLayout signalEnhanceItem;//信号增强快捷方式
	private RelativeLayout ratingItem;
	private RelativeLayout facebookItem;
	private RelativeLayout feedbackItem;
	private RelativeLayout checkUpdateItem;
	private RelativeLayout aboutItem;
	private SlidingMenu slidingMenu;
	
	/** close the sliding menu once this window is hidden */
	private boolean shouldCloseMenu = false;
	private RelativeLayout floatWindowItem;
	private CheckBox floatWindowSwitch;
	private ImageView updateRedPoint;
	private Handler handler;
	
	public MoreMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MoreMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MoreMenuView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
	private void initViews() {
		handler = new Handler();
		notificationSwitch = (CheckBox) findViewById(R.id.notification_toolbox_switcher);
		defaultToolSwitch = (CheckBox) findViewById(R.id.default_wifi_tool_switcher);
		batteryLockerSwitch = (CheckBox) findViewById(R.id.battery_locker_switcher);
		signalEnhanceItem = (RelativeLayout) findViewById(R.id.add_signal_enhance_shortcut);
		checkUpdateItem = (RelativeLayout) findViewById(R.id.check_update);
		updateRedPoint = (ImageView) findViewById(R.id.update_red_point);
		ratingItem = (RelativeLayout) findViewById(R.id.rating);
		facebookItem = (RelativeLayout) findViewById(R.id.facebook);
		feedbackItem = (RelativeLayout) findViewById(R.id.feedback);
		aboutItem = (RelativeLayout) findViewById(R.id.about);
		floatWindowItem = (RelativeLayout) findViewById(R.id.add_desktop_float_window);
		floatWindowSwitch = (CheckBox) findViewById(R.id.add_desktop_float_window_switcher);
		
		floatWindowSwitch.setOnClickListener(this);
		notificationSwitch.setOnClickListener(this);
		defaultToolSwitch.setOnClickListener(this);
		batteryLockerSwitch.setOnClickListener(this);
		signalEnhanceItem.setOnClickListener(this);
		checkUpdateItem.setOnClickListener(this);
		ratingItem.setOnClickListener(this);
		facebookItem.setOnClickListener(this);
		feedbackItem.setOnClickListener(this);
		aboutItem.setOnClickListener(this);
		
		// Reading and writing back the same value ensures the key is stored; an absent key reads
		// false and is saved as false.
		boolean toolboxOn = PreferenceUtils.getBoolean(WMApplication.getInstance(), "wifi_statusbar_toolbox", false);
		notificationSwitch.setChecked(toolboxOn);
		PreferenceUtils.putBoolean(WMApplication.getInstance(), "wifi_statusbar_toolbox" , toolboxOn);
		
		boolean defaultToolOn = PreferenceUtils.getBoolean(WMApplication.getInstance(), "default_wifi_tool", false);
		defaultToolSwitch.setChecked(defaultToolOn);
		PreferenceUtils.putBoolean(WMApplication.getInstance(), "default_wifi_tool" , defaultToolOn);
		
		// The float-window and battery-locker keys are only read here, not written back.
		boolean floatWindowOn = PreferenceUtils.getBoolean(WMApplication.getInstance(), "add_desktop_float_window", false);
		floatWindowSwitch.setChecked(floatWindowOn);
		
		boolean batteryLockerOn = PreferenceUtils.getBoolean(WMApplication.getInstance(), "battery_locker_enable", false);
		batteryLockerSwitch.setChecked(batteryLockerOn);
	}
	
	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}
	
	private void toggleDefaultWifiTool(){
		boolean open = PreferenceUtils.getBoolean(WMApplication.getInstance(), "default_wifi_tool", false);
		// The toggle flips the stored preference and reports it, with no other side effect in this
		// class.
		PreferenceUtils.putBoolean(WMApplication.getInstance(), "default_wifi_tool" , !open);
		if(!open){
			UbcReporter.reportDefaultWifiToolOn();
		}else{
			UbcReporter.reportDefaultWifiToolOff();
		}
	}
	
	private void toggleBatteryLocker(){
		boolean open = PreferenceUtils.getBoolean(WMApplication.getInstance(), "battery_locker_enable", false);
		// The preference is flipped before BatteryManager is enabled or disabled, so the stored
		// value already matches when that call runs.
		PreferenceUtils.putBoolean(WMApplication.getInstance(), "battery_locker_enable" , !open);
		if(!open){
			BatteryManager.getInstance(getContext()).enable();
			UbcReporter.reportBatteryLockerOn();
		}else{
			BatteryManager.getInstance(getContext()).disable();
			UbcReporter.reportBatteryLockerOff();
		}
	}
	
	private void checkUpdate(){
		LeoAgent.checkUpdate();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	private void openFeedback(){
		IntentUtils.startActivity(getContext(), FeedbackActivity.class);
	}
	
	private void openAbout(){
		IntentUtils.startActivity(getContext(), AboutActivity.class);
	}
	
	/**
	 * The branch follows the stored preference, not the checkbox. The two stay in step because
	 * initViews set the checkbox from the same key and each tap flips both.
	 */
	private void toggleNotificationToolbox(){
		boolean isOpen = PreferenceUtils.getBoolean(WMApplication.getInstance(), "wifi_statusbar_toolbox", false);
		if(isOpen){
			disableNotificationToolbox();
		}else{
			enableNotificationToolbox();
		}
	}
	
	/**
	 * 打开通知栏工具箱
	 */
	public void enableNotificationToolbox(){
		// This public method sets the preference and shows the toolbox but leaves
		// notificationSwitch as is. The checkbox reflects outside calls only after the next
		// inflation.
		UbcReporter.reportNotificationToolboxOn();
		PreferenceUtils.putBoolean(WMApplication.getInstance(), "wifi_statusbar_toolbox", true);
		NotificationHelper.showToolbox();
	}
	
	/**
	 * 关闭通知栏工具箱
	 */
	public void disableNotificationToolbox(){
		UbcReporter.reportNotificationToolboxOff();
		PreferenceUtils.putBoolean(WMApplication.getInstance(), "wifi_statusbar_toolbox", false);
		NotificationHelper.hideToolbox();
	}
	
	private void toggleFloatWindow(){
		boolean floatWindowOn = PreferenceUtils.getBoolean(WMApplication.getInstance(), "add_desktop_float_window", false);
		// The preference was on, so this turns the service off. The success toast appears only
		// when turning it on.
		if(floatWindowOn){
			UbcReporter.reportFloatWindowOff();
			IntentUtils.stopService(getContext(), FloatWindowService.class);
		}else{
			UbcReporter.reportFloatWindowOn();
			IntentUtils.startService(getContext(), FloatWindowService.class);
			ToastUtils.show(getResources().getString(R.string.toast_open_float_window_success));
		}
		// The new value is written after the service call, through the view's context rather than
		// the application instance.
		PreferenceUtils.putBoolean(getContext(), "add_desktop_float_window", !floatWindowOn);
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by identity; a click from any view not listed here does nothing.
		if(v == notificationSwitch){
			toggleNotificationToolbox();
		}else if(v == defaultToolSwitch){
			toggleDefaultWifiTool();
		}else if(v == batteryLockerSwitch){
			toggleBatteryLocker();
		}else if(v == signalEnhanceItem){
			UbcReporter.reportSignalEnhanceShortcut();
			// Adding the shortcut leaves the menu open.
			SaverUtils.addShortcut(true);
		}else if(v == ratingItem){
			closeMenu(false);
			StoreUtils.openRating();
		}else if(v == facebookItem){
			closeMenu(false);
			StoreUtils.openFacebook();
		}else if(v == feedbackItem){
			closeMenu(true);
			openFeedback();
		}else if(v == checkUpdateItem){
			closeMenu(false);
			checkUpdate();
		}else if(v == aboutItem){
			closeMenu(true);
			openAbout();
		}else if(v == floatWindowSwitch){
			toggleFloatWindow();
		}
	}
	
	/**
	 * Without a SlidingMenu set, this does nothing. With delay, it only raises the flag that
	 * onWindowVisibilityChanged acts on.
	 */
	private void closeMenu(boolean delay){
		if (slidingMenu != null) {
			if (delay) {
				shouldCloseMenu = true;
			}else{
				slidingMenu.toggle();
			}
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// When an opened screen covers this window and it becomes GONE, the flag is cleared and
		// the menu is closed with toggle(false), without animation, so the menu is already closed
		// on return.
		if (visibility == View.GONE && shouldCloseMenu) {
			shouldCloseMenu = false;
			if (slidingMenu != null) {
				slidingMenu.toggle(false);
			}
		}
	}

}
