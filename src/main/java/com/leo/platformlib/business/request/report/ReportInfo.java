package com.leo.platformlib.business.request.report;

import com.leo.platformlib.tools.Debug;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report callback urls of each ad source.
 */
public class ReportInfo {
    private final String tag = ReportInfo.class.getSimpleName();
    private Map<String, ReportItem> items;

    public ReportInfo() {
        items = new HashMap<>();
    }

    public void setItems(Map<String, ReportItem> items) {
        this.items = items;
    }


    /**
     * parse report info, returns null if the data is not an ok response or can't be parsed
     */
    public static ReportInfo parse(byte[] data) {
        ReportInfo reportInfo = null;
        String jsonString = "";
        try {
            jsonString = new String(data, "UTF-8");
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing "ok" key throws JSONException and is handled like a false value.
            if (!jsonObject.getBoolean("ok")) {
                return null;
            }
            ReportInfo parsed = new ReportInfo();
            Map<String, ReportItem> items = new HashMap<>();
            JSONObject resultObject = jsonObject.getJSONObject("result");
            JSONArray callbacks = resultObject.getJSONArray("callbacks");

            // An empty callbacks array keeps the empty map created by the constructor, so the
            // result is non-null with no items.
            if (callbacks != null && callbacks.length() > 0) {
                for (int i = 0; i < callbacks.length(); i++) {
                    JSONObject object = callbacks.getJSONObject(i);

                    ReportItem item = new ReportItem();
                    item.setSource(object.getString("source"));
                    JSONObject urlsJObj = object.getJSONObject("urls");
                    JSONObject reqObject = urlsJObj.getJSONObject("req");
                    item.setRequest(reqObject.getString("url"), reqObject.getString("method"));
                    // Entries with source "max" need only a "req" url. Their fill, imp and click
                    // urls stay null.
                    if (!item.getSource().equals("max")) {
                        JSONObject fillJObj = urlsJObj.getJSONObject("fill");
                        item.setFill(fillJObj.getString("url"), fillJObj.getString("method"));
                        JSONObject impJObj = urlsJObj.getJSONObject("imp");
                        item.setImp(impJObj.getString("url"), impJObj.getString("method"));
                        JSONObject clickJObj = urlsJObj.getJSONObject("click");
                        item.setClick(clickJObj.getString("url"), clickJObj.getString("method"));
                    }
                    // A repeated source replaces the earlier entry, so the last one in the array
                    // wins.
                    items.put(item.getSource(), item);
                }

                parsed.setItems(items);
            }
            // Assigned only after every entry parsed, so a failure part-way leaves this null.
            reportInfo = parsed;
        } catch (UnsupportedEncodingException e) {
            Debug.e("AD_LOG_PL", "error at parseReportInfo : " + e.getMessage());
        } catch (JSONException e) {
            Debug.e("AD_LOG_PL", "error at parseReportInfo : " + e.getMessage());
        } catch (Exception e) {
            Debug.e("AD_LOG_PL", "error at parseReportInfo : " + e.getMessage());
        }
        return reportInfo;
    }


}
