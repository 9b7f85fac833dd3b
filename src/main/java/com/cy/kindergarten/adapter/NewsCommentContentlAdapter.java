/*
 * Renders the comments under one news message as single HTML-formatted lines, and opens the reply
 * screen when a line written by another user is tapped. Each constructor sets up a different entry
 * point: one takes a source-activity name, one takes a NewsFragment, and one takes a news-detail
 * flag. The click handler checks these in a fixed order: the news-detail flag first, then the
 * source-activity name, and otherwise the fragment. getView escapes names and content with
 * htmlText, builds the markup from the comment type and reply target, and the image getter turns
 * an img tag's src into a resource drawable scaled to 40 pixels high.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.activity.MyNewsActivity;
import com.cy.kindergarten.activity.NewsCommentActivity;
import com.cy.kindergarten.bean.NewsBean;
import com.cy.kindergarten.fragment.newsfragment.NewsFragment;

import java.util.List;

/**
 * 资料适配器
 */
public class NewsCommentContentlAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    private List<NewsBean.MsgComment> msgCommentList; // 资料数据集合
    private LayoutInflater mInflater; // 视图容器
    /**
     * A value of "1" selects the news-detail path in the click handler; the empty default lets
     * equals run without a null check.
     */
    private String newsDetail = "";// 是否从 新闻详情 进入
    /**
     * A value of "MyNewsActivity" makes the click start the reply screen for a result through that
     * activity.
     */
    private String fromAct = ""; //是否从  我的消息 进入
    /**
     * Index of the parent item, sent to the reply screen as a string extra named "position".
     */
    private int positions;
    /**
     * Compared with a type "2" comment's target id, so the "reply to" part is dropped when the
     * target is this user.
     */
    private String cUserId = "";
    /**
     * Set only by the fragment constructor; the fallback click branch starts the reply screen from
     * it.
     */
    private NewsFragment newsFragment;
    String msgId;

    /**
     * Entry point that names its source activity; newsDetail stays empty, so clicks never take the
     * news-detail branch.
     */
    public NewsCommentContentlAdapter(String fromAct, Context context, List<NewsBean.MsgComment> msgCommentList, String msgId, String cUserId, int position) {
        this.fromAct = fromAct;
        this.cUserId = cUserId;
        this.positions = position;
        this.msgId = msgId;
        this.context = context;
        this.msgCommentList = msgCommentList;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Fragment entry point; fromAct and newsDetail stay empty, so clicks reach the fragment
     * branch.
     */
    public NewsCommentContentlAdapter(NewsFragment newsFragment,Context context, List<NewsBean.MsgComment> msgCommentList, String msgId, String cUserId, int position) {
        this.newsFragment = newsFragment;
        this.cUserId = cUserId;
        this.positions = position;
        this.msgId = msgId;
        this.context = context;
        this.msgCommentList = msgCommentList;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * News-detail entry point; cUserId stays empty and positions stays 0, since the news-detail
     * click branch sends neither.
     */
    public NewsCommentContentlAdapter(Context context, List<NewsBean.MsgComment> msgCommentList, String msgId, String newsDetail) {
        this.msgId = msgId;
        this.context = context;
        this.msgCommentList = msgCommentList;
        this.newsDetail = newsDetail;
        mInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return msgCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final NewsBean.MsgComment msgComment = msgCommentList.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The view is inflated without a parent, and its holder is kept as the tag so recycled
            // rows skip findViewById.
            convertView = mInflater.inflate(R.layout.news_comment_item, null);
            viewHolder.newsCommentContent = (TextView) convertView.findViewById(R.id.news_comment_item_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String type = msgComment.getType(); //评论方式
        final String realId = msgComment.getFromUserId();//回复人id
        final String realName = msgComment.getFromRealName();//回复人姓名
        // Content is escaped before newlines become <br/>, so the inserted tags are not escaped
        // themselves; for example "a<b\nc" becomes "a&lt;b<br/>c".
        String commnetContent = htmlText(msgComment.getCommentContent()).replace("\n", "<br/>");//评论内容
        String toUserId = msgComment.getToUserId();//被评论人id
        String toRealName = msgComment.getToRealName();//被评论人姓名
        String content = "";
        String realNameHtml = htmlText(realName);
        String toRealNameHtml = htmlText(toRealName);

        // Type "2" lines start with an img tag whose src is read as a resource id by the image
        // getter, and type "1" lines have no image. Any other type leaves content empty, so the
        // row shows no text.
        if (type.equals("2")) {
            // The "X 回复 Y" form is used only when toUserId is non-empty, is not the literal string
            // "null", and differs from cUserId. For example, toUserId "7" with cUserId "7" gives
            // just "X：content".
            if (toUserId != null && !TextUtils.isEmpty(toUserId) && !toUserId.equals("null") && !(cUserId.equals(toUserId))) { //某人回复乙某人
                content = "<img src=\"2130837676\"/><font color=\"#53728f\">"+realNameHtml+"</font>回复"+"<font color=\"#53728f\">"+toRealNameHtml+"</font>：" + commnetContent;
            } else { //回复老板题中的人
                content = "<img src=\"2130837676\"/><font color='#53728f'>" + realNameHtml + "</font>：" + commnetContent;
            }
        } else if (type.equals("1")) {
            // Unlike type "2", this check ignores cUserId, so a reply to the current user still
            // names them.
            if (toUserId != null && !TextUtils.isEmpty(toUserId) && !toUserId.equals("null")) { //某人回复乙某人
                content = "<font color=\"#53728f\">"+realNameHtml+"</font>回复"+"<font color=\"#53728f\">"+toRealNameHtml+"</font>：" + commnetContent;
            } else { //回复老板题中的人
                content = "<font color=\"#53728f\">" + realNameHtml + "</font>" + "：" + commnetContent;
            }
        }

        // The image getter resolves img tags; no tag handler is passed.
        viewHolder.newsCommentContent.setText(Html.fromHtml(content, getImageGetterInstance(), null));

        // A new listener is set on every bind so it captures this row's comment and not the one a
        // recycled view last showed.
        viewHolder.newsCommentContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a comment written by the logged-in user (MainActivity.userId) does
                // nothing.
                if (!realId.equals(MainActivity.userId)) {
                    Intent intent = new Intent();
                    // The news-detail path starts the reply screen without waiting for a result,
                    // and it is the only path that sends the newsDetail extra.
                    if (newsDetail.equals("1")) {
                        intent.putExtra("newsDetail", newsDetail);
                        intent.putExtra("msgId", msgId);
                        intent.putExtra("type", msgComment.getType());
                        intent.putExtra("realType", "1");
                        intent.putExtra("toUserId", realId);
                        intent.putExtra("toUserName", realName);
                        intent.setClass(context, NewsCommentActivity.class);
                        context.startActivity(intent);
                    } else if (fromAct.equals("MyNewsActivity")) {
                        intent.putExtra("msgId", msgId);
                        intent.putExtra("type", msgComment.getType());
                        intent.putExtra("realType", "1");
                        intent.putExtra("toUserId", realId);
                        intent.putExtra("toUserName", realName);
                        intent.putExtra("fromAct", fromAct);
                        // Sent as a string, so the receiver must read it as a string extra.
                        intent.putExtra("position", String.valueOf(positions));
                        intent.setClass(context, NewsCommentActivity.class);
                        ((MyNewsActivity) context).startActivityForResult(intent, 1);
                    } else {
                        intent.putExtra("msgId", msgId);
                        intent.putExtra("type", msgComment.getType());
                        intent.putExtra("realType", "1");
                        intent.putExtra("toUserId", realId);
                        intent.putExtra("toUserName", realName);
                        intent.putExtra("position", String.valueOf(positions));
                        intent.setClass(context, NewsCommentActivity.class);
                        // Request code 1 sends the result to the fragment's onActivityResult, not
                        // to the hosting activity.
                        newsFragment.startActivityForResult(intent, 1);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * A new getter is made on each call; it needs context set, because it loads drawables through
     * it.
     */
    public Html.ImageGetter getImageGetterInstance() {
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                // Target line height in pixels for inline images.
                int fontH = 40;
                //图片的资源id
                int id = Integer.parseInt(source);
                //根据id从资源文件中获取图片对象
                drawable = context.getResources().getDrawable(id);
                int h = fontH;

                // The width keeps the aspect ratio at the fixed height; for example, an intrinsic
                // size of 60x30 gives 60/30*40 = 80 by 40.
                int w = (int) ((float) (drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight() * fontH);
                // The cast truncates a ratio times 40 below 1 to 0; the intrinsic width is then
                // used instead.
                if (w == 0) {
                    w = drawable.getIntrinsicWidth();
                }
                //控制图片缩放后的大小
                drawable.setBounds(0, 0, w, h);
                return drawable;
            }
        };
        return imgGetter;
    }

    /**
     * htmlEncode escapes markup characters such as < > & and quotes, so user text cannot add tags;
     * null passes through unchanged.
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    private static class ViewHolder {
        private TextView newsCommentContent;
    }
}
