/*
 * Fragment base offering a click-to-open helper and typed access to the application object.
 */
package com.mm.txh.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.mm.txh.application.qxApplication;

public class BaseFragment extends Fragment {
    /**
     * Same as BaseActivity.Goto, but started through the fragment's own startActivity.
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

    public qxApplication getqxApplication() {
        // getActivity() is null while the fragment is detached, so call this only while attached.
        return (qxApplication) getActivity().getApplication();
    }
}
