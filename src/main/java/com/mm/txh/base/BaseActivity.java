/*
 * Base class for screens. onCreate asks the subclass for a layout id through setContentViews(),
 * installs that layout, then calls the subclass's no-argument onCreate(), so subclass setup can
 * find its views. Helpers fill in a shared title bar whose container is looked up once and cached.
 * Other helpers bind clicks that open another activity, one of them gated by a role check against
 * a JSON array cached in ACache under "role". getRole runs the same check without navigating and
 * returns the result as a JSONObject.
 */
package com.mm.txh.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.utils.ACache;

public abstract  class BaseActivity extends Activity {


    /**
     * Layout id returned by the subclass; it is only passed on to setContentView.
     */
    @LayoutRes
    private int layoutResID;
    /**
     * Title-bar container, found by whichever title-bar helper runs first and reused after that,
     * so those helpers work only once setContentView has run, that is from onCreate() or later.
     */
    private RelativeLayout navigation_layout;
    private TextView navigation_title;
    private View navigation_back;
    private TextView navigation_right_text;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentViews must run before setContentView and onCreate() after it; a findViewById
        // in subclass setup would otherwise search an empty window.
        layoutResID = setContentViews();
        setContentView(layoutResID);
        onCreate();
    }

    //    标题
    public TextView setTitles(String str) {
        if (navigation_layout == null) {
            navigation_layout = findViewById(R.id.navigation_layout);
        }
        // Only the container is cached; the title view is looked up again on each call, and the
        // layout has to contain navigation_layout for this lookup to have a parent.
        navigation_title = navigation_layout.findViewById(R.id.navigation_title);
        // A layout without a title view is tolerated: no text is set and null is returned.
        if (navigation_title != null) {
            navigation_title.setText(str);
        }
        return navigation_title;
    }

    //    右边
    public TextView getRightTextView() {
        if (navigation_layout == null) {
            navigation_layout = findViewById(R.id.navigation_layout);
        }
        // Returned without text or listener so the caller can configure it; null when the bar has
        // no such view.
        navigation_right_text = navigation_layout.findViewById(R.id.navigation_right_text);
        return navigation_right_text;
    }

    //    返回
    public View setBack() {
        if (navigation_layout == null) {
            navigation_layout = findViewById(R.id.navigation_layout);
        }
        navigation_back = navigation_layout.findViewById(R.id.navigation_back);
        if (navigation_back != null) {
            // Clicking the back view finishes this activity, returning to the one below it on the
            // stack.
            navigation_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        return navigation_back;
    }

    /**
     * Navigation is deferred until click, and each click builds a new Intent, so repeated taps
     * start the target repeatedly.
     */
    public void Goto(View view, final Context packageContext, final Class<?> cls) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(packageContext, cls);
                startActivity(intent);
            }
        });
    }

    /**
     * On each click the cached role list is read fresh. With no cache the target opens unchecked;
     * otherwise it opens only when some entry's role_name equals rolestr, else a toast is shown.
     * Example: cache [{"role_name":"a"},{"role_name":"b"}] with rolestr "b" matches the second
     * entry and starts cls; rolestr "c" shows the toast.
     */
    public void toIntent(View view, final Activity activity, final Class<?> cls, final String rolestr) {
        // Built with the no-argument constructor, so the o passed to onClick is always null here.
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
                            // Stopping at the first match keeps it to one activity start per click
                            // even if role names repeat.
                            break;
                        }
                    }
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
     * Returns {"role": boolean, "hospital_name": string}. role is true when nothing is cached or
     * when an entry matches rolestr; hospital_name is a fixed string whose value depends only on
     * whether a role list is cached.
     */
    public JSONObject getRole(Activity activity, String rolestr) {
        JSONObject json = new JSONObject();

        String role = ACache.get(activity).getAsString("role");
        if (role != null) {
            // Writes the raw cached role string to the error log on every call.
            Log.e("---getRole---", role);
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

    @LayoutRes
    public abstract int setContentViews();

    public abstract void onCreate();

    /**
     * The cast holds only when the app's Application class is qxApplication.
     */
    public qxApplication getApplications() {
        return (qxApplication) getApplication();
    }


    /**
     * Lets anonymous listeners reach the activity, since inside them this refers to the listener.
     */
    public Activity getThis() {
        return this;
    }


}
