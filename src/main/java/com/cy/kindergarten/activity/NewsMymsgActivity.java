/*
 * Shows the user's message notifications in a pull-to-refresh list, ten per page, and reports the
 * fetched items back to the server as read. initView shows a loading dialog and requests page 1
 * with flag "0". Pull-to-refresh requests page 1 again with flag "2", and load-more requests the
 * next page with flag "1". The success listener parses each item into newsMymsgBeanList, the list
 * the adapter displays, then posts the same page's ids through readComment. It then sends mHandler
 * a message, and the handler updates the dialog, adapter and list states.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.NewsMymsgAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.NewsMymsgBean;
import com.cy.kindergarten.bean.ReadsBean;
import com.cy.kindergarten.util.DateUtil;
import com.cy.kindergarten.util.ResourceUtil;
import com.cy.kindergarten.widget.DynamicListView;
import com.cy.kindergarten.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsMymsgActivity extends Activity implements View.OnClickListener,DynamicListView.DynamicListViewListener{
	private static final String TAG = "NewsMymsgActivity";
	private DynamicListView newsMymsgListView;
	private NewsMymsgAdapter newsMymsgAdapter;
	private NewsMymsgBean newsMymsgBean;
	private ReadsBean readsBean;
	private List<ReadsBean> readsBeanList;
	/**
	 * Backing list shared with the adapter; refresh and load-more change it in place, so
	 * notifyDataSetChanged is enough to redraw.
	 */
	private List<NewsMymsgBean> newsMymsgBeanList = new ArrayList<NewsMymsgBean>();
	/**
	 * 1-based page index. Load-more increments it and refresh resets it to 1, so after two
	 * load-mores the query carries "&pageNum=3&pageSize=10".
	 */
	private int pageNumber = 1;
	private int number = 10;
	private TextView newsMymsgBack;
	private static final int LOAD_OK = 0;
	private static final int LOAD_FAIL = 1;
	/**
	 * Handler message codes. LOAD_OK answers only the initial load (flag "0"), LOAD_MORE flag "1"
	 * and REFRESH flag "2".
	 */
	private static final int NO_MSG = 20;
	private static final int REFRESH = 10;
	private static final int LOAD_MORE = 11;
	private RequestQueue mRequestQueue; 
	private LoadingDialog dialog;
	/**
	 * Stays "0" unless the launching intent carries isRead="1"; only then is the filter added to
	 * the request URL.
	 */
	private String isRead = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_mymsg);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);
		initView();
	}

	@Override
	protected void onResume() {

		super.onResume();
		StatService.onPageStart(this, Constants.activityAlias.get(this.getClass()));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, Constants.activityAlias.get(this.getClass()));
	}

	private void initView() {
		newsMymsgListView = (DynamicListView)findViewById(R.id.news_mymsg_listView);
		newsMymsgBack = (TextView)findViewById(R.id.news_mymsg_back);
		newsMymsgAdapter = new NewsMymsgAdapter(NewsMymsgActivity.this,newsMymsgBeanList);
		newsMymsgListView.setAdapter(newsMymsgAdapter);
		dialog = new LoadingDialog(NewsMymsgActivity.this);
		dialog.show();
		if(getIntent().hasExtra("isRead") && getIntent().getStringExtra("isRead").equals("1")){
			isRead = "1";
		}
		// Flag "0" marks the first load, whose LOAD_OK handler hides the loading dialog shown just
		// above.
		getDefaultMsg("0");
		//到底部时不自动加载更多数据
		newsMymsgListView.setDoMoreWhenBottom(false);
		newsMymsgListView.setOnRefreshListener(this);
		newsMymsgListView.setOnMoreListener(this);
		newsMymsgBack.setOnClickListener(this);
	}
	
	
	/**
	 * Flag is "0" for the initial load, "1" for load-more and "2" for refresh; it is carried
	 * through to the success listener. The request only goes into the shared Volley queue, and the
	 * result arrives later through the listeners.
	 */
	private void getDefaultMsg(final String flag) {
		mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
		String myMsgUrl = "http://api.kindergarten.example/proxy/message/userCommentList?userName=" + MainActivity.userName +
				"&utoken=" + MainActivity.utoken + "&pageNum=" + pageNumber + "&pageSize=" + number;
		if(isRead.equals("1")){
			myMsgUrl += "&isRead=" + isRead;
		}
		StringRequest stringRequest = new StringRequest(Method.GET, myMsgUrl, reqSuccessListener(flag), reqErrorListener());
		mRequestQueue.add(stringRequest);
	}

	/**
	 * The listener closes over flag so one parser serves all three load modes.
	 */
	private Response.Listener<String> reqSuccessListener(final String flag) {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				try {
					// A body without the text "errCode" sends no handler message at all, so the
					// dialog and any refresh or load-more indicator are left as they are.
					if(result.contains("errCode")){
						// Rebuilt per response, so readComment reports only this page's items.
						readsBeanList = new ArrayList<ReadsBean>();
						JSONObject r_result = new JSONObject(result);
						if(r_result.getString("errCode").equals("0")){
							// Cleared only after errCode "0" is confirmed, so a failed refresh
							// keeps the items already shown.
							if(flag.equals("2")){
								newsMymsgBeanList.clear();
							}
							// getString throws JSONException when data has no totalCount, which
							// sends the response down the 10010 path.
							r_result.getJSONObject("data").getString("totalCount");
							if(r_result.getJSONObject("data").has("list")){
								JSONArray r_list = r_result.getJSONObject("data").getJSONArray("list");
								// An empty or missing list sends NO_MSG, but execution still
								// reaches readComment and the flag message below, which closes the
								// refresh or load-more state.
								if(r_list.length() > 0){
									for(int i = 0; i< r_list.length(); i++){
										newsMymsgBean = new NewsMymsgBean();
										readsBean = new ReadsBean();
										JSONObject obj = r_list.getJSONObject(i);
										String msgId = obj.getString("msgId");
										String msgContent = obj.getString("msgContent");
										String upId = obj.getString("upId");
										String commentId = obj.getString("commentId");
										String commentContent = obj.getString("commentContent");
										String commentTime = obj.getString("commentTime");
										String fromUserId = obj.getString("fromUserId");
										String fromUserNick = obj.getString("fromUserNick");
										String fromRealName = obj.getString("fromRealName");
										// The image id is optional; when it is absent or empty, no
										// image URL is set on the bean. Every other field is read
										// with getString, which throws on a missing key. Items
										// parsed before such a failure stay in the list.
										String fromUserImageId = "";
										if(obj.has("fromUserImageId")){
											fromUserImageId = obj.getString("fromUserImageId");
										}
										String type = obj.getString("type");
										// This local shadows the isRead field; it holds the
										// per-item read state sent by the server.
										String isRead = obj.getString("isRead");
										
										newsMymsgBean.setMsgId(msgId);
										newsMymsgBean.setMsgContent(msgContent);
										newsMymsgBean.setUpId(upId);
										newsMymsgBean.setCommentId(commentId);
										newsMymsgBean.setCommentContent(commentContent);
										newsMymsgBean.setCommentTime(DateUtil.longToMM_dd_HHmmss(Long.parseLong(commentTime)));
										newsMymsgBean.setFromUserId(fromUserId);
										newsMymsgBean.setFromUserNick(fromUserNick);
										newsMymsgBean.setFromRealName(fromRealName);
										if(fromUserImageId.length() > 0){
											newsMymsgBean.setFromUserImageId(ResourceUtil.toImageUrl(fromUserImageId));
										}
										newsMymsgBean.setType(type);
										newsMymsgBean.setIsRead(isRead);
										newsMymsgBeanList.add(newsMymsgBean);
										
										readsBean.setMsgId(msgId);
										readsBean.setUpId(upId);
										readsBean.setCommentId(commentId);
										readsBean.setType(type);
										readsBeanList.add(readsBean);
										
									}
								}else{
									mHandler.sendEmptyMessage(NO_MSG);
								}
							}else{
								mHandler.sendEmptyMessage(NO_MSG);
							}
							// Runs before the UI message, so the read report is queued whether or
							// not the page had items.
							readComment(readsBeanList);
							if(flag.equals("0")){
								mHandler.sendEmptyMessage(LOAD_OK);
							}else if(flag.equals("1")){
								mHandler.sendEmptyMessage(LOAD_MORE);
							}else if(flag.equals("2")){
								mHandler.sendEmptyMessage(REFRESH);
							}
						}else{
							mHandler.sendEmptyMessage(LOAD_FAIL);
						}
					}
				} catch (JSONException e) {
					// 10010 is the handler case for unparseable JSON; it closes the dialog and
					// shows a data-error toast.
					mHandler.sendEmptyMessage(10010);
					e.printStackTrace();
				}
				
			}
			
		};
	}
	
	private  Response.ErrorListener  reqErrorListener() {
		return new  Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	mHandler.sendEmptyMessage(LOAD_FAIL);
            }
         };
	}
	
    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs on the UI
     * thread whichever thread posts to it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_OK: 
                	dialog.hide();
                	dialog.dismiss();
                	// A fresh adapter over the same list, so the rows parsed during the first load
                	// are displayed.
                	newsMymsgAdapter = new NewsMymsgAdapter(NewsMymsgActivity.this,newsMymsgBeanList);
                	newsMymsgListView.setAdapter(newsMymsgAdapter);
                    break;
                case LOAD_FAIL:
                	dialog.hide();
                	dialog.dismiss();
                	Toast.makeText(getApplicationContext(), "无法获取我的消息", 0).show();
                	// Both indicators are ended because a failure message does not say whether it
                	// came from a refresh or a load-more.
                	newsMymsgListView.doneRefresh();
                	newsMymsgListView.doneMore();
                    break;
                case LOAD_MORE:
                	newsMymsgAdapter.notifyDataSetChanged();
                	newsMymsgListView.doneMore();
                	break;
                case REFRESH:
                	newsMymsgAdapter.notifyDataSetChanged();
                	newsMymsgListView.doneRefresh();
                    break;
                // Only a toast; the flag message sent right after NO_MSG finishes the loading
                // state.
                case NO_MSG:
                	Toast.makeText(getApplicationContext(), "无消息", 0).show();
                    break;
                case 10010:
                	dialog.hide();
                	dialog.dismiss();
                	Toast.makeText(getApplicationContext(), "数据异常", 0).show();
                	break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Builds the body by string concatenation as
     * {"reads":[{"type":..,"commentId":..,"msgId":..,"upId":..},...]}. For two beans this gives
     * "[{...}" on the first pass, ",{...}" on the second, and the closing "]}" after the last one.
     */
    private void readComment(List<ReadsBean> readsBeanList) {
		mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
		String readMsgCommentUrl = "http://api.kindergarten.example/proxy/message/readComment?userName=" + MainActivity.userName +
				"&utoken=" + MainActivity.utoken;
		String reads = "{\"reads\":";
		for(int i = 0; i< readsBeanList.size(); i++){
			if(i == 0){
				reads += "[{ " + "\"type\":" + "\"" + readsBeanList.get(i).getType() + "\",\"commentId\":\"" + readsBeanList.get(i).getCommentId() +
						"\",\"msgId\":\"" + readsBeanList.get(i).getMsgId() + "\",\"upId\":\"" + readsBeanList.get(i).getUpId() + "\"}";
			}else{
				reads += ",{ " + "\"type\":" + "\"" + readsBeanList.get(i).getType() + "\",\"commentId\":\"" + readsBeanList.get(i).getCommentId() + 
						"\",\"msgId\":\"" + readsBeanList.get(i).getMsgId() + "\",\"upId\":\"" + readsBeanList.get(i).getUpId() + "\"}";
			}
			// The array and the outer object are closed only after the last element, so the text
			// becomes valid JSON only once the final pass has run.
			if(i == readsBeanList.size() - 1){
				reads += "]}";
			}
		}
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(reads);
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		
		// POSTs the JSON body to the read endpoint. Its result does not touch the list or the
		// dialog.
		JsonRequest<JSONObject>  jsonRequest =  new  JsonObjectRequest(Method.POST,readMsgCommentUrl, jsonObj,  
                new  Response.Listener<JSONObject>()  {  
                    @Override
                    public  void  onResponse(JSONObject response) {  
                    	String readResult = response.toString();
                    	if(readResult.contains("errCode")){
                    		try {
								JSONObject obj = new JSONObject(readResult);
								if((obj.get("errCode").equals("0"))){
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
                    	}
                    }  
                },  new  Response.ErrorListener() {  
                    @Override
                    public  void  onErrorResponse(VolleyError error) {  
                    }  
                }){  
            @Override
            public Map<String, String> getHeaders() {  
                Map<String, String> headers =  new  HashMap<String, String>();  
                headers.put("Accept", "application/json");  
                headers.put("Content-Type", "application/json; charset=UTF-8");  
                return  headers;  
            }  
        };  
        mRequestQueue.add(jsonRequest);
	}
    /*阅读点赞、评论消息是否成功(亦可以不处理结果)*/
    private Response.Listener<String> reqReadCommentSuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if(result.contains("errCode")){
					try {
						JSONObject obj = new JSONObject(result);
						if((obj.get("errCode").equals("0"))){
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
    
    private Response.ErrorListener reqReadComentError() {
		return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
         };
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_mymsg_back:
			clickNewsMymsgBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a synthetic back key-down through onKeyDown, so the on-screen back button behaves like
	 * the hardware key.
	 */
	public void clickNewsMymsgBack() {
		KeyEvent newEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		onKeyDown(KeyEvent.KEYCODE_BACK, newEvent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Acts only on the first key-down of a press, not on auto-repeats. It returns result code
	    // 102 to the caller and dismisses the dialog before finishing.
	    if ((keyCode == KeyEvent.KEYCODE_BACK )
	            && event.getRepeatCount() == 0) {
	        setResult(102);
	        dialog.hide();
			dialog.dismiss();
	        finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called by DynamicListView, with isRefresh true for pull-to-refresh and false for load-more.
	 * Each branch runs on a new thread, but getDefaultMsg only enqueues a request, so the lock on
	 * newsMymsgBeanList is held just while the request is queued.
	 */
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		if(isRefresh){//刷新数据
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Page state is reset before the request is built, so the refresh asks for
					// page 1 with size 10.
					number = 10;
					pageNumber = 1;
					synchronized (newsMymsgBeanList) {
						getDefaultMsg("2");
					}
				}
			}).start();
		}else{//加载更多数据
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Incremented before the URL is built, so this request fetches the following
					// page.
					pageNumber++;
					synchronized (newsMymsgBeanList) {
						getDefaultMsg("1");
					}
				}
			}).start();
		}
		return false;
	}
}
