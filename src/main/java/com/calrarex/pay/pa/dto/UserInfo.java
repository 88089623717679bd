/*
 * Holds one user record as mostly text fields, mixing login data with message, prompt and download
 * fields, and turns the login part into an AccountBean. getAccountBean reads the fields through
 * their own getters, so it reflects whatever the setters last stored. Numeric values kept as text,
 * such as uid, level, papaMoney and registerTime, are parsed to int only at that point. No state
 * is shared beyond the fields themselves, and no call order is required except that the fields
 * must be filled before getAccountBean is called.
 */
package com.calrarex.pay.pa.dto;

import com.calrarex.pay.core.StringUtils;

import java.util.List;

public class UserInfo {
    private String unread_count;
    private Msg msg;
    private String button_title;
    private String download_url;
    /**
     * Boxed Boolean, so it stays null until set, unlike the primitive gender field, which defaults
     * to 0.
     */
    private Boolean status;
    private String title;
    private String content;
    private String url;
    private String is_test;
    private String mobile;

    public String getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(String unread_count) {
        this.unread_count = unread_count;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }

    public String getButton_title() {
        return button_title;
    }

    public void setButton_title(String button_title) {
        this.button_title = button_title;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIs_test() {
        return is_test;
    }

    public void setIs_test(String is_test) {
        this.is_test = is_test;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 由当前用户数据构建 AccountBean
     */
    public AccountBean getAccountBean() {
        // A new bean is built on each call, and the fields of this object are only read, never
        // changed.
        AccountBean accountBean = new AccountBean();
        // The same account value is written again below as the bean's account.
        accountBean.setUserName(getAccount());
        // The default register time is the current clock in milliseconds; it is replaced further
        // down only when the registerTime text passes the emptiness check.
        accountBean.setRegisterTime(System.currentTimeMillis());
        accountBean.setGameName("");

        // A value such as "12a", or one above 2147483647, makes Integer.parseInt throw
        // NumberFormatException here or at the later parses, so no bean is returned.
        String uidStr = getUid();
        // When the check fails, the bean's uid is simply not set.
        if (StringUtils.isNotEmpty(uidStr))
            accountBean.setUid(Integer.parseInt(uidStr));

        // Gender is a primitive int, so it is copied even when it was never set, as 0.
        accountBean.setGender(getGender());
        accountBean.setAccount(getAccount());
        accountBean.setAvatarSrc(getAvatarSrc());
        // exp and surplusExp are passed through as text without parsing.
        accountBean.setExp(getExp());

        String levelStr = getLevel();
        if (StringUtils.isNotEmpty(levelStr))
            accountBean.setLevel(Integer.parseInt(levelStr));

        String papaMoneyStr = getPapaMoney();
        if (StringUtils.isNotEmpty(papaMoneyStr))
            accountBean.setPapaMoney(Integer.parseInt(papaMoneyStr));

        String registerTimeStr = getRegisterTime();
        // Example: registerTime "1500" replaces the clock value set above with 1500, while an
        // empty value keeps the clock value.
        if (StringUtils.isNotEmpty(registerTimeStr))
            accountBean.setRegisterTime(Integer.parseInt(registerTimeStr));

        accountBean.setToken(getToken());
        accountBean.setSurplusExp(getSurplusExp());

        // The stored password is copied into the bean's pass field.
        accountBean.setPass(getPassword());
        accountBean.setMobile(getMobile());
        return accountBean;
    }


    /**
     * Login fields read by getAccountBean; the ones that the bean stores as int are parsed there
     * rather than here.
     */
    private String uid;
    private String account;
    private String papaMoney;
    private String registerTime;
    private String avatarSrc;
    private int gender;
    private String token;
    private String level;
    private String exp;
    private String surplusExp;

    private String password;

    private String login_num;
    private String code;
    private String time;

    private String businessid;
    private String bbs_id;
    /**
     * Null until set; the getter hands back this same list reference, so changes made through it
     * show up in this object.
     */
    private List<SdkMainBean> sdk_main;

    public String getLogin_num() {
        return login_num;
    }

    public void setLogin_num(String login_num) {
        this.login_num = login_num;
    }

    public String getBbs_id() {
        return bbs_id;
    }

    public void setBbs_id(String bbs_id) {
        this.bbs_id = bbs_id;
    }

    public List<SdkMainBean> getSdk_main() {
        return sdk_main;
    }

    public void setSdk_main(List<SdkMainBean> sdk_main) {
        this.sdk_main = sdk_main;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBusinessid() {
        return businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPapaMoney() {
        return papaMoney;
    }

    public void setPapaMoney(String papaMoney) {
        this.papaMoney = papaMoney;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getAvatarSrc() {
        return avatarSrc;
    }

    public void setAvatarSrc(String avatarSrc) {
        this.avatarSrc = avatarSrc;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getSurplusExp() {
        return surplusExp;
    }

    public void setSurplusExp(String surplusExp) {
        this.surplusExp = surplusExp;
    }


    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        // Lists uid through sdk_main, including the token, but leaves out password, mobile,
        // login_num and the message and prompt fields such as title, content and url.
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                ", account='" + account + '\'' +
                ", papaMoney='" + papaMoney + '\'' +
                ", registerTime='" + registerTime + '\'' +
                ", avatarSrc='" + avatarSrc + '\'' +
                ", gender=" + gender +
                ", token='" + token + '\'' +
                ", level='" + level + '\'' +
                ", exp='" + exp + '\'' +
                ", surplusExp='" + surplusExp + '\'' +
                ", code='" + code + '\'' +
                ", time='" + time + '\'' +
                ", businessid='" + businessid + '\'' +
                ", bbs_id='" + bbs_id + '\'' +
                ", sdk_main=" + sdk_main +
                '}';
    }
}
