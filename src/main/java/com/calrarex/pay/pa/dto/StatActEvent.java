/*
 * Lists the user behaviour tracking events as bare enum constants with no fields. They are grouped
 * by screen: permission guide and forced notice, gift package, login choice, and mobile login.
 */
package com.calrarex.pay.pa.dto;

/**
 * 用户行为统计打点事件,事件ID格式: 模块名称_功能_事件类型
 */
public enum StatActEvent {

    /**
     * 模块:首页引导
     */
    div_permissionsetting_click,
    forcemsg_read_click,//我已阅读并同意-点击
    forcemsg_pop,

    package_show,//礼包-弹出礼包区域
    package_codeget_succ,//礼包-获取到礼包码的次数

    login_gostart_click,//登录选择-开始游戏点击
    login_mobilelogin_click,//登录选择-手机登录点击
    login_papaaccount_login,//登录选择-Papa账号登录点击

    mobilelogin_code_click,//手机登录-获取验证码点击
    mobilelogin_codeconfirm_click,//手机登录-验证码登录点击
    mobilelogin_pwdconfirm_click,//手机登录-密码登录点击

}
