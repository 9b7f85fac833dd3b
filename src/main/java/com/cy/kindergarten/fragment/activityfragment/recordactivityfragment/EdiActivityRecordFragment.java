/*
 * Edits an activity record's text and its attached materials inside the host activity.
 * onCreateView binds the views into static fields. initView then rebuilds the shared static
 * material list from the host's intent extras, ends it with an add-button entry and hands it to
 * the grid adapter. Tapping the belong-to-activity row opens a picker through the host activity
 * with request code 1002, and onActivityResult then shows the title held in the static
 * belongActivityBeanShow. The static fields are overwritten each time the view is created, so they
 * always point at the latest instance.
 */
package com.cy.kindergarten.fragment.activityfragment.recordactivityfragment;

import android.app.Activity;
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

import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.BelongActivityActivity;
import com.cy.kindergarten.adapter.AddMaterialsByAddRecordAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.bean.ActivityMaterialBean;
import com.cy.kindergarten.bean.ThematicStageActivityBean;
import com.cy.kindergarten.bean.ThematicStageBean;
import com.cy.kindergarten.widget.ImagesGridView;

import java.util.ArrayList;
import java.util.List;

public class EdiActivityRecordFragment extends Fragment implements View.OnClickListener{
	public static EditText activityRecordContentEdi;//主题内容
	public static ImagesGridView activityRecordImg;//图片
	public static TextView belongActivityName;
	private RelativeLayout belongActivityLayout;//所属主题活动
	public static ThematicStageBean.ActivityBean belongActivityBeanShow ;//传值过去展示用的 所属活动
	public static AddMaterialsByAddRecordAdapter addMaterialsAdapter;
	public static final int requestCode = 1002;
	public static String activityId = "";// 活动ID
	/**
	 * Shared by all instances; initView clears it before refilling, so a re-created view does not
	 * stack entries from an earlier one.
	 */
	public static List<ActivityMaterialBean> activityMaterialBeanList = new ArrayList<ActivityMaterialBean>();//展示的素材集合
	private ActivityMaterialBean activityMaterialBean;//展示的素材的 单个对象
	/**
	 * Set to the host activity only after initView finishes, and stays null until a view has been
	 * created.
	 */
	public static Activity instance = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertViewLayout = inflater.inflate(R.layout.fragment_recordactivityfragment_edi_activityrecord_layout, container, false); 
		activityRecordContentEdi = (EditText) convertViewLayout.findViewById(R.id.recordactivityfragment_edit_activity_content_name);
		activityRecordImg = (ImagesGridView) convertViewLayout.findViewById(R.id.recordactivityfragment_edit_activity_group_images);
		belongActivityLayout = (RelativeLayout) convertViewLayout.findViewById(R.id.recordactivityfragment_edit_activity_belong_activity_layout);
		belongActivityName = (TextView) convertViewLayout.findViewById(R.id.recordactivityfragment_edit_activity_belong_activity_name);

		belongActivityLayout.setOnClickListener(this);
		initView();
		instance = getActivity();
		return convertViewLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same alias, looked up by this class, so each
		// visible span is reported as one page view.
		StatService.onPageStart(getActivity(), Constants.activityAlias.get(getClass()));
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), Constants.activityAlias.get(getClass()));
	}
	private void initView(){
		activityMaterialBeanList.clear();

		// Reset before reading extras, so an intent without "activityId" leaves it empty rather
		// than keeping the previous record's ID.
		activityId = "";
		List<ThematicStageActivityBean.ActivityContentMaterial> activityContentMaterialList = null;
		belongActivityBeanShow = new ThematicStageBean.ActivityBean();
		belongActivityBeanShow.setActivityId("");

		String intentActivityContent = "";
		Intent intent  = getActivity().getIntent();
		if(intent.hasExtra("activityId")){
			activityId = intent.getStringExtra("activityId");
		}
		if(intent.hasExtra("activityContent")){
			intentActivityContent = intent.getStringExtra("activityContent");
		}
		if (intent.hasExtra("activityContentMaterialList")) {
			activityContentMaterialList = (List<ThematicStageActivityBean.ActivityContentMaterial>) intent.getSerializableExtra("activityContentMaterialList");
		}

		//设置数值
		if (!intentActivityContent.equals("")) {
			activityRecordContentEdi.setText(intentActivityContent);
		}
		//处理素材的数据
		if (activityContentMaterialList != null) {
			for (int i = 0; i < activityContentMaterialList.size(); i++) {
				ThematicStageActivityBean.ActivityContentMaterial activityContentMaterial = activityContentMaterialList.get(i);
				activityMaterialBean = new ActivityMaterialBean();
				activityMaterialBean.setFromType(1);
				// Material IDs go into the file path field, and fromType 1 with status 2 marks
				// each entry as already uploaded.
				activityMaterialBean.setFilePath(activityContentMaterial.getMaterialIds());
				activityMaterialBean.setStatus(2);//已上传
				// Incoming material types are remapped: "1" becomes type 2, "2" becomes 3 and "3"
				// becomes 1, so a video arriving as "2" is stored with type 3. Any other value
				// leaves the type unset.
				if (activityContentMaterial.getMaterialType().equals("1")) {
					activityMaterialBean.setType(2);//图片
				}else if (activityContentMaterial.getMaterialType().equals("2")) {
					activityMaterialBean.setType(3);//视频
				}else if (activityContentMaterial.getMaterialType().equals("3")) {
					activityMaterialBean.setType(1);//音频
				}	
				activityMaterialBean.setUpdateTime(activityContentMaterial.getGatherTime());
				activityMaterialBeanList.add(activityMaterialBean);
			}
		}

		//添加一个 添加按钮
		activityMaterialBean = new ActivityMaterialBean();
		// This trailing entry with fromType 3 and no data is the add button. The list therefore
		// always ends with it and holds one more item than the incoming materials.
		activityMaterialBean.setFromType(3);
		activityMaterialBeanList.add(activityMaterialBean);
		addMaterialsAdapter = new AddMaterialsByAddRecordAdapter(getActivity(), getActivity(), activityMaterialBeanList,R.layout.add_materials_grid_child_item);
		activityRecordImg.setAdapter(addMaterialsAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recordactivityfragment_edit_activity_belong_activity_layout:
			clickBelongActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 所属活动
	 */
	private void clickBelongActivity(){
		Intent intent = new Intent();
		intent.setClass(getActivity(),BelongActivityActivity.class);
		// Started from the host activity rather than the fragment, so request code 1002 is
		// delivered to the activity unchanged.
		getActivity().startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		/** 创建活动的 时候 所属活动*/
		case 1002:
			// Ignores resultCode and data and reads the label from the static
			// belongActivityBeanShow. initView gave that bean an empty ID and no title, so the row
			// shows an empty string until the bean gains a title.
			String belongActivity = "";
			if(belongActivityBeanShow.getActivityTitle() != null && !TextUtils.isEmpty(belongActivityBeanShow.getActivityTitle())){
				belongActivity = belongActivityBeanShow.getActivityTitle();
			}
			belongActivityName.setText(belongActivity);

			break;
		default:
			break;
		}
	}
}
