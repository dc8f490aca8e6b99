package com.leo.wifi.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leo.wifi.wificonsole.WifiApItem;
import com.leo.wifi.wificonsole.WifiConsole;
import com.lltk.wifimanager.R;

import java.util.List;

/**
 * A card of networks: 1 the free ones, 2 the others, with the dig button.
 */
public class WifiListCard extends LinearLayout {

    public static class WifiListCardHolder {
        public WifiApItem apItem;
    }

    private int mType;
    private OnClickListener mListener;
    private boolean mLimited;
    private int mLimit;

    public WifiListCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(int type, OnClickListener listener) {
        mType = type;
        mListener = listener;
        ((TextView) findViewById(R.id.card_title)).setText(type == 1 ? R.string.home_wifi_card_free : R.string.home_wifi_card_other);
        View dig = findViewById(R.id.card_button_dig);
        dig.setVisibility(type == 2 ? VISIBLE : GONE);
        dig.setOnClickListener(listener);
    }

    public void setFreeLimit(boolean limited, int limit) {
        mLimited = limited;
        mLimit = limit;
    }

    public void refresh() {
        List<WifiApItem> items = mType == 1 ? WifiConsole.getInstance().getFreeWifiList()
                : WifiConsole.getInstance().getHeaderWifiList();
        if (mLimited && items.size() > mLimit) {
            items = items.subList(0, mLimit);
        }
        LinearLayout rows = findViewById(R.id.card_list);
        rows.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            WifiApItem item = items.get(i);
            View row = inflate(getContext(), R.layout.activity_home_wifilist_item, null);
            WifiListCardHolder holder = new WifiListCardHolder();
            holder.apItem = item;
            row.setTag(holder);
            row.setOnClickListener(mListener);
            ((TextView) row.findViewById(R.id.wifilist_item_name)).setText(item.apInfo.ssid);
            ((ImageView) row.findViewById(R.id.wifilist_item_singal)).setImageLevel(item.getSignalLevel());
            View detail = row.findViewById(R.id.wifilist_item_detail);
            detail.setTag(item);
            detail.setOnClickListener(mListener);
            row.findViewById(R.id.wifi_list_item_divider).setVisibility(i < items.size() - 1 ? VISIBLE : GONE);
            rows.addView(row);
        }
    }
}
