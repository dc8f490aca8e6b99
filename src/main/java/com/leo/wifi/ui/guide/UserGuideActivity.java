/*
 * Entry screen that branches on the stored "is_user_guided" flag. When the flag is set, it shows a
 * splash: the cached image of business 1 if one exists, else the splash layout. It also queues
 * message 1 for 1.5 s later, which the handler turns into goHome. On the first run it stores the
 * flag and builds a three-page pager of GuidePageFragment with indicator dots. It leaves through
 * the pages' go-home button, since this activity is their click listener, or through callback b
 * when the reflected rightEdge's a() returns false.
 */
package com.leo.wifi.ui.guide;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.leov4.ViewPager;
import android.support.leov4.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.leo.wifi.WMApplication;
import com.leo.wifi.business.BusinessManager;
import com.leo.wifi.dao.Business;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcReporter;
import com.leo.wifi.ui.BaseActivity;
import com.leo.wifi.ui.HomeActivity;
import com.leo.wifi.ui.widget.CustomNetworkImageView;
import com.leo.wifi.utils.PreferenceUtils;
import com.lltk.wifimanager.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class UserGuideActivity extends BaseActivity implements OnPageChangeListener, OnClickListener {
	private ViewPager viewPager;
	private ImageView[] pointViews;
	/**
	 * Its length, 3, sets the number of fragments, dots and the range selectPoint accepts. The
	 * header and content arrays need at least that many entries.
	 */
	private int[] pageImages = new int[]{ R.mipmap.user_guide1, R.mipmap.user_guide2, R.mipmap.user_guide3};
	private String headers[];
	private String contents[];
	private ArrayList<Fragment> fragments;
	/**
	 * 当前页
	 */
	private int currentPage = -1;
	private android.support.leov4.d.a_2 rightEdge;
	private GuidePagerAdapter pagerAdapter;
	/**
	 * Only message 1 is consumed, by going home. Any other message returns false and falls through
	 * to the Handler's own handling.
	 */
	private Handler handler = new Handler(new Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			boolean need_intercept = false;
			switch(msg.what){
			case 1 : 
				goHome();
				need_intercept = true;
				break;
			}
			return need_intercept;
		}
		
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(PreferenceUtils.getBoolean(WMApplication.getInstance(), "is_user_guided", false)){
			Business buss = BusinessManager.getInstance().getBusiness(1) ;
			// The business image is used only when its store path is non-empty and the image
			// loader reports it cached at size 0×0. Otherwise the plain splash layout is shown.
			if(buss!=null&&!TextUtils.isEmpty(buss.getStorePath())&&WMApplication.imageLoader.isCached(buss.getStorePath(),0, 0)){
				DebugLog.log("UserGuideActivity", "buss = "+ buss.toString());
				CustomNetworkImageView splashImage = new CustomNetworkImageView(this.getApplicationContext());
				splashImage.setMaxSize(0, 0);
				splashImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				splashImage.setScaleType(ScaleType.FIT_XY);
				splashImage.setImageUrl(buss.getStorePath(), WMApplication.imageLoader);
				setContentView(splashImage);
			}
			else {
				setContentView(R.layout.activity_splash);
			}
			UbcReporter.reportSplashShown();
			handler.sendEmptyMessageDelayed(1, 1500);
		}else{
			setContentView(R.layout.activity_user_guide);
			// The flag is saved before the guide is shown, so the guide appears only once even if
			// the user leaves it partway.
			PreferenceUtils.putBoolean(WMApplication.getInstance(), "is_user_guided", true);
			initViews();
		}
	}
	
	@Override
	protected void onDestroy() {
		// A splash left before its 1.5 s must not open the home screen afterwards.
		handler.removeMessages(1);
		super.onDestroy();
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.user_guide_viewpager);
		initPager();
		initPoints();
		// selectPoint(0) must run while currentPage is still -1. If currentPage were set to 0
		// first, the guard would skip the call and no dot would be enabled.
		selectPoint(0);
		currentPage = 0;
		
	}
	
	private void initPager() {
		contents = getResources().getStringArray(R.array.user_guide_content_array);
		headers = getResources().getStringArray(R.array.user_guide_header_array);
		fragments = new ArrayList<Fragment>();
		for(int i = 0; i< pageImages.length; i++){
			GuidePageFragment fragment = GuidePageFragment.newInstance(pageImages[i], headers[i], contents[i], i);
			fragments.add(fragment);
		}
		pagerAdapter = new GuidePagerAdapter(getFragmentManager() , fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		try {
			// Reads the pager's private mRightEdge by reflection. Any failure is caught and leaves
			// rightEdge null, so b then never navigates.
			Field rightEdgeField = viewPager.getClass().getDeclaredField("mRightEdge");//NoSuchFieldException
			if (rightEdgeField != null){
				rightEdgeField.setAccessible(true);
				rightEdge = (android.support.leov4.d.a_2) rightEdgeField.get(viewPager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	private void initPoints() {
		LinearLayout pointParentLayout =  (LinearLayout) findViewById(R.id.home_guide_points);
		pointViews = new ImageView[pageImages.length];
		for(int i = 0;i<pageImages.length;i++){
			// The dot layout needs at least three children, all ImageViews, in page order.
			pointViews[i] = (ImageView)pointParentLayout.getChildAt(i);
			pointViews[i].setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {//直接跳过
		goHome();
	}

	@Override
	public void b(int state) {
		if (null != rightEdge && !rightEdge.a()) {
			goHome();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	private void goHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		// finish removes this screen from the back stack, so Back from home does not return to the
		// guide or splash.
		finish();
		UserGuideActivity.this.overridePendingTransition(R.anim.homeactivity_fade_in, R.anim.splashactivity_fade_out);
	}
	
	@Override
	public void a(int position) {
		selectPoint(position);
	}
	
	private void selectPoint(int position) {
		// Out-of-range positions, such as 3 or -1, and the already selected page leave the dots
		// unchanged.
		if(position<0||position>pageImages.length-1||currentPage==position){
			return;
		}
		for(ImageView imageView : pointViews){
			imageView.setEnabled(false);			
		}
		
		pointViews[position].setEnabled(true);
		currentPage = position;
	}
}
