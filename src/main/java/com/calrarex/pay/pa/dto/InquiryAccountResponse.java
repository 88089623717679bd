package com.calrarex.pay.pa.dto;

/** Asking for a free account name answers in the same fields as registering one. */
public class InquiryAccountResponse extends RegisterInstantResponse {
}
