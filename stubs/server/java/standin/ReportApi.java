// Stand-in for the doctor app's backend, run on this machine for runs and tests: reported events to handle
// ("risks", stubs/server/data/report.json), listed per doctor newest first (paged by limit/page when sent),
// taken up (dispose_state 1) and finished (dispose_state 2 with reply and the uploaded result images).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ReportApi {
    public static void register(StandIn s) {
        s.on("/App_Member/ListHospitalRisk", r -> {
            String id = r.doctor().getString("doctor_id");
            List<JSONObject> out = new ArrayList<>();
            for (Object o : risks(s)) {
                JSONObject k = (JSONObject) o;
                if (!id.equals(k.getString("doctor_id"))) continue;
                JSONObject row = (JSONObject) k.clone();
                row.remove("doctor_id");
                out.add(row);
            }
            out.sort((a, b) -> b.getString("risk_at").compareTo(a.getString("risk_at")));
            return StandIn.page(r, out);
        });
        s.on("/App_Member/UpdateHospitalRisk", r -> {
            String id = r.doctor().getString("doctor_id"), state = r.p("dispose_state");
            JSONObject k = null;
            for (Object o : risks(s))
                if (((JSONObject) o).getString("risk_id").equals(r.p("risk_id")) && id.equals(((JSONObject) o).getString("doctor_id"))) k = (JSONObject) o;
            if (k == null) throw new StandIn.Fail("事件不存在");
            if ("1".equals(state)) {
                if (!"0".equals(k.getString("dispose_state"))) throw new StandIn.Fail("该事件已在处理");
            } else if ("2".equals(state)) {
                if (!"1".equals(k.getString("dispose_state"))) throw new StandIn.Fail("请先点击处理");
                String reply = r.p("reply") == null ? "" : r.p("reply").trim();
                if (reply.isEmpty()) throw new StandIn.Fail("请填写处理结果");
                JSONArray images = new JSONArray();
                JSONArray given;
                try { given = r.p("attachments") == null ? new JSONArray() : JSON.parseArray(r.p("attachments")); }
                catch (Exception e) { throw new StandIn.Fail("附件格式错误"); }
                for (Object a : given) {
                    String url = String.valueOf(a), name = url.startsWith(StandIn.FILES) ? url.substring(StandIn.FILES.length()) : url;
                    if (s.file(name) == null) throw new StandIn.Fail("附件不存在");
                    JSONObject img = new JSONObject(true);
                    img.put("attachment", s.fileUrl(name));
                    images.add(img);
                }
                k.put("reply", reply);
                k.put("hospitalRiskAttachment02", images);
            } else {
                throw new StandIn.Fail("处理状态错误");
            }
            k.put("dispose_state", state);
            r.msg("操作成功");
            return null;
        });
    }

    private static JSONArray risks(StandIn s) {
        JSONArray a = s.state().getJSONArray("risks");
        if (a == null) s.state().put("risks", a = new JSONArray());
        return a;
    }
}
