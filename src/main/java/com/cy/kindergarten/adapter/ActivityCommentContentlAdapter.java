/*
 * Renders each comment on an activity as a row with a rounded avatar, a single colored HTML line
 * holding the commenter's name and text, and a formatted time. getView recycles rows through the
 * ViewHolder stored as each view's tag. It loads avatars with the Universal Image Loader singleton
 * and passes getImageGetterInstance to Html.fromHtml, so img tags inside comment text resolve to
 * local drawables. The constructor keeps the caller's list itself, so after changing that list the
 * caller must call notifyDataSetChanged.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.bean.NewsBean;
import com.cy.kindergarten.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class ActivityCommentContentlAdapter extends BaseAdapter {

    /**
     * Comments are shown in list order; getCount and getItem read this list directly, so it must
     * not be null.
     */
    private List<NewsBean.MsgComment> msgCommentList;
    private LayoutInflater mInflater;
    private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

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

    public ActivityCommentContentlAdapter(Context context, List<NewsBean.MsgComment> msgCommentList){
        this.context = context;
        this.msgCommentList = msgCommentList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NewsBean.MsgComment msgComment = (NewsBean.MsgComment)msgCommentList.get(position);
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered; the holder saved as the tag
        // lets later calls skip the findViewById lookups.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_activity_pl_item,null);
            viewHolder.headPicImg = (ImageView)convertView.findViewById(R.id.activity_pl_item_head_pic);
            viewHolder.commentContentTx = (TextView)convertView.findViewById(R.id.activity_pl_item_comment_content);
            viewHolder.commentDatetimeTx = (TextView)convertView.findViewById(R.id.activity_pl_item_comment_datetime);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //头像
        String userPic = msgComment.getFromUserImageId().replace("big","small"); //由于用物料太大
        //评论人名字
        String commentPerson = msgComment.getFromRealName();
        //评论内容
        String commentContent = msgComment.getCommentContent();
        //评论时间
        String commentDatetime = msgComment.getCommentTime();

        // The literal text "null" or an empty image id falls back to the default icon; the id
        // itself must not be null, because replace already ran on it.
        if("null".equals(userPic) || userPic.length() == 0){
            viewHolder.headPicImg.setImageResource(R.drawable.act_default_icon);
        }else{
            // The id is appended to a fixed base URL and every "big" in the result becomes
            // "small", so an id ending in big.jpg loads small.jpg.
            String imageUrl = "http://upload.example/static/" + userPic;
            imageUrl = imageUrl.replace("big", "small");
            this.imageLoader = ImageLoader.getInstance();
            // Options are rebuilt on every bind: the default icon shows while loading, for an
            // empty URI and on failure, results are cached in memory and on disk, and the bitmap
            // is drawn with a 100-pixel corner radius.
            this.options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.act_default_icon)
                    .showImageForEmptyUri(R.drawable.act_default_icon)
                    .showImageOnFail(R.drawable.act_default_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                            .displayer((new RoundedBitmapDisplayer(100))).build();
            this.imageLoader.displayImage(imageUrl, viewHolder.headPicImg, this.options);
        }

        // The name is HTML-escaped and shown in grey before a colon, followed by the comment in
        // darker grey; the comment text is parsed as markup, so any img tag in it goes through the
        // image getter.
        commentContent = "<font color=\"#666666\">" + TextUtils.htmlEncode(String.valueOf(commentPerson)) + ":</font><font color=\"#333333\">" + commentContent +"</font>";
        // The time set below comes from commentTime through Long.parseLong, so a non-numeric value
        // throws NumberFormatException while the row binds.
        viewHolder.commentContentTx.setText(Html.fromHtml(commentContent, getImageGetterInstance(), null));

        //显示如 05-19 17:55
        viewHolder.commentDatetimeTx.setText(DateUtil.longToMM_dd_HHmm(Long.parseLong(commentDatetime)));
        return convertView;
    }

    //创建Html.ImageGetter对象
    public Html.ImageGetter getImageGetterInstance() {
        // Each img source is read as a drawable resource id; a non-numeric source or an id with no
        // matching resource makes getDrawable return null.
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @SuppressWarnings("deprecation")
            @Override
            public Drawable getDrawable(String source) {
                Drawable d;
                try {
                    int id = Integer.parseInt(source);
                    d = context.getResources().getDrawable(id);
                } catch (NumberFormatException e) {
                    return null;
                } catch (Resources.NotFoundException e) {
                    return null;
                }
                // Drawables without a positive intrinsic height are returned unscaled, which also
                // keeps the division below from dividing by zero.
                if(d == null || d.getIntrinsicHeight() <= 0){
                    return d;
                }

                int fontH = (int)40;

                int height = (int)fontH;
                // Height is fixed at 40 pixels, and width is that height times the aspect ratio
                // truncated to an int first: a 60x30 drawable gives ratio 2 and width 80, while
                // 30x60 gives ratio 0 and so width 0.
                int width = height * (int)(((float)d.getIntrinsicWidth()) / d.getIntrinsicHeight());
                // A zero width, as in the 30x60 case, falls back to the intrinsic width, here 30.
                if(width == 0){
                    width = d.getIntrinsicWidth();
                }
                d.setBounds(0, 0, width, height);

                return d;
            }
        };
        return imgGetter;
    }

    /**
     * Holds the child views of one row; it is stored as the row's tag so recycled rows reuse them.
     */
    private static class ViewHolder{
        public ImageView headPicImg;//头像
        public TextView commentPersonTx;//评论人
        public TextView commentContentTx;//评论内容
        public TextView commentDatetimeTx;//评论时间
    }
}
