/*
 * Edits the four consultation fees (text, video, phone, app) and submits them to
 * /App_Doctor/UpdatePrice. The fields start from the cached Doctorinfo, and one shared input
 * filter limits what can be typed. A successful submit writes the new fees back to that cache
 * entry and closes the screen.
 */
package com.mm.txh.ui.my;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.ui.my.bean.Doctorinfo;
import com.mm.txh.utils.ACache;
import com.mm.txh.widget.qxToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 费用设置
 */
public class SettingMoney extends BaseActivity {
	private EditText text_inquiry, video_inquiry, phone_inquiry, appf_inquiry;
	private Button updata;
	/**
	 * Trimmed field values captured on submit, so the success callback stores the same values that
	 * were sent.
	 */
	private String textstr,videostr,phonestr,appfstr;
	@Override
	public void onCreate() {
		setTitles("问诊设置");
		setBack();
		text_inquiry = findViewById(R.id.text_inquiry);
		video_inquiry = findViewById(R.id.video_inquiry);
		phone_inquiry = findViewById(R.id.phone_inquiry);
		appf_inquiry = findViewById(R.id.appf_inquiry);
		updata = findViewById(R.id.updata);
		// Returning null accepts the typed text and returning an empty string rejects it. The
		// checks look at the text already in the field (dest).
		InputFilter lengthfilter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// A dot typed into an empty field is replaced by "0.".
				if (dest.length() == 0 && source.equals(".")) {
					return "0.";
				}
				String[] split = dest.toString().split("\\.");
				if (split.length > 1) {
					String dValue = split[1];

					//小数点后最多两位
					if (dValue.length() == 2 && dest.length() - dstart < 3) {
						return "";
					}
				}

				// Rejects a dot as the sixth character, and a leading zero, since a lone dot
				// already becomes "0.".
				if (dest.length() == 5 && source.equals(".") || dest.length() == 0 && source.equals("0")) {
					return "";
				}
				if (dest.length() >= 6) {//输入框长度最长为6
					return "";
				}
				return null;
			}
		};
		text_inquiry.setFilters(new InputFilter[]{lengthfilter});
		video_inquiry.setFilters(new InputFilter[]{lengthfilter});
		phone_inquiry.setFilters(new InputFilter[]{lengthfilter});
		appf_inquiry.setFilters(new InputFilter[]{lengthfilter});

		updata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textstr=text_inquiry.getText().toString().trim();
				videostr=video_inquiry.getText().toString().trim();
				phonestr=phone_inquiry.getText().toString().trim();
				appfstr=appf_inquiry.getText().toString().trim();

				Map<String,String> map=new HashMap<>();
				map.put("session_key",qxApplication.getSession_key());
				map.put("text_fee",textstr);
				map.put("video_fee",videostr);
				map.put("phone_fee",phonestr);
				map.put("app_fee",appfstr);
				qxHttpUtils.build().post(map, "/App_Doctor/UpdatePrice", new qxonSucceed(SettingMoney.this) {
					@Override
					public void onSuccess(JSONObject datas, int code, String msg) {
						ACache myCache = ACache.get(SettingMoney.this);
						// A cached Doctorinfo is updated in place with the submitted fees rather
						// than refetched, so later screens read the new values.
						Doctorinfo doctorinfo = (Doctorinfo) myCache.getAsObject("Doctorinfo");
						if (doctorinfo != null) {
							doctorinfo.setText_fee(textstr);
							doctorinfo.setVideo_fee(videostr);
							doctorinfo.setPhone_fee(phonestr);
							doctorinfo.setApp_fee(appfstr);
							myCache.put("Doctorinfo",doctorinfo);
						}
						qxToast.show(SettingMoney.this,"修改成功！");
						finish();
					}

					@Override
					public void onError(Call call, Exception e, int code) {
						// On failure the screen stays open with the typed fees.
						qxToast.show(SettingMoney.this,"网络环境异常");
					}
				});


			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Fills the fields from the cache once, after onCreate, so fees typed before a pause
		// stay.
		Doctorinfo doctorinfo = (Doctorinfo) ACache.get(SettingMoney.this).getAsObject("Doctorinfo");
		if (doctorinfo != null) {
			text_inquiry.setText(doctorinfo.getText_fee());
			video_inquiry.setText(doctorinfo.getVideo_fee());
			phone_inquiry.setText(doctorinfo.getPhone_fee());
			appf_inquiry.setText(doctorinfo.getApp_fee());
		}
	}

	@Override
	public int setContentViews() {
		return R.layout.setting_money;
	}
}
