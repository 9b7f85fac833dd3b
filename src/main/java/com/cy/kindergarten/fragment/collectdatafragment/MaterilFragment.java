/*
 * An Activity rather than a Fragment that shows a portrait, title-less menu of four icons and a
 * return label. The photo, camera and audio icons all open CustomCameraActivity, passing
 * "currentPage" as 1, 0 and 2 respectively; the local icon opens LocalDataActivity. The return
 * label sends a synthetic back press through onKeyDown, so both the label and the hardware back
 * key finish the activity in the same way.
 */
package com.cy.kindergarten.fragment.collectdatafragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.CustomCameraActivity;
import com.cy.kindergarten.activity.LocalDataActivity;
import com.cy.kindergarten.base.SysApplication;

public class MaterilFragment extends Activity implements View.OnClickListener {

    private ImageView photoImg,cameraImg,audioImg,localImg;
    private TextView returnTx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_materil_index);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registers this activity with the application-wide SysApplication instance.
        SysApplication.getInstance().addActivity(this);
        returnTx = (TextView) findViewById(R.id.materil_index_return);
        photoImg = (ImageView) findViewById(R.id.materil_photo_icon);
        cameraImg = (ImageView) findViewById(R.id.materil_camera_icon);
        audioImg = (ImageView) findViewById(R.id.materil_audio_icon);
        localImg = (ImageView) findViewById(R.id.materil_local_icon);
        returnTx.setOnClickListener(this);
        photoImg.setOnClickListener(this);
        cameraImg.setOnClickListener(this);
        audioImg.setOnClickListener(this);
        localImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.materil_index_return:
                clickBack();
                break;
            case R.id.materil_photo_icon:
                Intent intent = new Intent();
                // The same target activity is opened for three icons and only the currentPage
                // extra differs: photo sends 1, camera 0, audio 2.
                intent.putExtra("currentPage",1);
                intent.setClass(MaterilFragment.this, CustomCameraActivity.class);
                startActivity(intent);
                break;
            case R.id.materil_camera_icon:
                Intent cameraIntent = new Intent();
                cameraIntent.putExtra("currentPage",0);
                cameraIntent.setClass(MaterilFragment.this, CustomCameraActivity.class);
                startActivity(cameraIntent);
                break;
            case R.id.materil_audio_icon:
                Intent audioIntent = new Intent();
                audioIntent.putExtra("currentPage",2);
                audioIntent.setClass(MaterilFragment.this, CustomCameraActivity.class);
                startActivity(audioIntent);
                break;
            case R.id.materil_local_icon:
                Intent localIntent = new Intent();
                localIntent.setClass(MaterilFragment.this, LocalDataActivity.class);
                startActivity(localIntent);
                break;
        }
    }

    /**
     * The constructed event has a repeat count of 0, so onKeyDown takes its finish branch.
     */
    private void clickBack() {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK);
        onKeyDown(KeyEvent.KEYCODE_BACK, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first back press (repeat count 0) finishes; held-key repeats and other keys fall
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
