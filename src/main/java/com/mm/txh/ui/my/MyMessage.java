/*
 * Shows the doctor's personal details (avatar, name, age, gender, mobile) and opens edit screens
 * for name, age and gender. The profile is requested from /App_Doctor/Profile on creation and read
 * from the "Doctorinfo" cache on each resume, and both paths end in setData. init binds the views
 * before the request is sent.
 */
package com.mm.txh.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.ui.my.activity.DoctorIntroduction;
import com.mm.txh.ui.my.activity.ModifyAge;
import com.mm.txh.ui.my.activity.ModifyGender;
import com.mm.txh.ui.my.activity.ModifyName;
import com.mm.txh.ui.my.bean.Doctorinfo;
import com.mm.txh.utils.ACache;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MyMessage extends BaseActivity {
	private TextView doctor_name, age, gender, mobile;
	private ImageView doctor_thumb;
	private RelativeLayout name_layout, age_layout, gender_layout, phone_layout;

	@Override
	public void onCreate() {
		// Hands the personal info row and DoctorIntroduction to the base class helper.
		Goto(findViewById(R.id.mymessage_personal_info), this, DoctorIntroduction.class);
		setTitles("个人信息");
		setBack();
		init();
		Map<String, String> map = new HashMap<>();
		map.put("session_key", qxApplication.getSession_key());
		// As in MyIndex, a body of four characters or fewer means no doctor profile; a longer one is
		// parsed into Doctorinfo and written back to the shared "Doctorinfo" cache entry.
		qxHttpUtils.build().post(map, "/App_Doctor/Profile", new qxonSucceed(this) {
			@Override
			public void onSuccess(JSONObject datas, int code, String msg) {
				// A short body is dropped with no message, leaving the fields as they were.
				if (msg.length() > 4) {
					Doctorinfo doctorinfo = JSONObject.parseObject(msg, Doctorinfo.class);
					ACache.get(MyMessage.this).put("Doctorinfo", doctorinfo);
					setData(doctorinfo);
				}
			}

			@Override
			public void onError(Call call, Exception e, int code) {

			}
		});
	}

	private void init() {
		doctor_thumb = findViewById(R.id.doctor_thumb);
		doctor_name = findViewById(R.id.doctor_name);
		age = findViewById(R.id.age);
		gender = findViewById(R.id.gender);
		mobile = findViewById(R.id.mobile);
		name_layout = findViewById(R.id.name_layout);
		age_layout = findViewById(R.id.age_layout);
		gender_layout = findViewById(R.id.gender_layout);
		phone_layout = findViewById(R.id.phone_layout);
		name_layout.setOnClickListener(new myClickListener(ModifyName.class));
		age_layout.setOnClickListener(new myClickListener(ModifyAge.class));
		gender_layout.setOnClickListener(new myClickListener(ModifyGender.class));
	}

	private void setData(Doctorinfo doctorinfo) {
		Glide.with(this).load(doctorinfo.getDoctor_thumb()).into(doctor_thumb);
		doctor_name.setText(doctorinfo.getDoctor_name());
		age.setText(doctorinfo.getAge());
		// Gender "1" shows 男 (male); any other value shows 女 (female).
		if (doctorinfo.getGender().equals("1")) {
			gender.setText("男");
		} else {
			gender.setText("女");
		}
		mobile.setText(doctorinfo.getMobile());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the cached profile, if any, each time the screen resumes, such as on return from
		// an edit screen.
		Doctorinfo doctorinfo = (Doctorinfo) ACache.get(this).getAsObject("Doctorinfo");
		if (doctorinfo != null) {
			setData(doctorinfo);
		}
	}

	@Override
	public int setContentViews() {
		return R.layout.my_message;
	}

	/**
	 * Holds one target screen class; each click starts that activity with a plain intent.
	 */
	private class myClickListener implements View.OnClickListener {
		private Class<?> cls;

		public myClickListener(Class<?> cls) {
			this.cls = cls;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyMessage.this, cls);
			startActivity(intent);
		}
	}


}
