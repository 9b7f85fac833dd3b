/*
 * Builds the main index screen by inflating its layout into this LinearLayout, then hands the
 * search field and the two tab buttons to TemplateFactory helpers together with handler names such
 * as onTextChanged, onEditorAction and tabButtonClick.
 */
package com.cy.kindergarten.myres.index;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cy.kindergarten.R;
import com.cy.kindergarten.myres.common.TemplateFactory;

import org.json.JSONObject;

public class IndexTemplateMain extends LinearLayout {
    public IndexTemplateMain(Object oCon, JSONObject json) {
        super(TemplateFactory.getActivity(oCon));
        LayoutInflater.from(TemplateFactory.getActivity(oCon)).inflate(R.layout.index_template_main, this);
        TemplateFactory.initImageLoader();

        // Each view is bound only if the layout contains its id, so a layout without one of these
        // ids simply skips that binding.
        final EditText index_id_searchEdit = (EditText) findViewById(R.id.index_id_searchEdit);
        if (index_id_searchEdit != null){
            new TemplateFactory.AttrTextWatcher(oCon, index_id_searchEdit, "", "onTextChanged", "");
            new TemplateFactory.AttrOnEditorAction(oCon, index_id_searchEdit, "onEditorAction");
        }

        // Both tabs register the same handler name, tabButtonClick, so one handler serves both
        // buttons.
        final Button index_id_tabButton1 = (Button) findViewById(R.id.index_id_tabButton1);
        if (index_id_tabButton1 != null) {
            new TemplateFactory.AttrOnClick(oCon, index_id_tabButton1, "tabButtonClick");
        }

        final Button index_id_tabButton2 = (Button) findViewById(R.id.index_id_tabButton2);
        if (index_id_tabButton2 != null) {
            new TemplateFactory.AttrOnClick(oCon, index_id_tabButton2, "tabButtonClick");
        }
    }
}
