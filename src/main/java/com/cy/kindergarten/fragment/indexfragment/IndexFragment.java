/*
 * Hosts a two-tab page whose content area shows a RecommendFragment for tab 0 or a SubjectFragment
 * for tab 1. Each child is created and added the first time its tab is chosen, and afterwards it
 * is only hidden or shown, so its state survives tab switches. The tab buttons, search field and
 * tip are looked up through the activity, so these lookups need the compiled layout to be
 * attached. A keyboard search switches to tab 1 and reloads its list with the typed keyword.
 */
package com.cy.kindergarten.fragment.indexfragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.kindergarten.R;
import com.cy.kindergarten.myres.common.TemplateFactory;

public class IndexFragment extends Fragment {
	private Activity activity;
	private RecommendFragment recommendFragment;
	private SubjectFragment subjectFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return TemplateFactory.compile(this, R.layout.index_template_main);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTabSelection(0);
	}

	/**
	 * Resets both buttons and hides every child already added. It then styles and shows the child
	 * for the given index, all in one transaction. An index other than 0 or 1 leaves every child
	 * hidden and no tab marked.
	 */
	private void setTabSelection(int index) {
		Button tabButton1 = (Button) activity.findViewById(R.id.index_id_tabButton1);
		Button tabButton2 = (Button) activity.findViewById(R.id.index_id_tabButton2);
		clearSelection();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		hideFragments(transaction);
		switch (index) {
			case 0:
				tabButton1.setTextAppearance(activity, R.style.index_style_tabButton_active);
				tabButton1.setBackgroundResource(R.drawable.index_drawable_tab_button_active);
				if (recommendFragment == null) {
					recommendFragment = new RecommendFragment();
					transaction.add(R.id.index_id_content, recommendFragment);
				} else {
					transaction.show(recommendFragment);
				}
				break;
			case 1:
				tabButton2.setTextAppearance(activity, R.style.index_style_tabButton_active);
				tabButton2.setBackgroundResource(R.drawable.index_drawable_tab_button_active);
				if (subjectFragment == null) {
					subjectFragment = new SubjectFragment();
					transaction.add(R.id.index_id_content, subjectFragment);
				} else {
					transaction.show(subjectFragment);
				}
				break;
			default:
		}
		transaction.commit();
	}
	private void clearSelection() {
		Button tabButton1 = (Button) activity.findViewById(R.id.index_id_tabButton1);
		Button tabButton2 = (Button) activity.findViewById(R.id.index_id_tabButton2);
		tabButton1.setBackgroundColor(255);
		tabButton2.setBackgroundColor(255);
		tabButton1.setTextAppearance(activity, R.style.index_style_tabButton);
		tabButton2.setTextAppearance(activity, R.style.index_style_tabButton);
	}
	private void hideFragments(FragmentTransaction transaction) {
		if (recommendFragment != null) {
			transaction.hide(recommendFragment);
		}
		if (subjectFragment != null) {
			transaction.hide(subjectFragment);
		}
	}

	/**
	 * The view's tag must hold the tab index as text; for example, "1" selects the subject tab. A
	 * non-numeric tag throws NumberFormatException.
	 */
	public void tabButtonClick(View v) {
		int tag = Integer.parseInt(v.getTag().toString());
		setTabSelection(tag);
	}
	
	public void toggleSearchTip() {
		EditText searchEdit = (EditText) activity.findViewById(R.id.index_id_searchEdit);
		LinearLayout searchTip = (LinearLayout) activity.findViewById(R.id.index_id_searchTip);
		// Blank or whitespace-only input shows the tip, and any other text hides it.
		if (searchEdit.getText().toString().trim().equals("")) {
			searchTip.setVisibility(0);
		} else {
			searchTip.setVisibility(4);
		}
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		toggleSearchTip();
	}
	
	/**
	 * On the keyboard search action, tab 1 is selected first, which creates subjectFragment if
	 * needed. Its paging then restarts at page 1 with the trimmed text as keyword before the list
	 * is fetched. Returns false, so the event is not consumed.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			setTabSelection(1);
			subjectFragment.pageNum = 1;
			subjectFragment.keyword = v.getText().toString().trim();
			if (subjectFragment != null) {
				subjectFragment.getSubjectList(null, null);
			}
			break;
		}
		return false;
	}

	public void runAnim(View v) {
		Animator anim = AnimatorInflater.loadAnimator(activity, R.animator.index_animator_tab_button1_scalex);
		anim.setTarget(v);
		anim.start();
		Toast.makeText(activity, "fragment运行动画", Toast.LENGTH_SHORT).show();
	}
	
	
}
