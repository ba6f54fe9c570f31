/*
 * Holds one flat record as a mutable JavaBean whose public getter and setter pairs store and
 * return each field unchanged, with no validation, trimming or conversion. No constructor is
 * declared, so the implicit no-argument one leaves every field null until a setter runs. Nothing
 * guards the fields, so an instance filled on one thread and read on another needs a safe hand-off
 * between them. Without equals or hashCode overrides, two instances holding identical values are
 * still unequal, so a HashSet or List.contains compares them by reference.
 */
package com.mm.txh.ui.my.bean;

import java.io.Serializable;

/**
 * fastjson fills this bean through its setters and matches each JSON key to the property of the
 * same name, so these snake_case names are the wire format. Renaming an accessor leaves the value
 * null unless a JSONField name keeps the old key. Keys missing from the response also stay null,
 * so any getter may return null. No serialVersionUID is declared, so the serialized form's
 * identity is computed from the class shape and changes whenever a field is added, removed or
 * retyped.
 */
public class Doctorinfo implements Serializable {

    /**
     * Identifiers, counts, fees and ages are all kept as String, exactly as received. fastjson turns
     * a JSON number into its text, so 30 arrives as "30" and 12.5 as "12.5". Callers must parse
     * before comparing or doing arithmetic, and must handle an empty or non-numeric string.
     */
    private String doctor_id;
    /**
     * Kept as text, so leading zeros or a leading plus sign survive; parsing it into a number
     * would drop them.
     */
    private String mobile;
    private String hospital_id;
    private String department_id;
    private String title_id;
    /**
     * This fee and video_fee, app_fee, phone_fee and physical_fee are separate fields, and setting
     * one never fills another. When decimals can appear, parse with new BigDecimal rather than
     * Integer.parseInt: "12.5" gives 12.5 with BigDecimal but makes parseInt throw
     * NumberFormatException.
     */
    private String text_fee;
    private String video_fee;
    private String doctor_thumb;
    private String doctor_name;
    /**
     * Comparing counts as strings sorts by characters, not magnitude: "10".compareTo("9") is
     * negative because '1' precedes '9', so parse to a number before sorting or ranking.
     */
    private String treat_count;
    private String doctor_brief;
    private String doctor_education;
    private String doctor_experience;
    private String treat_level;
    /**
     * Ordering by this text directly has the same pitfall, since "2" sorts after "10" in a String
     * comparator; convert with Integer.parseInt first and decide what an empty or null value maps
     * to.
     */
    private String doctor_ord;
    private String views;
    private String doctor_at;
    private String username;
    private String password;
    private String salt;
    private String reg_at;
    private String reg_ip;
    private String login_count;
    private String last_at;
    private String last_ip;
    /**
     * Integer.parseInt rejects surrounding spaces and decimals, so " 30" or "30.0" throws
     * NumberFormatException; trim or validate before parsing.
     */
    private String age;
    private String gender;
    private String doctor_sign;
    private String department_name;
    private String hospital_name;
    private String room;
    private String room_status;
    private String marriage;
    private String nation;
    private String idcard_no;
    private String is_read;
    private String app_fee;
    private String phone_fee;
    private String physical_fee;
    /**
     * Declared as Object, unlike the String idcard_no above; the two are independent fields, so
     * setting one leaves the other untouched.
     */
    private Object idcard_noX;
    private String is_image;
    /**
     * These Object fields take whatever shape the JSON value has. With fastjson, a JSON object
     * becomes a JSONObject, an array a JSONArray, a string a String, and a number an Integer or a
     * BigDecimal. Check the runtime type before casting, and expect null when the key is absent or
     * null.
     */
    private Object idcard_front;
    /**
     * Because the class is Serializable, every Object field must hold a Serializable value or null
     * when an instance is written with ObjectOutputStream; otherwise writeObject throws
     * NotSerializableException naming the runtime class it could not write.
     */
    private Object idcard_reverse;
    private Object practice;
    private Object certification;
    private Object technical;
    /**
     * No parsing or default is applied, so an unset value is null rather than an empty string or a
     * number.
     */
    private String start;
    private String is_default;
    private Object doctor_appointment;

    public String getDoctor_id() {
        return doctor_id;
    }

    /**
     * Stores the argument as given; null is accepted and clears the value, and nothing stops an
     * empty string.
     */
    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHospital_id() {
        return hospital_id;
    }

    public void setHospital_id(String hospital_id) {
        this.hospital_id = hospital_id;
    }

    public String getDepartment_id() {
        return department_id;
    }

    public void setDepartment_id(String department_id) {
        this.department_id = department_id;
    }

    public String getTitle_id() {
        return title_id;
    }

    public void setTitle_id(String title_id) {
        this.title_id = title_id;
    }

    public String getText_fee() {
        return text_fee;
    }

    public void setText_fee(String text_fee) {
        this.text_fee = text_fee;
    }

    public String getVideo_fee() {
        return video_fee;
    }

    public void setVideo_fee(String video_fee) {
        this.video_fee = video_fee;
    }

    public String getDoctor_thumb() {
        return doctor_thumb;
    }

    public void setDoctor_thumb(String doctor_thumb) {
        this.doctor_thumb = doctor_thumb;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getTreat_count() {
        return treat_count;
    }

    public void setTreat_count(String treat_count) {
        this.treat_count = treat_count;
    }

    public String getDoctor_brief() {
        return doctor_brief;
    }

    public void setDoctor_brief(String doctor_brief) {
        this.doctor_brief = doctor_brief;
    }

    public String getDoctor_education() {
        return doctor_education;
    }

    public void setDoctor_education(String doctor_education) {
        this.doctor_education = doctor_education;
    }

    public String getDoctor_experience() {
        return doctor_experience;
    }

    public void setDoctor_experience(String doctor_experience) {
        this.doctor_experience = doctor_experience;
    }

    public String getTreat_level() {
        return treat_level;
    }

    public void setTreat_level(String treat_level) {
        this.treat_level = treat_level;
    }

    public String getDoctor_ord() {
        return doctor_ord;
    }

    public void setDoctor_ord(String doctor_ord) {
        this.doctor_ord = doctor_ord;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getDoctor_at() {
        return doctor_at;
    }

    public void setDoctor_at(String doctor_at) {
        this.doctor_at = doctor_at;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getReg_at() {
        return reg_at;
    }

    public void setReg_at(String reg_at) {
        this.reg_at = reg_at;
    }

    public String getReg_ip() {
        return reg_ip;
    }

    public void setReg_ip(String reg_ip) {
        this.reg_ip = reg_ip;
    }

    public String getLogin_count() {
        return login_count;
    }

    public void setLogin_count(String login_count) {
        this.login_count = login_count;
    }

    public String getLast_at() {
        return last_at;
    }

    public void setLast_at(String last_at) {
        this.last_at = last_at;
    }

    public String getLast_ip() {
        return last_ip;
    }

    public void setLast_ip(String last_ip) {
        this.last_ip = last_ip;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDoctor_sign() {
        return doctor_sign;
    }

    public void setDoctor_sign(String doctor_sign) {
        this.doctor_sign = doctor_sign;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getRoom_status() {
        return room_status;
    }

    public void setRoom_status(String room_status) {
        this.room_status = room_status;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getIdcard_no() {
        return idcard_no;
    }

    public void setIdcard_no(String idcard_no) {
        this.idcard_no = idcard_no;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getApp_fee() {
        return app_fee;
    }

    public void setApp_fee(String app_fee) {
        this.app_fee = app_fee;
    }

    public String getPhone_fee() {
        return phone_fee;
    }

    public void setPhone_fee(String phone_fee) {
        this.phone_fee = phone_fee;
    }

    public String getPhysical_fee() {
        return physical_fee;
    }

    public void setPhysical_fee(String physical_fee) {
        this.physical_fee = physical_fee;
    }

    /**
     * Returns Object, so a caller reading it as text needs String.valueOf or an instanceof check;
     * a direct (String) cast fails with ClassCastException if a number or a JSON structure was
     * stored.
     */
    public Object getIdcard_noX() {
        return idcard_noX;
    }

    public void setIdcard_noX(Object idcard_noX) {
        this.idcard_noX = idcard_noX;
    }

    public String getIs_image() {
        return is_image;
    }

    public void setIs_image(String is_image) {
        this.is_image = is_image;
    }

    /**
     * Returns the stored reference itself, with no copy, so if it holds a mutable map or list,
     * changes made through the returned value show up in this bean and in every other holder of
     * that reference.
     */
    public Object getIdcard_front() {
        return idcard_front;
    }

    public void setIdcard_front(Object idcard_front) {
        this.idcard_front = idcard_front;
    }

    public Object getIdcard_reverse() {
        return idcard_reverse;
    }

    public void setIdcard_reverse(Object idcard_reverse) {
        this.idcard_reverse = idcard_reverse;
    }

    public Object getPractice() {
        return practice;
    }

    public void setPractice(Object practice) {
        this.practice = practice;
    }

    public Object getCertification() {
        return certification;
    }

    public void setCertification(Object certification) {
        this.certification = certification;
    }

    public Object getTechnical() {
        return technical;
    }

    public void setTechnical(Object technical) {
        this.technical = technical;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    /**
     * Kept as text, so "1".equals(getIs_default()) is null-safe, whereas
     * getIs_default().equals("1") throws NullPointerException when the field is null.
     */
    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    /**
     * Same reference semantics as the other Object getters: the caller and this bean share one
     * value.
     */
    public Object getDoctor_appointment() {
        return doctor_appointment;
    }

    public void setDoctor_appointment(Object doctor_appointment) {
        this.doctor_appointment = doctor_appointment;
    }
}
