/*
 * Hosts three tabs (video, photo, audio) and an upload button, swapping child fragments inside the
 * collectData_content container. onCreateView inflates the layout, wires the four TextViews, takes
 * the FragmentManager and opens the photo tab. setTabSelection resets all tab styles and hides
 * every fragment already created. It then styles the chosen tab and either adds its fragment the
 * first time or shows the existing one, all in one transaction. Each tab fragment is created at
 * most once and kept in a field, so switching back to a tab shows it again instead of re-creating
 * its view and rescanning.
 */
package com.cy.kindergarten.fragment.collectdatafragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.CollectDataFileUploadGridActivity;
import com.cy.kindergarten.adapter.MyAdapter;
import com.cy.kindergarten.base.Constants;

public class CollectDataFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view kept so initView can look up the tab labels in it.
     */
    View collectDataLayout = null;
    private FragmentManager fragmentManager;
    private TextView tvVideo,tvPhoto,tvAudio,tvUploadFile;

    private VideoFragment videoFragment;
    private PhotoFragment photoFragment;
    private AudioFragment audioFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        collectDataLayout = inflater.inflate(R.layout.fragment_collectdata_layout,container,false);
        initView();
        // Must be assigned before setTabSelection, which opens a transaction on it; this is the
        // activity's manager, so the tab fragments are added to the activity.
        fragmentManager = getFragmentManager();
        // Index 1 opens the photo tab when the view is first built.
        setTabSelection(1);
        return collectDataLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), Constants.activityAlias.get(getClass()));
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), Constants.activityAlias.get(getClass()));
    }

    private void initView(){
        tvVideo = (TextView) collectDataLayout.findViewById(R.id.selectVideo);
        tvPhoto = (TextView) collectDataLayout.findViewById(R.id.selectPhoto);
        tvAudio = (TextView) collectDataLayout.findViewById(R.id.selectAudio);
        tvUploadFile = (TextView) collectDataLayout.findViewById(R.id.uploadFile);
        tvVideo.setOnClickListener(this);
        tvPhoto.setOnClickListener(this);
        tvAudio.setOnClickListener(this);
        tvUploadFile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tab ids map to indices 0 video, 1 photo and 2 audio; the upload id starts the upload
        // screen instead of switching tabs.
        switch (v.getId()){
            case R.id.selectVideo:
                setTabSelection(0);
                break;
            case R.id.selectPhoto:
                setTabSelection(1);
                break;
            case R.id.selectAudio:
                setTabSelection(2);
                break;
            case R.id.uploadFile:
                uploadFile();
                break;
        }
    }

    /**
     * Index 0 is video, 1 is photo and 2 is audio; any other value only resets the styles and
     * hides every fragment before committing.
     */
    private void setTabSelection(int index) {
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every existing fragment is hidden first, including the one about to be shown, so after
        // the same transaction shows the chosen one it is the only one visible.
        hideFragments(transaction);
        switch (index) {
            case 0:
                // Each case gives its own tab the selected drawable and the other two tabs
                // unselected drawables, replacing the plain colours clearSelection set; only the
                // chosen tab's text colour changes.
                tvVideo.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_tab_video_bg));
                tvPhoto.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselect_tab_photo_bg));
                tvAudio.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselect_tab_audio_bg));
                tvVideo.setTextColor(tvVideo.getResources().getColor(R.color.g_title_bg));
                // The first visit adds the fragment, which triggers its onCreateView and media
                // scan; later visits only show it.
                if (videoFragment == null) {
                    videoFragment = new VideoFragment();
                    transaction.add(R.id.collectData_content, videoFragment);
                } else {
                    transaction.show(videoFragment);
                }
                break;
            case 1:
                tvPhoto.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_tab_photo_bg));
                tvVideo.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselect_tab_video_bg));
                tvAudio.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselect_tab_audio_bg));
                tvPhoto.setTextColor(tvPhoto.getResources().getColor(R.color.g_title_bg));
                if (photoFragment == null) {
                    photoFragment = new PhotoFragment();
                    transaction.add(R.id.collectData_content, photoFragment);
                } else {
                    transaction.show(photoFragment);
                }
                break;
            case 2:
                tvAudio.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_tab_audio_bg));
                tvVideo.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselect_tab_video_bg));
                tvPhoto.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselect_tab_photo_bg));
                tvAudio.setTextColor(tvAudio.getResources().getColor(R.color.g_title_bg));
                if (audioFragment == null) {
                    audioFragment = new AudioFragment();
                    transaction.add(R.id.collectData_content, audioFragment);
                } else {
                    transaction.show(audioFragment);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * Resets all three tabs to the same plain background and text colours before the chosen tab is
     * restyled.
     */
    private void clearSelection() {
        tvVideo.setBackgroundColor(Color.parseColor("#6bc591"));
        tvVideo.setTextColor(Color.parseColor("#d1eafb"));
        tvPhoto.setBackgroundColor(Color.parseColor("#6bc591"));
        tvPhoto.setTextColor(Color.parseColor("#d1eafb"));
        tvAudio.setBackgroundColor(Color.parseColor("#6bc591"));
        tvAudio.setTextColor(Color.parseColor("#d1eafb"));
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (videoFragment != null) {
            transaction.hide(videoFragment);
        }
        if (photoFragment != null) {
            transaction.hide(photoFragment);
        }
        if (audioFragment != null) {
            transaction.hide(audioFragment);
        }
    }

    private void uploadFile(){
        // Reads the shared static collection of selected items held by MyAdapter; with nothing in
        // it a toast is shown and no activity starts.
        if (MyAdapter.mSelectedImage.size() <= 0) {
            Toast.makeText(getActivity(), "请选择上传的文件", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), CollectDataFileUploadGridActivity.class);
        startActivity(intent);
    }
}
