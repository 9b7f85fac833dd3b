/*
 * Shows a pop-up menu that shares one web page, described by a title, image URL and page URL, to
 * WeChat chat, WeChat Moments or QQ. The constructor inflates the layout and wires each option.
 * Every option gets a click handler. The three share options also get a touch listener that swaps
 * the icon between pressed and normal artwork. onClick routes each tap to a handler that dismisses
 * the popup and logs a StatService event. The share handlers then pass the stored fields either to
 * wechatShare, which sends from a background thread, or to the Tencent QQ share call. The caller
 * must show the popup itself, since the constructor only configures it.
 */
package com.cy.kindergarten.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.util.ImageUtil;
import com.cy.kindergarten.wxapi.BaseUiListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * Each instance is tied to the one payload given at construction, so sharing different content
 * means building a new popup.
 */
public class ShareWxQQCirclePopupWindow extends PopupWindow implements OnClickListener {
    private View mMenuView;
    private RelativeLayout weixinLayout,circleLayout,qqLayout;
    private ImageView weixinIcon,circleIcon,qqIcon;
    private TextView cancelTx;
    private Context context;
    private  Activity activity;
    /**
     * Reassigned from the worker thread on every WeChat share and read nowhere else.
     */
    private IWXAPI wxApi;

    private static final int SHARE_WX=10;
    /**
     * Both sides are forced to this size, so a non-square source is stretched; for example, a
     * 300x200 image becomes 150x150.
     */
    private static final int THUMB_SIZE=150;//微信缩略图不能超过32K

    private Handler mHandler;

    //分享的图片、标题、描述和链接
    private  String imageUrl;
    private  String title;
    private  String description;
    private  String pageUrl;

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    public ShareWxQQCirclePopupWindow(Handler mHandler,Context context,Activity activity,String title,String imageUrl,String pageUrl) {
        super();
        this.mHandler=mHandler;
        this.context = context;
        this.activity=activity;
        this.title=title;
        this.imageUrl=imageUrl;
        this.pageUrl=pageUrl;
        // Read once from MainActivity's static fields, so later changes to those fields don't
        // reach an already built popup; a null name is concatenated as the text "null".
        this.description=MainActivity.schoolName+"\n"+MainActivity.realName+"\n分享了一个精彩内容，看看孩子们在学校里发生了什么吧";
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout parameters are not applied; the popup's
        // own width and height below decide its size.
        mMenuView = inflater.inflate(R.layout.popupwindow_share_wx_qq, null);

        weixinLayout=(RelativeLayout) mMenuView.findViewById(R.id.pop_share_wx_layout);
        weixinIcon=(ImageView) mMenuView.findViewById(R.id.pop_share_wx_icon);
        circleLayout=(RelativeLayout) mMenuView.findViewById(R.id.pop_share_circle_layout);
        circleIcon=(ImageView) mMenuView.findViewById(R.id.pop_share_circle_icon);
        qqLayout=(RelativeLayout) mMenuView.findViewById(R.id.pop_share_qq_layout);
        qqIcon=(ImageView) mMenuView.findViewById(R.id.pop_share_qq_icon);
        cancelTx=(TextView) mMenuView.findViewById(R.id.pop_share_wx_qq_circle_cancel);


        weixinLayout.setOnClickListener(ShareWxQQCirclePopupWindow.this);
        weixinLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows the active icon on press and restores the normal one on ACTION_UP (value
                // 1). Returning false leaves the event unconsumed, so the layout still sees the
                // click that reaches onClick.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Bitmap bitmap=ImageUtil.readBitMap(activity,R.drawable.icon_share_weixin_active);
                    BitmapDrawable bd= new BitmapDrawable(activity.getResources(), bitmap);
                    weixinIcon.setBackground(bd);
                } else if (1==event.getAction()) {
                    Bitmap bitmap=ImageUtil.readBitMap(activity,R.drawable.icon_share_weixin);
                    BitmapDrawable bd= new BitmapDrawable(activity.getResources(), bitmap);
                    weixinIcon.setBackground(bd);
                }
                return false;
            }
        });

        circleLayout.setOnClickListener(ShareWxQQCirclePopupWindow.this);
        circleLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same pressed/normal swap as the WeChat option, using the Moments artwork.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Bitmap bitmap=ImageUtil.readBitMap(activity,R.drawable.icon_share_friend_circle_active);
                    BitmapDrawable bd= new BitmapDrawable(activity.getResources(), bitmap);
                    circleIcon.setBackground(bd);
                } else if (1==event.getAction()) {
                    Bitmap bitmap=ImageUtil.readBitMap(activity,R.drawable.icon_share_friend_circle);
                    BitmapDrawable bd= new BitmapDrawable(activity.getResources(), bitmap);
                    circleIcon.setBackground(bd);
                }
                return false;
            }
        });

        qqLayout.setOnClickListener(ShareWxQQCirclePopupWindow.this);
        qqLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same pressed/normal swap, using the QQ artwork.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Bitmap bitmap=ImageUtil.readBitMap(activity,R.drawable.icon_share_qq_active);
                    BitmapDrawable bd= new BitmapDrawable(activity.getResources(), bitmap);
                    qqIcon.setBackground(bd);
                } else if (1==event.getAction()) {
                    Bitmap bitmap=ImageUtil.readBitMap(activity,R.drawable.icon_share_qq);
                    BitmapDrawable bd= new BitmapDrawable(activity.getResources(), bitmap);
                    qqIcon.setBackground(bd);
                }
                return false;
            }
        });

        cancelTx.setOnClickListener(this);

        this.setContentView(mMenuView);// 设置弹出窗体的View
        this.setWidth(LayoutParams.FILL_PARENT);// 设置弹出窗体的宽
        this.setHeight(LayoutParams.WRAP_CONTENT);// 设置弹出窗体的高
        // Focusable, with the background drawable set below, lets a touch outside the popup or the
        // back key dismiss it.
        this.setFocusable(true);// 设置弹出窗体可点击
        this.setAnimationStyle(R.style.popuStyle);// 设置弹出窗体动画效果
        // The mask color is taken from resources through context, while layout inflation and icon
        // decoding go through activity.
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.g_mask_background));// 实例化一个遮罩背景色的ColorDrawable
        this.setBackgroundDrawable(dw);// 设置弹出窗体的背景

    }
    @Override
    public void onClick(View v) {
        // Dispatches by view id. The three share branches dismiss the popup before sharing, and
        // any unknown id is ignored.
        switch (v.getId()) {
            case R.id.pop_share_wx_layout:
                clickShareWx();
                break;
            case R.id.pop_share_circle_layout:
                clickShareCircle();
                break;
            case R.id.pop_share_qq_layout:
                clickShareqq();
                break;
            case R.id.pop_share_wx_qq_circle_cancel:
                clickCancel();
                break;
            default:
                break;
        }
    }

    private String buildTransaction(final String type) {
        // Tags the WeChat request with the current time in milliseconds. For example, "webpage" at
        // time 1000 gives "webpage1000", and a null type gives just "1000".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //微信分享
    private void wechatShare(final int flag,final String pageUrl,final String title,final String imageUrl,final String description) {
        // A new thread is used because loadImageSync blocks while fetching the thumbnail; the
        // arguments are final so the anonymous thread can read them.
        new Thread() {
            @Override
            public void run() {
                wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                wxApi.registerApp("YOUR_WECHAT_APP_ID");

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = pageUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = description;
                // If the image can't be loaded, the message is sent without a thumbnail instead of
                // being dropped.
                Bitmap thumb =ImageLoader.getInstance().loadImageSync(imageUrl);
                if (thumb != null) {
                    msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // A flag of 0 targets a chat session and any other value posts to Moments, so
                // clickShareCircle's 1 selects the timeline.
                req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                // The result of sendReq is only printed to standard output and isn't reported back
                // to the UI.
                Boolean sent = wxApi.sendReq(req);
                System.out.println(sent);
            }
        }.start();
    }

    //点击分享到微信
    private void clickShareWx() {
        // Dismissing first closes the menu at once, while the WeChat send continues on its own
        // thread.
        this.dismiss();
        StatService.onEvent(context,"share_to_wx","分享到微信");
        wechatShare(0,pageUrl,title,imageUrl,description);
    }
    //点击分享到朋友圈
    private void clickShareCircle() {
        this.dismiss();
        StatService.onEvent(context,"share_to_timeline","分享到朋友圈");
        wechatShare(1,pageUrl,title,imageUrl,description);
    }
    //点击分享到QQ
    private void clickShareqq() {
        this.dismiss();
        StatService.onEvent(context,"share_to_qq","分享到QQ");
        // A fresh Tencent instance is created for each tap. shareToQQ runs on the calling UI
        // thread with the activity and reports its outcome to a new BaseUiListener.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title",title);// 标题
            /** 分享的内容摘要 */
        params.putString("summary", description);
            /** 这条分享消息被好友点击后的跳转URL */
        params.putString("targetUrl", pageUrl);
            /** 分享的图片URL */
        params.putString("imageUrl", imageUrl);
            /** 手Q客户端顶部，替换“返回”按钮文字 */
        params.putString("appName", "拉拉勾");
        mTencent.shareToQQ(activity, params,new BaseUiListener());
    }
    //点击取消选项
    private void clickCancel(){
        // Cancel only closes the popup and, unlike the share options, logs no analytics event.
        dismiss();
    }
}
