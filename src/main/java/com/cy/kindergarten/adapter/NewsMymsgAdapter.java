/*
 * Shows the current user's message list. Each row has the sender's avatar, name, comment text or a
 * praise icon, the time with a lock icon for private items, and at most 20 characters of the
 * original message. Avatars load through the Universal Image Loader singleton, with a bundled
 * placeholder for missing ids. Tapping a row opens NewsCommentDetailActivity for that row's msgId.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.NewsCommentDetailActivity;
import com.cy.kindergarten.bean.NewsMymsgBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 我的消息适配器
 */
public class NewsMymsgAdapter extends BaseAdapter {

    private Context context;//运行上下文
    private List<NewsMymsgBean> newsMymsgBeanList; //我的消息数据集合
    private LayoutInflater mInflater; //视图容器
    /**
     * Reassigned on each bind that has an avatar id; read only inside getView.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public NewsMymsgAdapter(Context context, List<NewsMymsgBean> newsMymsgBeanList) {
        this.newsMymsgBeanList = newsMymsgBeanList;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return newsMymsgBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsMymsgBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final NewsMymsgBean newsMymsgBean = newsMymsgBeanList.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_news_mymsg_item, null);

            viewHolder.mewsMymsgLayout = (LinearLayout) convertView.findViewById(R.id.news_mymsg_layout);
            viewHolder.newsMymsgHeadPicImg = (ImageView) convertView.findViewById(R.id.news_mymsg_head_pic);
            viewHolder.newsMymsgAuthorText = (TextView) convertView.findViewById(R.id.news_mymsg_Author);
            viewHolder.newsMymsgContent = (TextView) convertView.findViewById(R.id.news_mymsg_content);
            viewHolder.newsMymsgDatetime = (TextView) convertView.findViewById(R.id.news_mymsg_datetime);
            viewHolder.newsMymsgOfDynamiccontent = (TextView) convertView.findViewById(R.id.news_mymsg_of_dynamiccontent);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String userImageId = newsMymsgBean.getFromUserImageId();
        String type = newsMymsgBean.getType();

        // A missing id (null, empty, or the literal "null") shows the placeholder. Cancelling
        // first stops a load still pending from this recycled ImageView's earlier row from
        // replacing it.
        if ("null".equals(userImageId) || userImageId == null || userImageId.length() == 0) {
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.newsMymsgHeadPicImg);
            viewHolder.newsMymsgHeadPicImg.setImageResource(R.drawable.pictures_no);
        } else {
            // The avatar URL is a fixed base address followed by the image id.
            String imageUrl = "http://images.example/static/" + userImageId;
            imageLoader = ImageLoader.getInstance();
            // The placeholder is shown while loading, for an empty URI, and on failure. Bitmaps
            // are cached in memory and on disk, and a corner radius of 0 draws them square.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.pictures_no)
                    .showImageForEmptyUri(R.drawable.pictures_no)
                    .showImageOnFail(R.drawable.pictures_no)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(0))
                    .build();
            imageLoader.displayImage(imageUrl, viewHolder.newsMymsgHeadPicImg, options);
        }

        viewHolder.newsMymsgAuthorText.setText(newsMymsgBean.getFromRealName());

        // Type "3" is a praise: the row shows only the praise icon and no text. setBounds is
        // needed because setCompoundDrawables draws with the drawable's current bounds.
        if (type.equals("3")) {
            Drawable drawablePraise = context.getResources().getDrawable(R.drawable.praised);
            drawablePraise.setBounds(0, 0, drawablePraise.getMinimumWidth(), drawablePraise.getMinimumHeight());
            viewHolder.newsMymsgContent.setCompoundDrawables(drawablePraise, null, null, null);
            viewHolder.newsMymsgContent.setText("");
        } else {
            // Clearing the drawable stops a recycled praise row from keeping its icon.
            viewHolder.newsMymsgContent.setCompoundDrawables(null, null, null, null);
            viewHolder.newsMymsgContent.setText(newsMymsgBean.getCommentContent());
        }

        viewHolder.newsMymsgDatetime.setText(newsMymsgBean.getCommentTime());
        // Logs the message content on every bind; String.valueOf turns null into "null".
        Log.i("消息内容:", String.valueOf(newsMymsgBean.getMsgContent()));

        // Empty, null or the literal "null" content shows nothing.
        if (TextUtils.isEmpty(newsMymsgBean.getMsgContent()) || newsMymsgBean.getMsgContent() == null || newsMymsgBean.getMsgContent().equals("null")) {
            viewHolder.newsMymsgOfDynamiccontent.setText("");
        } else if (newsMymsgBean.getMsgContent().length() <= 20) {
            viewHolder.newsMymsgOfDynamiccontent.setText(newsMymsgBean.getMsgContent());
        } else {
            viewHolder.newsMymsgOfDynamiccontent.setText(newsMymsgBean.getMsgContent().substring(0, 20));
        }

        // The lock icon is loaded and sized on every bind, even when it is not shown.
        Drawable drawable = context.getResources().getDrawable(R.drawable.sixin_suo);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Only type "2" rows get the lock icon before the time; the others clear it so recycled
        // rows are correct.
        if (type.equals("2")) {
            viewHolder.newsMymsgDatetime.setCompoundDrawables(drawable, null, null, null);
        } else {
            viewHolder.newsMymsgDatetime.setCompoundDrawables(null, null, null, null);
        }

        // The listener captures this row's bean, so the msgId sent matches the row tapped.
        viewHolder.mewsMymsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, NewsCommentDetailActivity.class);
                intent.putExtra("msgId", newsMymsgBean.getMsgId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        public LinearLayout mewsMymsgLayout;
        public ImageView newsMymsgHeadPicImg;
        public TextView newsMymsgAuthorText;
        public TextView newsMymsgContent;
        public TextView newsMymsgDatetime;
        public TextView newsMymsgOfDynamiccontent;
    }
}
