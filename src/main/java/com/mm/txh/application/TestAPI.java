package com.mm.txh.application;

//该处保存各种API
public class TestAPI {

    /**
     * 预约界面接口
     */
    public static final String CRON = "/App_Member/Cron";

    /**
     * 预约界面接口
     */
    public static final String APPOINTMENT = "/App_Member/Appointment";

}
