/*
 * One page of the user guide. newInstance packs the guide layout id, an image resource, header,
 * content and page index into the arguments. The base class inflates that layout, then initUI
 * binds the views and updateUI fills them from the arguments each time the view is created. The
 * page with index 2 shows the go-home button, and after layout it shifts its description block
 * upward so that the block clears the indicator dots.
 */
package com.leo.wifi.ui.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.WMApplication;
import com.leo.wifi.utils.DimenUtils;
import com.lltk.wifimanager.R;

public class GuidePageFragment extends BaseLayoutFragment {
	
	private int pagerIndex;
	private LinearLayout descLayout;
	private TextView goHomeButton;
	private TextView content;
	private TextView header;
	private ImageView image;

	public GuidePageFragment(){ //keep default constructor.
		
	}
	
	public static GuidePageFragment newInstance(int imageRes, String header, String content, int index){
		GuidePageFragment fragment = new GuidePageFragment();
		Bundle args = new Bundle();
		args.putInt(RES_ID, R.layout.fragment_user_guide);
		args.putInt("user_guide_image", imageRes);
		args.putString("user_guide_header", header);
		args.putString("user_guide_content", content);
		args.putInt("user_guide_pager_index", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initUI(final View view) {
		image = (ImageView) view.findViewById(R.id.user_guide_image);
		header = (TextView) view.findViewById(R.id.user_guide_header);
		content = (TextView) view.findViewById(R.id.user_guide_content);
		goHomeButton = (TextView) view.findViewById(R.id.user_guide_go_home);
		descLayout = (LinearLayout) view.findViewById(R.id.user_guide_des);
		// The cast requires the hosting activity to implement View.OnClickListener, or it throws
		// ClassCastException.
		goHomeButton.setOnClickListener((View.OnClickListener)getActivity());
		// Posting defers the check until after layout, so getBottom values are measured. It also
		// runs after updateUI, which onCreateView calls right after initUI, so pagerIndex is
		// already set.
		view.post(new Runnable(){
			@Override
			public void run() {
				if(pagerIndex == 2){
					adjustDescMargin(view);
				}
			}
		});
		
	}

	private void adjustDescMargin(View view) {
		Context context = WMApplication.getInstance().getApplicationContext();
		int pointsLayoutMarginBottom = (int)DimenUtils.getDimension(context, R.dimen.user_guide_points_margin_bottom);
		// A 10dp fallback stands in when the checked-dot bitmap cannot be decoded.
		int pointsHeight = DimenUtils.dipToPx(context, 10.0F);
		
		Bitmap pointImg = BitmapFactory.decodeResource(getResources(), R.mipmap.home_guide_point_checked);
		if(pointImg != null){
			pointsHeight = pointImg.getHeight();
		}
		
		int points_block_height = pointsLayoutMarginBottom + pointsHeight;//底边间距+"点"的高度
		int descTextBottom = descLayout.getBottom();//居中的文字的最底部
		int totalBottom = view.getBottom();//整个List的Pager的最底部
		RelativeLayout.LayoutParams paramsDesc = (RelativeLayout.LayoutParams)descLayout.getLayoutParams();
		if(totalBottom - descTextBottom < points_block_height){
			// For example, with a 20px bottom margin and 10px dots the block is 30px. With only
			// 18px left below the text, the shift is 30 - 18 + 5 = 17px. The shift is capped at
			// topMargin plus 20dp, and the top margin drops by it.
			int margin_top_adjust = points_block_height - (totalBottom - descTextBottom) + 5;
			int top_margin = paramsDesc.topMargin;
			int descMarginTop = top_margin + DimenUtils.dipToPx(context, 20.0F);
			margin_top_adjust = margin_top_adjust < descMarginTop ? margin_top_adjust : descMarginTop;
			paramsDesc.topMargin = top_margin - margin_top_adjust;
			descLayout.setLayoutParams(paramsDesc);
		}
	}

	@Override
	protected void updateUI() {
		int imageRes = 0;
		String headerText = null;
		String contentText = null;
		
		Bundle arguments = getArguments();
		if(arguments != null){
			imageRes = arguments.getInt("user_guide_image");
			headerText = arguments.getString("user_guide_header");
			contentText = arguments.getString("user_guide_content");
			pagerIndex = arguments.getInt("user_guide_pager_index");
			image.setImageResource(imageRes);
			header.setText(headerText);
			content.setText(contentText);
			if(pagerIndex == 2){
				goHomeButton.setVisibility(View.VISIBLE);
			}else{
				goHomeButton.setVisibility(View.INVISIBLE);
			}
		}
	}

}
