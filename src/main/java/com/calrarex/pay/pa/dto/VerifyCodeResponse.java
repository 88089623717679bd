package com.calrarex.pay.pa.dto;

/** A code check answers in the same fields as a login. */
public class VerifyCodeResponse extends LoginResponse {
}
