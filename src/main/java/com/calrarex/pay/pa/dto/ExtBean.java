/*
 * Two read-only strings, filled when a forum response is read.
 */
package com.calrarex.pay.pa.dto;

/** Where the forum was opened from (from) and the place there (position), sent with the lists. */
public class ExtBean {
    private String from;
    private String position;

    public String getFrom() {
        return from;
    }

    public String getPosition() {
        return position;
    }
}
