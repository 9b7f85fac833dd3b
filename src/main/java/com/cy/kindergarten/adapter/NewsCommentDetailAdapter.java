/*
 * Binds a list of NewsCommentDetailBean to rows that show a fixed placeholder head picture, the
 * answerer's name, time and content, and a private-message hint. The hint's drawables and text are
 * read from the freshly inflated layout once per row view and kept in the holder. This lets a
 * recycled row restore the hint after an earlier bind cleared it.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.bean.NewsCommentDetailBean;

import java.util.List;

/**
 * 资料适配器
 */
public class NewsCommentDetailAdapter extends BaseAdapter {

    private Context context;//运行上下文
    private List<NewsCommentDetailBean> newsCommentDetailBeanList; //新闻评论详情数据集合
    private LayoutInflater mInflater; //视图容器

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return newsCommentDetailBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsCommentDetailBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public NewsCommentDetailAdapter(Context context, List<NewsCommentDetailBean> newsCommentDetailBeanList) {
        this.context = context;
        this.newsCommentDetailBeanList = newsCommentDetailBeanList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final NewsCommentDetailBean newsCommentDetailBean = newsCommentDetailBeanList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_news_comment_detail_item, null);

            viewHolder.commentDetailAnswerHeadPic = (ImageView) convertView.findViewById(R.id.news_content_mainbody_comment_detail_head_pic);
            viewHolder.commentDetailAnswerName = (TextView) convertView.findViewById(R.id.news_content_mainbody_comment_detail_answer_name);
            viewHolder.commentDetailAnswerDateTime = (TextView) convertView.findViewById(R.id.news_content_mainbody_comment_detail_answer_datetime);
            viewHolder.commentDetailAnswerPrivatemsgRemind = (TextView) convertView.findViewById(R.id.news_content_mainbody_comment_detail_privatemsg_remind);
            viewHolder.commentDetailAnswerContent = (TextView) convertView.findViewById(R.id.news_content_mainbody_comment_detail_answer_content);
            // Captured at inflation, while the views still hold the layout's own icons and text,
            // which later binds may clear.
            viewHolder.privatemsgRemindDrawables = viewHolder.commentDetailAnswerPrivatemsgRemind.getCompoundDrawables();
            viewHolder.privatemsgRemindText = viewHolder.commentDetailAnswerPrivatemsgRemind.getText();

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every row shows the same bundled picture, whatever the bean holds.
        viewHolder.commentDetailAnswerHeadPic.setImageResource(R.drawable.demo_pic);
        viewHolder.commentDetailAnswerName.setText(newsCommentDetailBean.getAnswerName());
        viewHolder.commentDetailAnswerDateTime.setText(newsCommentDetailBean.getAnswerDatetime());
        viewHolder.commentDetailAnswerContent.setText(newsCommentDetailBean.getAnswerContent());

        //隐藏私信提示
        if(newsCommentDetailBean.getAnswerPrivatemsgFlag()) {
            //清除私信图标
            viewHolder.commentDetailAnswerPrivatemsgRemind.setCompoundDrawables(null, null, null, null);
            // Icon and text are both cleared, so the hint takes no visible space in its content.
            viewHolder.commentDetailAnswerPrivatemsgRemind.setText("");
        } else {
            // Restoring from the holder is needed because a recycled view may have had its hint
            // cleared by a row with the flag set.
            Drawable[] d = viewHolder.privatemsgRemindDrawables;
            // The array order is left, top, right, bottom; the drawables keep the bounds they had
            // in the inflated layout.
            viewHolder.commentDetailAnswerPrivatemsgRemind.setCompoundDrawables(d[0], d[1], d[2], d[3]);
            viewHolder.commentDetailAnswerPrivatemsgRemind.setText(viewHolder.privatemsgRemindText);
        }

        return convertView;
    }

    private static class ViewHolder {
        public ImageView commentDetailAnswerHeadPic;
        public TextView commentDetailAnswerName;
        public TextView commentDetailAnswerDateTime;
        public TextView commentDetailAnswerPrivatemsgRemind;
        public TextView commentDetailAnswerContent;
        public Drawable[] privatemsgRemindDrawables;
        public CharSequence privatemsgRemindText;
    }
}
