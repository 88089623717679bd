/*
 * Carries the outcome of checking payment arguments as a code and a message. Code 0 means valid,
 * codes from 1001 name the field that failed, and 8888 means the SDK was not initialised.
 * PPayCenter.payCheck fills it, and pay passes the code to the payment callback.
 */
package com.calrarex.pay.pa.business;

/**
 * 支付参数检查结果
 */
public class PayArgsCheckResult {
	// 成功
	public static final int CHECK_RESULT_OK = 0;

	// 支付相关
	public static final int CHECK_RESULT_NULL = 1000;

	public static final int CHECK_RESULT_PAY_CALLBACK_NULL = 1001;

	public static final int CHECK_RESULT_PAY_INVALID_AMOUNT = 1002;

	public static final int CHECK_RESULT_PAY_INVALID_APP_ID = 1003;

	public static final int CHECK_RESULT_PAY_INVALID_APP_NAME = 1004;

	public static final int CHECK_RESULT_PAY_INVALID_ORDER_ID = 1005;

	public static final int CHECK_RESULT_PAY_INVALID_APP_USER_ID = 1006;

	public static final int CHECK_RESULT_PAY_INVALID_APP_USER_NAME = 1007;

	public static final int CHECK_RESULT_PAY_INVALID_NOTIFY_URI = 1008;

	public static final int CHECK_RESULT_PAY_INVALID_OPEN_UID = 1009;

	public static final int CHECK_RESULT_PAY_INVALID_PRODUCT_ID = 1010;

	public static final int CHECK_RESULT_PAY_INVALID_PRODUCT_NAME = 1011;

	public static final int CHECK_RESULT_PAY_INVALID_APP_KEY = 1012;

	public static final int CHECK_RESULT_PAY_INVALID_APP_PRIVATE_KEY = 1013;
	
	/**
	 * Kept far outside the 1000 range so that a missing init cannot be confused with a bad
	 * argument.
	 */
	public static final int NOT_INIT = 8888;
	
	

	// 状态码
	private int code;

	// 提示内容
	private String message;

	public int getCode() {
		return code;
	}

	/**
	 * Any int is accepted as it is; the constants above are the values the check uses.
	 */
	public void setCode(int result) {
		this.code = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	
}
