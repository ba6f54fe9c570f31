// Stand-in for the doctor app's backend, run on this machine for runs and tests: the "me" area.
// Profile edits and fees change the stored doctor record (which /App_Doctor/Profile serves),
// consultation records ("records") and reviews ("comments") are paged per doctor, and the
// download server under /download/ offers version.json and the APK named there ("download").
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

public final class MyApi {
    private static final List<String> FIELDS = Arrays.asList("doctor_name", "age", "gender", "doctor_brief");
    private static final String[] FEES = {"text_fee", "video_fee", "phone_fee", "app_fee"};

    public static void register(StandIn s) {
        s.on("/App_Doctor/Modify", r -> {
            JSONObject d = r.doctor();
            if (!FIELDS.contains(r.p("field"))) throw new StandIn.Fail("不允许修改该字段");
            d.put(r.p("field"), r.p("value") == null ? "" : r.p("value"));
            r.msg("修改成功");
            return null;
        });
        s.on("/App_Doctor/UpdatePrice", r -> {
            JSONObject d = r.doctor();
            for (String f : FEES)
                if (r.p(f) == null || !r.p(f).matches("\\d{1,6}(\\.\\d{1,2})?")) throw new StandIn.Fail("费用格式错误");
            for (String f : FEES) d.put(f, r.p(f));
            r.msg("修改成功");
            return null;
        });
        s.on("/App_Doctor/CommentList", r -> page(s, r, "comments", r.p("doctor_id") != null ? r.p("doctor_id") : r.doctor().getString("doctor_id")));
        s.on("/App_Prescript/ListsDoctor", r -> page(s, r, "records", r.doctor().getString("doctor_id")));
        s.onGet("/download/", r -> {
            JSONObject v = s.state().getJSONObject("download");
            String name = r.path().substring("/download/".length());
            if (name.equals("version.json")) {
                r.type("application/json; charset=utf-8");
                return v.toJSONString();
            }
            if (!name.equals(v.getString("apk"))) return null;
            r.type("application/vnd.android.package-archive");
            byte[] apk = new byte[64 * 1024];
            for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
            return apk;
        });
    }

    /** limit rows of the zero-based page of the doctor's rows under that state key, in stored order (newest first). */
    private static JSONArray page(StandIn s, StandIn.Req r, String key, String doctorId) {
        r.doctor();
        JSONArray mine = new JSONArray();
        for (Object o : s.list(key)) if (doctorId.equals(((JSONObject) o).getString("doctor_id"))) mine.add(o);
        return StandIn.page(r, mine);
    }
}
