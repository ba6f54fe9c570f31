// Stand-in for the doctor app's backend, run on this machine for runs and tests: the home area.
// Profile (the doctor record over "doctor_defaults"/"doctor_extras", without secrets), GenSig (HMAC of
// userID with a secret of this run), the hospital's phone-category lines ("phone_lines") and the
// DoctorVideo switch, waiting video calls ("calls", placed by the patient-side trigger placeCall or
// GET /standin/call?doctor_id=..&uuid=..) and a day's phone appointments ("phone_treats").
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class HomeApi {
    private static final byte[] SECRET = new byte[32];

    static {
        new SecureRandom().nextBytes(SECRET);
    }

    public static void register(StandIn s) {
        s.on("/App_Doctor/Profile", r -> profile(s, r.doctor()));
        s.on("/App_Prescript/GenSig", r -> {
            r.doctor();
            String id = r.p("userID");
            if (id == null || id.isEmpty()) throw new StandIn.Fail("缺少参数userID");
            return userSig(id);
        });
        s.on("/App_Doctor/ListDoctor", r -> {
            r.doctor();
            JSONArray out = new JSONArray();
            for (Object o : s.list("phone_lines"))
                if (((JSONObject) o).getString("hospital_id").equals(r.p("hospital_id"))) out.add(o);
            return out;
        });
        s.on("/App_Prescript/DoctorVideo", r -> {
            JSONObject d = r.doctor();
            String flag = r.p("is_read"), id = r.p("doctor_id");
            if (!"0".equals(flag) && !"1".equals(flag)) throw new StandIn.Fail("is_read错误");
            if (id != null) d = StandIn.find(s.list("phone_lines"), "doctor_id", id);
            if (id != null && d == null) d = s.doctor(id);
            if (d == null) throw new StandIn.Fail("医生不存在");
            d.put("is_read", flag);
            r.msg("操作成功");
            return null;
        });
        s.on("/App_Prescript/OneVideo", r -> {
            String id = r.doctor().getString("doctor_id");
            JSONArray out = new JSONArray();
            for (Object o : s.list("calls")) if (id.equals(((JSONObject) o).getString("doctor_id"))) out.add(o);
            return out.isEmpty() ? "" : StandIn.page(r, out);
        });
        s.on("/App_Doctor/FindOneDayDoctorAllTreatPhysical", r -> {
            String id = r.doctor().getString("doctor_id"), day = r.p("appointment_at"), state = r.p("state");
            JSONArray out = new JSONArray();
            for (Object o : phoneTreats(s)) {
                JSONObject t = (JSONObject) o;
                if (id.equals(t.getString("doctor_id")) && t.getString("appointment_at").equals(day)
                        && (state == null || state.equals(t.getString("state")))) out.add(t);
            }
            out.sort((a, b) -> ((JSONObject) a).getString("physical_status_text").compareTo(((JSONObject) b).getString("physical_status_text")));
            return StandIn.page(r, out);
        });
        s.onGet("/standin/call", r -> {
            JSONObject d = r.p("doctor_id") == null ? null : s.doctor(r.p("doctor_id"));
            if (d == null) throw new StandIn.Fail("医生不存在");
            return placeCall(s, d, r.p("uuid"));
        });
    }

    /** The doctor's profile as /App_Doctor/Profile serves it. */
    public static JSONObject profile(StandIn s, JSONObject d) {
        JSONObject p = new JSONObject(true), extra = s.state().getJSONObject("doctor_extras");
        p.putAll(s.state().getJSONObject("doctor_defaults"));
        if (extra != null && extra.containsKey(d.getString("doctor_id"))) p.putAll(extra.getJSONObject(d.getString("doctor_id")));
        p.putAll(d);
        for (String k : new String[]{"password", "salt", "roles", "token", "equipment", "last_pong"}) p.remove(k);
        return p;
    }

    /** The signature GenSig gives for a user id: hex HMAC-SHA256 with this run's secret. */
    public static String userSig(String userId) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
        StringBuilder b = new StringBuilder();
        for (byte x : mac.doFinal(userId.getBytes(UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    /** Patient side: the member with that uuid (state "members") calls the doctor; the call waits in
     *  "calls" and the doctor's bound sockets get 通知视频发送成功. Returns the call. */
    public static JSONObject placeCall(StandIn s, JSONObject doctor, String memberUuid) {
        JSONObject m = StandIn.find(s.list("members"), "uuid", memberUuid);
        if (m == null) throw new StandIn.Fail("患者不存在");
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONObject member = new JSONObject(true), c = new JSONObject(true), data = new JSONObject(true), msg = new JSONObject(true);
        for (String k : new String[]{"uuid", "truename", "gender", "age", "avatar"}) member.put(k, m.getString(k));
        c.put("doctor_id", doctor.getString("doctor_id"));
        c.put("treat_type", "videolive");
        c.putAll(member);
        c.put("pay_at", at);
        s.list("calls").add(c);
        data.put("member", member);
        data.put("msg_at", at);
        msg.put("ret", 200);
        msg.put("msg", "通知视频发送成功");
        msg.put("data", data);
        s.push(doctor, msg);
        return c;
    }

    /** State "phone_treats", each seed row's hour_offset (hours from the current hour) first turned into
     *  appointment_at (yyyy-MM-dd) and physical_status_text (HH:mm-HH:mm, one hour). */
    public static JSONArray phoneTreats(StandIn s) {
        JSONArray a = s.list("phone_treats");
        for (Object o : a) {
            JSONObject t = (JSONObject) o;
            if (!t.containsKey("hour_offset")) continue;
            Calendar c = Calendar.getInstance();
            c.set(Calendar.MINUTE, 0);
            c.add(Calendar.HOUR_OF_DAY, t.getIntValue("hour_offset"));
            t.remove("hour_offset");
            SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
            t.put("appointment_at", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
            String start = hm.format(c.getTime());
            c.add(Calendar.HOUR_OF_DAY, 1);
            t.put("physical_status_text", start + "-" + hm.format(c.getTime()));
        }
        return a;
    }
}
