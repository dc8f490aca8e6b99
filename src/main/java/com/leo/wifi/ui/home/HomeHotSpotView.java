/*
 * Home panel shown while a hotspot is active, with its name, photo or a default image, and the
 * connected-device count. It registers as a HotspotManager listener in show and onResume and
 * unregisters in hide and onPause. Count updates through onClientsChanged therefore arrive only
 * between those calls. The close button reports the action and asks the manager to disable the
 * hotspot.
 */
package com.leo.wifi.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.hotspot.HotspotClientScanResult;
import com.leo.wifi.hotspot.HotspotInfo;
import com.leo.wifi.hotspot.HotspotManager;
import com.leo.wifi.toolbox.ubc.UbcReporter;
import com.leo.wifi.ui.widget.MaskNetworkImage;
import com.leo.wifi.wificonsole.WifiConsole;
import com.lltk.wifimanager.R;

import java.util.List;

public class HomeHotSpotView extends RelativeLayout implements View.OnClickListener, HotspotManager.HotspotListener, HomeView {

	private TextView deviceCountText;
	private TextView nameText;
	private MaskNetworkImage photo;
	private Button closeButton;
	private HotspotManager hotspotManager;
	private String devicesLabel;

	public HomeHotSpotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HomeHotSpotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeHotSpotView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		// The manager is fetched once from the WifiConsole singleton when the view is inflated,
		// and all later calls use it.
		hotspotManager  = WifiConsole.getInstance().getHotspotManager();
		closeButton = (Button) findViewById(R.id.home_hotspot_close_button);
		photo = (MaskNetworkImage) findViewById(R.id.home_hotspot_photo);
		nameText = (TextView) findViewById(R.id.home_hotspot_name);
		deviceCountText = (TextView) findViewById(R.id.home_hotspot_connect_device);
		devicesLabel = getResources().getString(R.string.hotspot_connected_devices);
		closeButton.setOnClickListener(this);
	}
	
	private void refreshInfo(){
		HotspotInfo info = hotspotManager.getHotspotInfo();
		nameText.setText(info.name);
		// The decision uses info.photo, but the image shown is the manager's photoBitmap field.
		if(info.photo == null){
			photo.setDefaultImageResId(R.mipmap.hotspot_photo_default);
		}else{
			photo.setLocalImageBitmap( hotspotManager.photoBitmap);
		}
		List<HotspotClientScanResult> clients = hotspotManager.getClients();
		// The label is followed directly by the number, so a null list reads as the label plus 0.
		// Any separator must be part of the string resource.
		deviceCountText.setText( devicesLabel + (clients==null ? 0 : clients.size()));
	}

	@Override
	public void show(boolean isSlideIn, Object params) {
		setVisibility(View.VISIBLE);
		bringToFront();
		
		hotspotManager.addListener( this);//adding hotspot state listener
		refreshInfo();
	}

	@Override
	public void hide(boolean isSlideOut, Object params) {
		setVisibility(View.INVISIBLE);
		hotspotManager.removeListener( this);//remove hotspot state listener
	}

	@Override
	public void refresh(boolean isSlideIn, Object params) {
		//do nothing
	}

	@Override
	public void onStart() {
		//do nothing
	}

	@Override
	public void onResume() {
		hotspotManager.addListener(this);
		refreshInfo();
	}

	@Override
	public void onPause() {
		hotspotManager.removeListener(this);
	}

	@Override
	public void onClick(View v) {
		UbcReporter.reportHotspotClosed();
		// This view neither hides itself here nor reacts in onStateChanged. Removing the panel is
		// left to whatever calls hide.
		hotspotManager.setHotspotEnabled(false);
	}

	@Override
	public void onClientsChanged(List<HotspotClientScanResult> result) {
		// The same null-as-zero rule as refreshInfo, applied to the list the manager delivers.
		deviceCountText.setText(devicesLabel + (result==null ? 0 : result.size()) );
	}

	@Override
	public void onStateChanged() {
		//do nothing
	}
	
	@Override
	public void setViewController(HomeViewController controller) {
		
	}



}
