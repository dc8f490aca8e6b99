package com.leo.platformlib.business.request.report;

import org.json.JSONObject;

/**
 * report urls of one ad source
 */
public class ReportItem {
    private String source;
    private ReportUrl requestUrl;
    private ReportUrl fillUrl;
    private ReportUrl impUrl;
    private ReportUrl clickUrl;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Each setter replaces any previous ReportUrl of that type.
     */
    public void setRequest(String url, String method) {
        this.requestUrl = new ReportUrl(ReportType.req, url, method);
    }

    public void setFill(String url, String method) {
        this.fillUrl = new ReportUrl(ReportType.fill, url, method);
    }

    public void setImp(String url, String method) {
        this.impUrl = new ReportUrl(ReportType.imp, url, method);
    }

    public void setClick(String url, String method) {
        this.clickUrl = new ReportUrl(ReportType.click, url, method);
    }

    public enum ReportType {
        click, fill, req, imp
    }

    /**
     * 上报数据
     *
     */
    public class ReportUrl implements Cloneable {
        public ReportType type;
        public String url;
        public String method;
        public JSONObject json;

        public ReportUrl(ReportType type, String url, String method) {
            this.type = type;
            this.url = url;
            this.method = method;
        }

        /**
         * json must be assigned first, or this throws NullPointerException. The bytes use the
         * platform default charset.
         */
        public byte[] toBytes() {
            return json.toString().getBytes();
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // Shallow copy: the clone shares the same json object and strings.
            return super.clone();
        }
    }
}
