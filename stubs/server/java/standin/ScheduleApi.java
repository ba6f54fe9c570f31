// Stand-in for the doctor app's backend, run on this machine for runs and tests: the schedule area.
// Follow-up reminders ("reminds" over the patients in "members"), patient profiles, the reminder
// notice, a day's in-hospital appointments ("treats"), call-through numbers and completion of phone
// appointments ("phone_treats", HomeApi) and in-hospital ones, and the doctor's appointment openings
// for the coming days ("appointments"). Seed rows carry day_offset (days from today), turned into a
// date on first use after a reset.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;

public final class ScheduleApi {
    private static final String[] MEMBER = {"truename", "gender", "age", "avatar"};

    public static void register(StandIn s) {
        s.on("/App_Member/RemindLists", r -> {
            String id = r.doctor().getString("doctor_id");
            JSONArray out = new JSONArray();
            for (Object o : dated(s, "reminds", "return_at")) {
                JSONObject m = (JSONObject) o;
                if (!id.equals(m.getString("doctor_id"))) continue;
                JSONObject row = new JSONObject(true);
                row.put("uuid", m.getString("uuid"));
                row.put("prescript_id", m.getString("prescript_id"));
                putMember(s, row, m.getString("uuid"));
                row.put("return_at", m.getString("return_at"));
                row.put("is_remind", m.getString("is_remind"));
                out.add(row);
            }
            return StandIn.page(r, out);
        });
        s.on("/App_Member/Info", r -> {
            JSONObject m = StandIn.find(s.list("members"), "uuid", r.p("uuid"));
            if (m == null) throw new StandIn.Fail("患者不存在");
            return m;
        });
        s.on("/App_Member/MsgNotice", r -> {
            if (!"subsequent-visit".equals(r.p("msgtype"))) throw new StandIn.Fail("消息类型错误");
            JSONObject m = StandIn.find(s.list("reminds"), "prescript_id", r.p("prescript_id"));
            if (m == null) throw new StandIn.Fail("处方不存在");
            m.put("is_remind", "1");
            r.msg("提醒成功");
            return null;
        });
        s.on("/App_Doctor/FindOneDayDoctorAllTreat", r -> {
            String id = r.doctor().getString("doctor_id");
            JSONArray out = new JSONArray();
            for (Object o : dated(s, "treats", "appointment_at")) {
                JSONObject t = (JSONObject) o;
                if (!id.equals(t.getString("doctor_id")) || !t.getString("appointment_at").equals(r.p("appointment_at"))
                        || "4".equals(t.getString("treat_status"))) continue;
                JSONObject row = new JSONObject(true);
                row.put("treat_id", t.getString("treat_id"));
                row.put("uuid", t.getString("uuid"));
                putMember(s, row, t.getString("uuid"));
                for (String k : new String[]{"appointment_at", "time_stage", "treat_status"}) row.put(k, t.getString(k));
                out.add(row);
            }
            return StandIn.page(r, out);
        });
        s.on("/App_Doctor/bindAxb", r -> {
            JSONObject t = mine(StandIn.find(HomeApi.phoneTreats(s), "treat_id", r.p("treat_id")), r);
            if (t.getString("secret_no") == null) t.put("secret_no", String.format("170%08d", t.getIntValue("treat_id")));
            JSONObject out = new JSONObject(true);
            out.put("secret_no", t.getString("secret_no"));
            return out;
        });
        s.on("/App_Doctor/UpdateOneDayDoctorAllTreat", r -> {
            JSONObject t = StandIn.find(dated(s, "treats", "appointment_at"), "treat_id", r.p("treat_id"));
            t = mine(t != null ? t : StandIn.find(HomeApi.phoneTreats(s), "treat_id", r.p("treat_id")), r);
            if ("4".equals(t.getString("treat_status"))) throw new StandIn.Fail("该预约已完成");
            t.put("treat_status", "4");
            r.msg("操作成功");
            return null;
        });
        s.on("/App_Doctor/FindOneDoctorAllAppointment", r -> {
            JSONObject d = r.doctor();
            String today = LocalDate.now().toString();
            JSONArray out = new JSONArray();
            for (Object o : dated(s, "appointments", "appointment_at")) {
                JSONObject a = (JSONObject) o;
                if (!d.getString("doctor_id").equals(a.getString("doctor_id")) || a.getString("appointment_at").compareTo(today) < 0) continue;
                JSONObject row = (JSONObject) a.clone();
                row.put("app_fee", HomeApi.profile(s, d).getString("app_fee"));
                out.add(row);
            }
            out.sort((a, b) -> ((JSONObject) a).getString("appointment_at").compareTo(((JSONObject) b).getString("appointment_at")));
            return out;
        });
        s.on("/App_Doctor/AddAppointment", r -> {
            JSONObject d = r.doctor();
            JSONArray apply;
            try { apply = JSON.parseArray(r.p("apply")); } catch (Exception e) { apply = null; }
            if (apply == null || apply.isEmpty()) throw new StandIn.Fail("缺少参数apply");
            for (Object o : apply) {
                JSONObject a = (JSONObject) o;
                try { LocalDate.parse(a.getString("appointment_at")); } catch (Exception e) { throw new StandIn.Fail("预约日期错误"); }
                for (String k : new String[]{"fore", "after"})
                    if (!"0".equals(a.getString(k)) && !"1".equals(a.getString(k))) throw new StandIn.Fail("预约时段错误");
                for (String k : new String[]{"fore_num", "after_num"})
                    if (a.getString(k) == null || !a.getString(k).matches("\\d{1,4}")) throw new StandIn.Fail("预约人数错误");
            }
            JSONArray all = dated(s, "appointments", "appointment_at");
            for (Object o : apply) {
                JSONObject a = (JSONObject) o, row = null;
                for (Object x : all) {
                    JSONObject e = (JSONObject) x;
                    if (e.getString("doctor_id").equals(d.getString("doctor_id")) && e.getString("appointment_at").equals(a.getString("appointment_at"))) row = e;
                }
                if (row == null) {
                    all.add(row = new JSONObject(true));
                    row.put("appointment_id", String.valueOf(800 + all.size()));
                    row.put("doctor_id", d.getString("doctor_id"));
                    row.put("hospital_id", d.getString("hospital_id"));
                    row.put("appointment_at", a.getString("appointment_at"));
                }
                for (String k : new String[]{"fore", "fore_num", "after", "after_num"}) row.put(k, a.getString(k));
            }
            r.msg("操作成功");
            return null;
        });
    }

    /** The rows of a state list, each seed row's day_offset first turned into the date field. */
    private static JSONArray dated(StandIn s, String key, String field) {
        JSONArray a = s.list(key);
        for (Object o : a) {
            JSONObject m = (JSONObject) o;
            if (m.containsKey("day_offset")) m.put(field, LocalDate.now().plusDays(m.getIntValue("day_offset")).toString());
            m.remove("day_offset");
        }
        return a;
    }

    /** The appointment row if it is the requesting doctor's. */
    private static JSONObject mine(JSONObject t, StandIn.Req r) {
        if (t == null || !t.getString("doctor_id").equals(r.doctor().getString("doctor_id"))) throw new StandIn.Fail("预约不存在");
        return t;
    }

    private static void putMember(StandIn s, JSONObject row, String uuid) {
        JSONObject m = StandIn.find(s.list("members"), "uuid", uuid);
        for (String k : MEMBER) row.put(k, m == null ? "" : m.getString(k));
    }

    /** One page (limit/page, zero-based) of the rows; all of them without a limit. */
}
