/*
 * Full-screen popup for the registration screens, built from its own layout with a mask-coloured
 * background and the popuStyle animation. Cancel only dismisses it; confirm dismisses it and sends
 * the activity back to step 0 through goStep.
 */
package com.cy.kindergarten.myres.register;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cy.kindergarten.R;

public class Pop extends PopupWindow {
    private TextView popCancel;
    private TextView popConfirm;
    private RegisterActivity activity;

    public Pop(Activity activity) {
        // Because of this cast, the popup can only be created from a RegisterActivity; any other
        // activity throws ClassCastException.
        this.activity = (RegisterActivity) activity;
        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.register_template_pop, null);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);//设置焦点，为true时点击其他区域消失
        setAnimationStyle(R.style.popuStyle);//设置进出动画
        // Fills the popup's full-screen area with the g_mask_background colour behind the layout's
        // content.
        ColorDrawable dw = new ColorDrawable(activity.getResources().getColor(R.color.g_mask_background));
        setBackgroundDrawable(dw);
        popCancel = (TextView) layout.findViewById(R.id.register_id_popCancel);
        popConfirm = (TextView) layout.findViewById(R.id.register_id_popConfirm);
        popCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popCancel();
            }
        });
        popConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popConfirm();
            }
        });
    }

    private void popCancel() {
        dismiss();
    }

    private void popConfirm() {
        // Dismisses before switching steps so the popup is not left over the first step.
        dismiss();
        activity.goStep(0);
    }
}
