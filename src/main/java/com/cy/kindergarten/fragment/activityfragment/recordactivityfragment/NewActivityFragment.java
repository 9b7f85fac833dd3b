/*
 * Collects a new activity's name and the theme and stage it belongs to. initView creates fresh
 * static beans for the theme and the stage. Clicking the theme row sends the stage bean to a
 * picker started from this fragment. onActivityResult then builds the shown label from the titles
 * the static beans hold.
 */
package com.cy.kindergarten.fragment.activityfragment.recordactivityfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.BelongThematicActivity;
import com.cy.kindergarten.bean.ThematicBean;
import com.cy.kindergarten.bean.ThematicStageBean;

public class NewActivityFragment extends Fragment implements View.OnClickListener{

	public static EditText activityNameEdi;//活动名称
	private RelativeLayout belongThematicLayout;//所属主题
	public static ThematicStageBean.StageBean belongStageBeanShow ;//传值过去展示用的 所属阶段
	public static ThematicBean belongThematicBeanShow ;//传值过去展示用的 所属主题 类对象
	private TextView belongThematicActivityNameTx;//所属主题 活动名
	public static final int requestCode = 1001;
	/**
	 * These two IDs start empty and are not reassigned in this class, so initView gives both beans
	 * empty IDs.
	 */
	private String intentSubjectId = "";//页面传递过来的主题Id
	private String intentParseId = "";//页面传递过来的阶段Id
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertViewLayout = inflater.inflate(R.layout.fragment_recordactivityfragment_newactivity_layout, container, false); 
		activityNameEdi = (EditText) convertViewLayout.findViewById(R.id.recordactivityfragment_newactivity_activity_name);
		belongThematicLayout = (RelativeLayout) convertViewLayout.findViewById(R.id.recordactivityfragment_newactivity_belong_to_thematic_layout);
		belongThematicActivityNameTx = (TextView) convertViewLayout.findViewById(R.id.recordactivityfragment_newactivity_belong_to_thematic);
	
		belongThematicLayout.setOnClickListener(this);
		initView();
		return convertViewLayout;
	}
	
	private void initView(){
		// New beans are made on every view creation, which drops any earlier choice held in the
		// static fields.
		belongThematicBeanShow = new ThematicBean();
		belongThematicBeanShow.setSubjectId(intentSubjectId);
		belongStageBeanShow = new ThematicStageBean.StageBean();
		belongStageBeanShow.setParseId(intentParseId);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recordactivityfragment_newactivity_belong_to_thematic_layout:
			clickBelongThematicLayout();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 所属主题的 点击事件
	 */
	private void clickBelongThematicLayout(){
		Intent  intent = new Intent();
		intent.putExtra("belongStageBeanShow", belongStageBeanShow);
        intent.setClass(getActivity(), BelongThematicActivity.class);
        // Started from the fragment itself, so the result comes back to this fragment's
        // onActivityResult with code 1001.
        startActivityForResult(intent,requestCode);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1001:
			String belongName = "";
			// Ignores resultCode and data. The titles are joined with a comma: theme "Spring" and
			// stage "Week 1" give "Spring,Week 1", while a stage title alone gives ",Week 1".
			if(belongThematicBeanShow.getSubjectTitle() != null && !TextUtils.isEmpty(belongThematicBeanShow.getSubjectTitle())){
				belongName = belongThematicBeanShow.getSubjectTitle();
			}
			if(belongStageBeanShow.getParseTitle() != null && !TextUtils.isEmpty(belongStageBeanShow.getParseTitle())){
				belongName = belongName+","+belongStageBeanShow.getParseTitle();
			}
			belongThematicActivityNameTx.setText(belongName);
			break;
		default:
			break;
		}
	}
	
}
