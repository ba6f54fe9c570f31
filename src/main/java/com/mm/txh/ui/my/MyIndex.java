/*
 * Builds the doctor's account tab: a header with name, hospital, title, patient count, avatar and
 * a five-star rating, plus rows that open other screens, a logout button and an update check.
 * setData fills the header from two sources. One is the /App_Doctor/Profile reply, requested in
 * onCreateView when a session key exists. The other is the "Doctorinfo" cache entry, read in
 * onResume. The network reply also writes that cache entry, which SettingMoney, MyMessage and
 * MyPingjia read. init must run before any request or listener, since setData and the click
 * handlers use the views it binds.
 */
package com.mm.txh.ui.my;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseFragment;
import com.mm.txh.base.qxClick;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.ui.login.LoginkeyActivity;
import com.mm.txh.ui.my.bean.Doctorinfo;
import com.mm.txh.utils.ACache;
import com.mm.txh.utils.Utils;
import com.mm.txh.widget.qxToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MyIndex extends BaseFragment {
	private Button outlogin;
	/**
	 * Stars in display order, filled by init; setTreat_level reads indexes 0 to 4, so the list
	 * must hold five entries.
	 */
	private List<ImageView> ImageList;
	private ImageView treat_xing1, treat_xing2, treat_xing3, treat_xing4, treat_xing5;
	private TextView doctor_name, hospital_name, title_department, treat_count;
	private ImageView doctor_thumb;
	private RelativeLayout myindex_updata,myindex_appinfo;
	private TextView progress_rate;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_index, container, false);
		init(view);
		// With no session key nothing is requested, and the header shows only what onResume loads
		// from the cache.
		if (qxApplication.getSession_key() != null) {
			Map<String, String> map = new HashMap<>();
			map.put("session_key", qxApplication.getSession_key());
			qxHttpUtils.build().post(map, "/App_Doctor/Profile", new qxonSucceed(getActivity()) {
				@Override
				public void onSuccess(JSONObject datas, int code, String msg) {
					// A reply body of four characters or fewer is taken as no profile: the header
					// is left unchanged and a toast says the doctor data is missing or the account
					// is not a doctor.
					if (msg.length() > 4) {
						Doctorinfo doctorinfo = JSONObject.parseObject(msg, Doctorinfo.class);
						// Caching before setData lets onResume redraw this profile later and lets
						// MyPingjia take the doctor id from it.
						ACache.get(getActivity()).put("Doctorinfo", doctorinfo);
						setData(doctorinfo);
					} else {
						qxToast.show(getActivity(), "医生信息缺失，或者该账号不是医生");
					}
				}

				// Failures are silent; any cached profile stays on screen.
				@Override
				public void onError(Call call, Exception e, int code) {

				}
			});
		}

		outlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout asks first in a yes/no dialog; the no button only closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("退出登录？");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Logout drops the cached and in-memory session key, restores the default
						// endpoints and removes the cached url, role and profile entries. Only then
						// does it open login. The host activity is finished last, so going back does
						// not return to a logged-out screen.
						ACache.get(getActivity()).remove("session_key");
						qxApplication.setSession_key(null);
						qxHttpUtils.httppath = "https://backend.example";
						qxHttpUtils.wsspath = "wss://backend.example/wss/";
						ACache.get(getActivity()).remove("httpurl");
						ACache.get(getActivity()).remove("wssurl");
						ACache.get(getActivity()).remove("role");
						ACache.get(getActivity()).remove("Doctorinfo");
						getqxApplication().setIs_read(false);
						qxApplication.setVideo_Busy(false);
						getqxApplication().stopPlayFromRawFile();
						Intent intent = new Intent(getActivity(), LoginkeyActivity.class);
						startActivity(intent);
						getActivity().finish();
					}
				});
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.show();
			}
		});

		myindex_updata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback gets a fraction: 0.456 becomes (int) 45.6 = 45, shown as "45%".
				// hide empties the label.
				Utils.isUpVersion(getActivity(), new Utils.upProgress() {
					@Override
					public void progress(float progress, long total, int id) {
						progress_rate.setText((int) (progress * 100) + "%");
					}

					@Override
					public void hide() {
						progress_rate.setText("");
					}
				});
			}
		});




		return view;
	}

	private void init(View view) {
		doctor_name = view.findViewById(R.id.doctor_name);
		hospital_name = view.findViewById(R.id.hospital_name);
		title_department = view.findViewById(R.id.title_department);
		treat_count = view.findViewById(R.id.treat_count);
		doctor_thumb = view.findViewById(R.id.doctor_thumb);
		outlogin = view.findViewById(R.id.outlogin);
		myindex_updata = view.findViewById(R.id.myindex_updata);
		myindex_appinfo = view.findViewById(R.id.myindex_appinfo);
		progress_rate = view.findViewById(R.id.progress_rate);
		treat_xing1 = view.findViewById(R.id.treat_xing1);
		treat_xing2 = view.findViewById(R.id.treat_xing2);
		treat_xing3 = view.findViewById(R.id.treat_xing3);
		treat_xing4 = view.findViewById(R.id.treat_xing4);
		treat_xing5 = view.findViewById(R.id.treat_xing5);
		// List order decides which star stands for which level: treat_xing1 is index 0 and is lit
		// when the level is at least 1.
		ImageList = new ArrayList<>();
		ImageList.add(treat_xing1);
		ImageList.add(treat_xing2);
		ImageList.add(treat_xing3);
		ImageList.add(treat_xing4);
		ImageList.add(treat_xing5);
		RelativeLayout layout = view.findViewById(R.id.myindex_personal_info);
		// Each Goto call hands a row view and a screen class to the base class helper.
		Goto(layout, getContext(), MyMessage.class);
		Goto(view.findViewById(R.id.myindex_record), getContext(), IncompleteRecords.class);
		Goto(view.findViewById(R.id.myindex_setting), getContext(), UpLists.class);
		Goto(view.findViewById(R.id.myindex_money), getContext(), SettingMoney.class);
		Goto(view.findViewById(R.id.myindex_pingjia), getContext(), MyPingjia.class);
		//关于APP
		myindex_appinfo.setOnClickListener(new qxClick() {
			@Override
			public void onClick(View view, Object id) {
				Intent intent = new Intent(getActivity(), MyAppInfo.class);
				startActivity(intent);
			}
		});
		//测试，关闭扬声器
		RelativeLayout testbutton1 = view.findViewById(R.id.testbutton1);
		testbutton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Log.e("----", "关闭扬声器！！！");
					// Switches audio to communication mode with the loudspeaker off and sets the
					// voice-call stream volume to 50. Flags 0 means no volume UI is shown. Any
					// exception is only printed.
					AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
					if (audioManager != null) {
						//输出当前音频模式
						Log.e("----getMode：", audioManager.getMode() + "！！！");
						audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
						//关闭扬声器
						audioManager.setSpeakerphoneOn(false);
						//设定通话音量
						audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 50, 0);
						Log.e("----", "执行！！！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	private void setData(Doctorinfo doctorinfo) {
		doctor_name.setText(doctorinfo.getDoctor_name());
		hospital_name.setText(doctorinfo.getHospital_name());
		// Title id and department are joined with a slash, so "2" and "Surgery" give "2/Surgery".
		title_department.setText(doctorinfo.getTitle_id() + "/" + doctorinfo.getDepartment_name());
		treat_count.setText("接待人数：" + doctorinfo.getTreat_count());
		setTreat_level(doctorinfo.getTreat_level());
		Glide.with(getActivity()).load(doctorinfo.getDoctor_thumb()).into(doctor_thumb);
	}

	/**
	 * Parses the level as an int and lights that many stars from the left. "3" makes indexes 0 to
	 * 2 star1 and 3 to 4 star2. "7" lights all five, and "0" or a negative value lights none.
	 */
	private void setTreat_level(String treat_level) {
		int level = Integer.parseInt(treat_level);
		for (int i = 0; i < 5; i++) {
			if (i < level) {
				ImageList.get(i).setImageResource(R.drawable.star1);
			} else {
				ImageList.get(i).setImageResource(R.drawable.star2);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including right after creation, so a cached profile is shown even
		// when the request fails or is not sent, and fees saved by SettingMoney appear on return.
		Doctorinfo doctorinfo = (Doctorinfo) ACache.get(getActivity()).getAsObject("Doctorinfo");
		if (doctorinfo != null) {
			setData(doctorinfo);
		}
	}


}
