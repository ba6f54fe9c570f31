/*
 * Shows one patient's profile from an InfoBean passed in the launching intent, mapping coded
 * gender and marriage values to Chinese labels and loading the avatar with Glide. init binds the
 * views before the bean is read, and the buttons view finishes the activity. Without the extra,
 * every view keeps its layout contents.
 */
package com.mm.txh.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mm.txh.R;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.ui.home.bean.InfoBean;

public class PatientMessage extends BaseActivity {

    /**
     * Profile views, all bound in init before onCreate fills them.
     */
    private TextView PatientMessage_name;
    private TextView PatientMessage_sex;
    private TextView PatientMessage_age;
    private TextView PatientMessage_IDCard;
    private TextView PatientMessage_birthday;
    private TextView PatientMessage_mingzu;
    private TextView PatientMessage_marry;
    private TextView PatientMessage_telephone;
    private TextView PatientMessage_workplace;
    private TextView PatientMessage_homeadress;
    private TextView PatientMessage_trueadress;
    private ImageView userimage;
    private TextView buttons;

    @Override
    public int setContentViews() {
        return R.layout.patient_message;
    }

    @Override
    public void onCreate() {
        setTitles("患者信息");
        setBack();
        init();

        // The bean is read once; when the extra is absent, nothing below runs.
        InfoBean infoBean = (InfoBean) getIntent().getSerializableExtra("InfoBean");
        if (infoBean!=null){
            PatientMessage_name.setText(infoBean.getTruename());
            // Gender "1" shows 男, and any other value shows 女.
            if (infoBean.getGender().equals("1")){
                PatientMessage_sex.setText("男");
            } else {
                PatientMessage_sex.setText("女");
            }
            // The bean's age gets the 岁 suffix, so 35 becomes 35岁.
            PatientMessage_age.setText(infoBean.getAge()+"岁");
            PatientMessage_IDCard.setText(infoBean.getIdcard_no());
            PatientMessage_birthday.setText(infoBean.getBirthday());
            // Only marriage code "1" shows 已婚; every other value shows 未婚.
            if (infoBean.getMarriage().equals("1")){
                PatientMessage_marry.setText("已婚");
            } else {
                PatientMessage_marry.setText("未婚");
            }
            PatientMessage_telephone.setText(infoBean.getMobile());
            PatientMessage_workplace.setText(infoBean.getCompany());
            PatientMessage_homeadress.setText(infoBean.getDomicile());
            PatientMessage_trueadress.setText(infoBean.getAddress());
            // The avatar is loaded without the circular crop that the application details screen
            // applies.
            Glide.with(this).load(infoBean.getAvatar()).into(userimage);
        }
    }

    /**
     * Looks up each view, so the fields are assigned before onCreate uses them.
     */
    private void init() {
        PatientMessage_name = findViewById(R.id.PatientMessage_name);
        PatientMessage_sex = findViewById(R.id.PatientMessage_sex);
        PatientMessage_age = findViewById(R.id.PatientMessage_age);
        PatientMessage_IDCard = findViewById(R.id.PatientMessage_IDCard);
        PatientMessage_birthday = findViewById(R.id.PatientMessage_birthday);
        PatientMessage_mingzu = findViewById(R.id.PatientMessage_mingzu);
        PatientMessage_marry = findViewById(R.id.PatientMessage_marry);
        PatientMessage_telephone = findViewById(R.id.PatientMessage_telephone);
        PatientMessage_workplace = findViewById(R.id.PatientMessage_workplace);
        PatientMessage_homeadress = findViewById(R.id.PatientMessage_homeadress);
        PatientMessage_trueadress = findViewById(R.id.PatientMessage_trueadress);
        buttons = findViewById(R.id.buttons);
        // Tapping the buttons view closes the screen by finishing the activity.
        buttons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userimage = findViewById(R.id.userimage);
    }
}
