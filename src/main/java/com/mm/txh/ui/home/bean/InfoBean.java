/*
 * Carries one patient's profile as String properties with a getter and setter for each. Being
 * Serializable, it can be stored with ACache's put(String, Serializable) or passed as an Intent
 * extra.
 */
package com.mm.txh.ui.home.bean;

import java.io.Serializable;

/**
 * Patient profile as /App_Member/Info returns it. Plain data holder: every field is kept as a
 * String, and getters return null for a field the reply did not carry.
 */
public class InfoBean implements Serializable {
    private String truename;
    /**
     * gender is kept exactly as the reply sends it; no mapping to a label happens here.
     */
    private String gender;
    /**
     * age is stored as given and not derived from birthday; nothing here keeps the two consistent.
     */
    private String age;
    private String idcard_no;//身份证号
    /**
     * birthday and first_treat_at stay unparsed text, so any date formatting is left to the
     * caller.
     */
    private String birthday;
    private String marriage;//婚姻状况
    private String mobile;
    private String company;//工作单位
    private String domicile;//户籍地址
    private String address;//现住址
    private String avatar;//头像
    private String first_treat_at;//首次问诊时间

    public String getTruename() {
        return truename;
    }

    /**
     * The setters do no checking, so null and empty strings are stored as given.
     */
    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getIdcard_no() {
        return idcard_no;
    }

    public void setIdcard_no(String idcard_no) {
        this.idcard_no = idcard_no;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDomicile() {
        return domicile;
    }

    public void setDomicile(String domicile) {
        this.domicile = domicile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFirst_treat_at() {
        return first_treat_at;
    }

    public void setFirst_treat_at(String first_treat_at) {
        this.first_treat_at = first_treat_at;
    }
}
