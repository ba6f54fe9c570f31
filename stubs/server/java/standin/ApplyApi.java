// Stand-in for the doctor app's backend, run on this machine for runs and tests: the
// drug-purchase application area. Patients' applications to a doctor live in "applies"
// (stubs/server/data/apply.json); the doctor lists them, cancels one with a remark, or prescribes
// from one (the prescription is made by PrescriptApi and the application turns prescribed).
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class ApplyApi {
    public static void register(StandIn s) {
        // The doctor's applications, limit rows of the zero-based page.
        s.on("/App_Prescript/DoctorApplyLists", r -> {
            String id = r.doctor().getString("doctor_id");
            JSONArray mine = new JSONArray();
            for (Object o : s.list("applies")) if (id.equals(((JSONObject) o).getString("doctor_id"))) mine.add(o);
            return StandIn.page(r, mine);
        });
        s.on("/App_Prescript/CancelApply", r -> {
            JSONObject a = open(s, r);
            a.put("apply_dispose", "2");
            a.put("doctor_remark", r.p("doctor_remark") == null ? "" : r.p("doctor_remark"));
            r.msg("取消成功");
            return null;
        });
        s.on("/App_Prescript/PrescriptApply", r -> {
            JSONObject a = open(s, r);
            Object out = PrescriptApi.create(s, r, r.doctor());
            a.put("apply_dispose", "1");
            return out;
        });
    }

    /** The requesting doctor's application named by apply_id, still open. */
    private static JSONObject open(StandIn s, StandIn.Req r) {
        String id = r.doctor().getString("doctor_id");
        for (Object o : s.list("applies")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("apply_id").equals(r.p("apply_id")) && id.equals(a.getString("doctor_id"))) {
                if (!"0".equals(a.getString("apply_dispose"))) throw new StandIn.Fail("该申请已处理");
                return a;
            }
        }
        throw new StandIn.Fail("申请不存在");
    }
}
