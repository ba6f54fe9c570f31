/*
 * Declares the three roles of the SMS-code login screen: the View supplies inputs and the
 * countdown, the Model sends the requests, and the Presenter validates input and joins them.
 */
package com.mm.txh.ui.login;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.mm.txh.http.qxonSucceed;

public interface LogincodeContract {
    interface View{
        void waitCode();
        Activity getThis();
        String getPhone();
        String getCode();
        RelativeLayout getVersionsLayout();
        VersionsListAdapter getAdapter();

    }
    interface Model{
        void getCode(String phone, qxonSucceed qxonSucceed);
        void codelogin(String phone,String code,String token,qxonSucceed qxonSucceed);
    }
    interface Presenter{
        void login();
        void getMsgCode();
    }
}
