/*
 * Fills a news list from MyNewsBean rows: each row shows date, title, author, detail text, praise,
 * comment and private-message counts, and a praise icon picked from the bean's flag. The content
 * picture is always the same bundled demo drawable, whatever the bean holds. Tapping the
 * private-message area opens NewsCommentActivity and tapping the comment area opens
 * NewsCommentDetailActivity. Both are started from the stored context with no extras, so the
 * opened screen is not told which row was tapped.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.NewsCommentActivity;
import com.cy.kindergarten.activity.NewsCommentDetailActivity;
import com.cy.kindergarten.bean.MyNewsBean;

import java.util.List;

public class MyNewsListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<MyNewsBean> myNewsBeanList;
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The context inflates rows and starts the two activities; a non-Activity context would need
     * FLAG_ACTIVITY_NEW_TASK on those intents, which they do not set. Unlike the selection
     * adapters, no per-row state is built here.
     */
    public MyNewsListAdapter(Context context, List<MyNewsBean> myNewsBeanList) {
        this.myNewsBeanList = myNewsBeanList;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public int getCount() {
        return myNewsBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return myNewsBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so they change if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        final MyNewsBean newsBean = myNewsBeanList.get(i);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the row's root layout parameters from the XML are
            // not applied against the list.
            convertView = this.mInflater.inflate(R.layout.activity_mynews__item, null);
            viewHolder.newsPraiseLayout = (RelativeLayout) convertView.findViewById(R.id.mynews_praise_layout);
            viewHolder.newsCommentLayout = (RelativeLayout) convertView.findViewById(R.id.mynews_comment_layout);
            viewHolder.newsPrivateMsg = (RelativeLayout) convertView.findViewById(R.id.mynews_privatemsg_layout);
            viewHolder.newsDatetimeTextView = (TextView) convertView.findViewById(R.id.mynews_datetime);
            viewHolder.newsTitleTextView = (TextView) convertView.findViewById(R.id.mynews_title);
            viewHolder.newsContentPicImageView = (ImageView) convertView.findViewById(R.id.mynews_content_pic);
            viewHolder.newsContentArticleAuthorTextView = (TextView) convertView.findViewById(R.id.mynews_content_article_author);
            viewHolder.newsContentArticleDetailTextView = (TextView) convertView.findViewById(R.id.mynews_content_article_detail);
            viewHolder.praiseValueTextView = (TextView) convertView.findViewById(R.id.mynews_praise_value);
            viewHolder.commentValueTextView = (TextView) convertView.findViewById(R.id.mynews_comment_value);
            viewHolder.privatemsgValueTextView = (TextView)convertView.findViewById(R.id.mynews_privatemsg_value);
            viewHolder.praiseIconImg = (ImageView) convertView.findViewById(R.id.mynews_praise_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.newsDatetimeTextView.setText(newsBean.getNewsDatetime());
        viewHolder.newsTitleTextView.setText(newsBean.getNewsTitle());
        viewHolder.newsContentPicImageView.setImageResource(R.drawable.demo_pic);
        viewHolder.newsContentArticleAuthorTextView.setText(newsBean.getNewsContentArticleAuthor());
        viewHolder.newsContentArticleDetailTextView.setText(newsBean.getNewsContentArticleDetail());
        viewHolder.praiseValueTextView.setText(newsBean.getPraiseValue());
        viewHolder.commentValueTextView.setText(newsBean.getCommentValue());
        viewHolder.privatemsgValueTextView.setText(newsBean.getPrivatemsgValue());

        // The icon is set in both branches, since a recycled row may still show the other state.
        if(newsBean.getPraiseFlag()){
            viewHolder.praiseIconImg.setImageResource(R.drawable.praised);
        }else{
            viewHolder.praiseIconImg.setImageResource(R.drawable.unpraise);
        }

        // Listeners are replaced on each bind, so a recycled view never keeps an earlier row's
        // handler.
        viewHolder.newsPrivateMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, NewsCommentActivity.class);
                context.startActivity(intent);
            }
        });
        viewHolder.newsCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, NewsCommentDetailActivity.class);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the areas, text fields and icons of one news row.
     */
    private static class ViewHolder {
        private RelativeLayout newsPraiseLayout;
        private RelativeLayout newsCommentLayout;
        private RelativeLayout newsPrivateMsg;
        private TextView newsDatetimeTextView;
        private TextView newsTitleTextView;
        private ImageView newsContentPicImageView;
        private TextView newsContentArticleAuthorTextView;
        private TextView newsContentArticleDetailTextView;
        private TextView praiseValueTextView;
        private TextView commentValueTextView;
        private TextView privatemsgValueTextView;
        private ImageView praiseIconImg;
    }
}
