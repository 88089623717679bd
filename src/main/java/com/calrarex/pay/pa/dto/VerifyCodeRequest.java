package com.calrarex.pay.pa.dto;

/** Asking for a verification code sends the same fields as asking for one by phone. */
public class VerifyCodeRequest extends GetCodeByMobileRequest {
}
