/*
 * Serializable bean of one account. Several fields have setters only, so they are written and
 * carried along but never read back through this class. No serialVersionUID is declared, so Java
 * derives one from the class's shape, and adding or removing fields can make earlier serialized
 * copies unreadable.
 */
package com.calrarex.pay.pa.dto;

import java.io.Serializable;

/** The signed-in account as the SDK keeps it (JSON in the preferences, serialized in the account history). */
public class AccountBean implements Serializable {
    private String userName;
    private long registerTime;
    private String gameName;
    /**
     * uid is an int; SharePostsActivity turns it into text with "" + before sending it.
     */
    private int uid;
    private int gender;
    private String account;
    private String avatarSrc;
    private String exp;
    private int level;
    private int papaMoney;
    /**
     * token and pass have getters and are part of the serialized form like every other field.
     */
    private String token;
    private String surplusExp;
    private String pass;
    private String mobile;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAvatarSrc() {
        return avatarSrc;
    }

    public void setAvatarSrc(String avatarSrc) {
        this.avatarSrc = avatarSrc;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPapaMoney() {
        return papaMoney;
    }

    public void setPapaMoney(int papaMoney) {
        this.papaMoney = papaMoney;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSurplusExp(String surplusExp) {
        this.surplusExp = surplusExp;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
