/*
 * Hosts the recommendation list by inflating its layout into this LinearLayout. If the layout has
 * the pull view, it registers onPullDown and onPullUp with TemplateFactory.AttrOnPull as the
 * handler names for the two pull directions.
 */
package com.cy.kindergarten.myres.index;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cy.kindergarten.R;
import com.cy.kindergarten.myres.common.PullView;
import com.cy.kindergarten.myres.common.TemplateFactory;

import org.json.JSONObject;

public class IndexTemplateRecommendList extends LinearLayout {
    public IndexTemplateRecommendList(Object oCon, JSONObject json) {
        super(TemplateFactory.getActivity(oCon));
        LayoutInflater.from(TemplateFactory.getActivity(oCon)).inflate(R.layout.index_template_recommend_list, this);
        TemplateFactory.initImageLoader();

        final PullView index_id_recommendListPull = (PullView) findViewById(R.id.index_id_recommendListPull);
        if (index_id_recommendListPull != null){
            new TemplateFactory.AttrOnPull(oCon, index_id_recommendListPull, "onPullDown", "onPullUp");
        }
    }
}
