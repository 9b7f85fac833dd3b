/*
 * Renders one subject card by inflating its layout into this LinearLayout. Each child view that
 * exists is bound to a field of the item JSON through TemplateFactory.attrCommon: pic goes to the
 * image, and title, date and name go to the text views. The container gets a tag binding and a
 * click binding named subjectDetail. Missing views are skipped, so a layout can leave any of them
 * out.
 */
package com.cy.kindergarten.myres.index;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.myres.common.TemplateFactory;

import org.json.JSONObject;

public class IndexTemplateSubject extends LinearLayout{
    public IndexTemplateSubject(Object oCon, JSONObject json) {
        super(TemplateFactory.getActivity(oCon));
        LayoutInflater.from(TemplateFactory.getActivity(oCon)).inflate(R.layout.index_template_subject, this);
        TemplateFactory.initImageLoader();

        final LinearLayout index_id_subjectItem = (LinearLayout) findViewById(R.id.index_id_subjectItem);
        if (index_id_subjectItem != null) {
            TemplateFactory.attrCommon(oCon, index_id_subjectItem, json, "android:tag", "");
            new TemplateFactory.AttrOnClick(oCon, index_id_subjectItem, "subjectDetail");
        }

        // Unlike the recommendation card, the picture here gets no fitScale binding, so only its
        // source is set.
        final ImageView index_id_subjectPic = (ImageView) findViewById(R.id.index_id_subjectPic);
        if (index_id_subjectPic != null) {
            TemplateFactory.attrCommon(oCon, index_id_subjectPic, json, "android:src", "pic");
        }

        final TextView index_id_subjectTitle = (TextView) findViewById(R.id.index_id_subjectTitle);
        if (index_id_subjectTitle != null) {
            TemplateFactory.attrCommon(oCon, index_id_subjectTitle, json, "android:text", "title");
        }

        final TextView index_id_subjectDate = (TextView) findViewById(R.id.index_id_subjectDate);
        if (index_id_subjectDate != null) {
            TemplateFactory.attrCommon(oCon, index_id_subjectDate, json, "android:text", "date");
        }

        final TextView index_id_subjectName = (TextView) findViewById(R.id.index_id_subjectName);
        if (index_id_subjectName != null) {
            TemplateFactory.attrCommon(oCon, index_id_subjectName, json, "android:text", "name");
        }
    }
}
