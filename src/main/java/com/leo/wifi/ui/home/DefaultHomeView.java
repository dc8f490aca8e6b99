/*
 * Home panel shown while Wi-Fi is off or turning on. refresh takes the Wi-Fi state from the
 * HomeViewState passed as params and asks WifiConsoleUtils when that value is negative. It then
 * either starts the enabling animation or shows the open button with the not-open text. The button
 * calls openWifi and starts the same animation when that returns true, and hide stops a running
 * animation.
 */
package com.leo.wifi.ui.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.toolbox.ubc.UbcReporter;
import com.leo.wifi.wificonsole.WifiConsoleUtils;
import com.lltk.wifimanager.R;

public class DefaultHomeView extends RelativeLayout implements HomeView{
	
	private ImageView icon;
	private TextView text;
	private Button button;
	private AnimationDrawable animation;

	public DefaultHomeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DefaultHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DefaultHomeView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only once inflation finishes, so the lookups and the click listener are
		// set up here.
		initViews();
	}

	private void initViews() {
		button = (Button) findViewById(R.id.home_default_button);
		text = (TextView) findViewById(R.id.home_default_text);
		icon = (ImageView) findViewById(R.id.home_default_icon);
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if( WifiConsoleUtils.openWifi()){
					startAnimation();
				}
			}
			
		});
	}

	@Override
	public void show(boolean isSlideIn, Object params) {
		setVisibility(View.VISIBLE);
		bringToFront();
		refresh(isSlideIn, params);
	}

	@Override
	public void hide(boolean isSlideOut, Object params) {
		if(animation != null && animation.isRunning()){
			animation.stop();
		}
		setVisibility(View.INVISIBLE);
	}

	@Override
	public void refresh(boolean isSlideIn, Object params) {
		// params must be a HomeViewState; any other type throws ClassCastException, and null
		// throws NullPointerException.
		HomeViewController.HomeViewState state = (HomeViewController.HomeViewState) params;
		int wifiState = state.wifiState;
		if (wifiState < 0){
			wifiState = WifiConsoleUtils.getWifiState();
		}
		// Both ENABLING and ENABLED lead to the animation; every other state, including disabled
		// and unknown, shows the open button.
		if(wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_ENABLED){
			startAnimation();
		}else{
			button.setVisibility(View.VISIBLE);
			text.setText(R.string.home_wifi_not_open);
			icon.setBackgroundResource(R.mipmap.home_default_icon);
		}
	}
	
	private void startAnimation(){
		// The drawable is loaded once and reused on later calls.
		if(animation == null){
			animation = (AnimationDrawable) getResources().getDrawable(R.drawable.wifi_singal_enhance_big);
		}
		// Skipping a running animation keeps repeated refresh calls from restarting its frames.
		if(!animation.isRunning()){
			icon.setBackground(animation);
			animation.run();
		}
		
		button.setVisibility(View.INVISIBLE);
		text.setText(R.string.home_wifi_opening);
		// This reports on every call, including each refresh while Wi-Fi is enabling or enabled.
		UbcReporter.reportWifiOpening();
	}

	@Override
	public void onStart() {
		//do nothing
	}

	@Override
	public void onResume() {
		//do nothing
	}

	@Override
	public void onPause() {
		//do nothing
	}

	@Override
	public void setViewController(HomeViewController controller) {
		
	}
}
