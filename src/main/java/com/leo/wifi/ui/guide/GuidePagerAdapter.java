/*
 * Serves a caller-supplied list of fragments to the pager by position, with the count taken from
 * that list. getItemPosition reports POSITION_NONE for every item it is asked about.
 */
package com.leo.wifi.ui.guide;

import android.app.Fragment;

import java.util.ArrayList;

public class GuidePagerAdapter extends android.support.leov4.b.b_2 {
	ArrayList<Fragment> fragments;

	public GuidePagerAdapter(android.app.FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
