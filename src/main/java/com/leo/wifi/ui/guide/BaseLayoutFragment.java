/*
 * Base for fragments whose layout id arrives in the arguments under RES_ID. onCreate reads the id
 * and onCreateView inflates it once, passes the root to initUI and keeps it for reuse. Each later
 * onCreateView detaches the cached root from its old parent and hands it back. updateUI runs on
 * every onCreateView call, after initUI on the first.
 */
package com.leo.wifi.ui.guide;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseLayoutFragment extends Fragment {
	
	protected static final String RES_ID = "resId";
	private int mResId;
	private View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments or a missing key yield 0, which onCreateView rejects with an
		// exception.
		mResId = getArguments() != null ? getArguments().getInt(RES_ID) : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(mResId == 0){
			throw new IllegalStateException(" must set the layout resource before use");
		}
		if (rootView == null) {
			rootView = inflater.inflate(mResId, null);
			initUI(rootView);
		} else {
			// A view may have only one parent, so the cached root is removed from the container it
			// was last attached to before it is returned again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		updateUI();
		return rootView;
	}
	
	/**
	 * update the UI after {@link #initUI(View)}
	 */
	protected abstract void updateUI();
	
	/**
	 * called only once before any operation to the {@link #rootView}
	 */
	protected abstract void initUI(View view );
	
}
