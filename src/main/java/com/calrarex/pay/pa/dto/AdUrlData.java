/*
 * Two strings with getters only, filled when a response is read.
 */
package com.calrarex.pay.pa.dto;

/** The exit dialog's ad: image url and the page it opens. */
public class AdUrlData {
    private String icon;
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
