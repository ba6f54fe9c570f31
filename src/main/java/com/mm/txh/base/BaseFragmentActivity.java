/*
 * FragmentActivity counterpart of BaseActivity's role helpers. Both methods read the cached "role"
 * JSON array from ACache and compare each entry's role_name with the requested name. toIntent
 * binds that check to a click and either opens the target or shows a toast, while getRole returns
 * the outcome as {"role": boolean, "hospital_name": string}. Unlike BaseActivity.getRole, this
 * version does not log the cached string.
 */
package com.mm.txh.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.mm.txh.utils.ACache;

public class BaseFragmentActivity extends FragmentActivity {
    /**
     * When no role list is cached the target opens with no check at all.
     */
    public void toIntent(View view, final Activity activity, final Class<?> cls, final String rolestr) {
        view.setOnClickListener(new qxClick() {
            @Override
            public void onClick(View v, Object o) {
                String role = ACache.get(activity).getAsString("role");
                if (role != null) {
                    JSONArray array = JSONArray.parseArray(role);
                    boolean isrole = false;
                    for (int i = 0; i < array.size(); i++) {
                        if (array.getJSONObject(i).getString("role_name").equals(rolestr)) {
                            Intent intent = new Intent(activity, cls);
                            startActivity(intent);
                            isrole = true;
                            break;
                        }
                    }
                    // The toast comes only after the whole list is scanned without a match; an
                    // empty cached array "[]" also lands here.
                    if (!isrole) {
                        ToastUtils.showLong("暂无权限！");
                    }
                } else {
                    Intent intent = new Intent(activity, cls);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Example: cache [{"role_name":"x"}] with rolestr "x" gives role true, rolestr "y" gives
     * false, and no cache gives true.
     */
    public JSONObject getRole(Activity activity, String rolestr) {
        JSONObject json = new JSONObject();

        String role = ACache.get(activity).getAsString("role");
        if (role != null) {
            JSONArray array = JSONArray.parseArray(role);
            boolean isrole = false;
            for (int i = 0; i < array.size(); i++) {
                if (array.getJSONObject(i).getString("role_name").equals(rolestr)) {
                    isrole = true;
                    break;
                }
            }
            if (isrole) {
                json.put("role", true);
            } else {
                json.put("role", false);
            }
            json.put("hospital_name", "C");
        } else {
            json.put("role", true);
            json.put("hospital_name", "示例诊所");
        }
        return json;
    }
}
