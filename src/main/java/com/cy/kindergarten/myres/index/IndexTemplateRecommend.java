/*
 * Renders one recommendation card. It inflates its layout into this FrameLayout and readies the
 * image loader through TemplateFactory. Each child view it finds then goes to
 * TemplateFactory.attrCommon with an attribute name and a key of the item JSON: pic, title, name,
 * num or msgNum. The card container also gets a tag binding and a click binding named
 * recommendDetail. The null checks skip any view missing from the layout, so every binding is
 * optional.
 */
package com.cy.kindergarten.myres.index;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.myres.common.TemplateFactory;

import org.json.JSONObject;

public class IndexTemplateRecommend extends FrameLayout {
    public IndexTemplateRecommend(Object oCon, JSONObject json) {
        super(TemplateFactory.getActivity(oCon));
        LayoutInflater.from(TemplateFactory.getActivity(oCon)).inflate(R.layout.index_template_recommend, this);
        // This runs before any binding below, so the loader is set up before the picture is bound.
        TemplateFactory.initImageLoader();

        final ImageView index_id_recommendPic = (ImageView) findViewById(R.id.index_id_recommendPic);
        if (index_id_recommendPic != null) {
            TemplateFactory.attrCommon(oCon, index_id_recommendPic, json, "android:src", "pic");
            // The last argument here is the literal 680*382 rather than a field name like pic.
            TemplateFactory.attrCommon(oCon, index_id_recommendPic, json, "android:fitScale", "680*382");
        }

        final RelativeLayout index_id_recommendItem = (RelativeLayout) findViewById(R.id.index_id_recommendItem);
        if (index_id_recommendItem != null) {
            TemplateFactory.attrCommon(oCon, index_id_recommendItem, json, "android:tag", "");
            new TemplateFactory.AttrOnClick(oCon, index_id_recommendItem, "recommendDetail");
        }

        final TextView index_id_recommendTitle = (TextView) findViewById(R.id.index_id_recommendTitle);
        if (index_id_recommendTitle != null) {
            TemplateFactory.attrCommon(oCon, index_id_recommendTitle, json, "android:text", "title");
        }

        final TextView index_id_recommendName = (TextView) findViewById(R.id.index_id_recommendName);
        if (index_id_recommendName != null) {
            TemplateFactory.attrCommon(oCon, index_id_recommendName, json, "android:text", "name");
        }

        final TextView index_id_recommendNum = (TextView) findViewById(R.id.index_id_recommendNum);
        if (index_id_recommendNum != null) {
            TemplateFactory.attrCommon(oCon, index_id_recommendNum, json, "android:text", "num");
        }

        final TextView index_id_recommendMsgNum = (TextView) findViewById(R.id.index_id_recommendMsgNum);
        if (index_id_recommendMsgNum != null) {
            TemplateFactory.attrCommon(oCon, index_id_recommendMsgNum, json, "android:text", "msgNum");
        }
    }
}
