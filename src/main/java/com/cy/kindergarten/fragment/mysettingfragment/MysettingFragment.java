/*
 * Shows the signed-in user's profile header (avatar, real name, identity line) and opens the info,
 * news and settings screens from it. onCreateView binds the views and requests the user detail
 * through the shared Volley queue. The success listener parses the JSON and posts the header
 * updates through a Handler. Coming back from the info screen with result code 201 repeats the
 * request. onResume and onPause report page start and end to StatService under the alias Constants
 * maps to this class.
 */
package com.cy.kindergarten.fragment.mysettingfragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.activity.MyInfoActivity;
import com.cy.kindergarten.activity.MyNewsActivity;
import com.cy.kindergarten.activity.MySettingActivity;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.util.ResourceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class MysettingFragment extends Fragment implements View.OnClickListener{
			private static final String TAG = "MysettingFragment";
			private RelativeLayout mysettingHeadLayout;
			private ImageView headPicImg;
			private TextView userNameText;
			private TextView identityText;
			private RelativeLayout newsLayout;
			private RelativeLayout setLayout;
			private RequestQueue mRequestQueue;
			/**
			 * Created with the fragment, so posted runnables run on the thread that constructed
			 * it.
			 */
			private Handler mHandler = new Handler();
			/**
			 * Result code that makes onActivityResult reload the user detail.
			 */
			private int mysettingResultCode = 201;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with attachToRoot false because the fragment manager attaches it.
		View collectDataLayout = inflater.inflate(R.layout.fragment_mysetting_layout, container, false);
		mysettingHeadLayout = (RelativeLayout)collectDataLayout.findViewById(R.id.mysetting_head_layout);
		headPicImg = (ImageView)collectDataLayout.findViewById(R.id.mysetting_head_pic);
		userNameText = (TextView)collectDataLayout.findViewById(R.id.mysetting_username);
		identityText = (TextView)collectDataLayout.findViewById(R.id.mysetting_user_identity);
		newsLayout = (RelativeLayout)collectDataLayout.findViewById(R.id.mysetting_news_layout);
		setLayout = (RelativeLayout)collectDataLayout.findViewById(R.id.mysetting_set_layout);
		newsLayout.setOnClickListener(this);
		setLayout.setOnClickListener(this);
		mysettingHeadLayout.setOnClickListener(this);
		// A request is sent each time the view is created, so the header is refreshed whenever the
		// view is rebuilt.
		this.getUserDetail();
		return collectDataLayout;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.mysetting_head_layout:
				this.clickMyinfoLayout();
				break;
			case R.id.mysetting_news_layout:
				this.clickNewsLayout();
				break;	
			case R.id.mysetting_set_layout:
				this.clickSetLayout();
				break;
			default:
				break;
		}
	}
	
	private void getUserDetail(){
		// The request queue comes from SingletonRequestQueue, so it is shared with the rest of the
		// app rather than created per fragment.
		mRequestQueue = SingletonRequestQueue.getInstance(this.getActivity()).getRequestQueue();
        // userName and utoken are read from MainActivity's static fields and appended to the query
        // as they are.
        String requestUrl = "http://api.example/proxy/user/userDetail?userName=" + MainActivity.userName + "&utoken="+ MainActivity.utoken;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
            requestUrl, reqSuccessListener(), reqErrorListener());
        mRequestQueue.add(stringRequest);
	}
	
	private Response.Listener<String> reqSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
	            JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// Only errCode "0" updates the header; any other code is ignored silently.
					if(jsonObject.getString("errCode").equals("0")){
						JSONObject dataObj = jsonObject.getJSONObject("data");
						JSONObject detailObj = dataObj.getJSONObject("detail");
						// These values are not used, but getString throws if a field is missing,
						// which skips the whole update.
						detailObj.getString("userNick"); 
						final String realName = detailObj.getString("realName"); 
						detailObj.getString("mail"); 
						detailObj.getString("telphone"); 
						detailObj.getString("sex"); 
						final String userType = detailObj.getString("userType"); 
						// The school name comes from the first entry of "schools"; an empty array
						// throws and skips the update.
						final String schoolName  = detailObj.getJSONArray("schools").getJSONObject(0).getString("schoolName");
						final String imageId = detailObj.getString("imageId");
						mHandler.post(new Runnable(){
							@Override
							public void run() { 
								String imageUrl = "http://files.example/static/"+ResourceUtil.toImageUrl(imageId);
								ImageLoader imageLoader = ImageLoader.getInstance();
								// One placeholder covers loading, empty links and failures. Images
								// are cached in memory and on disk, and the rounded displayer uses
								// a radius of 0.
								DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.pictures_no) 
								.showImageForEmptyUri(R.drawable.pictures_no) 
								.showImageOnFail(R.drawable.pictures_no) 
								.cacheInMemory(true) 
								.cacheOnDisk(true) 
								.displayer(new RoundedBitmapDisplayer(0))
								.build(); 
								imageLoader.displayImage(imageUrl, headPicImg, options);
								userNameText.setText(realName);
								// The identity line is set only for userType "1"; for other types
								// it keeps its layout text.
								if(userType.equals("1")){
									identityText.setText(schoolName+"幼师");
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        };
    }

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this.getActivity(), Constants.activityAlias.get(getClass()));
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this.getActivity(), Constants.activityAlias.get(getClass()));
	}

	private Response.ErrorListener reqErrorListener() {
        // Failures are ignored, so the header keeps whatever it showed before.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
    }
	
	private void clickMyinfoLayout(){
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), MyInfoActivity.class);
		// Request code 200 is passed, but onActivityResult checks only the result code.
		this.startActivityForResult(intent,200);
	}
	
	private void clickNewsLayout(){
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), MyNewsActivity.class);
		this.startActivity(intent);
	}
	
	private void clickSetLayout(){
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), MySettingActivity.class);
		this.startActivity(intent);
	}
	
	private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to type, or returns the time alone when type is
        // null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any returning activity that sets result code 201 triggers a reload, whatever its request
		// code.
		if (resultCode == mysettingResultCode)
		{
			this.getUserDetail();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
