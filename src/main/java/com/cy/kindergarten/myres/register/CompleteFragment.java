/*
 * Final registration screen. Its view is built by TemplateFactory from a layout, and its two
 * handlers act on the attached RegisterActivity: back finishes it and updateHeadPicClick calls its
 * systemPic. onAttach must run before either handler, because both use the stored activity.
 */
package com.cy.kindergarten.myres.register;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cy.kindergarten.R;
import com.cy.kindergarten.myres.common.TemplateFactory;

public class CompleteFragment extends Fragment {

    private RegisterActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if this fragment is attached to any other activity.
        this.activity = (RegisterActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = TemplateFactory.compile(this, R.layout.register_template_complete);
        return view;
    }

    // 注册完成, 返回
    public void back(View view) {
        activity.finish();
    }

    // 添加头像
    public void updateHeadPicClick(View view) {
        activity.systemPic();
    }
}
