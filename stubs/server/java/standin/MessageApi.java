// Stand-in for the doctor app's backend, run on this machine for runs and tests: the messages area.
// "chats" holds one conversation per doctor and patient (uuid, nickname, avatar, start "1" open / "0" ended)
// with its messages (uuid = sender, to_uuid = receiver, msg_at in seconds). Lists, Chatting, EndImage over
// it; the doctor's "text"/"image" socket frames are checked and stored; the patient side speaks through
// patientSays or GET /standin/say?doctor_id=..&uuid=..&msg_type=text|image&content=..
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class MessageApi {

    public static void register(StandIn s) {
        s.on("/App_Member/Lists", r -> {
            String id = r.doctor().getString("doctor_id");
            JSONArray out = new JSONArray();
            for (Object o : s.list("chats")) {
                JSONObject c = (JSONObject) o;
                if (!id.equals(c.getString("doctor_id"))) continue;
                JSONObject row = new JSONObject(true), last = last(c);
                for (String k : new String[]{"uuid", "nickname", "avatar", "start"}) row.put(k, c.getString(k));
                for (String k : new String[]{"msg_type", "msg_content", "attachment", "msg_at"}) row.put(k, last == null ? "" : last.getString(k));
                out.add(row);
            }
            out.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("msg_at"), ((JSONObject) a).getLongValue("msg_at")));
            return StandIn.page(r, out);
        });
        s.on("/App_Member/Chatting", r -> {
            JSONObject d = r.doctor(), c = chat(s, d, r.p("to_uuid"));
            JSONArray out = new JSONArray(), ms = c.getJSONArray("messages");
            for (int i = ms.size() - 1; i >= 0; i--) {
                JSONObject m = new JSONObject(true);
                m.putAll(ms.getJSONObject(i));
                m.put("hospital_id", d.getString("hospital_id"));
                m.put("nickname", c.getString("nickname"));
                m.put("avatar", c.getString("avatar"));
                m.put("doctor_thumb", d.getString("doctor_thumb"));
                m.put("doctor_name", d.getString("doctor_name"));
                out.add(m);
            }
            return StandIn.page(r, out);
        });
        s.on("/App_Member/EndImage", r -> {
            JSONObject c = chat(s, r.doctor(), r.p("to_uuid"));
            if ("0".equals(c.getString("start"))) throw new StandIn.Fail("聊天已结束");
            c.put("start", "0");
            r.msg("聊天已结束");
            return null;
        });
        StandIn.SocketHandler send = (sock, m) -> {
            if (!StandIn.sign(m).equals(m.getString("sign"))) throw new StandIn.Fail("签名错误");
            JSONObject d = s.findDoctor(m.getString("session_key"));
            if (d == null) throw new StandIn.Fail(308, "登录已失效，请重新登录");
            if (!d.getString("hospital_id").equals(m.getString("hospital_id"))) throw new StandIn.Fail("医院不符");
            JSONObject c = chat(s, d, m.getString("to_uuid"));
            if (!"1".equals(c.getString("start"))) throw new StandIn.Fail("聊天已结束");
            String type = m.getString("msg_type"), body = m.getString("text".equals(type) ? "msg_content" : "attachment");
            if (body == null || body.isEmpty()) throw new StandIn.Fail("消息内容不能为空");
            add(c, d.getString("doctor_id"), c.getString("uuid"), type, body, m.getString("timestamp"));
        };
        s.onSocket("text", send);
        s.onSocket("image", send);
        s.onGet("/standin/say", r -> {
            JSONObject d = r.p("doctor_id") == null ? null : s.doctor(r.p("doctor_id"));
            if (d == null) throw new StandIn.Fail("医生不存在");
            return patientSays(s, d, r.p("uuid"), r.p("msg_type"), r.p("content"));
        });
    }

    /** Patient side: the patient uuid sends the doctor a text (content) or an image (content = its URL);
     *  stored in the conversation and pushed to the doctor's sockets as 文字信息发送成功 / 图片信息发送成功. */
    public static JSONObject patientSays(StandIn s, JSONObject doctor, String uuid, String msgType, String content) {
        if (!"text".equals(msgType) && !"image".equals(msgType)) throw new StandIn.Fail("msg_type错误");
        if (content == null || content.isEmpty()) throw new StandIn.Fail("消息内容不能为空");
        JSONObject c = chat(s, doctor, uuid);
        JSONObject m = add(c, uuid, doctor.getString("doctor_id"), msgType, content, null), data = new JSONObject(true), msg = new JSONObject(true);
        data.putAll(m);
        data.put("hospital_id", doctor.getString("hospital_id"));
        data.put("nickname", c.getString("nickname"));
        data.put("avatar", c.getString("avatar"));
        msg.put("ret", 200);
        msg.put("msg", "text".equals(msgType) ? "文字信息发送成功" : "图片信息发送成功");
        msg.put("data", data);
        s.push(doctor, msg);
        return m;
    }

    private static JSONObject add(JSONObject c, String from, String to, String type, String body, String at) {
        JSONArray ms = c.getJSONArray("messages");
        JSONObject m = new JSONObject(true);
        m.put("msg_id", String.valueOf(ms.size() + 1));
        m.put("uuid", from);
        m.put("to_uuid", to);
        m.put("msg_type", type);
        m.put("msg_content", "text".equals(type) ? body : "");
        m.put("attachment", "image".equals(type) ? body : "");
        m.put("msg_at", at != null && !at.isEmpty() ? at : String.valueOf(System.currentTimeMillis() / 1000));
        ms.add(m);
        return m;
    }

    private static JSONObject last(JSONObject c) {
        JSONArray ms = c.getJSONArray("messages");
        return ms.isEmpty() ? null : ms.getJSONObject(ms.size() - 1);
    }

    private static JSONObject chat(StandIn s, JSONObject doctor, String uuid) {
        for (Object o : s.list("chats")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("doctor_id").equals(doctor.getString("doctor_id")) && c.getString("uuid").equals(uuid)) return c;
        }
        throw new StandIn.Fail("会话不存在");
    }
}
