/*
 * Shows a grid of the image paths passed in the "photoList" intent extra and lets the user pick
 * images to upload. The current selection lives in MyAdapter's static mSelectedImage and
 * mSelectedItem lists, so it outlives this activity. The select-all checkbox rewrites both lists
 * and redraws the grid. Upload opens CollectDataFileUploadGridActivity and finishes this screen,
 * but only when at least one image is selected.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.MyAdapter;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.bean.UploadBean;

import java.util.ArrayList;

public class PhotoChildActivity extends Activity implements View.OnClickListener{

	private GridView photoGridView;
	private MyAdapter adapter;
	private TextView photoChildBack;
	private CheckBox photoUploadSelectAll;		//全选
	private TextView photoUploadTx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.photo_child_item);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);
		initView();
	}
	
	private void initView() {
		photoChildBack = (TextView)findViewById(R.id.photo_child_Back);
		photoUploadTx = (TextView)findViewById(R.id.photo_uploadFile);
		photoUploadSelectAll = (CheckBox)findViewById(R.id.photo_upload_selected_all);
		photoGridView = (GridView)findViewById(R.id.photo_child_images);
		@SuppressWarnings("unchecked")
		final ArrayList<String> photoList = (ArrayList<String>) getIntent().getSerializableExtra("photoList");
		adapter = new MyAdapter(getApplicationContext(),photoList,R.layout.grid_child_item);
		photoGridView.setAdapter(adapter);
		
		photoChildBack.setOnClickListener(this);
		photoUploadTx.setOnClickListener(this);
		photoUploadSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both static lists are emptied first, so checking the box replaces any earlier
				// selection rather than adding to it.
				MyAdapter.mSelectedImage.clear();
				MyAdapter.mSelectedItem.clear();
				if(isChecked){
					for(int i = 0; i < photoList.size(); i ++){
						String path = photoList.get(i);
						MyAdapter.mSelectedImage.add(path);
						MyAdapter.mSelectedItem.add(new UploadBean(path,2));
					}
				}else{
					
					for(int i = 0; i < photoList.size(); i ++){
						String path = photoList.get(i);
						for(int j = 0; j < MyAdapter.mSelectedImage.size(); j ++){
							MyAdapter.mSelectedImage.remove(path);
							MyAdapter.mSelectedItem.remove(new UploadBean(path,2));
						}
						MyAdapter.mSelectedImage.remove(path);
						MyAdapter.mSelectedItem.remove(new UploadBean(path,2));
					}
				}
				
				// Redraws the grid so each cell's checked state matches the rewritten selection
				// lists.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_child_Back:
			clickBack();
			break;
		case R.id.photo_uploadFile:
			uploadFile();
			break;
		case R.id.photo_upload_selected_all:
			selectAll();
			break;
		default:
			break;
		}
	}

	private void uploadFile(){
		// Nothing is put on the intent; the next screen has only the selection held in MyAdapter's
		// static lists.
		if (MyAdapter.mSelectedImage.size() <= 0) {
			Toast.makeText(getApplicationContext(), "请选择上传的文件", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), CollectDataFileUploadGridActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private void selectAll(){
		
	}
	
	/**
	 * Routes the on-screen back button through onKeyDown, so it behaves exactly like the hardware
	 * key.
	 */
	private void clickBack() {
		KeyEvent newEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
		onKeyDown(KeyEvent.KEYCODE_BACK, newEvent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first key-down is handled, so holding back does not call finish repeatedly.
	    if ((keyCode == KeyEvent.KEYCODE_BACK ) && event.getRepeatCount() == 0) {
	    	finish();
	        return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On destroy the content is swapped for an empty layout and two view fields are set to
		// null.
		setContentView(R.layout.activity_empty_layout);
		photoUploadTx = null;
		photoGridView = null;
	}
}
