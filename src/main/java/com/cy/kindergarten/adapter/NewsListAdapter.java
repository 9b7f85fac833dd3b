/*
 * Binds a list of news posts to feed rows and wires each row's actions. getView reuses rows
 * through a ViewHolder, fills author, text and time, then shows optional blocks: activity-record
 * media (one photo sized to its aspect ratio, a photo grid, and video and audio lists), an
 * activity or subject card, praise names and comments. A popup menu, photo taps, the card, the
 * delete label and the avatar start other screens or call clickPraise/clickDelete on a
 * NewsService. The fromAct field chosen at construction decides the host: "MyNewsActivity" routes
 * through that activity, while an empty value routes through the newsFragment passed to the third
 * constructor.
 */
package com.cy.kindergarten.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ImagePagerActivity;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.activity.MyNewsActivity;
import com.cy.kindergarten.activity.NewsCommentActivity;
import com.cy.kindergarten.activity.ThematicContentDetailActivity;
import com.cy.kindergarten.activity.ThematicContentActivity;
import com.cy.kindergarten.bean.ActionItem;
import com.cy.kindergarten.bean.NewsBean;
import com.cy.kindergarten.bean.ThematicStageActivityBean;
import com.cy.kindergarten.fragment.newsfragment.NewsFragment;
import com.cy.kindergarten.service.NewsService;
import com.cy.kindergarten.util.DateUtil;
import com.cy.kindergarten.util.ResourceUtil;
import com.cy.kindergarten.util.Util;
import com.cy.kindergarten.widget.ImagesGridView;
import com.cy.kindergarten.widget.MyListView;
import com.cy.kindergarten.widget.TitlePopup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容：新闻adater
 */
public class NewsListAdapter extends BaseAdapter{
	/**
	 * 全局变量
	 */
	private static final int DELETE_OK = 0;
	/**
	 * Assigned only by the third constructor and null otherwise; read when fromAct is empty to
	 * start comment screens for a result and to build the delete service.
	 */
	private NewsFragment newsFragment;	//定义宿主对象
	public static String subjectRes = "";
	private boolean deleteflag = false;
	/**
	 * Empty unless the second constructor sets it; only the value "MyNewsActivity" is tested, and
	 * it switches comment, praise and delete handling to that activity and turns off the avatar
	 * jump.
	 */
	private String fromAct = "";	//定义来源页面

	/**
	 * Used to inflate popups, start activities and, in "MyNewsActivity" mode, cast to
	 * MyNewsActivity for startActivityForResult, so in that mode it must be that activity.
	 */
	private Context context;	//定义上下文
	/**
	 * Stored as passed, not copied; getCount, getItem and getView read it directly, so changes
	 * made by the host appear after notifyDataSetChanged.
	 */
	private List<NewsBean> newsBeanList;	//定义集合
	private LayoutInflater mInflater;	//定义LayoutInflater
	/**
	 * Rebuilt on every image bind in getView; holds only the configuration built last.
	 */
	private DisplayImageOptions options;	//定义显示图片选项
	private ImageLoader imageLoader;	//定义图片加载器

	private RequestQueue mRequestQueue;	//定义请求队列
	/**
	 * Replaced each time a row with comments is bound; each row's list view keeps the adapter it
	 * was given, so this field only points at the latest one.
	 */
	private NewsCommentContentlAdapter commentContentlAdapter;	//定义新闻评论内容
	/**
	 * Like the comment adapter, these three are recreated per bind and the field keeps only the
	 * last instance.
	 */
	private ActivityMaterialPhotoAdapter  photoAdapter;	//定义图片
	private ActivityMaterialVideoAdapter videoAdapter;	//定义视频
	private ActivityMaterialAudioAdapter audioAdapter;	//定义音频
	
	/**
	 * 构造方法
	 */
	public NewsListAdapter(Context context, List<NewsBean> newsBeanList){
		// Leaves fromAct empty and newsFragment null.
		this.newsBeanList = newsBeanList;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	/**
	 * 构造方法
	 */
	public NewsListAdapter(Context context, List<NewsBean> newsBeanList, String fromAct){
		// With "MyNewsActivity" every action takes the MyNewsActivity branch; any other non-empty
		// value takes neither that branch nor the fragment branch.
		this.newsBeanList = newsBeanList;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.fromAct = fromAct;
	}
	
	/**
	 * 构造方法
	 */
	public NewsListAdapter(NewsFragment newsFragment, Context context, List<NewsBean> newsBeanList){
		// fromAct stays empty, so every action goes through the fragment branch and uses this
		// newsFragment.
		this.newsFragment = newsFragment;
		this.newsBeanList = newsBeanList;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
	}
	

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The backing list must be non-null; an empty list gives zero rows.
		return newsBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the message id, so ids shift when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Final so the click listeners created below capture this row's bean and position.
		final NewsBean newsBean = newsBeanList.get(position);	//新闻内容
		
		// A view is inflated only when there is none to recycle; the holder is stored with setTag
		// so later binds skip the findViewById lookups. Because rows are recycled, each section
		// below hides its views before deciding to show them, otherwise a previous post's content
		// would remain.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fragment_news_layout_item, null);
			holder.newsItemLayout = (LinearLayout) convertView.findViewById(R.id.news_item_layout);
			holder.newsAuthorHeadImg = (ImageView) convertView.findViewById(R.id.news_author_head_pic);
			holder.newsAuthorNameTx = (TextView) convertView.findViewById(R.id.news_author_name);
			holder.newsAuthorIdentityTx = (TextView) convertView.findViewById(R.id.news_author_identity);
			holder.newsContentTx = (TextView) convertView.findViewById(R.id.news_content);
			holder.newsDatetimeTx = (TextView) convertView.findViewById(R.id.news_datetime);
			holder.newsDetailDeleteTx = (TextView) convertView.findViewById(R.id.news_detail_delete);
			holder.newsCommentMenuImg = (ImageView) convertView.findViewById(R.id.news_comment_menu);
			holder.newsPraiseContentLayout = (RelativeLayout) convertView.findViewById(R.id.news_praise_content_layout);
			holder.newsPraiseContentIcon = (ImageView) convertView.findViewById(R.id.news_praise_content_icon);
			holder.newsPraiseContentTx = (TextView) convertView.findViewById(R.id.news_praise_content);
			holder.newsCommentContentLv = (MyListView) convertView.findViewById(R.id.news_layout_comment_list);
			holder.newsContentSubjectLayout = (RelativeLayout) convertView.findViewById(R.id.news_content_subject_layout);
			holder.newsContentSubjectImg = (ImageView) convertView.findViewById(R.id.news_content_subject_pic);
			holder.newsContentSubjectTitle = (TextView) convertView.findViewById(R.id.news_content_subject_title);
			holder.newsContentPraiseTriangle = (ImageView) convertView.findViewById(R.id.news_comment_praise_triangle);
			holder.newsPraiseLineView = (View) convertView.findViewById(R.id.news_praise_line); 
			holder.newsCommentLayout = (LinearLayout) convertView.findViewById(R.id.news_comment_layout);
			holder.newsContentActivityRecordLayout = (LinearLayout) convertView.findViewById(R.id.news_content_activity_record_layout);
			holder.newsContentActivityRecordContentTx = (TextView) convertView.findViewById(R.id.news_content_activity_record_content);
			holder.newsContentActivityRecordPhotoOneLayout = (RelativeLayout) convertView.findViewById(R.id.news_content_activity_record_photo_one_layout);
			holder.newsContentActivityRecordPhotoOneImg = (ImageView) convertView.findViewById(R.id.news_content_activity_record_photo_one);
			holder.newsContentActivityRecordphotoGv = (ImagesGridView) convertView.findViewById(R.id.news_content_activity_record_photo_list);
			holder.newsContentActivityRecordVideoLv = (MyListView) convertView.findViewById(R.id.news_content_activity_record_video_list);
			holder.newsContentActivityRecordAudioLv = (MyListView) convertView.findViewById(R.id.news_content_activity_record_audio_list);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//加载头像
		if(newsBean.getCuserImageId() != "null" && newsBean.getCuserImageId() != null && newsBean.getCuserImageId().length() != 0){
			// Full URL is the static resource base plus the id converted by
			// ResourceUtil.toResourceUrl.
			String LogoPath = "http://static-host.example/static/" + ResourceUtil.toResourceUrl(newsBean.getCuserImageId());
			// The same placeholder covers loading, empty URI and failure; results are cached in
			// memory and on disk, and a corner radius of 0 draws square corners.
			imageLoader = ImageLoader.getInstance();
		 	//显示图片的配置
		 	options = new DisplayImageOptions.Builder()
		 	.showImageOnLoading(R.drawable.pictures_no)
		 	.showImageForEmptyUri(R.drawable.pictures_no)
		 	.showImageOnFail(R.drawable.pictures_no)
		 	.cacheInMemory(true)
		 	.cacheOnDisk(true)
		 	.displayer(new RoundedBitmapDisplayer(0))
		 	.build();
		 	imageLoader.displayImage(LogoPath, holder.newsAuthorHeadImg, options);
		}else{
			holder.newsAuthorHeadImg.setImageResource(R.drawable.pictures_no);
		}
		
		//姓名
		final String cuserId = newsBean.getCuserId();
		// cuserId is captured above so the private-comment handler can refuse the user's own post.
		holder.newsAuthorNameTx.setText(newsBean.getCrealName());
		
		//身份_学校
		holder.newsAuthorIdentityTx.setText(newsBean.getSchoolName());
		
		//内容
		holder.newsContentTx.setText(newsBean.getMsgContent());
		
		//内容_活动圈信息
		holder.newsContentActivityRecordLayout.setVisibility(View.GONE);	//先隐藏,再看内容具体显示
		// Shown when there is record text or any of the three material lists is non-null; a
		// non-null but empty list is enough to show the section.
		if(!TextUtils.isEmpty(newsBean.getActivityRecordContent())
				|| newsBean.getRecordPhotoMaterials() != null
				|| newsBean.getRecordVideoMaterials() != null
				|| newsBean.getRecordAudioMaterials() != null){
			holder.newsContentActivityRecordContentTx.setText(newsBean.getActivityRecordContent());
			
			//图片
			if(newsBean.getRecordPhotoMaterials() == null){
				// No photo list: both the single-photo layout and the grid are hidden.
				holder.newsContentActivityRecordPhotoOneLayout.setVisibility(View.GONE);
				holder.newsContentActivityRecordphotoGv.setVisibility(View.GONE);
			}else if(newsBean.getRecordPhotoMaterials().size() == 1){
				// Every "small" in the material id becomes "big", e.g. "a/small/x.jpg" becomes
				// "a/big/x.jpg", so the single photo loads the larger file.
				String photoPath = newsBean.getRecordPhotoMaterials().get(0).getMaterialId().replace("small", "big");
				if(photoPath != "null" && photoPath.length() != 0){
					photoPath =	"http://static-host.example/static/" + photoPath;
					imageLoader = ImageLoader.getInstance();
				 	//显示图片的配置
				 	options = new DisplayImageOptions.Builder()
				 	.showImageOnLoading(R.drawable.pictures_no)
				 	.showImageForEmptyUri(R.drawable.pictures_no)
				 	.showImageOnFail(R.drawable.pictures_no)
				 	.cacheInMemory(true)
				 	.cacheOnDisk(true)
				 	.displayer(new RoundedBitmapDisplayer(0))
				 	.build();
				 	
					// The holder is copied to a final local so the loading listener can resize the
					// image view when the bitmap arrives.
					final ViewHolder newholde = holder;
				 	imageLoader.displayImage(photoPath, holder.newsContentActivityRecordPhotoOneImg, options,
							new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String s, View v) {
								
							}

							@Override
							public void onLoadingFailed(String s, View v,
									FailReason reason) {
								
							}

							//按图片宽高比例设置单张图片的显示尺寸
							@Override
							public void onLoadingComplete(String s, View v,
									Bitmap bitmap) {
								// Landscape images get a fixed 216dp width and a proportional
								// height; others, squares included, get a fixed 160dp height. With
								// density 2, an 800x600 bitmap gives 216*2+0.5 = 432.5, scale
								// 0.5406, so 432x324 px; a 600x900 bitmap gives 320.5, scale
								// 0.3561, so 213x320 px.
								float wid = bitmap.getWidth();
								float hit = bitmap.getHeight();
								// Density converts dp to pixels; the added 0.5f rounds to nearest
								// when the int cast truncates.
								final float scale = context.getResources().getDisplayMetrics().density;
								if(wid > hit){
									float ifetWid = 216*scale+0.5f;
									float scaleHeit = ifetWid/wid;
									ViewGroup.LayoutParams vl = newholde.newsContentActivityRecordPhotoOneImg.getLayoutParams();
									vl.width = (int)(ifetWid);
									vl.height = (int)(hit*scaleHeit);
								}else{
									float ifetHit = 160*scale+0.5f; 
									float scaleWid = ifetHit/hit;
									ViewGroup.LayoutParams vl = newholde.newsContentActivityRecordPhotoOneImg.getLayoutParams();
									vl.width = (int)(wid*scaleWid);
									vl.height = (int)(ifetHit);
								}
							}

							@Override
							public void onLoadingCancelled(String s, View v) {
								
							}
						});
				}else{
					// Placeholder keeps the single-photo slot from showing a recycled image.
					holder.newsContentActivityRecordPhotoOneImg.setImageResource(R.drawable.pictures_no);
				}
				holder.newsContentActivityRecordPhotoOneLayout.setVisibility(View.VISIBLE);
				holder.newsContentActivityRecordphotoGv.setVisibility(View.GONE);
			}else{
				// Any count other than one, including an empty list, takes the grid path with a
				// fresh adapter over the bean's materials.
				photoAdapter = new ActivityMaterialPhotoAdapter(convertView.getContext(),newsBean.getRecordPhotoMaterials());
				holder.newsContentActivityRecordphotoGv.setAdapter(photoAdapter);
				ViewGroup.LayoutParams layoutParamsPhoto = holder.newsContentActivityRecordphotoGv.getLayoutParams();  
				// Integer arithmetic on MainActivity.screenWidth: a 1080 px screen gives 1080*7/10
				// = 756 px.
				layoutParamsPhoto.width  = MainActivity.screenWidth*7/10;  //设置grid_item宽度
				layoutParamsPhoto.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				
				holder.newsContentActivityRecordPhotoOneLayout.setVisibility(View.GONE);
				holder.newsContentActivityRecordphotoGv.setVisibility(View.VISIBLE);
			}
			
			//视频
			videoAdapter = new ActivityMaterialVideoAdapter(context,newsBean.getRecordVideoMaterials());
			// Video and audio adapters are rebuilt on each bind and receive the bean's lists as
			// they are, which may be null here since only one of the four conditions has to hold.
			holder.newsContentActivityRecordVideoLv.setAdapter(videoAdapter);
			
			//音频
			audioAdapter = new ActivityMaterialAudioAdapter(context,newsBean.getRecordAudioMaterials());
			holder.newsContentActivityRecordAudioLv.setAdapter(audioAdapter);
			
			// Shown only after text and media are set.
			holder.newsContentActivityRecordLayout.setVisibility(View.VISIBLE);
		}
		
		//内容_主题信息(要么显示主题,要么显示活动 ,活动优先,互斥)
		holder.newsContentSubjectLayout.setVisibility(View.GONE);	//先隐藏,再看内容具体显示
		// The activity card is tested first, so when both activity and subject fields exist only
		// the activity is shown; the layout was hidden on the line above.
		if (newsBean.getActivityPic() != null || newsBean.getActivityTitle() != null) {
			if (newsBean.getActivityPic() != "null" && newsBean.getActivityPic() != null && newsBean.getActivityPic().length() != 0) {
			 	imageLoader = ImageLoader.getInstance();
			 	//显示图片的配置
			 	options = new DisplayImageOptions.Builder()
			 	.showImageOnLoading(R.drawable.pictures_no)
			 	.showImageForEmptyUri(R.drawable.pictures_no)
			 	.showImageOnFail(R.drawable.pictures_no)
			 	.cacheInMemory(true)
			 	.cacheOnDisk(true)
			 	.displayer(new RoundedBitmapDisplayer(0))
			 	.build();
				String LogoPath = "http://static-host.example/static/" + ResourceUtil.toResourceUrl(newsBean.getActivityPic());
			 	imageLoader.displayImage(LogoPath, holder.newsContentSubjectImg, options);
			}else{
				holder.newsContentSubjectImg.setImageResource(R.drawable.pictures_no);
			}
			
			// An empty title or the text "null" is turned into "" and written back into the bean,
			// so the bean itself is changed.
			if(TextUtils.isEmpty(newsBean.getActivityTitle())
					|| newsBean.getActivityTitle().equals("null")){
				newsBean.setActivityTitle("");
			}
			// The activity title goes into the same title view that the subject branch uses.
			holder.newsContentSubjectTitle.setText(newsBean.getActivityTitle());
			
			holder.newsContentSubjectLayout.setVisibility(View.VISIBLE);
		} else if (newsBean.getSubjectPic() != null || newsBean.getSubjectTitle() != null) {
			// Same image rule as the activity branch, using the subject picture id.
			if (newsBean.getSubjectPic() != "null" && newsBean.getSubjectPic() != null && newsBean.getSubjectPic().length() != 0) {
				 	imageLoader = ImageLoader.getInstance();
				 	//显示图片的配置
				 	options = new DisplayImageOptions.Builder()
				 	.showImageOnLoading(R.drawable.pictures_no)
				 	.showImageForEmptyUri(R.drawable.pictures_no)
				 	.showImageOnFail(R.drawable.pictures_no)
				 	.cacheInMemory(true)
				 	.cacheOnDisk(true)
				 	.displayer(new RoundedBitmapDisplayer(0))
				 	.build();
					String LogoPath = "http://static-host.example/static/" + ResourceUtil.toResourceUrl(newsBean.getSubjectPic());
				 	imageLoader.displayImage(LogoPath, holder.newsContentSubjectImg, options);
			}else{
				holder.newsContentSubjectImg.setImageResource(R.drawable.pictures_no);
			}
			
			// Same normalisation as the activity title, written back into the bean.
			if(TextUtils.isEmpty(newsBean.getSubjectTitle()) 
					|| newsBean.getSubjectTitle().equals("null")){
				newsBean.setSubjectTitle("");
			}
			holder.newsContentSubjectTitle.setText(newsBean.getSubjectTitle());
			holder.newsContentSubjectLayout.setVisibility(View.VISIBLE);			
		}
		
		//发布时间
		if(!TextUtils.isEmpty(newsBean.getCreateTime()) && !newsBean.getCreateTime().equals("null")){
			// createTime is epoch milliseconds as decimal text; Long.parseLong throws
			// NumberFormatException on other text, and DateUtil formats the result as month, day
			// and time.
			holder.newsDatetimeTx.setText(DateUtil.longToMM_dd_HHmm(Long.parseLong(newsBean.getCreateTime())));
		}
		
		//删除
		holder.newsDetailDeleteTx.setVisibility(View.GONE);
		//只能删除本人
		if(newsBean.getCuserId().equals(MainActivity.userId)){	
			// getCuserId() is dereferenced here and again for the menu, so every bean must carry
			// an author id.
			holder.newsDetailDeleteTx.setVisibility(View.VISIBLE);
			holder.newsDetailDeleteTx.setText("删除");
		}
			
		//赞,评论
		holder.newsCommentLayout.setVisibility(View.GONE);	//赞,评论布局
		holder.newsContentPraiseTriangle.setVisibility(View.GONE);	//三角形的布局
		List<NewsBean.MsgPraise> msgPraises = newsBean.getMsgPraiseList();
		String praiseId = "";
		String praiseStr = "";	//定义字符串
		
		//先隐藏
		holder.newsPraiseContentLayout.setVisibility(View.GONE);
		holder.newsPraiseLineView.setVisibility(View.GONE);
		holder.newsCommentContentLv.setVisibility(View.GONE);	//评论内容
		
		// Names are joined with commas and no spaces, e.g. users A, B, C give "A,B,C"; this string
		// is also handed to clickPraise as praiseContent.
		if (msgPraises != null && msgPraises.size() > 0) {
			for(int i = 0; i < msgPraises.size(); i++){
				if(i == 0){
					//添加赞人员的Id
					praiseId += msgPraises.get(i).getUserId();	
					//添加赞人员的Name
					praiseStr += msgPraises.get(i).getRealName();
				}else{
					//添加赞人员的Id,逗号隔开
					praiseId += ("," + msgPraises.get(i).getUserId());	
					//添加赞人员的Name,逗号隔开
					praiseStr += ("," + msgPraises.get(i).getRealName());
				}
			}
			
			//赞内容
			holder.newsPraiseContentTx.setText(praiseStr);	//设置文本
			// Praise row becomes visible only when at least one praise exists.
			holder.newsPraiseContentLayout.setVisibility(View.VISIBLE);	//布局

			//显示三角形的布局
			holder.newsContentPraiseTriangle.setVisibility(View.VISIBLE);
			//赞,评论内容布局
			holder.newsCommentLayout.setVisibility(View.VISIBLE);
		}
		
		//评论内容
		if(newsBean.getMsgCommentList() != null && newsBean.getMsgCommentList().size() > 0){
			// The divider line appears only when there are comments.
			holder.newsPraiseLineView.setVisibility(View.VISIBLE);
			
			// Both adapters get the comment list, message id, author id and this row position; the
			// first path passes fromAct, the second passes the host fragment.
			if(!TextUtils.isEmpty(fromAct)){
				if(fromAct.equals("MyNewsActivity")){
					commentContentlAdapter = new NewsCommentContentlAdapter(fromAct, context, newsBean.getMsgCommentList(), newsBean.getMsgId(), newsBean.getCuserId(), position);
				}
			}else{
				commentContentlAdapter = new NewsCommentContentlAdapter(newsFragment, context, newsBean.getMsgCommentList(), newsBean.getMsgId(), newsBean.getCuserId(), position);
			}
			// A new adapter per bind keeps each row's comment list tied to its own post.
			holder.newsCommentContentLv.setAdapter(commentContentlAdapter);
			holder.newsCommentContentLv.setVisibility(View.VISIBLE);
			
			holder.newsCommentLayout.setVisibility(View.VISIBLE);
			holder.newsContentPraiseTriangle.setVisibility(View.VISIBLE);
		}
		
		//弹出菜单(本人动态没有私评项,菜单较窄)
		if(newsBean.getCuserId().equals(MainActivity.userId)){
			// A new popup is built on every bind and stored on the holder. The author's own post
			// has two actions and gets 150dp, other posts have three and get 225dp, i.e. 75dp per
			// action; height is 40dp.
			holder.titlePopup = new TitlePopup(context, Util.dip2px(context, 150)
		             ,Util.dip2px(context, 40));
		}else{
			holder.titlePopup = new TitlePopup(context, Util.dip2px(context, 225)
		             ,Util.dip2px(context, 40));
		}
           //给Item添加事件
		  
		  if(newsBean.getThumbsUpFlag().equals("1")){
    		  // The praise icon shows the already-praised state when thumbsUpFlag is "1".
    		  holder.titlePopup.addAction(new ActionItem(context, "赞" , R.drawable.praised));
    	  }else{
    		  holder.titlePopup.addAction(new ActionItem(context, "赞" , R.drawable.icon_dianzan));
    	  }
		  
		  // Actions are added in order praise, private comment, comment; the private comment is
		  // only added for other users' posts, so on the author's own post only indices 0 and 1
		  // exist.
		  if(!newsBean.getCuserId().equals(MainActivity.userId)){
			  holder.titlePopup.addAction(new ActionItem(context, "私评", R.drawable.icon_sixin));
		  }
		  
          holder.titlePopup.addAction(new ActionItem(context, "评论", R.drawable.icon_pinglun));
          
          // Final copies so the click listeners can reach the praise names and this row's popup.
          final String praiseContent = praiseStr;
          final ViewHolder holder1 = holder;
		  // Opening the menu calls showMine for the user's own post and show otherwise, and
		  // attaches the item listener again on each opening.
		  holder.newsCommentMenuImg.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					
					if(newsBean.getCuserId().equals(MainActivity.userId)){
			    		  holder1.titlePopup.setAnimationStyle(R.style.cricleBottomAnimation);	//设置动画
			    		  holder1.titlePopup.showMine(v);
			    	}else{
			    		  holder1.titlePopup.setAnimationStyle(R.style.cricleBottomAnimation);	//设置动画
			    		  holder1.titlePopup.show(v);
			    	}
					holder1.titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                        
                        @Override
                        public void onItemClick(ActionItem item, int positions) {
                        	// positions is the index of the tapped action in the order the actions
                        	// were added above.
                        	switch(positions){
		                		case 0:	//赞
	        					    // 统计点赞事件
	        				        StatService.onEvent(context, "thumbs_up", "点赞");
		                			
		                			//点赞一次
		                			if(newsBean.getThumbsUpFlag().equals("1")){
		                				// The analytics event is sent before this check, so
		                				// repeated taps on an already praised post are still
		                				// counted.
		                				Toast.makeText(context, "已赞过", Toast.LENGTH_SHORT).show();
		                				return;
		                			}
		                			
		                			//连接请求
		                			String thumbsUpUrl = "http://api-host.example/proxy/message/thumbsUp?userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken;
		                			// Praise calls clickPraise with the message id, this row
		                			// position and the current praise names, on a MyNewsActivity
		                			// object in that mode or on a NewsFragment object typed as
		                			// NewsService.
		                			if(!TextUtils.isEmpty(fromAct)){
		                				if(fromAct.equals("MyNewsActivity")){
		                					MyNewsActivity myActivity = new MyNewsActivity();
		                					myActivity.clickPraise(context, thumbsUpUrl, newsBean.getMsgId(), position, praiseContent);
		                				}
		                			}else{
		                				NewsService newsFragment = new NewsFragment();	//调用方法
		                				newsFragment.clickPraise(context, thumbsUpUrl, newsBean.getMsgId(), position, praiseContent);
		                			}
		                			break;
		                		case 1:	//私评=私信
	        					    // 统计私信事件
	        				        StatService.onEvent(context, "private_msg", "私信");
		                			// Refuses a private comment on the user's own post with a
		                			// toast.
		                			if(cuserId.equals(MainActivity.userId)){	//不能私评自己
		                				Toast.makeText(context, "不能私评自己", Toast.LENGTH_SHORT).show();
		                				return;
		                			}
		                			
		                			Intent intent = new Intent();
		                			if(!TextUtils.isEmpty(fromAct)){
		                				if(fromAct.equals("MyNewsActivity")){
		                					// Extras for NewsCommentActivity: type "2" marks a
		                					// private comment, toUserId is the post author and
		                					// position is sent as a String; request code 1 returns
		                					// the result to MyNewsActivity.
		                					intent.putExtra("fromAct", "MyNewsActivity");	//来源页面
				                			intent.putExtra("msgId", newsBean.getMsgId());	//动态编号
				                			intent.putExtra("type", "2");	//2：私评
				                			intent.putExtra("toUserId", newsBean.getCuserId());	//被评论人编号
				                			intent.putExtra("position", String.valueOf(position));	//位置
				                			intent.setClass(context, NewsCommentActivity.class);
				                			((MyNewsActivity)context).startActivityForResult(intent, 1);
		                				}
		                			}else{
		                				// Same extras without fromAct; starting from newsFragment
		                				// delivers the result to the fragment rather than its
		                				// activity.
		                				intent.putExtra("msgId", newsBean.getMsgId());	//动态编号
			                			intent.putExtra("type", "2");	//2：私评
			                			intent.putExtra("toUserId", newsBean.getCuserId());	//被评论人编号
			                			intent.putExtra("position", String.valueOf(position));	//位置
			                			intent.setClass(context, NewsCommentActivity.class);
			                			newsFragment.startActivityForResult(intent, 1);
		                			}
		                			break;
		                		case 2:	//评论
	        					    // 统计评论事件
	        				        StatService.onEvent(context, "comment", "评论");
		                			// A public comment uses type "1" and carries no toUserId,
		                			// since it is addressed to the post.
		                			Intent intentComment = new Intent();
		                			if(!TextUtils.isEmpty(fromAct)){
		                				if(fromAct.equals("MyNewsActivity")){
		                					intentComment.putExtra("fromAct", "MyNewsActivity");	//来源页面
		                					intentComment.putExtra("msgId", newsBean.getMsgId());	//动态编号
		                					intentComment.putExtra("type", "1");	//1:公共评论
		                					intentComment.putExtra("position", String.valueOf(position));	//位置
					                		intentComment.setClass(context, NewsCommentActivity.class);
					                	    ((MyNewsActivity)context).startActivityForResult(intentComment, 1);
		                				}
		                			}else{
		                				intentComment.putExtra("msgId", newsBean.getMsgId());	//动态编号
	                					intentComment.putExtra("type", "1");	//1:公共评论
	                					intentComment.putExtra("position", String.valueOf(position));	//位置
				                		intentComment.setClass(context, NewsCommentActivity.class);
				                	    newsFragment.startActivityForResult(intentComment, 1);
		                			}
		                			break;
		                	}
                        }
                    });
				}
			});
		  
		  //图片
		  holder.newsContentActivityRecordPhotoOneImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The list is read from the bean at tap time; the viewer always opens at index
					// 0 with every photo of the post.
					List<ThematicStageActivityBean.ActivityContentMaterial> materialList = newsBean.getRecordPhotoMaterials();
					ArrayList<String> imgList = new ArrayList<String>();
					//将图片添加到集合中
					for(int i = 0; i < materialList.size(); i++)
					{
						// "small" is replaced across the whole URL after the base is added, so the
						// viewer gets the large files.
						String imgPath = "http://static-host.example/static/" + materialList.get(i).getMaterialId();
						imgPath = imgPath.replace("small", "big");
						imgList.add(imgPath);
					}
					imageBrower(0, imgList);
				}
			});
		  
		  // Here position is the grid cell index, shadowing getView's row position, and the viewer
		  // opens at the tapped photo.
		  holder.newsContentActivityRecordphotoGv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					List<ThematicStageActivityBean.ActivityContentMaterial> materialList = newsBean.getRecordPhotoMaterials();
					ArrayList<String> imgList = new ArrayList<String>();
					//将图片添加到集合中
					for(int i = 0; i < materialList.size(); i++)
					{
						String imgPath = "http://static-host.example/static/" + materialList.get(i).getMaterialId();
						imgPath = imgPath.replace("small", "big");
						imgList.add(imgPath);
					}
					imageBrower(position, imgList);
				}
			});
			
			//定义内容_主题信息的监听
		  holder.newsContentSubjectLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A subject opens only when subjectId is set and activityId is null; an
					// activity needs both activityId and activityPic; with neither, the tap does
					// nothing.
					if (newsBean.getSubjectId() != null && newsBean.getActivityId() == null) {	//主题
						Intent intentSubject = new Intent();
						intentSubject.putExtra("materialId", "http://static-host.example/static/" + ResourceUtil.toResourceUrl(newsBean.getSubjectPic()));
						intentSubject.putExtra("materialIds", newsBean.getSubjectPic());
						intentSubject.putExtra("subjectId" , newsBean.getSubjectId());
					 	intentSubject.setClass(context, ThematicContentActivity.class);
						context.startActivity(intentSubject);	
					} else if(newsBean.getActivityId() != null && newsBean.getActivityPic() != null) {	//活动
						Intent intent = new Intent();
						intent.putExtra("msgId", newsBean.getMsgId());	//消息编号
						String subjectId = newsBean.getSubjectId();	//主题编号
						intent.putExtra("subjectId", subjectId);
						intent.putExtra("parseId", newsBean.getParseId());
						String activityId = newsBean.getActivityId();	//活动编号
						intent.putExtra("activityId", activityId);
						intent.putExtra("activityPic", "http://static-host.example/static/" + ResourceUtil.toResourceUrl(newsBean.getSubjectPic()));
						intent.putExtra("materialIds", newsBean.getSubjectPic());	//图片
						intent.putExtra("subjectTitle", newsBean.getSubjectTitle());	//主题Text
						
						intent.setClass(context, ThematicContentDetailActivity.class);
						context.startActivity(intent);	
					}
				}
			});
		  
		  //删除
		  holder.newsDetailDeleteTx.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Cancel only closes the dialog; confirm builds the delete URL with the user's
					// name and token and calls clickDelete with the message id and row position on
					// a NewsService made for the current host.
					new AlertDialog.Builder(context).setTitle("确定删除该条动态?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//取消
						}
					}).setPositiveButton("确定",	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int witch) {
							//地址
	            			String deleteMessageUrl = "http://api-host.example/proxy/message/deleteMessage?userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken;
	            			if(!TextUtils.isEmpty(fromAct)){
	            				if(fromAct.equals("MyNewsActivity")){
	            					NewsService newsService = new MyNewsActivity(context);	//初始化对象
	            					newsService.clickDelete(context, deleteMessageUrl, newsBean.getMsgId(), position);
	            				}
	            			}else{
	            				NewsService newsService = new NewsFragment(context, newsFragment);	//初始化对象
	    						newsService.clickDelete(context, deleteMessageUrl, newsBean.getMsgId(), position);
	            			}
						}
					}).show();
					
				}
			});
		  
		  //头像
		  holder.newsAuthorHeadImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// fromAct defaults to "", so equals is never called on null unless the second
					// constructor was given null; on MyNewsActivity the avatar tap does nothing,
					// elsewhere it opens MyNewsActivity for the post's author.
					if(!fromAct.equals("MyNewsActivity")){
						Intent intent = new Intent();
						intent.putExtra("userId", newsBean.getCuserId());
						intent.putExtra("userName", newsBean.getCrealName());
						intent.setClass(context, MyNewsActivity.class);
						context.startActivity(intent);
					}
					
				}
			});
		return convertView;
	}
	
	/**
	 * 显示照片
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		// ImagePagerActivity reads the URL list from "image_urls" and the start index from
		// "image_index".
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * 更新单行动态信息
	 * @param listView
	 * @param msgId
	 */
	private void updateSingleRow(ListView listView, String msgId) {
	    // Only visible rows are scanned; the first row whose message id matches is rebound in
	    // place by calling getView with its existing child view, and nothing happens if the list
	    // is null or the post is off screen. msgId must be non-null.
	    if (listView != null) {
	        int start = listView.getFirstVisiblePosition();
	        for(int i = start, j = listView.getLastVisiblePosition(); i <= j; i++)	//遍历可见的Item
	           if(msgId.equals(((NewsBean)listView.getItemAtPosition(i)).getMsgId())){
	               // Child views are indexed from the first visible row, so adapter position i
	               // maps to child i - start.
	               View view = listView.getChildAt(i - start);
	               getView(i, view, listView);
	               break;
	           }
	    }       
	}

	/**
	 * 参数类
	 */
	public static class ViewHolder{
		public LinearLayout newsItemLayout;	//新闻内容布局
		public ImageView newsAuthorHeadImg;	//新闻头像
		public TextView newsAuthorNameTx;	//新闻姓名
		public TextView newsAuthorIdentityTx;	//新闻身份,学校
		public TextView newsContentTx;	//新闻内容
		public TextView newsDatetimeTx;	//发布时间
		public TextView newsDetailDeleteTx;	//文字删除
		public ImageView newsCommentMenuImg;	//菜单
		public RelativeLayout newsPraiseContentLayout;	//赞内容布局
		public ImageView newsPraiseContentIcon;	//赞Icon
		public TextView newsPraiseContentTx;	//赞内容
		public MyListView newsCommentContentLv;	//评论内容列表
		public RelativeLayout newsContentSubjectLayout; //内容主题部分
		public ImageView newsContentSubjectImg; //主题图片
		public TextView newsContentSubjectTitle; //主题标题
		public ImageView newsContentPraiseTriangle;	//三角形的布局
		public View newsPraiseLineView;	//线条布局
		public LinearLayout newsCommentLayout;	//赞,评论的布局
		
		/**
		 * These fields are private but still reachable from the adapter because ViewHolder is a
		 * nested class.
		 */
		private LinearLayout newsContentActivityRecordLayout; 	//内容活动圈信息
		private TextView newsContentActivityRecordContentTx;	//活动圈内容
		/**
		 * Container for the single photo; shown instead of the grid when the post has exactly one
		 * photo.
		 */
		public RelativeLayout newsContentActivityRecordPhotoOneLayout;
		public ImageView newsContentActivityRecordPhotoOneImg;			//活动圈图片(单张)
		private ImagesGridView newsContentActivityRecordphotoGv;			//活动圈图片(多张)
		private MyListView newsContentActivityRecordVideoLv;	//活动圈视频
		private MyListView newsContentActivityRecordAudioLv;	//活动圈音频

		/** 弹窗 */
        public TitlePopup titlePopup;
	}
}
