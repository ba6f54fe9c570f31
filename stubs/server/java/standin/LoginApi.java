// Stand-in for the doctor app's backend, run on this machine for runs and tests: the login area.
// Hospital lookup by phone number, password login, SMS code and code login, over the seeded
// "hospitals" and "doctors" (stubs/server/data/login.json). A doctor registered at two hospitals
// has one record per hospital (own doctor_id); login picks the record whose hospital url is the
// host the app posted to.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public final class LoginApi {
    public static final long EXPIRE_IN = 7 * 24 * 3600;
    private static final SecureRandom RND = new SecureRandom();

    public static void register(StandIn s) {
        s.on("/Versions/Lists", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject d : records(s, need(r, "mobile"))) {
                JSONObject h = hospital(s, d.getString("hospital_id")), row = new JSONObject(true);
                row.put("hospital_id", h.getString("hospital_id"));
                row.put("hospital_name", h.getString("hospital_name"));
                row.put("url", h.getString("url"));
                out.add(row);
            }
            if (out.isEmpty()) throw new StandIn.Fail("该手机号未注册");
            return out;
        });
        s.on("/App_Doctor/AccountLogin", r -> {
            JSONObject d = atHost(s, r, need(r, "username"));
            if (!d.getString("password").equals(r.p("password"))) throw new StandIn.Fail("账号或密码错误");
            return login(s, r, d);
        });
        s.on("/App_Doctor/MsgCode", r -> {
            String mobile = need(r, "mobile");
            if (records(s, mobile).isEmpty()) throw new StandIn.Fail("该手机号未注册");
            String code = String.format("%06d", RND.nextInt(1000000));
            JSONObject c = new JSONObject(true);
            c.put("code", code);
            c.put("msgtype", r.p("msgtype"));
            c.put("expire_at", System.currentTimeMillis() / 1000 + 300);
            s.state().getJSONObject("sms_codes").put(mobile, c);
            System.out.println("[standin] SMS code for " + mobile + ": " + code);
            r.msg("发送成功");
            return null;
        });
        s.on("/App_Doctor/MobileLogin", r -> {
            String mobile = need(r, "mobile");
            JSONObject codes = s.state().getJSONObject("sms_codes"), c = codes.getJSONObject(mobile);
            if (c == null) throw new StandIn.Fail("请先获取验证码");
            if (c.getLongValue("expire_at") < System.currentTimeMillis() / 1000) throw new StandIn.Fail("验证码已过期");
            if (!c.getString("code").equals(r.p("verify_code"))) throw new StandIn.Fail("验证码错误");
            JSONObject d = atHost(s, r, mobile);
            codes.remove(mobile);
            return login(s, r, d);
        });
    }

    /** Opens a session: data {session_key, expire_in, role (JSON string of [{"role_name"}], absent when the record has no "roles")}. */
    static JSONObject login(StandIn s, StandIn.Req r, JSONObject d) {
        d.put("token", r.p("token"));
        d.put("equipment", r.p("equipment"));
        d.put("login_count", String.valueOf(d.getIntValue("login_count") + 1));
        d.put("last_at", String.valueOf(System.currentTimeMillis() / 1000));
        JSONObject out = new JSONObject(true);
        out.put("session_key", s.newSession(d, EXPIRE_IN));
        out.put("expire_in", EXPIRE_IN);
        JSONArray roles = d.getJSONArray("roles");
        if (roles != null) {
            JSONArray role = new JSONArray();
            for (Object name : roles) {
                JSONObject o = new JSONObject();
                o.put("role_name", name);
                role.add(o);
            }
            out.put("role", role.toJSONString());
        }
        return out;
    }

    /** The doctor's records (one per hospital) for a phone number. */
    public static List<JSONObject> records(StandIn s, String mobile) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ds = s.state().getJSONArray("doctors");
        for (int i = 0; ds != null && i < ds.size(); i++)
            if (ds.getJSONObject(i).getString("mobile").equals(mobile)) out.add(ds.getJSONObject(i));
        return out;
    }

    public static JSONObject hospital(StandIn s, String hospitalId) {
        JSONArray hs = s.state().getJSONArray("hospitals");
        for (int i = 0; hs != null && i < hs.size(); i++)
            if (hs.getJSONObject(i).getString("hospital_id").equals(hospitalId)) return hs.getJSONObject(i);
        throw new StandIn.Fail("医院不存在");
    }

    /** The record of that number at the hospital served under the request's host name. */
    private static JSONObject atHost(StandIn s, StandIn.Req r, String mobile) {
        List<JSONObject> ds = records(s, mobile);
        if (ds.isEmpty()) throw new StandIn.Fail("账号或密码错误");
        for (JSONObject d : ds) if (hospital(s, d.getString("hospital_id")).getString("url").equals(r.host())) return d;
        throw new StandIn.Fail("该账号未在本院注册");
    }

    private static String need(StandIn.Req r, String name) {
        String v = r.p(name);
        if (v == null || v.isEmpty()) throw new StandIn.Fail("缺少参数" + name);
        return v;
    }
}
