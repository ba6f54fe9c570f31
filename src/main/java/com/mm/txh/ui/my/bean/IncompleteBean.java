/*
 * Carries one flat record as a mutable JavaBean of String fields, each written and read unchanged
 * through its setter and getter, with the implicit no-argument constructor leaving everything
 * null. It is a standalone type with no link to Doctorinfo, even where field names match, so
 * moving data between the two means copying field by field. No equals or hashCode is declared, so
 * instances compare by reference.
 */
package com.mm.txh.ui.my.bean;

import java.io.Serializable;

/**
 * fastjson maps this bean the same way as Doctorinfo. Each field name must equal its JSON key, and
 * absent keys leave nulls. There is no serialVersionUID, so changing the field list changes the
 * computed identity of the serialized form.
 */
public class IncompleteBean implements Serializable {

    private String uuid;
    private String treat_id;
    private String treat_no;
    /**
     * Sum or compare fees after converting with new BigDecimal: "0.1" plus "0.2" gives exactly 0.3
     * that way, whereas adding Double.parseDouble values gives 0.30000000000000004.
     */
    private String treat_fee;
    private String treat_type;
    /**
     * Stored as raw text with no format enforced here, so parse it explicitly before comparing it
     * with pay_at; string comparison orders correctly only when both use the same fixed-width
     * layout.
     */
    private String treat_at;
    private String pay_at;
    private String treat_video;
    private String hospital_id;
    private String doctor_id;
    private String avatar;
    private String truename;
    /**
     * Parse with Integer.parseInt only after a null and blank check, because both "" and null make
     * it throw NumberFormatException.
     */
    private String age;
    private String gender;
    private String department_id;
    private String department_name;
    private String hospital_name;
    private String doctor_thumb;
    private String doctor_name;
    /**
     * Compare status text with equals, not ==: a String produced at runtime is generally a
     * different object from a literal, so == can be false even when the characters match.
     */
    private String refund_status;
    private String refund_id;
    private String treat_status;

    /**
     * Accessors appear in a different order from the fields; bean properties are resolved by
     * accessor name, so reordering them changes nothing.
     */
    public String getTreat_status() {
        return treat_status;
    }

    public void setTreat_status(String treat_status) {
        this.treat_status = treat_status;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getRefund_status() {
        return refund_status;
    }

    public void setRefund_status(String refund_status) {
        this.refund_status = refund_status;
    }

    public String getPay_at() {
        return pay_at;
    }

    public void setPay_at(String pay_at) {
        this.pay_at = pay_at;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDepartment_id() {
        return department_id;
    }

    public void setDepartment_id(String department_id) {
        this.department_id = department_id;
    }

    public String getDoctor_thumb() {
        return doctor_thumb;
    }

    public void setDoctor_thumb(String doctor_thumb) {
        this.doctor_thumb = doctor_thumb;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    public String getTreat_type() {
        return treat_type;
    }

    public void setTreat_type(String treat_type) {
        this.treat_type = treat_type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHospital_id() {
        return hospital_id;
    }

    public void setHospital_id(String hospital_id) {
        this.hospital_id = hospital_id;
    }

    public String getTreat_at() {
        return treat_at;
    }

    public void setTreat_at(String treat_at) {
        this.treat_at = treat_at;
    }



    /**
     * Returns the stored String directly; Strings are immutable, so handing out the reference
     * cannot change this bean.
     */
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRefund_id() {
        return refund_id;
    }

    public void setRefund_id(String refund_id) {
        this.refund_id = refund_id;
    }

    public String getTreat_video() {
        return treat_video;
    }

    public void setTreat_video(String treat_video) {
        this.treat_video = treat_video;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getTreat_fee() {
        return treat_fee;
    }

    public void setTreat_fee(String treat_fee) {
        this.treat_fee = treat_fee;
    }

    public String getTreat_no() {
        return treat_no;
    }

    public void setTreat_no(String treat_no) {
        this.treat_no = treat_no;
    }

    public String getTreat_id() {
        return treat_id;
    }

    public void setTreat_id(String treat_id) {
        this.treat_id = treat_id;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }
}
