/*
 * Generic holder for a gift server answer; data is parsed into the requested T.
 */
package com.calrarex.pay.pa.dto;

/** Envelope of every gift server answer, like {@link ForumResponse}; data is an OemData class. */
public class OemResponse<T> {
    private T data;

    public T getData() {
        return data;
    }
}
