/*
 * Shows one thematic activity. On open it sends two GET requests through the shared Volley queue:
 * one fills the subject, parse, title, picture and material-id fields that are later handed to the
 * edit and share screens, and the other is parsed into the static activityBean and rendered. Most
 * network callbacks post a what-code to mHandler, whose handleMessage does the view updates,
 * toasts and dialog hiding. With a msgId extra the screen also loads zan and comment lists and
 * lets the user post a comment or a zan. Results from the edit screens rerun both requests, and a
 * successful share result opens a share popup.
 */
package com.cy.kindergarten.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.ActivityCommentContentlAdapter;
import com.cy.kindergarten.adapter.ActivityDetailPraiseHeadPicAdapter;
import com.cy.kindergarten.adapter.ActivityMaterialAudioAdapter;
import com.cy.kindergarten.adapter.ActivityMaterialPhotoNewAdapter;
import com.cy.kindergarten.adapter.ActivityMaterialVideoNewAdapter;
import com.cy.kindergarten.adapter.ActivityRecordAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.NewsBean;
import com.cy.kindergarten.bean.ThematicStageActivityBean;
import com.cy.kindergarten.bean.ThematicStageActivityBean.ActivityContentMaterial;
import com.cy.kindergarten.bean.ThematicStageActivityBean.ActivityContentMaterials;
import com.cy.kindergarten.bean.ThematicStageActivityBean.ActivityRecord;
import com.cy.kindergarten.service.ActivityService;
import com.cy.kindergarten.util.EmojiUtil;
import com.cy.kindergarten.util.ImageUtil;
import com.cy.kindergarten.util.ResourceUtil;
import com.cy.kindergarten.widget.ImagesGridView;
import com.cy.kindergarten.widget.LoadingDialog;
import com.cy.kindergarten.widget.MyListView;
import com.cy.kindergarten.widget.Rotate3dAnimation;
import com.cy.kindergarten.widget.ShareWxQQCirclePopupWindow;
import com.cy.kindergarten.widget.ThematicActivityContentPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题活动内容详情页
 */

public class ThematicContentDetailActivity extends Activity implements OnClickListener,ActivityService {

	/**
	 * What-codes for mHandler. They only need to be distinct inside handleMessage's switch, so
	 * RESPONSE_OK (0), RESPONSE_FAIL (1) and UPDATE_BG (2) share one space with the codes in the
	 * tens.
	 */
	private final static int SHOW_DIALOG = 10;
	
	private final static int GET_ZANLIST_SUC = 20;
	private final static int GET_ZANLIST_FAIL = 21;
	
	private final static int GET_PLLIST_SUC = 30;
	private final static int GET_PLLIST_FAIL = 31;
	
	private final static int SEND_PL_SUC = 40;
	private final static int SEND_PL_FAIL = 41;
	
	private final static int SEND_ZAN_SUC = 50;
	private final static int SEND_ZAN_FAIL = 51;
	private final static int SEND_ZAN_ED = 52;
	
	private final static int UPDATE_BG=2;
	
	private final static int RESPONSE_OK = 0;
	private final static int RESPONSE_FAIL = 1;
	private final static int NO_COMMENT_CONTENT = 60;
	private final static int DELETE_ACTIVITY_RECORD_SUC = 70;
	private final static int DELETE_ACTIVITY_RECORD_FAIL = 71;
	
	private final static int SHARE_WX = 80;
	
	/**
	 * Request and result codes for startActivityForResult. The edit screens in onClick are
	 * launched with the literal 301, which equals UPDATE_OPERATE_REQUEST_CODE, so a 302 result
	 * from them reaches the refresh branch of onActivityResult.
	 */
	public final static int SHARE_REQUEST_CODE = 201;
	public final static int SHARE_SUCCESS_RESULT_CODE = 202;
	public final static int UPDATE_OPERATE_REQUEST_CODE = 301;
	public final static int UPDATE_OPERATE_RESULT_CODE = 302;
	
	private final static String TAG = "ThematicContentDetail";
	
	/**
	 * Set only by the one-argument constructor. The StatService events in onClick and the delete
	 * toasts in mHandler use it.
	 */
	private Context context;
	
	private boolean moreOperateFlag = false;
	/**
	 * Becomes true in RESPONSE_OK when MainActivity.userId is among the recording teachers.
	 * Nothing in this class sets it back to false, so it stays true across reloads.
	 */
	private boolean isMeActivity = false;
	
	private LinearLayout existContentRL;
	private LinearLayout existSummaryRL;
	private LinearLayout existRecordRL;
	private RelativeLayout existRecordAddRL;
	private RelativeLayout notExistContentRL;
	private RelativeLayout notExistSummaryRL;
	private RelativeLayout notExistRecordRL;
	private ImageView notExistContentImg;
	private ImageView notExistSummaryImg;
	private ImageView notExistRecordImg;
	private TextView notExistContentTx;
	private TextView notExistSummaryTx;
	private TextView notExistRecordTx;
	
	private ImageView activityUpdateImg;
	private ImageView activityContentUpdateImg;
	private ImageView activitySummaryUpdateImg;
	
	private TextView thematicContentDetailBackBtn;
	private TextView thematicContentReport;
	private RelativeLayout activityDetailTotalLayout;
	private LinearLayout titleLayout;
	private ScrollView activityThematicContentDetailLayout;
	
	private TextView thematicActivityTitleTx;
	private TextView thematicActivityTitleNameTx;
	private TextView themticActivityRevordTeacherTx;
	private TextView thematicActivityContentTx;
	
	private LinearLayout plLayout;
	private EditText plSendContentEt;
	private ImageView plsendIv;
	private ImageView plZanIv;
	
	private LinearLayout plSendLayout;
	
	private ImageView activityContentPhotoOneImg;
	private MyListView activityContentPhotoGv;
	private MyListView activityContentVideoList;
	private MyListView activityContentAudioList;
	private ImagesGridView  zanGv;
	private RelativeLayout zanPersonLayout;
	private LinearLayout zanLayout;
	private TextView zanPersonTx;
	private TextView zanNumberTx;
	private TextView plNumberTx;
	private MyListView plLv;
	/**
	 * Static, so it is shared by every instance of this class. initView replaces it with a fresh
	 * bean, and the detail response fills it before RESPONSE_OK reads it.
	 */
	private static ThematicStageActivityBean activityBean=null;
	private TextView thematicActivityTeacherSupportTx;
	private MyListView activityContentRecordList;
	private LoadingDialog dialog;
	private ThematicActivityContentPopupWindow thematicActivityContentPopupWindow;

	private TextView footActivityNameTx;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	// 一张图片的时候记录它的宽高
	public static int screenWidth = 0;
	/**
	 * Both sizes are set in onCreate from the default display. Being static, the most recently
	 * created instance's values apply everywhere. screenWidth also sets the width of the video and
	 * audio lists.
	 */
	public static int screenHeight = 0;
	
	//接数据用
	private RequestQueue mRequestQueue;
	/**
	 * These start empty and are overwritten by reqActivityBaseSuccessListener, except activityId
	 * and subjectTitle, which come from the Intent; RESPONSE_OK also rewrites activityTitle.
	 * onClick, clickActivityShare and onActivityResult copy them into Intents and popups, so those
	 * screens get empty values until the base response arrives.
	 */
	private String subjectId = "";
	private String parseId = "";
	private String parseTitle = "";
	private String activityId = "";
	private String subjectTitle = "";
	private String activityTitle = "";
	private String activityPic = "";
	private String activityContent = "";
	private String materialIds = "";
	
	/**
	 * Holds every parsed content material of any type, in response order. It is cleared at the
	 * start of each detail parse and passed whole to the content edit screen and the operations
	 * popup.
	 */
	private List<ActivityContentMaterial> activityContentMaterialList = new ArrayList<ActivityContentMaterial>();
	private ActivityMaterialPhotoNewAdapter photoAdapter;
	private ActivityMaterialVideoNewAdapter videoAdapter;
	private ActivityMaterialAudioAdapter audioAdapter;
	/**
	 * Static and rebuilt in each RESPONSE_OK. DELETE_ACTIVITY_RECORD_SUC notifies it after
	 * removing a record from activityBean.
	 */
	private static ActivityRecordAdapter recordAdapter;
	private ActivityCommentContentlAdapter activityCommentContentlAdapter;
	private ActivityDetailPraiseHeadPicAdapter headPicAdapter;
	
	private boolean sendFlag = false;//防止多次发送表示
	private boolean zanFlag = false;//是否点赞
	private boolean recommentActivityFlag = false;//是否为推荐的活动
	/**
	 * The ScrollView's scrollY at the previous ACTION_MOVE, so each move is compared with the last
	 * move rather than with the start of the gesture.
	 */
	private int scrollYheight = 0;
	
	private String msgId = "";//news页面传来的参数
	/**
	 * msgPraiseObj is replaced by a new object on each zan-list response. msgCommentObj is reused
	 * and refilled by each comment-list response. handleMessage reads whichever object is current.
	 */
	private NewsBean.MsgPraise msgPraiseObj = new NewsBean.MsgPraise();
	private NewsBean.MsgComment msgCommentObj = new NewsBean.MsgComment();
	
	private CharSequence temp;// 监听前的文本 
    private int editStart;// 光标开始位置 
    private int editEnd;// 光标结束位置 

	/**
	 * The no-argument constructor is the one the platform uses to start an activity; it leaves
	 * context unset.
	 */
	public ThematicContentDetailActivity() {
		super();
	}
	
	/**
	 * Stores the given Context in context. An instance built this way has no views, because
	 * onCreate only runs when the platform starts the activity.
	 */
	public ThematicContentDetailActivity(Context context) {
		super();
		this.context = context;
	}


	/**
	 * Order matters here. The no-title feature must be requested before setContentView. The screen
	 * size is read before initView so RESPONSE_OK can size a single photo. initView then starts
	 * the network loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_thematic_content_detail1);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //强制为竖屏

		// Keeps the keyboard hidden on entry even though the layout contains plSendContentEt.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Registers with SysApplication's activity list; onPause removes the activity once it is
		// finishing.
		SysApplication.getInstance().addActivity(this);
		
		WindowManager wm = this.getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		
		// Resetting both guards means a new screen allows one comment send and one zan request.
		sendFlag = false;
		zanFlag = false;
		
		initView(); 
	}
	
	/**
	 * Starts StatService page timing under the alias that Constants.activityAlias maps to this
	 * class; onPause ends it with onPageEnd.
	 */
	protected void onResume() {
	    super.onResume();
	    //统计页面(activity首行页面统计代码)
	    StatService.onPageStart(this, Constants.activityAlias.get(getClass()));  
	}
	
	/**
	 * Binds views, installs listeners, hides every content section until data arrives, reads the
	 * Intent extras, shows the loading dialog and queues both detail requests.
	 */
	private void initView() {
		activityBean = new ThematicStageActivityBean();
		titleLayout = (LinearLayout) findViewById(R.id.thematic_content_detail_head_layout);
		activityUpdateImg = (ImageView) findViewById(R.id.activity_thematic_content_detail_activity_update_icon);
		activityContentUpdateImg = (ImageView) findViewById(R.id.thematic_content_detail_content_update_icon);
		activitySummaryUpdateImg = (ImageView) findViewById(R.id.thematic_content_detail_teacher_update_icon);
		existContentRL = (LinearLayout) findViewById(R.id.thematic_content_detail_exist_content);
		notExistContentRL = (RelativeLayout) findViewById(R.id.thematic_content_detail_not_exist_content);
		notExistContentTx = (TextView) findViewById(R.id.thematic_content_detail_not_exist_content_tx);
		notExistContentImg = (ImageView) findViewById(R.id.thematic_content_detail_not_exist_content_img);
		existRecordRL = (LinearLayout) findViewById(R.id.thematic_content_detail_exist_record);
		notExistRecordRL = (RelativeLayout) findViewById(R.id.thematic_content_detail_not_exist_record);
		notExistRecordTx = (TextView) findViewById(R.id.thematic_content_detail_not_exist_record_tx);
		notExistRecordImg = (ImageView) findViewById(R.id.thematic_content_detail_not_exist_record_img);
		existRecordAddRL = (RelativeLayout) findViewById(R.id.thematic_content_detail_add_activityRecord_layout);
		
		existSummaryRL = (LinearLayout) findViewById(R.id.thematic_content_detail_exist_summary);
		notExistSummaryRL = (RelativeLayout) findViewById(R.id.thematic_content_detail_not_exist_summary);
		notExistSummaryTx = (TextView) findViewById(R.id.thematic_content_detail_not_exist_summary_tx);
		notExistSummaryImg = (ImageView) findViewById(R.id.thematic_content_detail_not_exist_summary_img);
		
		activityDetailTotalLayout = (RelativeLayout) findViewById(R.id.thematic_content_detail_layout);
		activityThematicContentDetailLayout = (ScrollView) findViewById(R.id.activity_thematic_content_detail_layout);
		thematicContentDetailBackBtn = (TextView) findViewById(R.id.thematic_content_detail_back_btn);
		thematicActivityTitleTx = (TextView) findViewById(R.id.thematic_activity_title);
		thematicActivityTitleNameTx = (TextView) findViewById(R.id.activity_thematic_content_detail_activity_name);
		themticActivityRevordTeacherTx = (TextView) findViewById(R.id.activity_thematic_content_detail_activity_record_teacher);
		thematicActivityContentTx = (TextView) findViewById(R.id.thematic_activity_activity_content);
		thematicContentReport = (TextView) findViewById(R.id.thematic_content_detail_report);
		activityContentPhotoOneImg = (ImageView) findViewById(R.id.thematic_activity_content_photo_one);
		activityContentPhotoGv = (MyListView) findViewById(R.id.thematic_activity_content_photo_list);
		activityContentVideoList = (MyListView) findViewById(R.id.thematic_activity_content_video_list);
		activityContentAudioList = (MyListView) findViewById(R.id.thematic_activity_content_audio_list);
		activityContentRecordList = (MyListView) findViewById(R.id.thematic_content_record_listview);
		thematicActivityTeacherSupportTx = (TextView) findViewById(R.id.thematic_activity_teacher_support_content);
		footActivityNameTx = (TextView) findViewById(R.id.activity_thematic_content_detail_foot_activity_name);
		
		zanLayout = (LinearLayout) findViewById(R.id.thematic_content_detail_zan_layout);
		zanNumberTx = (TextView) findViewById(R.id.thematic_content_detail_zan_number);
		zanGv = (ImagesGridView) findViewById(R.id.thematic_content_detail_zan_head_pic_gv);
		zanPersonLayout= (RelativeLayout) findViewById(R.id.thematic_content_detail_zan_person_layout);
		zanPersonTx = (TextView) findViewById(R.id.themtic_content_detail_zan_person);
		plLayout = (LinearLayout) findViewById(R.id.thematic_content_detail_pl_layout);
		plNumberTx = (TextView) findViewById(R.id.thematic_content_detail_pl_number);
		plLv = (MyListView) findViewById(R.id.thematic_content_detail_pl_lv);
		plSendLayout = (LinearLayout) findViewById(R.id.thematic_content_detail_pl_content_layout);
		plSendContentEt = (EditText) findViewById(R.id.thematic_content_detail_pl_content);
		plsendIv = (ImageView) findViewById(R.id.thematic_content_detail_pl_send);
		plZanIv = (ImageView) findViewById(R.id.thematic_content_detail_pl_zan);
		
		// Only afterTextChanged does real work: it shows the active send icon while the field
		// holds at least one character and the plain icon when it is empty. The other two
		// callbacks only log.
		plSendContentEt.addTextChangedListener(new TextWatcher() {  
            
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
            	 Log.i(TAG, "输入文本之前..."); 
            }  
            
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            	 Log.i(TAG, "输入文本中..."); 
            }  
            
            @Override  
            public void afterTextChanged(Editable s) {  
                Log.i(TAG, "输入文本后");  
                String content = s.toString();  
                
                if(content.length() >0 ){
                	plsendIv.setBackgroundResource(R.drawable.icon_seder_gou_active);
                } else {
                	plsendIv.setBackgroundResource(R.drawable.icon_seder_gou);
                }
            } });  
		
		// The zan and comment sections start hidden and are shown by GET_ZANLIST_SUC and
		// GET_PLLIST_SUC. The send bar appears only when the scroll listener sees a scroll back
		// toward the top on a recommended activity.
		zanLayout.setVisibility(View.GONE);
		plLayout.setVisibility(View.GONE);
		zanPersonLayout.setVisibility(View.GONE);
		zanGv.setVisibility(View.VISIBLE);
		
		plSendLayout.setVisibility(View.GONE);
		
		//接news传来的参数
		if(getIntent().hasExtra("msgId")){
			msgId = getIntent().getStringExtra("msgId");
		}
		// activityId keys both detail requests and the Intents built in onClick; if the extra is
		// missing, the requests go out with an empty activityId.
		if(getIntent().hasExtra("activityId")){
			activityId = getIntent().getStringExtra("activityId");
		}
		if(getIntent().hasExtra("subjectTitle")){
			subjectTitle = getIntent().getStringExtra("subjectTitle");
		}
		
		//控制更新按钮的显示与否
		activityUpdateImg.setVisibility(View.GONE);
		activityContentUpdateImg.setVisibility(View.GONE);
		activitySummaryUpdateImg.setVisibility(View.GONE);
		existContentRL.setVisibility(View.GONE);
		notExistContentRL.setVisibility(View.GONE);
		existRecordRL.setVisibility(View.GONE);
		notExistRecordRL.setVisibility(View.GONE);
		existRecordAddRL.setVisibility(View.GONE);
		existSummaryRL.setVisibility(View.GONE);
		notExistSummaryRL.setVisibility(View.GONE);
		activityThematicContentDetailLayout.setVisibility(View.GONE);
		
		//滑动时改变背景颜色
		activityThematicContentDetailLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_MOVE: //移动事件
					int yHeight = v.getScrollY() - scrollYheight;
					scrollYheight = v.getScrollY();
					if(recommentActivityFlag){
						if(yHeight > 20) {
							titleLayout.setBackgroundResource(R.color.g_title_bg);
							plSendLayout.setVisibility(View.GONE);
						} else if(yHeight < -20){
							titleLayout.setBackgroundResource(R.color.g_title_00_bg);
							plSendLayout.setVisibility(View.VISIBLE);
						}
					} else {
						plSendLayout.setVisibility(View.GONE);
						if(yHeight > 20) {
							titleLayout.setBackgroundResource(R.color.g_title_bg);
						} else if(yHeight < -20){
							titleLayout.setBackgroundResource(R.color.g_title_00_bg);
						}
					}
					
					break;
				}
				return false;//true下面的点击事件不能响应，false能响应
			}
		});
		
		// The dialog must exist before SHOW_DIALOG is handled, and posting means it appears once
		// initView returns to the looper. The two requests are then queued back to back and may
		// finish in either order.
		dialog=new LoadingDialog(this);
		mHandler.sendEmptyMessage(SHOW_DIALOG);		
		getsubjectParseActivityContentDetail(activityId);
		
		getThematicActivityDetail(activityId);
		
		existRecordAddRL.setOnClickListener(this);//添加活动记录
		notExistContentImg.setOnClickListener(this);//空内容补充点击
		activityContentUpdateImg.setOnClickListener(this);//补充更新活动内容
		activityUpdateImg.setOnClickListener(this);//活动的分享、编辑等操作菜单
		
		notExistRecordImg.setOnClickListener(this);//空记录添加
		
		notExistSummaryImg.setOnClickListener(this);//空总结添加
		activitySummaryUpdateImg.setOnClickListener(this);//总结的补充更新
		
		zanPersonLayout.setOnClickListener(this);
		
		// Tapping any head picture flips the whole grid and ignores the position; DisplayNextView
		// swaps in the name row when the flip ends.
		zanGv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				applyRotation(0, 180, zanGv);
			}
		});
		
		thematicContentReport.setOnClickListener(this);
		thematicContentDetailBackBtn.setOnClickListener(this);
		activityContentPhotoOneImg.setOnClickListener(this);
		
		// Shows the pressed drawable while the finger is down. Returning false lets the click
		// listener still reach onClick. afterTextChanged also sets this icon's background, so the
		// latest event decides what shows.
		plsendIv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.icon_seder_gou_active);
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundResource(R.drawable.icon_seder_gou);
				}
				return false;
			}
		});
		plsendIv.setOnClickListener(this);
		
		// Same pressed-state handling for the zan icon. GET_ZANLIST_SUC may set the active
		// drawable when the current user is listed, and a later ACTION_UP puts the inactive one
		// back.
		plZanIv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.icon_dianzan_heart_active);
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundResource(R.drawable.icon_dianzan_heart);
				}
				return false;
			}
		});
		plZanIv.setOnClickListener(this);
		
		// Builds full-size URLs for every content photo so the pager can swipe through all of
		// them, starting at the tapped grid position.
		activityContentPhotoGv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//获取所有照片
				List<ActivityContentMaterial> materials = activityBean.getActivityContentPhotoMaterials();
				
				ArrayList<String> urls = new ArrayList<String>();
				for(int i = 0; i < materials.size(); i++){
					// getMaterialId already holds ResourceUtil.toResourceUrl output. replace swaps
					// every "small" in the URL for "big"; an id without "small" is used unchanged.
					String imageUrl = "http://upload.sample.example/static/" + materials.get(i).getMaterialId();
					imageUrl = imageUrl.replace("small", "big");
					urls.add(imageUrl);
				}
				
				//列表页面显示
				imageBrower(position,urls);
			}
		});
	}
	
	/**
	 * 预览图片，传入一个索引值和一个装有所有图片的ArrayList,参数列表：（所在位置，所有图片）
	 * 
	 * @param position
	 * @param urls2
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		// Passes the URL list and start index to ImagePagerActivity under the keys image_urls and
		// image_index.
		Intent intent = new Intent(ThematicContentDetailActivity.this, ImagePagerActivity.class);
		// 图片的路径数
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	
	/**
	 * Sends a GET with the user name, token and activity id as query parameters. The queue is
	 * fetched again from the singleton on each call, and the result goes to reqSuccessListener or
	 * reqErrorListener.
	 */
	private void getThematicActivityDetail(String activityId) {
		
		mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext())
				.getRequestQueue();
		
		String requestUrl = "http://www.sample.example/proxy/subject/subjectActivityDetailForApp?" + "userName="+MainActivity.userName+"&utoken="+MainActivity.utoken+"&activityId="+activityId;
		StringRequest stringRequest = new StringRequest(
				Method.GET, requestUrl,
				reqSuccessListener(), reqErrorListener());
		mRequestQueue.add(stringRequest);
	}
	
	/**
	 * Parses the detail JSON into local variables and lists and writes activityBean only after
	 * everything is parsed. A JSONException partway leaves the bean as it was; because the catch
	 * only prints, neither RESPONSE_OK nor RESPONSE_FAIL is posted in that case and the loading
	 * dialog stays up.
	 */
	private Response.Listener<String> reqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject resultObj = new JSONObject(result);
					
					// Any errCode other than "0" posts RESPONSE_FAIL, which hides the dialog and
					// shows a toast. A missing errCode key throws JSONException instead.
					if (resultObj.getString("errCode").equals("0")) {
						
						JSONObject data = resultObj.getJSONObject("data");
						
						String activityId = data.getString("activityId");
						String isRecommentActivity = data.getString("isRecommendAcitivity");
						
						// recommentActivityFlag depends on msgId, not on isRecommendAcitivity,
						// which is only stored in the bean. The zan and comment requests start
						// here, before the rest of this response is parsed.
						if(!TextUtils.isEmpty(msgId)){
							recommentActivityFlag = true;
							getZanList(msgId);
							getPlList(msgId);
						}
						
						String schoolName = data.getString("schoolName");
			    		// Builds the header line: the school name, five spaces, then the teachers'
			    		// real names joined by "/". For example, school "S" with teachers A and B
			    		// gives "S     A/B". The userIds collected alongside decide isMeActivity
			    		// in RESPONSE_OK.
			    		String recordTeacher = schoolName + "     ";
			    		List<String> recordTeacherIdList = new ArrayList<String>();
			    		
			    		// teachers is optional. Without it the line is the school name plus the
			    		// spaces, and no user counts as a recording teacher.
			    		if(data.has("teachers")){
			    			JSONArray teachers = data.getJSONArray("teachers");
			    			
		    				for(int i = 0; i < teachers.length(); i ++){
		    					recordTeacherIdList.add(teachers.getJSONObject(i).getString("userId"));
		    					if(i==0){
		    						recordTeacher += teachers.getJSONObject(i).getString("realName");
		    					} else {
		    						recordTeacher += "/" + teachers.getJSONObject(i).getString("realName");
		    					}
		    				}
			    		}
						
		    			String teacherSupport = "";
		    			
		    			// If teacherSupport is absent it stays "", which RESPONSE_OK treats like
		    			// the text "null": as no summary.
		    			if(data.has("teacherSupport")) {
		    				teacherSupport = data.getString("teacherSupport");
		    			}
			    		
						// Both keys are required, and a missing one throws JSONException, ending
						// the whole parse. A JSON null comes back from getString as the text
						// "null", which is why RESPONSE_OK tests for that string.
						String activityTitle = data.getString("activityTitle");
						String activityContent = data.getString("activityContent");
						
						
						List<ActivityContentMaterial> contentPhotoMaterials = new ArrayList<ActivityContentMaterial>();
						List<ActivityContentMaterial> contentAudioMaterials = new ArrayList<ActivityContentMaterial>();
						List<ActivityContentMaterial> contentVideoMaterials = new ArrayList<ActivityContentMaterial>();
						
						activityContentMaterialList.clear();//重新加载时清掉上次的素材
						if(data.has("materials")){
							JSONArray activityContentMaterials = data.getJSONArray("materials");
							
							// Each material's optional fields default to "" (gatherTime to "0").
							// The same object goes into one typed list and into
							// activityContentMaterialList.
							for(int i = 0; i < activityContentMaterials.length(); i++){
								final ActivityContentMaterial activityContentMaterial = new ActivityContentMaterial();
								
								String gatherTime = "0";
								String materialName = "";
								String materialId = "";
								String materialType = "";
								
								// 活动内容素材的采集时间保持默认值0
								if(activityContentMaterials.getJSONObject(i).has("gatherTime")){
									activityContentMaterials.getJSONObject(i).getString("gatherTime");
								}
								if(activityContentMaterials.getJSONObject(i).has("materialName")){
									materialName = activityContentMaterials.getJSONObject(i).getString("materialName");
								}
								if(activityContentMaterials.getJSONObject(i).has("materialId")){
									materialId = activityContentMaterials.getJSONObject(i).getString("materialId");
								}
								if(activityContentMaterials.getJSONObject(i).has("materialType")){
									materialType = activityContentMaterials.getJSONObject(i).getString("materialType");
								}
								

								// width and height are required and must be integer text. A
								// missing key throws JSONException, and a non-numeric value throws
								// NumberFormatException, which the JSONException catch does not
								// handle. RESPONSE_OK uses these values to size a single photo.
								int photoWidth = Integer.parseInt(activityContentMaterials.getJSONObject(i).getString("width"));
								int photoHeight = Integer.parseInt(activityContentMaterials.getJSONObject(i).getString("height"));
								
								activityContentMaterial.setGatherTime(Long.valueOf(gatherTime));
								activityContentMaterial.setMaterialName(materialName);
								// materialId holds the resource URL form from
								// ResourceUtil.toResourceUrl, while materialIds keeps the raw
								// server id. The photo URL code prefixes the former; the edit
								// screen and popup receive both through the list.
								activityContentMaterial.setMaterialId(ResourceUtil.toResourceUrl(materialId));
								activityContentMaterial.setMaterialIds(materialId);
								activityContentMaterial.setMaterialType(materialType);	
								activityContentMaterial.setWidth(photoWidth);
								activityContentMaterial.setHeight(photoHeight);
								
								if(materialType.equals("1")){//1图片，2，语音，3，视频
									contentPhotoMaterials.add(activityContentMaterial);
								} else if(materialType.equals("2")){
									contentAudioMaterials.add(activityContentMaterial);
								} else if(materialType.equals("3")){
									contentVideoMaterials.add(activityContentMaterial);
								}
								// Added whatever the type, so a type other than 1, 2 or 3 reaches
								// the edit screen and popup but none of the three displayed lists.
								activityContentMaterialList.add(activityContentMaterial);
							}
						}
						
						//若返回的有关此活动的记录
						List<ActivityRecord> activityRecordList = new ArrayList<ActivityRecord>();
						if(data.has("activityRecordsList")){
							JSONArray activityRecordsList = data.getJSONArray("activityRecordsList");
							
							// For each record, recordId, createTime, userId, realName and
							// recordContent are required. createTime must be decimal text because
							// it goes through Long.valueOf.
							for(int j = 0; j < activityRecordsList.length(); j++){
								final ActivityRecord activityRecord = new ActivityRecord();
								
								String recordId = activityRecordsList.getJSONObject(j).getString("recordId");
								String createTime = activityRecordsList.getJSONObject(j).getString("createTime");
								String userId = activityRecordsList.getJSONObject(j).getString("userId");
								String realName = activityRecordsList.getJSONObject(j).getString("realName");
								String recordContent = activityRecordsList.getJSONObject(j).getString("recordContent");
								
								List<ActivityContentMaterial> recordPhotoMateriallist = new ArrayList<ActivityContentMaterial>();//记录中的图片
								List<ActivityContentMaterial> recordAudioMateriallist = new ArrayList<ActivityContentMaterial>();//记录中的音频
								List<ActivityContentMaterial> recordVideoMateriallist = new ArrayList<ActivityContentMaterial>();//记录中的视频
								
								// Each record material is kept twice: as an
								// ActivityContentMaterial with the resource URL, sorted by type,
								// and as an ActivityContentMaterials with the raw id, holding all
								// types in response order.
								List<ActivityContentMaterials> materials = new ArrayList<ActivityContentMaterials>();
								if(activityRecordsList.getJSONObject(j).has("materials")){
									JSONArray recordMaterials = activityRecordsList.getJSONObject(j).getJSONArray("materials");
									
									for(int k = 0; k < recordMaterials.length(); k++){
										final ActivityContentMaterial recordMaterial = new ActivityContentMaterial();
										final ActivityContentMaterials recordsMaterials = new ActivityContentMaterials();
										
										String gatherTime = "0";
										String materialName = "";
										String materialId = "";
										String materialType = "";
										
										// Record materials keep the server's gatherTime, which
										// must parse as a long in Long.valueOf below.
										if(recordMaterials.getJSONObject(k).has("gatherTime")){
											gatherTime = recordMaterials.getJSONObject(k).getString("gatherTime");
										}
										if(recordMaterials.getJSONObject(k).has("materialName")){
											materialName = recordMaterials.getJSONObject(k).getString("materialName");
										}
										if(recordMaterials.getJSONObject(k).has("materialId")){
											materialId = recordMaterials.getJSONObject(k).getString("materialId");
										}
										if(recordMaterials.getJSONObject(k).has("materialType")){
											materialType = recordMaterials.getJSONObject(k).getString("materialType");
										}
										
										int materialWidth = Integer.parseInt(recordMaterials.getJSONObject(k).getString("width"));
										int materialHeight = Integer.parseInt(recordMaterials.getJSONObject(k).getString("height"));
										
										recordMaterial.setGatherTime(Long.valueOf(gatherTime));
										recordMaterial.setMaterialName(materialName);
										recordMaterial.setMaterialId(ResourceUtil.toResourceUrl(materialId));
										recordMaterial.setMaterialType(materialType);	
										recordMaterial.setMaterialIds(materialId);
										recordMaterial.setWidth(materialWidth);
										recordMaterial.setHeight(materialHeight);
										
										recordsMaterials.setMaterialId(materialId);
										recordsMaterials.setMaterialName(materialName);
										recordsMaterials.setMaterialType(materialType);
										recordsMaterials.setWidth(materialWidth);
										recordsMaterials.setHeight(materialHeight);
										
										materials.add(recordsMaterials);
										
										if(materialType.equals("1")){//1图片，2，语音，3，视频
											recordPhotoMateriallist.add(recordMaterial);
										} else if(materialType.equals("2")){
											recordAudioMateriallist.add(recordMaterial);
										} else if(materialType.equals("3")){
											recordVideoMateriallist.add(recordMaterial);
										}
									}
								}
								
								activityRecord.setRecordId(recordId);
								// The record gets this response's activityTitle and activityId,
								// not the Intent values.
								activityRecord.setActivityTitle(activityTitle);
								activityRecord.setActivityId(activityId);
								activityRecord.setCreateTime(Long.valueOf(createTime));
								activityRecord.setUserId(userId);
								activityRecord.setRealName(realName);
								activityRecord.setRecordContent(recordContent);
								
								activityRecord.setRecorderPhotoMaterials(recordPhotoMateriallist);
								activityRecord.setRecorderAudioMaterials(recordAudioMateriallist);
								activityRecord.setRecorderVideoMaterials(recordVideoMateriallist);
								
								activityRecord.setMaterials(materials);
								
								activityRecordList.add(activityRecord);
							}
						}
						
						// All bean fields are written together here after a full parse. msgId is
						// copied in so later readers of the bean see the same message id.
						activityBean.setActivityId(activityId);
						activityBean.setIsRecommentActivity(isRecommentActivity);
						activityBean.setMsgId(msgId);
						activityBean.setRecordTeacherIdList(recordTeacherIdList);
						activityBean.setRecordTeacher(recordTeacher);
						activityBean.setTeacherSupport(teacherSupport);
						activityBean.setActivityTitle(activityTitle);
						activityBean.setActivityContent(activityContent);
						activityBean.setActivityContentPhotoMaterials(contentPhotoMaterials);

						activityBean.setActivityContentAudioMaterials(contentAudioMaterials);
						activityBean.setActivityContentVideoMaterials(contentVideoMaterials);
						activityBean.setActivityRecords(activityRecordList);
						
						// RESPONSE_OK reads the bean filled above and builds the whole screen from
						// it.
						mHandler.sendEmptyMessage(RESPONSE_OK);
					} else {
						mHandler.sendEmptyMessage(RESPONSE_FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * A network or HTTP failure posts RESPONSE_FAIL, closing the dialog with a toast.
	 */
	private Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mHandler.sendEmptyMessage(RESPONSE_FAIL);
			}
		};
	}
	
	//主题课程的分享、编辑等单独写的一个请求
	private void getsubjectParseActivityContentDetail(String activityId) {
		
		// Same URL pattern as getThematicActivityDetail. Its response only sets fields and posts
		// nothing, so the screen renders without waiting for it, and the fields keep their earlier
		// values until it lands.
		mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
		
		String requestUrl = "http://www.sample.example/proxy/subject/subjectParseActivityContentDetail?" + "userName="+MainActivity.userName+"&utoken="+MainActivity.utoken+"&activityId="+activityId;
		StringRequest stringRequest = new StringRequest(
				Method.GET, requestUrl,
				reqActivityBaseSuccessListener(), reqActivityBaseErrorListener());
		mRequestQueue.add(stringRequest);
	}
	
	/**
	 * Responses without the text errCode are ignored before parsing. Inside detail, subjectId is
	 * required and the other keys are optional, defaulting to "".
	 */
	private Response.Listener<String> reqActivityBaseSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if(result.contains("errCode")){
					try {
						JSONObject jsonObj = new JSONObject(result);
						
						if(jsonObj.getString("errCode").equals("0")){
							
							if(jsonObj.has("data")){
								
								if(jsonObj.getJSONObject("data").has("detail")){
									
									JSONObject detailObj = jsonObj.getJSONObject("data").getJSONObject("detail");
									
									String subjectId = "";
									String parseId = "";
									String parseTitle = "";
									String activityId = "";
									String activityTitle = "";
									String activityContent = "";
									String materialId = "";
									
									subjectId = detailObj.getString("subjectId");
									
									if(detailObj.has("parseId")){
										parseId = detailObj.getString("parseId");
									}
									if(detailObj.has("parseTitle")){
										parseTitle = detailObj.getString("parseTitle");
									}
									if(detailObj.has("activityId")){
										activityId = detailObj.getString("activityId");
									}
									if(detailObj.has("activityTitle")){
										activityTitle = detailObj.getString("activityTitle");
									}
									if(detailObj.has("materialId")){
										materialId = detailObj.getString("materialId");
									}
									if(detailObj.has("activityContent")){
										activityContent = detailObj.getString("activityContent");
									}
									
									// Copies the parsed values into the activity's fields.
									// activityId is parsed but the field keeps the Intent value.
									ThematicContentDetailActivity.this.subjectId = subjectId;
									ThematicContentDetailActivity.this.parseId = parseId;
									ThematicContentDetailActivity.this.parseTitle = parseTitle;
									ThematicContentDetailActivity.this.activityTitle = activityTitle;
									// activityPic changes only for a real material id. An empty id
									// or the text "null" leaves the earlier value, initially "",
									// which the share code passes on as it is.
									if(!TextUtils.isEmpty(materialId) && !materialId.equals("null")){
										ThematicContentDetailActivity.this.activityPic = "http://upload.sample.example/static/" + ResourceUtil.toImageUrl(materialId);
									}
									ThematicContentDetailActivity.this.activityContent = activityContent;
									ThematicContentDetailActivity.this.materialIds = materialId;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	/**
	 * Failures are ignored, so the base fields stay as they were.
	 */
	private Response.ErrorListener reqActivityBaseErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		};
	}
	
	//点赞列表
	private void getZanList(String msgId) {
		
		// Requests page 1, with page size 200, of the zan list for msgId. It is called from the
		// detail response and again after a successful zan.
		mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
		
		String requestUrl = "http://www.sample.example/proxy/message/thumbsUpList?" + "userName="+MainActivity.userName+"&utoken="+MainActivity.utoken+"&msgId="+msgId + "&pageNum=1&pageSize=200";
		StringRequest stringRequest = new StringRequest(
				Method.GET, requestUrl,
				reqZanListSuccessListener(), reqZanListErrorListener());
		mRequestQueue.add(stringRequest);
	}
		
	/**
	 * Rebuilds msgPraiseObj from data. Inside data, totalCount and list are required.
	 * GET_ZANLIST_SUC is posted only when data exists and parsing completes.
	 */
	private Response.Listener<String> reqZanListSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if(result.contains("errCode")){
					try {
						JSONObject jsonObj = new JSONObject(result);
						
						msgPraiseObj = new NewsBean.MsgPraise();
						List<NewsBean.MsgPraise> msgPraises = new ArrayList<NewsBean.MsgPraise>();
						
						if(jsonObj.has("data")){
							JSONObject data = jsonObj.getJSONObject("data");
							
							String totalCount = data.getString("totalCount");
															
							JSONArray list = data.getJSONArray("list");
							for(int i = 0; i < list.length(); i++){
								
								NewsBean.MsgPraise msgPraise = new  NewsBean.MsgPraise();
								
								String userId = list.getJSONObject(i).getString("userId");
								// Sets zanFlag when the current user is already listed, so a tap
								// shows the SEND_ZAN_ED toast instead of posting again. This
								// listener never clears it.
								if(userId.equals(MainActivity.userId)){
									zanFlag = true;
								}
								String userImageId = list.getJSONObject(i).getString("userImageId");
								String realName = list.getJSONObject(i).getString("realName");
								String createTime = list.getJSONObject(i).getString("createTime");
								
								msgPraise.setUserId(userId);
								msgPraise.setUserImageId(ResourceUtil.toResourceUrl(userImageId));
								msgPraise.setRealName(realName);
								msgPraise.setCreateTime(createTime);
								
								msgPraises.add(msgPraise);
							}
							
							msgPraiseObj.setTotalCount(totalCount);
							msgPraiseObj.setMsgPraises(msgPraises);
							mHandler.sendEmptyMessage(GET_ZANLIST_SUC);
						}
					} catch (JSONException e) {
						// Parse errors are only printed and no message is posted, so the zan
						// section keeps its previous state.
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	/**
	 * Failures leave the zan section unchanged; this listener posts nothing.
	 */
	private Response.ErrorListener reqZanListErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		};
	}
	
	//评论列表
	private void getPlList(String msgId) {
		
		// Same paging as the zan list. It is called from the detail response and after each
		// successful comment so the new comment appears.
		mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
		
		String requestUrl = "http://www.sample.example/proxy/message/messageCommentList?" + "userName="+MainActivity.userName+"&utoken="+MainActivity.utoken+"&msgId="+msgId +  "&pageNum=1&pageSize=200";
		StringRequest stringRequest = new StringRequest(
				Method.GET, requestUrl,
				reqPlListSuccessListener(), reqPlListErrorListener());
		mRequestQueue.add(stringRequest);
	}
		
	/**
	 * list is optional here, so a response with totalCount but no list shows the count with an
	 * empty list. Inside each listed comment, every field read is required.
	 */
	private Response.Listener<String> reqPlListSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if(result.contains("errCode")){
					try {
						
						List<NewsBean.MsgComment> msgComments = new ArrayList<NewsBean.MsgComment>();
						
						JSONObject jsonObj = new JSONObject(result);
					
						if(jsonObj.has("data")){
							JSONObject data = jsonObj.getJSONObject("data");
							
							String totalCount = data.getString("totalCount");
							
							if(data.has("list")){
								JSONArray commentList = data.getJSONArray("list");
								
								for(int j = 0; j < commentList.length(); j++){
									NewsBean.MsgComment msgComment = new NewsBean.MsgComment();
									
									String fromRealName = commentList.getJSONObject(j).getString("fromRealName");
									String commentTime = commentList.getJSONObject(j).getString("commentTime");
									String toUserId = commentList.getJSONObject(j).getString("toUserId");
									String toRealName = commentList.getJSONObject(j).getString("toRealName");
									String commentContent = commentList.getJSONObject(j).getString("commentContent");
									String toUserNick = commentList.getJSONObject(j).getString("toUserNick");
									String type = commentList.getJSONObject(j).getString("type");
									String fromUserId = commentList.getJSONObject(j).getString("fromUserId");
									String fromUserNick = commentList.getJSONObject(j).getString("fromUserNick");
									String fromUserImageId = commentList.getJSONObject(j).getString("fromUserImageId");
									String commentId = commentList.getJSONObject(j).getString("commentId");
									
									msgComment.setFromRealName(fromRealName);
									msgComment.setCommentTime(commentTime);
									msgComment.setToUserId(toUserId);
									msgComment.setToRealName(toRealName);
									msgComment.setCommentContent(commentContent);
									msgComment.setToUserNick(toUserNick);
									msgComment.setType(type);
									msgComment.setFromUserId(fromUserId);
									msgComment.setFromUserNick(fromUserNick);
									msgComment.setFromUserImageId(ResourceUtil.toResourceUrl(fromUserImageId));
									msgComment.setCommentId(commentId);
									
									msgComments.add(msgComment);
								}
							}
							// The same msgCommentObj is refilled each time; GET_PLLIST_SUC then
							// builds a fresh adapter from it.
							msgCommentObj.setTotalCount(totalCount);
							msgCommentObj.setMsgComments(msgComments);
							mHandler.sendEmptyMessage(GET_PLLIST_SUC);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	private Response.ErrorListener reqPlListErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {

			}
		};
	}
	
	/**
	 * Routes clicks by view id. The edit and record screens are started for result so
	 * onActivityResult can rerun both requests.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.thematic_content_detail_content_update_icon:
			//跳转到活动内容补充页面
			Intent intent = new Intent();
			intent.putExtra("subjectId", subjectId);
			intent.putExtra("activityId", activityId);
			intent.putExtra("activityContent", activityContent);
			// The list travels as a Serializable extra, so the list and its elements must be
			// serializable at runtime.
			intent.putExtra("activityContentMaterialList", (Serializable)activityContentMaterialList);
			intent.setClass(this, ActivityContentEditctivity.class);
			startActivityForResult(intent, 301);
			break;
		case R.id.thematic_content_detail_not_exist_content_img:
			//若没有活动内容
			Intent intent1 = new Intent();
			intent1.putExtra("subjectId", subjectId);
			intent1.putExtra("activityId", activityId);
			// With no existing content, the editor receives only the two ids.
			intent1.setClass(this, ActivityContentEditctivity.class);
			startActivityForResult(intent1, 301);
			break;
		case R.id.activity_thematic_content_detail_activity_update_icon:
			//弹出分享活动、完善活动内容等菜单
			thematicActivityContentPopupWindow = new ThematicActivityContentPopupWindow(this, activityContentMaterialList, subjectId, parseId, parseTitle, activityId, activityTitle, activityPic, materialIds, subjectTitle, activityContent);
			thematicActivityContentPopupWindow.showAtLocation(activityDetailTotalLayout, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.thematic_activity_content_photo_one:
			clickPhotoOne();
			break;
		case R.id.thematic_content_detail_not_exist_record_img:
			Intent intent2 = new Intent();
			intent2.putExtra("activityId", activityId);
			intent2.putExtra("activityTitle", activityTitle);
			// addActivityMeFlag is passed as the string "true", not as a boolean.
			intent2.putExtra("addActivityMeFlag", "true");
			intent2.setClass(this, EdiActivityRecordActivity.class);
			startActivityForResult(intent2, 301);
			break;
		case R.id.thematic_content_detail_add_activityRecord_layout:
			//添加活动记录
			Intent intent3 = new Intent();
			intent3.putExtra("activityId", activityId);
			intent3.putExtra("activityTitle", activityTitle);
			intent3.putExtra("addActivityMeFlag", "true");
			intent3.setClass(this, EdiActivityRecordActivity.class);
			startActivityForResult(intent3, 301);
			break;
		case R.id.thematic_content_detail_teacher_update_icon:
			//更新总结内容
			Intent intent5 = new Intent();
			intent5.putExtra("subjectId", subjectId);
			intent5.putExtra("activityId", activityId);
			// The summary editor starts from the current summary text in activityBean.
			intent5.putExtra("activitySummary", activityBean.getTeacherSupport());
			intent5.setClass(this, ActivitySummaryEditctivity.class);
			startActivityForResult(intent5, 301);
			break;
		case R.id.thematic_content_detail_not_exist_summary_img:
			//若不存在总结内容
			Intent intent4 = new Intent();
			intent4.putExtra("subjectId", subjectId);
			intent4.putExtra("activityId", activityId);
			intent4.setClass(this, ActivitySummaryEditctivity.class);
			startActivityForResult(intent4, 301);
			break;
		case R.id.thematic_content_detail_zan_person_layout:
			// Tapping the name row flips it back to the head-picture grid through DisplayNextView.
			applyRotation(0, 180, zanPersonLayout);
			break;
		case R.id.thematic_content_detail_back_btn:
			clickBack();
			break;
		case R.id.thematic_content_detail_report:
			clickActivityShare();
			break;
		case R.id.thematic_content_detail_pl_send:
			// 统计-自定义事件
			StatService.onEvent(context, "comment", "评论");
			// The empty check applies to the text after EmojiUtil.filterEmoji, and that filtered
			// text is what gets sent. An empty result posts NO_COMMENT_CONTENT and returns before
			// the send guard.
			String commentContent = plSendContentEt.getText().toString();
			commentContent = EmojiUtil.filterEmoji(commentContent);
			if(commentContent.length() <= 0) {
				mHandler.sendEmptyMessage(NO_COMMENT_CONTENT);
				return;
			}
			
			// sendFlag blocks a second request while one is in flight; both listeners of clickSend
			// clear it.
			if(!sendFlag){
				sendFlag = true;
				clickSend(commentContent);
			}
			break;
		case R.id.thematic_content_detail_pl_zan:
			// 统计-自定义事件
			StatService.onEvent(context, "thumbs_up", "点赞");
			// zanFlag is set before the request, so taps during the request show the
			// already-zanned toast. Failures reset it; success keeps it.
			if(!zanFlag){
				zanFlag = true;
				clickZan();
			} else {
				mHandler.sendEmptyMessage(SEND_ZAN_ED);
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends a POST with the credentials in the query and the form built in getParams. getParams
	 * runs when Volley builds the body, reading msgId at that moment.
	 */
	private void clickSend(final String commentContent) {
		
		mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
		String sendCommentUrl = "http://www.sample.example/proxy/message/addComment?" + "userName="+MainActivity.userName+"&utoken="+MainActivity.utoken;
		StringRequest stringRequest = new StringRequest(
				Method.POST, sendCommentUrl, reqSendSuccessListener(),
				reqSendErrorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
			Map<String, String> map = new HashMap<String, String>();
			// Without a usable msgId the form is empty. Otherwise type 1, toUserId 0 and source 1
			// are sent as fixed values with the comment.
			if(!TextUtils.isEmpty(msgId) && !msgId.equals("null")){
				map.put("msgId", msgId);
				map.put("commentContent", commentContent);
				map.put("type", "1");
				map.put("toUserId", "0");
				map.put("source", "1");
			}
			return map;
			}
		};
		mRequestQueue.add(stringRequest);
	}
		
	private Response.Listener<String> reqSendSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// Cleared first, so any response, even one without errCode or with bad JSON,
				// allows another send.
				sendFlag = false;
				if(result.contains("errCode")) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						
						if(jsonObj.getString("errCode").equals("0")){
							// Hides the keyboard using the focused view's window token before the
							// success toast and the comment reload.
							InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							mHandler.sendEmptyMessage(SEND_PL_SUC);
							getPlList(msgId);
						} else {
							mHandler.sendEmptyMessage(SEND_PL_FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	private Response.ErrorListener reqSendErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				sendFlag = false;
				mHandler.sendEmptyMessage(SEND_PL_FAIL);
			}
		};
	}
	
	/**
	 * Sends a POST carrying msgId and source; the form is empty when msgId is missing or the text
	 * "null".
	 */
	private void clickZan() {
		
		mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
		String sendCommentUrl = "http://www.sample.example/proxy/message/thumbsUp?" + "userName="+MainActivity.userName+"&utoken="+MainActivity.utoken;
		StringRequest stringRequest = new StringRequest(
				Method.POST, sendCommentUrl, reqZanSuccessListener(),
				reqZanErrorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
			Map<String, String> map = new HashMap<String, String>();
			if(!TextUtils.isEmpty(msgId) && !msgId.equals("null")){
				map.put("msgId", msgId);
				map.put("source", "1");
			}
			return map;
			}
		};
		mRequestQueue.add(stringRequest);
	}
		
	/**
	 * On errCode "0" it toasts and reloads the zan list; other codes reset zanFlag. A response
	 * without errCode, or with bad JSON, leaves zanFlag set, so later taps show the already-zanned
	 * toast.
	 */
	private Response.Listener<String> reqZanSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if(result.contains("errCode")){
					try {
						JSONObject jsonObj = new JSONObject(result);
						
						if(jsonObj.getString("errCode").equals("0")){
							mHandler.sendEmptyMessage(SEND_ZAN_SUC);
							getZanList(msgId);
						} else {
							zanFlag = false;
							mHandler.sendEmptyMessage(SEND_ZAN_FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	/**
	 * A network failure resets zanFlag so the user can tap again.
	 */
	private Response.ErrorListener reqZanErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				zanFlag = false;
				mHandler.sendEmptyMessage(SEND_ZAN_FAIL);
			}
		};
	}

	/**
	 * 点击第一张图片详情跳转界面
	 * 
	 */
	private void clickPhotoOne(){
		
		//获取所有照片
		List<ActivityContentMaterial> materials = activityBean.getActivityContentPhotoMaterials();
		
		// Builds the same URL list as the photo grid, starting at index 0. RESPONSE_OK makes the
		// single-photo view visible only when there is exactly one content photo.
		ArrayList<String> urls = new ArrayList<String>();
		for(int i = 0; i < materials.size(); i++){
			String imageUrl = "http://upload.sample.example/static/" + materials.get(i).getMaterialId();
			imageUrl = imageUrl.replace("small", "big");
			urls.add(imageUrl);
		}
		
		//列表页面显示
		imageBrower(0,urls);
	}
	
	// 分享
	private void clickActivityShare() {
		// Starts ThematicNewsReportActivity with the base fields plus the bean title. A
		// SHARE_SUCCESS_RESULT_CODE result carrying msgId leads onActivityResult to open the share
		// popup.
		Intent intent = new Intent();
		intent.putExtra("shareAct", "activity");
		intent.putExtra("subjectId", subjectId);
		intent.putExtra("parseId", parseId);
		intent.putExtra("activityId", activityId);
		intent.putExtra("activityTitle", activityBean.getActivityTitle());
		intent.putExtra("activityPic", activityPic);
		intent.putExtra("materialIds", materialIds);
		intent.putExtra("subjectTitle", subjectTitle);
		intent.setClass(this, ThematicNewsReportActivity.class);
		this.startActivityForResult(intent, SHARE_REQUEST_CODE);
	}
	
	//点击返回
    private void clickBack() {
    	// Routes the on-screen back button through onKeyDown. The synthetic event has a repeat
    	// count of 0, so the back branch runs.
    	KeyEvent newEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);  
   		onKeyDown(KeyEvent.KEYCODE_BACK, newEvent);  
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first back press is handled here; other keys and repeated presses go to the
		// framework.
		boolean consumed = true;

		if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
			
			// Stops and releases the audio adapter's static player only while it is playing, then
			// clears the reference.
			if (ActivityMaterialAudioAdapter.mMediaPlayer != null && ActivityMaterialAudioAdapter.mMediaPlayer.isPlaying()) {
	            ActivityMaterialAudioAdapter.mMediaPlayer.stop();
	            ActivityMaterialAudioAdapter.mMediaPlayer.release();
	            ActivityMaterialAudioAdapter.mMediaPlayer = null;
	        }
			
			// After finish, the dialog is dismissed in case it is still showing from a load that
			// never reported back.
			finish();
			dialog.dismiss();
			dialog.hide();
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}
    
    /**
     * Written by returnBitMap's worker thread and replaced by the UPDATE_BG case in mHandler.
     */
    private Bitmap urlBitmap=null;
 	
 	// 读远程图片
 	public Bitmap returnBitMap(final String url) {
 		// Downloads on a new thread. The method returns urlBitmap as it is when the thread starts;
 		// the worker later stores its decoded bitmap in urlBitmap and posts UPDATE_BG.
 		Thread t = new Thread() {
 					public void run() {
 						URL myFileUrl = null;
 						try {
 							myFileUrl = new URL(url);
 						} catch (MalformedURLException e) {
 							e.printStackTrace();
 						}
 						try {
 							
 							HttpURLConnection conn = (HttpURLConnection) myFileUrl
 									.openConnection();
 							
 							conn.setDoInput(true);
 							conn.connect();
 							InputStream is = conn.getInputStream();
 							
 							urlBitmap = BitmapFactory.decodeStream(is);
 							// UPDATE_BG is posted before the stream is closed; handleMessage runs
 							// later on mHandler's thread.
 							mHandler.sendEmptyMessage(UPDATE_BG);
 							is.close();
 						} catch (IOException e) {
 							e.printStackTrace();
 						}
 					}
 				};
 				t.start();
 				
 				return urlBitmap;	
 	}  
 	
 	/**
 	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
 	 * activity. Callbacks hand their results to it, and handleMessage does the view and toast work
 	 * for them.
 	 */
 	private Handler mHandler = new Handler() {
 		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
 			switch (msg.what) {
 			// Decodes default_bg_img into urlBitmap, replacing any downloaded bitmap, and tiles it
 			// across the ScrollView in both directions with dithering.
 			case UPDATE_BG:
 				urlBitmap=BitmapFactory.decodeResource(ThematicContentDetailActivity.this.getResources(), R.drawable.default_bg_img);
					BitmapDrawable drawable	 = new BitmapDrawable(urlBitmap);
 				drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
 				drawable.setDither(true);
 				activityThematicContentDetailLayout.setBackground(drawable);
 				break;

 			// Only shows the loading dialog; RESPONSE_OK and RESPONSE_FAIL hide and dismiss it.
 			case SHOW_DIALOG:
 				dialog.show();
 				break;
 			case RESPONSE_OK:
					
					// Picks one of the four backgrounds at random on each load; for example,
					// nextInt(4) returning 2 selects activity_bg_3. A reload may change it.
					List<Integer> bgList = new ArrayList<Integer>();
					bgList.add(R.drawable.activity_bg_1);
					bgList.add(R.drawable.activity_bg_2);
					bgList.add(R.drawable.activity_bg_3);
					bgList.add(R.drawable.activity_bg_4);
					
					if(bgList.size() > 0){
						Bitmap bitmap = ImageUtil.readBitMap(getApplicationContext(),bgList.get(new Random().nextInt(bgList.size())));
						BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
						activityDetailTotalLayout.setBackground(bd);
					}
 					

 				// The content becomes visible while this same message goes on to fill every
 				// section, so layout happens with all sections already decided.
 				activityThematicContentDetailLayout.setVisibility(View.VISIBLE);
 				
 				// Sets isMeActivity when any recording teacher id equals MainActivity.userId.
 				for(String userIdStr : activityBean.getRecordTeacherIdList()) {
 					if(userIdStr.equals(MainActivity.userId)){
 						isMeActivity = true;
 					}
 				}
 				
 				//更新按钮全都显示
 				if(isMeActivity){
 					// Shows all three update icons to a recording teacher. The content and summary
 					// blocks below hide their icon again when that section is empty, since the
 					// placeholder image then opens the editor.
 					activityUpdateImg.setVisibility(View.VISIBLE);
 					activityContentUpdateImg.setVisibility(View.VISIBLE);
 					activitySummaryUpdateImg.setVisibility(View.VISIBLE);
 					
 				}
 				
 				//若是我的活动且内容为空
 				if(isMeActivity && (TextUtils.isEmpty(activityBean.getActivityContent()) || activityBean.getActivityContent().equals("null")) && activityBean.getActivityContentPhotoMaterials().size() <= 0 && activityBean.getActivityContentAudioMaterials().size() <= 0 && activityBean.getActivityContentVideoMaterials().size() <= 0){
 					// Content counts as empty when the text is empty or "null" and all three
 					// material lists are empty. The owner then sees the clickable placeholder
 					// image; others see the placeholder text.
 					notExistContentRL.setVisibility(View.VISIBLE);
 					notExistContentTx.setVisibility(View.GONE);
 					notExistContentImg.setVisibility(View.VISIBLE);
 					activityContentUpdateImg.setVisibility(View.GONE);
 					existContentRL.setVisibility(View.GONE);
 				} else if(!isMeActivity && (TextUtils.isEmpty(activityBean.getActivityContent()) || activityBean.getActivityContent().equals("null")) && activityBean.getActivityContentPhotoMaterials().size() <= 0 && activityBean.getActivityContentAudioMaterials().size() <= 0 && activityBean.getActivityContentVideoMaterials().size() <= 0){
 					notExistContentRL.setVisibility(View.VISIBLE);
 					notExistContentTx.setVisibility(View.VISIBLE);
 					notExistContentImg.setVisibility(View.GONE);
 					existContentRL.setVisibility(View.GONE);
 				} else {
 					notExistContentRL.setVisibility(View.GONE);
 					existContentRL.setVisibility(View.VISIBLE);
 				}
 				
 				//记录
 				if(isMeActivity && activityBean.getActivityRecords().size() <= 0) {
 					// Four record cases: empty for the owner shows the add image; empty for others
 					// shows text; non-empty for the owner also shows the add row; non-empty for
 					// others shows only the list.
 					notExistRecordRL.setVisibility(View.VISIBLE);
 					notExistRecordTx.setVisibility(View.GONE);
 					notExistRecordImg.setVisibility(View.VISIBLE);
 					existRecordRL.setVisibility(View.GONE);
 				} else if(!isMeActivity && activityBean.getActivityRecords().size() <= 0) {
 					notExistRecordRL.setVisibility(View.VISIBLE);
 					notExistRecordTx.setVisibility(View.VISIBLE);
 					notExistRecordImg.setVisibility(View.GONE);
 					existRecordRL.setVisibility(View.GONE);
 				} else if(isMeActivity && activityBean.getActivityRecords().size() > 0){
 					notExistRecordRL.setVisibility(View.GONE);
 					existRecordRL.setVisibility(View.VISIBLE);
 					existRecordAddRL.setVisibility(View.VISIBLE);
 				}  else {
 					notExistRecordRL.setVisibility(View.GONE);
 					existRecordRL.setVisibility(View.VISIBLE);
 				}
 				
 				//总结的显示
 				if(isMeActivity && (TextUtils.isEmpty(activityBean.getTeacherSupport()) || activityBean.getTeacherSupport().equals("null"))) {
 					// The summary follows the content rule: empty or "null" text shows the image
 					// to the owner and the text to others.
 					notExistSummaryRL.setVisibility(View.VISIBLE);
 					notExistSummaryTx.setVisibility(View.GONE);
 					notExistSummaryImg.setVisibility(View.VISIBLE);
 					activitySummaryUpdateImg.setVisibility(View.GONE);
 					existSummaryRL.setVisibility(View.GONE);
 				} else if(!isMeActivity && (TextUtils.isEmpty(activityBean.getTeacherSupport()) || activityBean.getTeacherSupport().equals("null"))) {
 					notExistSummaryRL.setVisibility(View.VISIBLE);
 					notExistSummaryTx.setVisibility(View.VISIBLE);
 					notExistSummaryImg.setVisibility(View.GONE);
 					existSummaryRL.setVisibility(View.GONE);
 				} else {
 					notExistSummaryRL.setVisibility(View.GONE);
 					existSummaryRL.setVisibility(View.VISIBLE);
 				}

 				// Each text view gets its value only if it is non-empty and not the text "null";
 				// otherwise it is cleared. The title also updates activityTitle, which the record
 				// Intents use.
 				if(!TextUtils.isEmpty(activityBean.getActivityTitle()) && !"null".equals(activityBean.getActivityTitle())){
 					activityTitle = activityBean.getActivityTitle();
 					thematicActivityTitleNameTx.setText(activityBean.getActivityTitle());
 					footActivityNameTx.setText(activityBean.getActivityTitle());
 				} else {
 					thematicActivityTitleNameTx.setText("");
 					footActivityNameTx.setText("");
 				}
 				
 				if(!TextUtils.isEmpty(activityBean.getRecordTeacher()) && !"null".equals(activityBean.getRecordTeacher())){
 					themticActivityRevordTeacherTx.setText(activityBean.getRecordTeacher()); 
 				} else {
 					themticActivityRevordTeacherTx.setText(""); 
 				}
 				
 				if(!TextUtils.isEmpty(activityBean.getActivityContent()) && !"null".equals(activityBean.getActivityContent())){
 					thematicActivityContentTx.setText(activityBean.getActivityContent());
 				} else {
 					thematicActivityContentTx.setText("");
 				}
 				
 				if(!TextUtils.isEmpty(activityBean.getTeacherSupport()) && !"null".equals(activityBean.getTeacherSupport())){
 					thematicActivityTeacherSupportTx.setText(activityBean.getTeacherSupport());
 				} else {
 					thematicActivityTeacherSupportTx.setText("");
 				}
 				
 				// One photo is shown full width at its aspect ratio. For example, width 800 and
 				// height 600 on a 1080 px screen give a ratio of 0.75 and a height of 810.
 				if(activityBean.getActivityContentPhotoMaterials().size() == 1) {
 					
 					float bitWidth = activityBean.getActivityContentPhotoMaterials().get(0).getWidth();
 					float bitHeight = activityBean.getActivityContentPhotoMaterials().get(0).getHeight();
 					float imageHeight = bitHeight / bitWidth;
 					
 					android.view.ViewGroup.LayoutParams lp = activityContentPhotoOneImg.getLayoutParams();
 					lp.width = screenWidth;
 					lp.height = (int) (screenWidth * imageHeight);
 					
 					activityContentPhotoOneImg.setLayoutParams(lp);
 					
 					// The stored resource URL is switched from small to big for this full-width
 					// view.
 					String oneMaterialId = activityBean.getActivityContentPhotoMaterials().get(0).getMaterialId().replace("small", "big");
 					
 					if(oneMaterialId != "null" && oneMaterialId.length() != 0){
 						String imageUrl = "http://upload.sample.example/static/" + oneMaterialId;
 						
 	 					// pictures_no shows while loading, for an empty URI and on failure. Images
 	 					// are cached in memory and on disk, and RoundedBitmapDisplayer(0) draws
 	 					// with zero corner radius.
 	 					imageLoader = ImageLoader.getInstance();
 	 					
 	 					options = new DisplayImageOptions.Builder()
 		 					.showImageOnLoading(R.drawable.pictures_no)
 		 					.showImageForEmptyUri(R.drawable.pictures_no)
 		 					.showImageOnFail(R.drawable.pictures_no)
 		 					.cacheInMemory(true)
 		 					.cacheOnDisk(true)
 		 					.displayer(new RoundedBitmapDisplayer(0)) 
 		 					.build();
 	 					
 	 					imageLoader.displayImage(imageUrl, activityContentPhotoOneImg, options, new ImageLoadingListener() {
 	 						
 	 						@Override
 	 						public void onLoadingStarted(String imageUri, View view) {
 	 						}
 	 						
 	 						@Override
 	 						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
 	 						}
 	 						
 	 						@Override
 	 						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
 	 							float bitWidth = bitmap.getWidth();   
 	 							float bitHeight = bitmap.getHeight();	
 	 							float imageHeight = bitHeight / bitWidth;
 	 							
 	 							android.view.ViewGroup.LayoutParams lp = activityContentPhotoOneImg.getLayoutParams();
 	 							lp.width = screenWidth;
 	 							lp.height = (int) (screenWidth * imageHeight);
 	 							
 	 						}
 	 						
 	 						@Override
 	 						public void onLoadingCancelled(String imageUri, View view) {
 	 						}
 	 					});
 					} else {
 						activityContentPhotoOneImg.setImageResource(R.drawable.pictures_no);
 					}
 					
 					activityContentPhotoOneImg.setVisibility(View.VISIBLE);
 					activityContentPhotoGv.setVisibility(View.GONE);
 				} else {
 					// Zero photos or several photos go through the grid adapter; with zero, the
 					// grid is visible but empty.
 					photoAdapter = new ActivityMaterialPhotoNewAdapter(ThematicContentDetailActivity.this, activityBean.getActivityContentPhotoMaterials());
 					activityContentPhotoGv.setAdapter(photoAdapter);
 					activityContentPhotoOneImg.setVisibility(View.GONE);
 					activityContentPhotoGv.setVisibility(View.VISIBLE);
 				}
 				
 				// The video and audio lists get new adapters on every load, and their existing
 				// layout params get width screenWidth.
 				videoAdapter = new ActivityMaterialVideoNewAdapter(ThematicContentDetailActivity.this, activityBean.getActivityContentVideoMaterials());
 				activityContentVideoList.setAdapter(videoAdapter);
 				android.view.ViewGroup.LayoutParams lpVideo = activityContentVideoList.getLayoutParams();
 				lpVideo.width = screenWidth;
 					
 				audioAdapter = new ActivityMaterialAudioAdapter(ThematicContentDetailActivity.this, activityBean.getActivityContentAudioMaterials());
 				activityContentAudioList.setAdapter(audioAdapter);
 				android.view.ViewGroup.LayoutParams lpAudio = activityContentAudioList.getLayoutParams();
 				lpAudio.width = screenWidth;		

 				// The record adapter receives isMeActivity, this activity twice, the records, and
 				// the subject title, activity title and picture used for sharing.
 				recordAdapter = new ActivityRecordAdapter(isMeActivity,ThematicContentDetailActivity.this ,ThematicContentDetailActivity.this, activityBean.getActivityRecords(), subjectTitle, activityBean.getActivityTitle(), activityPic);
 				activityContentRecordList.setAdapter(recordAdapter);
 				recordAdapter.notifyDataSetChanged();

 				dialog.hide();
 				dialog.dismiss();
 				break;
 				
 			// Covers both a non-zero errCode and a Volley error. The content stays hidden because
 			// only RESPONSE_OK makes the ScrollView visible.
 			case RESPONSE_FAIL:
 				dialog.hide();
 				dialog.dismiss();
 				Toast.makeText(getApplicationContext(), "无法获取活动详情", Toast.LENGTH_SHORT).show();
 				break;
 				
 			// The zan section appears only when totalCount parses to a positive int. Names are
 			// joined with commas, so A and B give "A,B", and the zan icon turns active if the
 			// current user is listed.
 			case GET_ZANLIST_SUC:	
 				if(!TextUtils.isEmpty(msgPraiseObj.getTotalCount()) && !msgPraiseObj.getTotalCount().equals("null") && Integer.parseInt(msgPraiseObj.getTotalCount()) > 0){
 					zanLayout.setVisibility(View.VISIBLE);
 					zanNumberTx.setText(msgPraiseObj.getTotalCount());
 					
 					String zanPerson = "";
 					for(int i = 0; i < msgPraiseObj.getMsgPraises().size(); i++){
 						if(i==0){
 							zanPerson = zanPerson + msgPraiseObj.getMsgPraises().get(i).getRealName();
 						} else {
 							zanPerson = zanPerson + "," + msgPraiseObj.getMsgPraises().get(i).getRealName();
 						}
 						//是否我点赞过
 						if(msgPraiseObj.getMsgPraises().get(i).getUserId().equals(MainActivity.userId)){
 							plZanIv.setBackgroundResource(R.drawable.icon_dianzan_heart_active);
 						}
 					}
 					zanPersonTx.setText(zanPerson);
 					
 					headPicAdapter = new ActivityDetailPraiseHeadPicAdapter(ThematicContentDetailActivity.this,msgPraiseObj.getMsgPraises());
 					zanGv.setAdapter(headPicAdapter);
 				}
 				break;
 				
 			// Shown whenever totalCount is present and not "null", including "0".
 			case GET_PLLIST_SUC:
 				if(!TextUtils.isEmpty(msgCommentObj.getTotalCount()) && !msgCommentObj.getTotalCount().equals("null")){
 					plLayout.setVisibility(View.VISIBLE);
 					plNumberTx.setText(msgCommentObj.getTotalCount());
 					
 					activityCommentContentlAdapter = new ActivityCommentContentlAdapter(ThematicContentDetailActivity.this,msgCommentObj.getMsgComments());
 					plLv.setAdapter(activityCommentContentlAdapter);
 				}
 				break;
 				
 			case GET_ZANLIST_FAIL:
 				
 				break;
 				
 			case GET_PLLIST_FAIL:
 				
 				break;
 				
 			// Clears the input after a posted comment; afterTextChanged then resets the send icon.
 			case SEND_PL_SUC:
 				Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
 				plSendContentEt.setText("");
 				break;
 				
 			case SEND_PL_FAIL:
 				Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
 				break;
 				
 			case SEND_ZAN_SUC:
 				Toast.makeText(getApplicationContext(), "点赞成功", Toast.LENGTH_SHORT).show();
 				break;
 				
 			case SEND_ZAN_ED:
 				Toast.makeText(getApplicationContext(), "已赞过", Toast.LENGTH_SHORT).show();
 				break;
 				
 			case SEND_ZAN_FAIL:
 				Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
 				break;
 				
 			case NO_COMMENT_CONTENT:
 				Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
 				break;
 				
 			// The position comes from the Bundle set in deleteRecordSuccessListener. It indexes
 			// activityBean's record list, so it must still be in range when this message runs.
 			case DELETE_ACTIVITY_RECORD_SUC:
 				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
 				
 				int position = msg.getData().getInt("position");
 				activityBean.getActivityRecords().remove(position);
 				recordAdapter.notifyDataSetChanged();
 				break;
 				
 			case DELETE_ACTIVITY_RECORD_FAIL:
 				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
 				break;
 			// Runs shareWX on mHandler's thread; onActivityResult hands mHandler to
 			// ShareWxQQCirclePopupWindow.
 			case SHARE_WX:
 				// 分享微信
 				shareWX();
 				break;
 			}

 		}
 	};
 	
 	/**
	 * 执行翻转动画
	 * 
	 * @param fromDegrees
	 *            起始角度
	 * @param toDegrees
	 *            结束角度
	 * @param v
	 *            要翻转的对象
	 */
	private void applyRotation(float fromDegrees, float toDegrees, View v) {
		// Flips v around its centre; for example, a 200×120 view turns about (100, 60). The centre
		// uses the current size, so v must already be laid out. fillAfter keeps the end angle, and
		// DisplayNextView swaps the views when the flip ends.
		float centerX = v.getWidth() / 2.0f;
		float centerY = v.getHeight() / 2.0f;
		final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, 310.0f,
				true);
		rotation.setDuration(800);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(v));

		v.startAnimation(rotation);
		
	}

	/**
	 * Listens for the end of the flip animation and then swaps the
	 * praise head-picture grid and the praise person layout.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		/**
		 * The view whose flip ended, compared by identity with zanGv and zanPersonLayout.
		 */
		private View v;

		public DisplayNextView() {

			super();
		}

		public DisplayNextView(View v) {
			super();
			this.v = v;
		}

		public void onAnimationStart(Animation animation) {
		

		}

		/**
		 * A grid flip hides zanGv, removes it from zanLayout and adds zanPersonLayout if it is
		 * absent; a name-row flip does the reverse. Each branch also requires the flipped view to
		 * be visible, so a second end callback for the same view does nothing.
		 */
		public void onAnimationEnd(Animation animation) {
			if(v==zanGv && zanGv.getVisibility()==View.VISIBLE) {
				zanGv.setVisibility(View.GONE);
				
				if (zanLayout.findViewById(zanGv.getId()) != null) {
    				zanLayout.removeView(zanGv);
    			}
				if (zanLayout.findViewById(zanPersonLayout.getId()) == null) {
    				zanLayout.addView(zanPersonLayout);
    			}
				
				zanPersonLayout.setVisibility(View.VISIBLE);
				
				Log.e("ssssssss", "zanGv="+zanGv.getVisibility()+"zanPersonLayout="+zanPersonLayout.getVisibility());
				
			}
			else if(v==zanPersonLayout && zanPersonLayout.getVisibility()==View.VISIBLE) {
				zanPersonLayout.setVisibility(View.GONE);
				if (zanLayout.findViewById(zanPersonLayout.getId()) != null) {
    				zanLayout.removeView(zanPersonLayout);
    			}
				// After the removal above, zanPersonLayout is no longer found, so this check adds
				// zanGv back.
				if (zanLayout.findViewById(zanPersonLayout.getId()) == null) {
    				zanLayout.addView(zanGv);
    			}
				zanGv.setVisibility(View.VISIBLE);
				Log.e("sssssss1", "zanGv="+zanGv.getVisibility()+"zanPersonLayout="+zanPersonLayout.getVisibility());
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * A listener with empty callbacks, attached by SwapViews; it holds its view but does nothing
	 * with it.
	 */
	private final class DisplayEnd implements Animation.AnimationListener {
		private View v;

		public DisplayEnd() {

			super();
		}

		public DisplayEnd(View v) {
			super();
			this.v = v;
		}

		public void onAnimationStart(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {

		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Starts the second half of the flip animation on the view.
	 */
	private final class SwapViews implements Runnable {
		private View v;

		public SwapViews() {
			super();
		}

		public SwapViews(View v) {
			super();
			this.v = v;
		}

		/**
		 * The centre is read at run time so it reflects the current size, and v takes focus before
		 * its 90-to-0 turn over 500 ms.
		 */
		public void run() {
			final float centerX = v.getWidth() / 2.0f;
			final float centerY = v.getHeight() / 2.0f;

			v.requestFocus();

			final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, true);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(new DisplayEnd(v));

			v.startAnimation(rotation);
		}
	}

	/**
	 * A touch that no child consumes reaches the activity here. It hides the keyboard if some view
	 * has focus, then continues with the default handling.
	 */
	public boolean onTouchEvent(MotionEvent evt) { 
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = getCurrentFocus();
		if (focusView != null) {
    		im.hideSoftInputFromWindow(focusView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
         
        return super.onTouchEvent(evt);
	}
 
	   
    /**
     * 删除活动记录
     */
	public void deleteActivityRecord(Context context,final String recordId,final int position) {
		// Implements ActivityService: it POSTs the record id using the queue from the given
		// context. position travels through deleteRecordSuccessListener to
		// DELETE_ACTIVITY_RECORD_SUC.
		mRequestQueue = SingletonRequestQueue.getInstance(context.getApplicationContext())
				.getRequestQueue();
		
		String requestUrl = "http://www.sample.example/proxy/subject/deleteSubjectParseActivityRecord?" + "userName="+MainActivity.userName+"&utoken="+MainActivity.utoken;
		StringRequest stringRequest = new StringRequest(
				Method.POST, requestUrl,
				deleteRecordSuccessListener(position), deleteRecordErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
			Map<String, String> map = new HashMap<String, String>();
				map.put("recordId", recordId);
			return map;
			}
		};
		
		mRequestQueue.add(stringRequest);
	}

    private Response.Listener<String> deleteRecordSuccessListener(final int position) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if(result.contains("errCode")){
					try {
						JSONObject jsonObj = new JSONObject(result);
						if(jsonObj.getString("errCode").equals("0")){
							// position goes in a Bundle on a new Message so handleMessage can read
							// it with getData().getInt.
							Message msg = new Message();
							msg.what = DELETE_ACTIVITY_RECORD_SUC;
							
							// 创建一个Bundle对象  
					        Bundle b = new Bundle();
					        b.putInt("position", position);
					        
					        // 将Bundle对象assign给Message  
					        msg.setData(b);  
					        
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(DELETE_ACTIVITY_RECORD_FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	/**
	 * A network failure posts DELETE_ACTIVITY_RECORD_FAIL, which toasts without touching the list.
	 */
	private Response.ErrorListener deleteRecordErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mHandler.sendEmptyMessage(DELETE_ACTIVITY_RECORD_FAIL);
			}
		};
	}
    
  	/**
  	 * When finishing, the content view is swapped for an empty layout and the activity leaves
  	 * SysApplication's list before super.onPause. The page-end statistic pairs with onPageStart in
  	 * onResume.
  	 */
  	@Override  
  	protected void onPause() {  
  		//结束Activity时从栈中移除该Activity  
  		if (isFinishing()) {
  			setContentView(R.layout.activity_empty_layout);
  			SysApplication.getInstance().removeActivity(this);
  		}
  		super.onPause();
  		StatService.onPageEnd(this, Constants.activityAlias.get(getClass()));  
  	}
  	
  	@Override     
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {     
  		super.onActivityResult(requestCode, resultCode, data);     
  		if (requestCode == SHARE_REQUEST_CODE) {     
  			if (resultCode == SHARE_SUCCESS_RESULT_CODE) {   
  				
  				// The share screen returns the created message's msgId, which goes into the page
  				// link; data must be non-null on this path.
  				String msgIds = data.getStringExtra("msgId");
  				
  				String title = activityBean.getActivityTitle();
  				String imageUrl = activityPic;
  				// The page link is built from subjectId, parseId, activityId and the returned
  				// msgId.
  				String pageUrl = "http://www.sample.example/kindergarten/index-H5.html?#activityDetail-H5&subjectId=" + subjectId + "&parseId=" + parseId + "&activityId=" + activityId + "&msgId=" + msgIds;
  				// The popup gets mHandler, the application context, this activity, the title, the
  				// picture and the link, and is shown centred relative to the report button.
  				ShareWxQQCirclePopupWindow pop = new ShareWxQQCirclePopupWindow(mHandler, getApplicationContext(), this, title, imageUrl, pageUrl);
  				
  				pop.showAtLocation((View) this.findViewById(R.id.thematic_content_detail_report), Gravity.CENTER, 0, 0);
  			}
  		} else if (requestCode == UPDATE_OPERATE_REQUEST_CODE) {
  			
  			if(resultCode == UPDATE_OPERATE_RESULT_CODE){
  				
  				/*
  				 * 获取活动内容:
  				 * ico,标题，活动老师，活动内容，三个文本内容
  				 * 图片、音频、视频内容的补充
  				 */
  				getsubjectParseActivityContentDetail(activityId);
  				// Both requests rerun so edited content, records and summary appear; RESPONSE_OK
  				// rebuilds every adapter and section from the refreshed bean.
  				getThematicActivityDetail(activityId);
  			}
  			
  		}
  	}
  	
	
	
	//-------------------------------------------------------微信分享相关
	private String buildTransaction(final String type) {   
	    // The transaction id is the type followed by the current milliseconds, so "webpage" at
	    // 12345 ms gives "webpage12345"; a null type gives just the number.
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	} 
	
	/**
	 * Builds a webpage message with a thumbnail decoded from icon_menu_title and sends it through
	 * an IWXAPI created for this activity.
	 */
	private void shareWX() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		
		WXWebpageObject webpage = new WXWebpageObject();  
	    webpage.webpageUrl = "http://www.baidu.com";  
	    WXMediaMessage msg = new WXMediaMessage(webpage);  
	    msg.title = "WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long";  
	    msg.description = "WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description Very Long Very Long Very Long Very Long Very Long Very Long Very Long";  
	    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_menu_title);  
	    msg.setThumbImage(thumb);
	    
	    SendMessageToWX.Req req = new SendMessageToWX.Req();  
	    
	    req.transaction = buildTransaction("webpage");//自定义的唯一标示
	    req.message = msg;  
	    
	    // WXSceneSession sends the message to a chat session rather than the timeline scene.
	    req.scene = SendMessageToWX.Req.WXSceneSession;
	    
	    // 调用api接口发送数据到微信  
	    api.sendReq(req);  
	}
}
