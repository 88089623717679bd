/*
 * Wraps every community answer so that one generic type serves all calls, with T chosen per call
 * from the ForumData classes.
 */
package com.calrarex.pay.pa.dto;

/**
 * Envelope of every community server answer: error 0 = ok, 701 = login no longer valid; data is
 * the call's payload (a ForumData class).
 */
public class ForumResponse<T> {
    private int error;
    private T data;

    public int getError() {
        return error;
    }

    public T getData() {
        return data;
    }
}
