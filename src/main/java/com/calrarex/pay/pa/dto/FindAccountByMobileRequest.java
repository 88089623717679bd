package com.calrarex.pay.pa.dto;

/** Finding the accounts of a phone sends the same fields as checking the phone's code. */
public class FindAccountByMobileRequest extends CheckIdentityRequest {
}
