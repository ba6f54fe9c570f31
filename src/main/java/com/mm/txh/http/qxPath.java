/*
 * Holds the relative endpoint paths that qxHttpUtils appends to its base host, plus a few ACache
 * keys. Each path starts with "/" because inits joins httppath + path with no separator, giving
 * for example httppath + "/App_Doctor/MsgCode". The class only holds static constants and is
 * abstract, so it is not instantiated.
 */
package com.mm.txh.http;

public abstract class qxPath {

    //登录
    public static final String LOGIN = "/App_Doctor/AccountLogin";
    /**
     * Paths are grouped by their first segment, such as /App_Doctor, /App_Prescript or
     * /App_Member, and all resolve against the same httppath.
     */
    public static final String PHONELOGIN = "/App_Doctor/MobileLogin";
    public static final String MSGCODE = "/App_Doctor/MsgCode";
    public static final String DOCTERPRESCRIPTLISTS = "/App_Prescript/DocterPrescriptLists";
    public static final String DOCTORAPPLYLISTS = "/App_Prescript/DoctorApplyLists";
    public static final String APP_MEMBERLISTS = "/App_Member/Lists";
    public static final String PRESCRIPTAPPLY = "/App_Prescript/PrescriptApply";
    public static final String INFO = "/App_Member/Info";
    public static final String CHATTING = "/App_Member/Chatting";
    public static final String ENDIMAGE = "/App_Member/EndImage";
    public static final String DOCTORVIDEO = "/App_Prescript/DoctorVideo";
    /**
     * Holds the same string as DOCTORVIDEO, so both constants post to one endpoint; editing one
     * does not change the other.
     */
    public static final String TCDOCTORVIDEO = "/App_Prescript/DoctorVideo";
    public static final String LISTHOSPITALRISK = "/App_Member/ListHospitalRisk";
    public static final String UPDATEHOSPITALRISK = "/App_Member/UpdateHospitalRisk";


    //患者就诊记录
    public static final String LISTS = "/App_Prescript/Lists";
    public static final String UPDATEPRESCRIPT = "/App_Prescript/UpdatePrescript";
    //处方
    public static final String RECORDLISTS = "/App_Prescript/RecordLists";
    //    缓存
    public static final String Cache_Role = "role";
    /**
     * The "role" key read by the role helpers matches Cache_Role's value; they use the literal, so
     * a change here must be repeated there.
     */
    public static final String Cache_HttpUrl = "httpurl";
    /**
     * Cache keys have no leading slash and would not form a valid URL if passed as a path to
     * qxHttpUtils.post.
     */
    public static final String Cache_WssUrl = "wssurl";
    //消息通知
    public static final String MSGNOTICE = "/App_Member/MsgNotice";

    public static final String REMINDLISTS = "/App_Member/RemindLists";
    public static final String LISTDOCTOR = "/App_Doctor/ListDoctor";
    /**
     * A bare word with no leading slash, so it is not an endpoint path for httppath + path.
     */
    public static final String ChuFang = "chufang";


    //herb
//    处方
    public static final String LISTSHERB = "/App_Prescript/ListsHerb";
    public static final String GENSIG = "/App_Prescript/GenSig";
    public static final String LISTSDOCTER = "/App_Prescript/ListsDoctor";
    public static final String DETAIL = "/App_Prescript/Detail";
    public static final String ONEVIDEO = "/App_Prescript/OneVideo";
    public static final String RETURNTIME = "/App_Prescript/ReturnTime";
    public static final String PRESCRIPT = "/App_Prescript/Prescript";
    public static final String CANCELAPPLY = "/App_Prescript/CancelApply";

    /**
     * Relative paths like this one also suit postFile, which appends its path to httppath the same
     * way.
     */
    public static final String UPLOAD = "/App_Prescript/Upload";
    public static final String UPLOADTENXUN = "/App_Prescript/UploadTenxun";
    public static final String LISTSPRESCRIPTION = "/App_Prescript/ListsPrescription";
    //    版本
    public static final String VERSIONSLISTS = "/Versions/Lists";
    //个人消息
    public static final String PROFILE = "/App_Doctor/Profile";
    public static final String MODIFY = "/App_Doctor/Modify";
    public static final String BINDAXB = "/App_Doctor/bindAxb";
    public static final String UPDATEPRICE = "/App_Doctor/UpdatePrice";
    public static final String COMMENTLIST = "/App_Doctor/CommentList";

//    排班

    public static final String FINDONEDOCTORALLAPPOINTMENTPHYSICAL = "/App_Doctor/FindOneDoctorAllAppointmentPhysical";
    public static final String FINDONEDOCTORALLAPPOINTMENT = "/App_Doctor/FindOneDoctorAllAppointment";
    public static final String FINDONEDAYDOCTORALLTREAT = "/App_Doctor/FindOneDayDoctorAllTreat";
    public static final String UPDATEONEDAYDOCTORALLTREAT = "/App_Doctor/UpdateOneDayDoctorAllTreat";
    public static final String FINDONEDAYDOCTORALLTREATPHYSICAL = "/App_Doctor/FindOneDayDoctorAllTreatPhysical";
    //    排号
    public static final String ADDAPPOINTMENT = "/App_Doctor/AddAppointment";
    /**
     * Sits under /Treatment rather than an App_ segment, yet still resolves against the same
     * httppath.
     */
    public static final String END="/Treatment/End";


}
