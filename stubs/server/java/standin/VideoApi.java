// Stand-in for the doctor app's backend, run on this machine for runs and tests: the video area.
// /Treatment/End ends the doctor's current video call: the oldest of that doctor's rows in "calls"
// (served by HomeApi's /App_Prescript/OneVideo) leaves the list and is kept in "treatments" with
// treat_remark ("true": the patient was reached, "false": could not be reached) and end_at.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class VideoApi {
    public static void register(StandIn s) {
        // The app posts doctor_id and treat_remark without a session_key.
        s.on("/Treatment/End", r -> {
            String doctorId = r.p("doctor_id"), remark = r.p("treat_remark");
            if (doctorId == null || s.doctor(doctorId) == null) throw new StandIn.Fail("医生不存在");
            if (!"true".equals(remark) && !"false".equals(remark)) throw new StandIn.Fail("treat_remark错误");
            JSONArray calls = s.state().getJSONArray("calls");
            for (int i = 0; calls != null && i < calls.size(); i++) {
                JSONObject c = calls.getJSONObject(i);
                if (doctorId.equals(c.getString("doctor_id"))) {
                    calls.remove(i);
                    JSONObject t = new JSONObject(true);
                    t.putAll(c);
                    t.put("treat_remark", remark);
                    t.put("end_at", String.valueOf(System.currentTimeMillis() / 1000));
                    treatments(s).add(t);
                    r.msg("问诊已结束");
                    return null;
                }
            }
            throw new StandIn.Fail("当前没有进行中的问诊");
        });
    }

    /** Ended calls, oldest first. */
    public static JSONArray treatments(StandIn s) {
        JSONArray t = s.state().getJSONArray("treatments");
        if (t == null) s.state().put("treatments", t = new JSONArray());
        return t;
    }
}
