/*
 * Makes a list of strings look endless by reporting Integer.MAX_VALUE items and mapping each
 * position onto the list with modulo, so the texts repeat in order. The text at list index 1 is
 * drawn in a fixed blue.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.kindergarten.R;

import java.util.List;

public class SimpleLoopAdapter extends BaseAdapter {

    private List<String> texts;
    private LayoutInflater mInflater; // 视图容器
    private Context mContext;
    private View container;

    public SimpleLoopAdapter(Context context, List<String> texts, View container) {
        mContext = context;
        this.texts = texts;
        this.container = container;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The huge count lets scrolling run on for as long as the user likes.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // The position wraps onto the list; for example, with 3 texts, position 7 gives (3+7)%3 =
        // 1. Adding the size first keeps the result non-negative for positions down to -size.
        int key = (texts.size() + position) % texts.size();
        return texts.get(key);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The new holder is replaced by the tag when a view is recycled.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.single_text_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.single_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int key = (texts.size() + position) % texts.size();
        holder.textView.setText(texts.get(key));
        // Only index 1 sets a color, #227bcf; no other case changes the text color.
        switch (key) {
            case 1:
                holder.textView.setTextColor(Color.parseColor("#227bcf"));
                break;

        }

        return convertView;
    }

    class ViewHolder {
        public TextView textView;
    }
}
