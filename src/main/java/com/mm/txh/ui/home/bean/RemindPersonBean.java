/*
 * Holds one patient prescription and reminder record as plain String fields. Each field has a
 * getter and a setter with no other logic. The class is Serializable so it can be passed around in
 * serialized form.
 */
package com.mm.txh.ui.home.bean;

import java.io.Serializable;

/**
 * Every field is a non-transient String, so default Java serialization writes all of them.
 */
public class RemindPersonBean implements Serializable {
    /**
     * Ids, times, age and status flags are all kept as text, so nothing here parses, validates or
     * range-checks them.
     */
    private String prescript_id;//处方id
    private String avatar;//头像
    private String truename;
    private String gender;
    /**
     * prescript_at and return_at hold times as given, with no format imposed.
     */
    private String prescript_at;
    private String age;
    private String department_name;
    private String doctor_name;
    private String prescript_result;//处方结果
    private String image_name;
    private String return_at;
    private String uuid;
    /**
     * is_remind and pay_status are flags kept as strings, so they must be compared as text, not as
     * numbers.
     */
    private String is_remind;
    private String doctor_id;
    private String pay_status;
    private String prescript_advice;
    private String image_seal;

    /**
     * Every getter returns null for a field that was never set.
     */
    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getReturn_at() {
        return return_at;
    }

    public void setReturn_at(String return_at) {
        this.return_at = return_at;
    }

    /**
     * image_seal and image_name are stored as strings only; nothing here loads them.
     */
    public String getImage_seal() {
        return image_seal;
    }

    public void setImage_seal(String image_seal) {
        this.image_seal = image_seal;
    }

    public String getPrescript_id() {
        return prescript_id;
    }

    public void setPrescript_id(String prescript_id) {
        this.prescript_id = prescript_id;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    public String getIs_remind() {
        return is_remind;
    }

    public void setIs_remind(String is_remind) {
        this.is_remind = is_remind;
    }

    public String getPrescript_at() {
        return prescript_at;
    }

    public void setPrescript_at(String prescript_at) {
        this.prescript_at = prescript_at;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPrescript_result() {
        return prescript_result;
    }

    public void setPrescript_result(String prescript_result) {
        this.prescript_result = prescript_result;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getImage_name() {
        return image_name;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getPrescript_advice() {
        return prescript_advice;
    }

    public void setPrescript_advice(String prescript_advice) {
        this.prescript_advice = prescript_advice;
    }

    /**
     * age is a String, so an empty or non-numeric value is accepted as is.
     */
    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
