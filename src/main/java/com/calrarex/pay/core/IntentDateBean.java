/*
 * Serializable carrier that lets a url and a title travel through an Intent extra as one object.
 */
package com.calrarex.pay.core;

import java.io.Serializable;

/** Extra "key_intentdate" of ShareWebActivity: link_type_val = the url, object = the title (a String). */
public class IntentDateBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String link_type_val;
    /**
     * Typed as Object so any value can be carried; it must itself be Serializable for the extra to
     * serialize.
     */
    private Object object;

    public String getLink_type_val() {
        return link_type_val;
    }

    public void setLink_type_val(String link_type_val) {
        this.link_type_val = link_type_val;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
