/*
 * Generic envelope with no setters. A bare instance reads error 0 with null data, so checking
 * error alone does not prove data arrived.
 */
package com.calrarex.pay.pa.dto;

/** Envelope of every account server answer: {"error":int,"data":T}; error 0 means the call went through. */
public class AccountCommonResponse<T> {
    private int error;
    private T data;

    public int getError() {
        return error;
    }

    public T getData() {
        return data;
    }
}
