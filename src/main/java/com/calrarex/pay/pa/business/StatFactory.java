/*
 * Wraps statistics for UI events so that each tap or popup is recorded with one call. Every method
 * sends a single fixed StatActEvent with the given context through RPCClient.statisticAct and
 * takes no other input.
 */
package com.calrarex.pay.pa.business;

import android.content.Context;

import com.calrarex.pay.pa.dto.StatActEvent;
import com.calrarex.pay.pa.http.RPCClient;

public class StatFactory {

	/**
	 * 点击进入权限设置页面
	 */
	public static void goSetting(Context context) {
		RPCClient.statisticAct(context, StatActEvent.div_permissionsetting_click);
	}

	/**
	 * 强制消息弹出
	 */
	public static void mandatoryMsgShow(Context context){
		RPCClient.statisticAct(context, StatActEvent.forcemsg_pop);
	}
	/**
	 * 点击强制消息的“去查看”
	 */
	public static void clickMandatoryMsgToSee(Context context) {
		RPCClient.statisticAct(context, StatActEvent.forcemsg_read_click);
	}

	/**
	 * 点击专属礼包事件
	 */
	public static void clickExclusiveGift(Context context) {
		// Reports package_show for a click on the exclusive gift; no separate click event is sent.
		RPCClient.statisticAct(context, StatActEvent.package_show);
	}

	/**
	 * 专属礼包领取成功事件
	 */
	public static void clickExlusiveGiftGetIt(Context context) {
		// Reports package_codeget_succ, the event for a gift code that was received.
		RPCClient.statisticAct(context, StatActEvent.package_codeget_succ);
	}

	/**
	 * 进入快速开始游戏
	 */
	public static  void clickFastGameIcon(Context context) {
		RPCClient.statisticAct(context, StatActEvent.login_gostart_click);
	}

	/**
	 * 点击手机登录的图标
	 */
	public static void clickMobileIcon(Context context){
		RPCClient.statisticAct(context, StatActEvent.login_mobilelogin_click);
	}

	/**
	 * 点击帕帕账号登录的图标
	 */
	public static void clickPapaIcon(Context context){
		// Reports login_papaaccount_login for a tap on the account-login icon.
		RPCClient.statisticAct(context, StatActEvent.login_papaaccount_login);
	}
	

	/**
	 * 点击手机获取验证码的图标
	 */
	public static void clickGetVerifyCodeIcon(Context context){
		RPCClient.statisticAct(context, StatActEvent.mobilelogin_code_click);
	}
	

	/**
	 * 输入验证码进入游戏事件
	 */
	public static  void clickEnterGameForMobile(Context context) {
		RPCClient.statisticAct(context, StatActEvent.mobilelogin_codeconfirm_click);
	}
	

	/**
	 * 确认初始密码之后进入游戏事件
	 */
	public static  void clickEnterGameForMobileInitPass(Context context) {
		RPCClient.statisticAct(context, StatActEvent.mobilelogin_pwdconfirm_click);
	}
	
}
