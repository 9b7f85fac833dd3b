/*
 * Sends one comment or private message for a post and hands refreshed comment and like lists back
 * to the caller. initView reads the target post, recipient and mode from the launching Intent. A
 * tap on send posts the emoji-filtered text once, guarded by sendFlag. On a zero errCode the
 * screen either reopens the detail screen or chains two GET requests, comments then likes. Those
 * requests fill the shared lists, which are returned with result code 101 before the screen
 * finishes. Failure toasts go through mHandler, and a rejected or failed send clears sendFlag so
 * the user can try again.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.NewsBean.MsgComment;
import com.cy.kindergarten.bean.NewsBean.MsgPraise;
import com.cy.kindergarten.util.EmojiUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentActivity extends Activity implements OnClickListener {
	private static final String TAG = "NewsCommentActivity";
	
	private TextView newsCommentBackText;
	private TextView newsCommentTitleContentTx;
	private TextView newsCommentSendText;
	private EditText newsCommentContentEdi;
	
	private RequestQueue mRequestQueue;
    private MsgComment msgComment;
    private MsgPraise msgPraise;
    /**
     * Passed through unchanged from the launching Intent into the result Bundle, so the caller can
     * tell which list item the returned data belongs to.
     */
    private String position;
    
    /**
     * True from the moment a send is queued until the server rejects it or the request errors, so
     * extra taps on send are ignored while a request is in flight.
     */
    private boolean sendFlag = false;
	
	/**
	 * Filled by reqCommentSuccessLis and then reqPraiseSuccessLis, in that order, and then shipped
	 * back as the activity result.
	 */
	private List<MsgComment> msgCommentList = new ArrayList<MsgComment>();
	private List<MsgPraise> msgPraiseList = new ArrayList<MsgPraise>();
	
	private static final int COMMENT_SUCCESS = 0;
	private static final int COMMENT_FAIL = 1;
	
	/**
	 * Created with the no-arg constructor during construction on the UI thread, so its toasts and
	 * soft input changes run on the main looper; COMMENT_SUCCESS also asks the window to keep the
	 * keyboard hidden.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case COMMENT_SUCCESS:
				Toast.makeText(NewsCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
				break;
			case COMMENT_FAIL:
				Toast.makeText(NewsCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Extras read behind a hasExtra check keep this empty default when the extra is absent; the
	 * others are overwritten by whatever getStringExtra returns.
	 */
	String msgId = "";
	String toUserId = "";
	String toUserName = "";
	String commentContent = "";
	String type = "";
	String realType = "";
	String newsDetail = "";
	String fromAct = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置requestFeature要放在setContentView之前
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_comment);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
		SysApplication.getInstance().addActivity(this);
		
		// Reset here so each new instance starts out able to send.
		sendFlag = false;
		
		initView();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page timing for Baidu Mobile Stats starts here and ends in onPause, keyed by the alias
		// that Constants.activityAlias maps to this class.
		StatService.onPageStart(this, Constants.activityAlias.get(this.getClass()));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, Constants.activityAlias.get(this.getClass()));
	}
	
	private void initView() {
		newsCommentBackText = (TextView)findViewById(R.id.news_comment_back);
		newsCommentTitleContentTx = (TextView) findViewById(R.id.news_comment_title_content);
		newsCommentSendText = (TextView)findViewById(R.id.news_comment_send);
		newsCommentContentEdi = (EditText)findViewById(R.id.news_comment_content);
		
		//获得Intent里面的数据
		Intent intent = getIntent();
		if (intent.hasExtra("position")) {
			position = intent.getStringExtra("position");
		}
		if (intent.hasExtra("newsDetail")) {
			newsDetail = intent.getStringExtra("newsDetail");
		}
		if (intent.hasExtra("fromAct")) {
			fromAct = intent.getStringExtra("fromAct");
		}
		
		type = intent.getStringExtra("type");
		msgId = intent.getStringExtra("msgId");
		toUserId = intent.getStringExtra("toUserId");
		if (intent.hasExtra("realType")) {
			realType = intent.getStringExtra("realType");
		}
		if (intent.hasExtra("toUserName")) {
			toUserName = intent.getStringExtra("toUserName");
		}
		
		// The title picks reply, comment or private message. With realType "1" and toUserName "X"
		// it shows "回复 X". Otherwise type "1" shows "评论", and any other type, such as "2", shows
		// "私信".
		if (realType.equals("1") && !TextUtils.isEmpty(toUserName)) {
			newsCommentTitleContentTx.setText("回复" + " " + toUserName);
		}else if (type.equals("1")) {
			newsCommentTitleContentTx.setText("评论");
		}else {
			newsCommentTitleContentTx.setText("私信");
		}
		
		newsCommentBackText.setOnClickListener(this);
		newsCommentSendText.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.news_comment_back:
			clickBack();
			break;
		case R.id.news_comment_send:
			
			//读取输入内容并过滤表情后发送
			commentContent = newsCommentContentEdi.getText().toString();
			// The text is re-read and filtered on every tap, even when sendFlag then blocks the
			// send.
			commentContent = EmojiUtil.filterEmoji(commentContent);
			
			// clickSend only queues the request, so the flag is already true when the response
			// arrives and the listeners can clear it.
			if (!sendFlag) {
				clickSend(msgId, toUserId, commentContent, type);
				sendFlag = true;
			}
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 模拟按下返回键
	 */
	private void clickBack() {
		// Builds a back key event with a repeat count of zero, so onKeyDown takes its finish
		// branch and the on-screen back label behaves like the hardware key.
		KeyEvent newEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK);
		onKeyDown(KeyEvent.KEYCODE_BACK, newEvent);

	}
	
	/**
     * 点击发送
     */
	private void clickSend(final String msgId, final String toUserId, final String commentContent, final String type) {
		// Fetched from the application-wide singleton using the application context; the request
		// runs asynchronously, and replies arrive at the listeners built below.
		mRequestQueue = SingletonRequestQueue.getInstance(this.getApplicationContext()).getRequestQueue();
		
		// Credentials travel in the query string, while the comment fields go in the POST form
		// body built by getParams.
		String sendCommentUrl = "http://www.service.example/proxy/message/addComment?" + "userName=" + MainActivity.userName + "&utoken=" +  MainActivity.utoken ;
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, 
				sendCommentUrl, reqSuccessListener(), reqErrorListener()) {

					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						
						Map<String, String> map = new HashMap<String, String>();
						// toUserId is sent only when it is non-empty and not the literal text
						// "null"; for example, a toUserId of "null" yields just msgId,
						// commentContent and type.
						if (!TextUtils.isEmpty(toUserId) && !toUserId.equals("null")) {
							map.put("msgId", msgId);
							map.put("commentContent", commentContent);
							map.put("type", type);
							map.put("toUserId", toUserId);
						}else {
							map.put("msgId", msgId);
							map.put("commentContent", commentContent);
							map.put("type", type);
						}
						
						return map;
					}
			
		};
		mRequestQueue.add(stringRequest);
	}
	
	private Response.Listener<String> reqSuccessListener(){
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String errCode = jsonObject.getString("errCode");
					// Success is the string "0" in errCode; any other code re-enables sending
					// through sendFlag and shows the failure toast.
					if (errCode.equals("0")) {
						//评论成功，更新数据
						msgCommentList.clear();
						msgPraiseList.clear();
						mHandler.sendEmptyMessage(COMMENT_SUCCESS);
						JSONObject dataObject = jsonObject.getJSONObject("data");
						String commentId = dataObject.getString("commentId");
						
						// When opened with newsDetail "1", the detail screen is started with
						// CLEAR_TOP, which brings an existing instance in the task forward and
						// removes the activities above it; this screen then finishes without
						// setting a result.
						if (newsDetail.equals("1") && newsDetail != null) {
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("msgId", msgId);
							intent.setClass(getApplicationContext(), NewsCommentDetailActivity.class);
							NewsCommentActivity.this.startActivity(intent);
							NewsCommentActivity.this.finish();
						} else {
							// Both branches start the same chain: comments first, then likes, then
							// the result is returned.
							if (!TextUtils.isEmpty(fromAct) && fromAct.equals("MyNewsActivity")) {
								getCommentByMsgId();
							} else {
								getCommentByMsgId();
							}
						}
						
					} else {
						sendFlag = false;
						mHandler.sendEmptyMessage(COMMENT_FAIL);
					}

				}catch (JSONException e) {
					mHandler.sendEmptyMessage(COMMENT_FAIL);
					e.printStackTrace();
				}
				
			}
		};
	}
	
	private Response.ErrorListener reqErrorListener(){
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any transport or HTTP failure re-enables send and shows the failure toast; the
				// typed text stays in the box.
				sendFlag = false;
				mHandler.sendEmptyMessage(COMMENT_FAIL);
			}
		};
	}
	
	/** 获得评论List数据 **/
	private void getCommentByMsgId() {
       
		mRequestQueue = SingletonRequestQueue.getInstance(this.getApplicationContext()).getRequestQueue();
		// Fetches only page one with up to 100 comments, so for a post with more, just the first
		// 100 come back.
		String requestCommentUrl = "http://www.service.example/proxy/message/messageCommentList?" + "userName=" 
		+ MainActivity.userName + "&utoken=" + MainActivity.utoken + "&msgId=" + msgId + "&pageNum=1&pageSize=100";
		StringRequest stringRequest = new StringRequest(Request.Method.GET, requestCommentUrl,
				reqCommentSuccessLis(), reqCommentFailLis());
		mRequestQueue.add(stringRequest);
        
	}
	
	private Response.Listener<String> reqCommentSuccessLis() {
		
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					String errCode = jsonObject.getString("errCode");
					if (errCode.equals("0")) {
						JSONObject dataObject = jsonObject.getJSONObject("data");
						// A missing list key leaves msgCommentList empty but still moves on to the
						// likes request; a non-zero errCode stops the chain, and the screen stays
						// open.
						if (dataObject.has("list")) {
							JSONArray listArray = dataObject.getJSONArray("list");
							for (int j = 0; j < listArray.length(); j++) {
								// Each array element needs a new MsgComment because the list
								// stores references; reusing one object would make every entry
								// show the last comment parsed.
								msgComment = new MsgComment();
								String fromRealName = listArray.getJSONObject(j).getString("fromRealName");
								String commentTime = listArray.getJSONObject(j).getString("commentTime");
								String toUserId = listArray.getJSONObject(j).getString("toUserId");
								String toRealName = listArray.getJSONObject(j).getString("toRealName");
								String commentContent = listArray.getJSONObject(j).getString("commentContent");
								String toUserNick = listArray.getJSONObject(j).getString("toUserNick");
								String type = listArray.getJSONObject(j).getString("type");
								String fromUserId = listArray.getJSONObject(j).getString("fromUserId");
								String fromUserNick = listArray.getJSONObject(j).getString("fromUserNick");
								String fromUserImageId = listArray.getJSONObject(j).getString("fromUserImageId");
								String commentId = listArray.getJSONObject(j).getString("commentId");
								msgComment.setFromRealName(fromRealName);
								msgComment.setCommentTime(commentTime);
								msgComment.setToUserId(toUserId);
								msgComment.setToRealName(toRealName);
								msgComment.setCommentContent(commentContent);
								msgComment.setToUserNick(toUserNick);
								msgComment.setType(type);
								msgComment.setFromUserId(fromUserId);
								msgComment.setFromUserNick(fromUserNick);
								msgComment.setFromUserImageId(fromUserImageId);
								msgComment.setCommentId(commentId);
								msgCommentList.add(msgComment);
							}
						}
						
						//获得点赞
						getPraiseByMsgId();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
	}
	
	/**
	 * Errors while loading comments are ignored, leaving the screen open after the comment itself
	 * was already sent.
	 */
	private Response.ErrorListener reqCommentFailLis() {
		
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		};
	}

	/** 获得点赞List数据 **/
	private void getPraiseByMsgId() {
        
		mRequestQueue = SingletonRequestQueue.getInstance(this.getApplicationContext()).getRequestQueue();
		// Likes are limited to page one with up to 20 entries.
		String requestPraisetUrl = "http://www.service.example/proxy/message/thumbsUpList?" + "userName=" 
		+ MainActivity.userName + "&utoken=" + MainActivity.utoken + "&msgId=" + msgId + "&pageNum=1&pageSize=20";
		StringRequest stringRequest = new StringRequest(Request.Method.GET, requestPraisetUrl,
				reqPraiseSuccessLis(), reqPraiseFailLis());
		mRequestQueue.add(stringRequest);
        
	}
	
	private Response.Listener<String> reqPraiseSuccessLis() {
		
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				// The body is parsed only if it mentions errCode; other bodies are dropped without
				// any toast.
				if (result.contains("errCode")) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(result);
						String errCode = jsonObject.getString("errCode");
						if (errCode.equals("0")) {
							JSONObject dataObject = jsonObject.getJSONObject("data");
							String totalCount = dataObject.getString("totalCount");
							if (dataObject.has("list")) {
								
								JSONArray listArray = dataObject.getJSONArray("list");
								for (int j = 0; j < listArray.length(); j++) {
									msgPraise = new MsgPraise();
									String userId = listArray.getJSONObject(j).getString("userId");
									String userNick = listArray.getJSONObject(j).getString("userNick");
									String realName = listArray.getJSONObject(j).getString("realName");
									String userImageId = listArray.getJSONObject(j).getString("userImageId");
									String praiseCreateTime = listArray.getJSONObject(j).getString("createTime");
									msgPraise.setUserId(userId);
									msgPraise.setUserNick(userNick);
									msgPraise.setRealName(realName);
									msgPraise.setUserImageId(userImageId);
									msgPraise.setCreateTime(praiseCreateTime);
									msgPraiseList.add(msgPraise);
								}
							}
					
							//回传评论和点赞数据
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// Both lists are ArrayList instances, which are Serializable; their
							// elements must be Serializable too for the Bundle to be written.
							bundle.putSerializable("msgCommentList", (Serializable) msgCommentList);
							bundle.putSerializable("msgPraiseList", (Serializable) msgPraiseList);
							bundle.putString("position", position);
							
							intent.putExtras(bundle);
							// The caller receives code 101 with both lists and position, and then
							// this screen closes; if this step is never reached, no result is set.
							setResult(101, intent);
							
							NewsCommentActivity.this.finish();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	/**
	 * Failures while fetching likes are ignored as well, and nothing is returned to the caller.
	 */
	private Response.ErrorListener reqPraiseFailLis() {
		
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press finishes the screen; repeats from holding the
		// key, and every other key, go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
