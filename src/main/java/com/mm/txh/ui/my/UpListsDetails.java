/*
 * Shows one reported item passed in the intent as a HashMap under "upinfo" and lets the user move
 * it through the dispose_state values "0", "1" and "2" on the server. onCreate calls init to bind
 * the views first, then fills the text fields, the report's images and the state-dependent UI. The
 * action button sends state "1" from state "0". From state "1" it sends "2" with the reply text,
 * or, when images were picked through Matisse in onActivityResult, first uploads each file with
 * UpDataImage and submits once every upload has succeeded. jinfo, filearray, file_upurl and
 * file_value carry state between these steps, and a Banner overlay previews either image set.
 */
package com.mm.txh.ui.my;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.base.qxClick;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.utils.GlideImageLoader;
import com.mm.txh.widget.qxProgress;
import com.youth.banner.Banner;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class UpListsDetails extends BaseActivity {

    private TextView risk_id;
    private TextView risk_at;
    private TextView name;
    private TextView mobile;
    private TextView content;
    private LinearLayout imagelayout;
    /**
     * URLs of the report's own attachments, shown in the preview when imagelayout is tapped.
     */
    private ArrayList images;
    /**
     * Images for the processing section: attachment URLs in state "2", or the picked Uris after a
     * Matisse selection.
     */
    private ArrayList imagearrs;

    private Banner viewpager;
    private View viewpage_back;
    private LinearLayout previewlayout;

    /**
     * The item's fields; dispose_state is rewritten after a successful state-"1" submit so the
     * next button tap takes the state-"1" branch.
     */
    private Map jinfo;

    private Button addimage;
    private Button chuli_button;
    private EditText input_text;

    private ImageView chulizhong;
    private ImageView chuliwanc;
    private TextView chulizhongtext;
    private TextView chuliwanctext;

    private RelativeLayout my_uplayout1;
    private RelativeLayout my_uplayout2;

    private LinearLayout my_imagelayout;

    //选择图片请求码
    private final int REQUEST_CODE_CHOOSE = 0xA6;
    /**
     * Files made from the picked Uris; its size is the number of uploads that must succeed before
     * the final submit.
     */
    private ArrayList<File> filearray;
    /**
     * Each upload's reply string, in the order the replies arrive, later sent as a JSON array in
     * the attachments parameter.
     */
    private JSONArray file_upurl;
    private int file_value = 0;// 用于记录图片上传进度

    @Override
    public void onCreate() {

        setTitles("查看详情");
        setBack();
        init();

        // Every key read below must be present with a non-null value, since each is used through
        // toString.
        jinfo = (HashMap) getIntent().getSerializableExtra("upinfo");

        risk_id.setText(jinfo.get("risk_id").toString());
        risk_at.setText(jinfo.get("risk_at").toString());
        name.setText(jinfo.get("name").toString());
        mobile.setText(jinfo.get("mobile").toString());
        content.setText(jinfo.get("content").toString());

        images = new ArrayList();
        imagearrs = new ArrayList();
        filearray = new ArrayList();
        file_upurl = new JSONArray();

        // 加载图片1
        ArrayList imagearr01 = (ArrayList) jinfo.get("hospitalRiskAttachment01");
        imagelayout.removeAllViews();// 清空布局
        for (int i = 0; i < imagearr01.size(); i++) {
            HashMap hashMap = (HashMap) imagearr01.get(i);
            View imageview = LayoutInflater.from(getThis()).inflate(R.layout.uplistsdetails_imageview, null);
            ImageView image = imageview.findViewById(R.id.image);
            Glide.with(this).load(hashMap.get("attachment").toString()).into(image);
            imagelayout.addView(imageview);
            images.add(hashMap.get("attachment").toString());
        }
        // The banner starts out on the report's images.
        viewpager.update(images);

        // 根据处理状态显示
        if (jinfo.get("dispose_state").toString().equals("0")) {
            my_uplayout1.setVisibility(View.GONE);
            my_uplayout2.setVisibility(View.GONE);
            chuli_button.setText("点击处理");

        } else if (jinfo.get("dispose_state").toString().equals("1")) {
            chulizhong.setImageDrawable(ResourceUtils.getDrawable(R.drawable.uplistsdetails01));
            chulizhongtext.setTextColor(ColorUtils.getColor(R.color.C5AC3D9));

        } else if (jinfo.get("dispose_state").toString().equals("2")) {
            chulizhong.setImageDrawable(ResourceUtils.getDrawable(R.drawable.uplistsdetails01));
            chuliwanc.setImageDrawable(ResourceUtils.getDrawable(R.drawable.uplistsdetails01));
            chulizhongtext.setTextColor(ColorUtils.getColor(R.color.C5AC3D9));
            chuliwanctext.setTextColor(ColorUtils.getColor(R.color.C5AC3D9));

            input_text.setText(jinfo.get("reply").toString());
            input_text.setFocusable(false);
            input_text.setEnabled(false);

            chuli_button.setVisibility(View.GONE);

            // 加载图片2
            ArrayList imagearr02 = (ArrayList) jinfo.get("hospitalRiskAttachment02");
            my_imagelayout.removeAllViews();// 清空布局
            for (int i = 0; i < imagearr02.size(); i++) {
                HashMap hashMap = (HashMap) imagearr02.get(i);
                View imageview = LayoutInflater.from(getThis()).inflate(R.layout.uplistsdetails_imageview, null);
                ImageView image = imageview.findViewById(R.id.image);
                Glide.with(this).load(hashMap.get("attachment").toString()).into(image);
                my_imagelayout.addView(imageview);
                imagearrs.add(hashMap.get("attachment").toString());
            }
        }

        chuli_button.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object value) {
                // Reads jinfo on each tap, so the branch follows any state change made by an
                // earlier submit on this screen.
                if (jinfo.get("dispose_state").toString().equals("0")) {
                    submit_details("1", qxProgress.show(UpListsDetails.this.getThis()));

                } else if (jinfo.get("dispose_state").toString().equals("1")) {

                    if (filearray.size() == 0) {
                        submit_details("2", qxProgress.show(UpListsDetails.this.getThis()));
                    } else {
                        // Reset so a repeated tap counts and collects uploads from zero again.
                        file_value = 0;
                        file_upurl.clear();
                        for (File file : filearray) {
                            // Each file gets its own progress dialog. A successful upload
                            // dismisses its dialog unless its count reaches filearray.size(); that
                            // one hands its dialog to submit_details instead. Example with three
                            // files: the first two successes dismiss theirs, and the third makes
                            // file_value 3 and submits with "2_image". If an upload fails, the
                            // count stays short of the size and nothing is submitted until the
                            // button is tapped again.
                            UpDataImage(file, qxProgress.show(UpListsDetails.this.getThis()));
                        }
                    }
                }
            }
        });
    }

    // 初始化控件方法
    private void init() {
        risk_id = (TextView) findViewById(R.id.risk_id);
        risk_at = (TextView) findViewById(R.id.risk_at);
        name = (TextView) findViewById(R.id.name);
        mobile = (TextView) findViewById(R.id.mobile);
        content = (TextView) findViewById(R.id.content);
        imagelayout = (LinearLayout) findViewById(R.id.imagelayout);
        previewlayout = (LinearLayout) findViewById(R.id.previewlayout);
        viewpage_back = findViewById(R.id.viewpage_back);

        my_uplayout1 = (RelativeLayout) findViewById(R.id.my_uplayout1);
        my_uplayout2 = (RelativeLayout) findViewById(R.id.my_uplayout2);
        my_imagelayout = (LinearLayout) findViewById(R.id.my_imagelayout);

        addimage = (Button) findViewById(R.id.addimage);

        input_text = (EditText) findViewById(R.id.input_text);

        chuli_button = (Button) findViewById(R.id.chuli_button);

        chulizhong = (ImageView) findViewById(R.id.chulizhong);
        chuliwanc = (ImageView) findViewById(R.id.chuliwanc);
        chulizhongtext = (TextView) findViewById(R.id.chulizhongtext);
        chuliwanctext = (TextView) findViewById(R.id.chuliwanctext);

        imagelayout.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object value) {
                // Loads the report's images into the banner before showing the overlay, since the
                // banner is shared with the processing images.
                viewpager.update(images);

                previewlayout.setVisibility(View.VISIBLE);
            }
        });
        my_imagelayout.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object value) {
                viewpager.update(imagearrs);

                previewlayout.setVisibility(View.VISIBLE);
            }
        });
        viewpage_back.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object value) {
                // Hides the overlay without changing what the banner holds.
                previewlayout.setVisibility(View.GONE);
            }
        });
        addimage.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object value) {
                // Opens the picker for up to 9 items of any type; the choice comes back in
                // onActivityResult under REQUEST_CODE_CHOOSE.
                Matisse.from(UpListsDetails.this)
                        .choose(MimeType.ofAll())
                        .countable(true)
                        .maxSelectable(9)
                        .gridExpectedSize(UpListsDetails.this.getResources().getDimensionPixelSize(R.dimen.dp_120))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showPreview(false)
                        .forResult(REQUEST_CODE_CHOOSE);
            }
        });

        // Bound last in init; the click listeners above read it only when tapped, after this has
        // run.
        viewpager = (Banner) findViewById(R.id.viewpager);
        viewpager.setImageLoader(new GlideImageLoader());
        // Autoplay waits 10000 milliseconds between images.
        viewpager.setDelayTime(10000);
        viewpager.start();
    }

    /**
     * Sends the state change for risk_id. Type "1" sends only the new state, "2" adds the reply
     * text, and "2_image" also adds the upload replies as a JSON string. The same type decides
     * what happens on success.
     */
    private void submit_details(String type, ProgressDialog dialog) {
        Map map = new HashMap();
        map.put("session_key", qxApplication.getSession_key());
        map.put("risk_id", jinfo.get("risk_id").toString());

        if (type.equals("1")) {
            map.put("dispose_state", "1");
        } else if (type.equals("2")) {
            map.put("dispose_state", "2");
            map.put("reply", input_text.getText().toString());
        } else if (type.equals("2_image")) {
            map.put("dispose_state", "2");
            map.put("reply", input_text.getText().toString());
            map.put("attachments", file_upurl.toJSONString());
        }


        qxHttpUtils.build().post(map, "/App_Member/UpdateHospitalRisk", new qxonSucceed(getThis(), dialog) {
            @Override
            public void onSuccess(JSONObject o, int id, String json) {
                getDialog().dismiss();

                // After state "1" succeeds the screen stays open: the processing sections appear,
                // jinfo is set to "1" and the button is relabelled so the next tap submits the
                // result.
                if (type.equals("1")) {
                    my_uplayout1.setVisibility(View.VISIBLE);
                    my_uplayout2.setVisibility(View.VISIBLE);

                    jinfo.remove("dispose_state");
                    jinfo.put("dispose_state", "1");
                    chuli_button.setText("提交结果");

                    chulizhong.setImageDrawable(ResourceUtils.getDrawable(R.drawable.uplistsdetails01));
                    chulizhongtext.setTextColor(ColorUtils.getColor(R.color.C5AC3D9));

                    ToastUtils.showLong("操作成功！");

                } else if (type.equals("2")) {
                    // Both final submits close this screen after the toast.
                    ToastUtils.showLong("操作成功！");
                    UpListsDetails.this.getThis().finish();
                } else if (type.equals("2_image")) {
                    ToastUtils.showLong("操作成功！");
                    UpListsDetails.this.getThis().finish();
                }
            }

            @Override
            public void onError(Call request, Exception e, int id) {
                // On failure only the dialog closes, so the state and the picked files stay in
                // place for another tap.
                getDialog().dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves the previous selection in place.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<Uri> upimages = Matisse.obtainResult(data);

            // A new pick replaces the whole previous selection and any earlier upload replies.
            my_imagelayout.removeAllViews();// 删除所有布局
            imagearrs.clear();
            filearray.clear();
            file_upurl.clear();

            // removeAllViews also detached the add button, so it is put back first and stays ahead
            // of the thumbnails.
            my_imagelayout.addView(addimage);// 加载添加按钮

            // 加载图片3
            for (int i = 0; i < upimages.size(); i++) {
                View imageview = LayoutInflater.from(getThis()).inflate(R.layout.uplistsdetails_imageview, null);
                ImageView image = imageview.findViewById(R.id.image);
                Glide.with(this).load(upimages.get(i)).into(image);
                my_imagelayout.addView(imageview);
                imagearrs.add(upimages.get(i));

                // Converted to File for postFile; filearray and imagearrs keep the same order as
                // the picked Uris.
                filearray.add(UriUtils.uri2File(upimages.get(i)));
            }
            // The banner now shows the picked images.
            viewpager.update(imagearrs);
        }
    }

    // 上传图片的方法
    private void UpDataImage(File file, ProgressDialog dialog) {
        // Only session_key goes with each file; the reply string is stored as it comes in
        // file_upurl.
        HashMap map = new HashMap();
        map.put("session_key", qxApplication.getSession_key());

        qxHttpUtils.build().postFile(map, "/App_Prescript/Upload", new qxonSucceed(getThis(), dialog) {
            @Override
            public void onSuccess(JSONObject o, int id, String json) {
                file_value += 1;
                file_upurl.add(json);

                if (file_value == filearray.size()) {
                    submit_details("2_image", getDialog());
                } else {
                    getDialog().dismiss();
                }
            }

            @Override
            public void onError(Call request, Exception e, int id) {
                getDialog().dismiss();
            }
        }, file);
    }

    @Override
    public int setContentViews() {
        return R.layout.uplistsdetails;
    }
}
