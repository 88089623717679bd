/*
 * Tabs are filled by the JSON mapper. The fields are protected so subclasses can reach them, and
 * Serializable lets tab objects go through Java serialization.
 */
package com.calrarex.pay.pa.dto;

import java.io.Serializable;

/**
 * One tab of the user centre as the server lists it: type is the tab kind (activity, gift, account,
 * strategy, forum, or another H5 kind), name its title, url the page of an H5 tab.
 */
public class SdkMainBean implements Serializable {
    protected String type;
    protected String name;
    protected String url;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
