// Stand-in for the doctor app's backend, run on this machine for runs and tests: the prescription area.
// Medicines ("products"), herbs ("herbs") and formulas ("formulas") to pick from, file upload (kept in
// memory, served under FILES), and the doctors' prescriptions ("prescriptions", stubs/server/data/prescript.json):
// made or changed from medicant_data / dprescription_data (JSON text), priced from the stored medicines
// and herbs, listed per doctor or per patient, and shown in detail.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public final class PrescriptApi {
    public static void register(StandIn s) {
        s.on("/App_Prescript/Lists", r -> {
            r.doctor();
            return byKeyword(s.list("products"), "product_name", r.p("keyword"));
        });
        s.on("/App_Prescript/ListsHerb", r -> StandIn.page(r, byKeyword(s.list("herbs"), "herb_name", r.p("keyword"))));
        s.on("/App_Prescript/ListsPrescription", r -> s.list("formulas"));
        s.on("/App_Prescript/Upload", r -> {
            if (r.file() == null || r.file().length == 0) throw new StandIn.Fail("请选择上传的文件");
            String name = "upload_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + "_"
                    + String.valueOf(r.fileName()).replaceAll("[^A-Za-z0-9._-]", "");
            return s.putFile(name, r.file());
        });
        s.on("/App_Prescript/Prescript", r -> {
            create(s, r, r.doctor());
            r.msg("开具处方成功");
            return null;
        });
        s.on("/App_Prescript/UpdatePrescript", r -> {
            JSONObject d = r.doctor(), p = find(s, r.p("prescript_id"));
            if (!d.getString("doctor_id").equals(p.getString("doctor_id"))) throw new StandIn.Fail("无权修改该处方");
            for (String k : new String[]{"prescript_result", "prescript_advice", "return_at", "image_name"})
                if (r.p(k) != null) p.put(k, r.p(k));
            if (r.p("medicant_data") != null) p.put("medicants", medicants(s, r.p("medicant_data")));
            if (r.p("dprescription_data") != null) p.put("dprescriptions", dprescriptions(s, r.p("dprescription_data")));
            if (p.getJSONArray("medicants").isEmpty() && p.getJSONArray("dprescriptions").isEmpty()) throw new StandIn.Fail("请添加药品或方剂");
            p.put("total_price", total(p));
            r.msg("修改处方成功");
            return null;
        });
        s.on("/App_Prescript/DocterPrescriptLists", r -> {
            String id = r.doctor().getString("doctor_id");
            List<JSONObject> out = new ArrayList<>();
            for (Object o : newestFirst(s)) if (id.equals(((JSONObject) o).getString("doctor_id"))) out.add(row((JSONObject) o));
            return StandIn.page(r, out);
        });
        s.on("/App_Prescript/RecordLists", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (Object o : newestFirst(s)) {
                JSONObject p = (JSONObject) o, d = s.doctor(p.getString("doctor_id")), row = new JSONObject(true);
                if (!p.getString("uuid").equals(r.p("uuid"))) continue;
                row.put("prescript_id", p.getString("prescript_id"));
                row.put("truename", d.getString("doctor_name"));
                row.put("department_name", d.getString("department_name"));
                row.put("avatar", d.getString("doctor_thumb"));
                row.put("prescript_result", p.getString("prescript_result"));
                row.put("prescript_at", p.getString("prescript_at"));
                out.add(row);
            }
            return StandIn.page(r, out);
        });
        s.on("/App_Prescript/Detail", r -> {
            JSONObject p = find(s, r.p("prescript_id")), d = s.doctor(p.getString("doctor_id"));
            JSONObject out = (JSONObject) p.clone();
            out.put("doctor_name", d.getString("doctor_name"));
            out.put("hospital_name", d.getString("hospital_name"));
            return out;
        });
    }

    /** Stores a new prescription of the doctor from the request's patient fields (uuid, truename, gender, age),
     *  prescript_result, prescript_advice, return_at, image_name, apply_id, medicant_data and dprescription_data. */
    public static JSONObject create(StandIn s, StandIn.Req r, JSONObject doctor) {
        if (r.p("uuid") == null || r.p("uuid").isEmpty()) throw new StandIn.Fail("缺少参数uuid");
        JSONArray all = s.list("prescriptions");
        int id = 0;
        for (Object o : all) id = Math.max(id, ((JSONObject) o).getIntValue("prescript_id"));
        JSONObject p = new JSONObject(true);
        p.put("prescript_id", String.valueOf(id + 1));
        p.put("doctor_id", doctor.getString("doctor_id"));
        for (String k : new String[]{"uuid", "truename", "gender", "age", "prescript_result", "prescript_advice", "return_at", "image_name"})
            p.put(k, r.p(k) == null ? "" : r.p(k));
        if (r.p("apply_id") != null) p.put("apply_id", r.p("apply_id"));
        p.put("uuid_avatar", avatar(s, r.p("uuid")));
        p.put("prescript_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        p.put("pay_status", "0");
        p.put("medicants", medicants(s, r.p("medicant_data")));
        p.put("dprescriptions", dprescriptions(s, r.p("dprescription_data")));
        if (p.getJSONArray("medicants").isEmpty() && p.getJSONArray("dprescriptions").isEmpty()) throw new StandIn.Fail("请添加药品或方剂");
        p.put("total_price", total(p));
        all.add(p);
        return p;
    }

    /** medicant_data rows {product_id, medicant_amount, medicant_desc} with the stored medicine under "products". */
    private static JSONArray medicants(StandIn s, String data) {
        JSONArray out = new JSONArray();
        for (Object o : parse(data)) {
            JSONObject m = (JSONObject) o, row = new JSONObject(true);
            JSONObject product = StandIn.find(s.list("products"), "product_id", m.getString("product_id"));
            if (product == null) throw new StandIn.Fail("药品不存在");
            row.put("product_id", product.getString("product_id"));
            row.put("medicant_amount", amount(m.getString("medicant_amount")).stripTrailingZeros().toPlainString());
            row.put("medicant_desc", m.getString("medicant_desc") == null ? "" : m.getString("medicant_desc"));
            row.put("products", product.clone());
            out.add(row);
        }
        return out;
    }

    /** dprescription_data groups {dprescription_name, dprescription_remark, dprescription_amount, herb_name: [{herb_id, herb_quantity}]};
     *  dprescription_price is the price of one dose. */
    private static JSONArray dprescriptions(StandIn s, String data) {
        JSONArray out = new JSONArray();
        for (Object o : parse(data)) {
            JSONObject g = (JSONObject) o, row = new JSONObject(true);
            JSONArray herbs = new JSONArray();
            BigDecimal price = BigDecimal.ZERO;
            JSONArray given = g.getJSONArray("herb_name");
            if (given == null || given.isEmpty()) throw new StandIn.Fail("方剂中没有草药");
            for (Object h : given) {
                JSONObject herb = StandIn.find(s.list("herbs"), "herb_id", ((JSONObject) h).getString("herb_id"));
                if (herb == null) throw new StandIn.Fail("草药不存在");
                BigDecimal q = amount(((JSONObject) h).getString("herb_quantity"));
                JSONObject hr = new JSONObject(true);
                for (String k : new String[]{"herb_id", "herb_name", "herb_specification", "herb_price"}) hr.put(k, herb.getString(k));
                hr.put("herb_quantity", q.stripTrailingZeros().toPlainString());
                herbs.add(hr);
                price = price.add(herb.getBigDecimal("herb_price").multiply(q));
            }
            row.put("dprescription_name", g.getString("dprescription_name"));
            row.put("dprescription_remark", g.getString("dprescription_remark") == null ? "" : g.getString("dprescription_remark"));
            row.put("dprescription_amount", amount(g.getString("dprescription_amount")).stripTrailingZeros().toPlainString());
            row.put("dprescription_price", money(price));
            row.put("herb_names", herbs);
            out.add(row);
        }
        return out;
    }

    private static String total(JSONObject p) {
        BigDecimal t = BigDecimal.ZERO;
        for (Object o : p.getJSONArray("medicants"))
            t = t.add(((JSONObject) o).getJSONObject("products").getBigDecimal("product_price").multiply(((JSONObject) o).getBigDecimal("medicant_amount")));
        for (Object o : p.getJSONArray("dprescriptions"))
            t = t.add(((JSONObject) o).getBigDecimal("dprescription_price").multiply(((JSONObject) o).getBigDecimal("dprescription_amount")));
        return money(t);
    }

    private static BigDecimal amount(String v) {
        BigDecimal a;
        try { a = new BigDecimal(v.trim()); } catch (Exception e) { throw new StandIn.Fail("数量格式错误"); }
        if (a.signum() <= 0) throw new StandIn.Fail("数量必须大于0");
        return a;
    }

    private static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private static JSONArray parse(String data) {
        if (data == null || data.isEmpty()) return new JSONArray();
        try { return JSON.parseArray(data); } catch (Exception e) { throw new StandIn.Fail("数据格式错误"); }
    }

    /** A list row of the doctor's prescriptions. */
    private static JSONObject row(JSONObject p) {
        JSONObject row = new JSONObject(true);
        for (String k : new String[]{"prescript_id", "pay_status", "uuid", "truename", "gender", "age", "uuid_avatar", "prescript_result", "prescript_at", "total_price"})
            row.put(k, p.get(k));
        return row;
    }

    private static String avatar(StandIn s, String uuid) {
        JSONObject m = StandIn.find(s.list("members"), "uuid", uuid);
        return m == null ? "" : m.getString("avatar");
    }

    private static JSONObject find(StandIn s, String prescriptId) {
        JSONObject p = StandIn.find(s.list("prescriptions"), "prescript_id", prescriptId);
        if (p == null) throw new StandIn.Fail("处方不存在");
        return p;
    }

    private static List<Object> newestFirst(StandIn s) {
        List<Object> l = new ArrayList<>(s.list("prescriptions"));
        l.sort((a, b) -> ((JSONObject) b).getIntValue("prescript_id") - ((JSONObject) a).getIntValue("prescript_id"));
        return l;
    }

    private static JSONArray byKeyword(JSONArray a, String field, String keyword) {
        JSONArray out = new JSONArray();
        for (Object o : a) if (keyword == null || ((JSONObject) o).getString(field).contains(keyword.trim())) out.add(o);
        return out;
    }
}
