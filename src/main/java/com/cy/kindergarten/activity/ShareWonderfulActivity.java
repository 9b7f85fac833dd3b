/*
 * Composes a share post from text in an edit field, a grid of chosen materials and a who-can-see
 * selection. onCreate binds the views, then initView resets the static material list and the
 * static permission list held by ThematicNewsReportWhoSeeActivity to their defaults. Results from
 * the material picker and the who-see screen come back through onActivityResult, which rebuilds
 * the grid or the who-see label. clickOk checks the input and then opens
 * ProgressShareWonderfulPopupWindow with both lists. Views, adapter and lists are public static,
 * so they outlive this instance and any class can reach them.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.AddMaterialsByShareWonderfulAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.bean.ActivityMaterialBean;
import com.cy.kindergarten.bean.NewsPermissSeeBean;
import com.cy.kindergarten.bean.UploadBean;
import com.cy.kindergarten.widget.ImagesGridView;
import com.cy.kindergarten.widget.ProgressShareWonderfulPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class ShareWonderfulActivity extends Activity implements View.OnClickListener
{
    /**
     * Set in onCreate, so it refers to the most recently created instance of this screen.
     */
    public static Activity instance = null;
    public static EditText shareWonderfulContentEdi;
    public static ImagesGridView shareWonderfulImgs;

    private TextView shareWonderfulReturnTx, shareWonderfulOkTx;
    private RelativeLayout whoSeeLayout;
    public static TextView whoSeeNameTx;

    public static AddMaterialsByShareWonderfulAdapter addMaterialsAdapter;

    /**
     * Stops a second tap on OK from opening another progress popup; only initView sets it back to
     * false.
     */
    public static boolean clickOkFlag = false; // 提交显示等待对话框的标志

    /**
     * Static, so it survives between visits until initView clears it. Its last entry is always the
     * fromType 3 "add material" placeholder, so the number of real materials is size() - 1.
     */
    public static List<ActivityMaterialBean> activityMaterialBeanList = new ArrayList<ActivityMaterialBean>();
    private ActivityMaterialBean activityMaterialBean;

    /**
     * onActivityResult treats requestCode 1 together with this result code 101 as a
     * material-selection result.
     */
    private final int RESULT_CODE = 101; // requestCode 结果码
    private final int REQUEST_CODE = 1; // requestCode 请求码

    private static final int NO_RECORD_CONTENT = 10;// 没有输入分享内容
    private static final int NO_RECORD_MATERILS = 11;// 没有选中的素材
    private static final int NO_RECORD_BELONG_ACTIVITY = 12;// 没有选择谁可以看

    /**
     * Request code for the who-see screen. The onActivityResult parameter of the same name hides
     * it, so that method reads it as this.requestCode.
     */
    public static final int requestCode = 1002;

    private String msgcontentSuffix = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share_wonderful_layout);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SysApplication.getInstance().addActivity(this);
        instance = this;

        shareWonderfulReturnTx = (TextView) findViewById(R.id.share_wonderful_return);
        shareWonderfulOkTx = (TextView) findViewById(R.id.share_wonderful_ok);
        shareWonderfulContentEdi = (EditText) findViewById(R.id.share_wonderful_content);
        shareWonderfulImgs = (ImagesGridView) findViewById(R.id.share_wonderful_images);

        whoSeeLayout = (RelativeLayout) findViewById(R.id.share_wonderful_who_see_layout);
        whoSeeNameTx = (TextView) findViewById(R.id.share_wonderful_who_see_name);

        shareWonderfulReturnTx.setOnClickListener(this);
        shareWonderfulOkTx.setOnClickListener(this);
        whoSeeLayout.setOnClickListener(this);

        initView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Starts Baidu page tracking under the alias mapped to this class; it is paired with
        // onPageEnd in onPause.
        StatService.onPageStart(this, Constants.activityAlias.get(getClass()));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPageEnd(this, Constants.activityAlias.get(getClass()));
    }

    private void initView()
    {
        // Both lists are static and would otherwise still hold entries from a previous post.
        activityMaterialBeanList.clear();
        ThematicNewsReportWhoSeeActivity.newsPermissSees.clear();
        clickOkFlag = false;

        // 默认老师和家长
        NewsPermissSeeBean newsPermissSeeBean_ = new NewsPermissSeeBean();
        // The default group entry is already marked permitted, so clickOk's check for a non-empty
        // permission list passes without visiting the who-see screen.
        newsPermissSeeBean_.setUserId("");
        newsPermissSeeBean_.setGroupId("laoshijiazhang");
        newsPermissSeeBean_.setName("老师和家长");
        newsPermissSeeBean_.setGroup(true);
        newsPermissSeeBean_.setPermissFlag(true);
        ThematicNewsReportWhoSeeActivity.newsPermissSees.add(newsPermissSeeBean_);

        // 末尾的“添加素材”项
        activityMaterialBean = new ActivityMaterialBean();
        // fromType 3 marks the trailing placeholder cell, not a real material.
        activityMaterialBean.setFromType(3);
        activityMaterialBeanList.add(activityMaterialBean);

        addMaterialsAdapter = new AddMaterialsByShareWonderfulAdapter(
                ShareWonderfulActivity.this, this,
                activityMaterialBeanList, R.layout.add_materials_grid_child_item);
        shareWonderfulImgs.setAdapter(addMaterialsAdapter);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.share_wonderful_return:
            clickReturn();
            break;
        case R.id.share_wonderful_ok:
            clickOk();
            break;
        case R.id.share_wonderful_who_see_layout:
            clickWhoSee();
            break;
        default:
            break;
        }
    }

    private void clickWhoSee()
    {
        Intent intent = new Intent();
        intent.setClass(ShareWonderfulActivity.this,
                ThematicNewsReportWhoSeeActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Created as a field initializer while the activity is built on the main thread, so the toasts
     * run on the UI thread; a duration of 0 equals Toast.LENGTH_SHORT.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case NO_RECORD_CONTENT:
                Toast.makeText(ShareWonderfulActivity.this, "请输入分享内容", 0).show();
                break;
            case NO_RECORD_MATERILS:
                Toast.makeText(ShareWonderfulActivity.this, "请选择素材", 0).show();
                break;
            case NO_RECORD_BELONG_ACTIVITY:
                Toast.makeText(ShareWonderfulActivity.this, "请选择谁可以看", 0).show();
                break;
            default:
                break;
            }
        }
    };

    private void clickOk()
    {
        // If the permission list is empty, the who-see screen opens instead of submitting.
        if (ThematicNewsReportWhoSeeActivity.newsPermissSees.size() <= 0) // who see
        {
            clickWhoSee();
        }
        else if (shareWonderfulContentEdi.getText().toString().length() > 0
                || activityMaterialBeanList.size() > 1)
        {
            // The flag is set before the popup opens, so repeated taps open it only once.
            if (!clickOkFlag)
            {
                clickOkFlag = true;
                new ProgressShareWonderfulPopupWindow(
                        ShareWonderfulActivity.this, activityMaterialBeanList,
                        ThematicNewsReportWhoSeeActivity.newsPermissSees);
            }
        }
        else
        {
            // The previous branch failed, so the text is empty and no material was picked; the
            // content prompt is the one shown.
            if (shareWonderfulContentEdi.getText().toString().length() <= 0)
                mHandler.sendEmptyMessage(NO_RECORD_CONTENT);
            else if (activityMaterialBeanList.size() <= 1)
                mHandler.sendEmptyMessage(NO_RECORD_MATERILS);
        }
    }

    private void clickReturn()
    {
        // Builds a back-key press so the on-screen return button takes the same path as the
        // hardware back key. The event's repeat count is 0, so onKeyDown finishes the activity.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        this.onKeyDown(KeyEvent.KEYCODE_BACK, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean b = false;
        // Only the first back press, with repeat count 0, finishes the screen; repeats from a held
        // key and all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            finish();
            b = true;
        }
        else
        {
            b = super.onKeyDown(keyCode, event);
        }

        return b;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE)
        // 上一个页面是素材栏目页
        {
            if (resultCode == RESULT_CODE)
            {
                List<UploadBean> uploadBeanList = (List<UploadBean>) data
                        .getSerializableExtra("selectedMaterils");

                // Removes the trailing placeholder before the new items are appended and adds it
                // back at the end. For example, [A, +] plus selected B and C becomes [A, B, C, +].
                // New picks are added to the existing ones, not swapped in for them.
                activityMaterialBeanList.remove(activityMaterialBeanList.size() - 1);

                for (int i = 0; i < uploadBeanList.size(); i++)
                {
                    UploadBean uploadBean = new UploadBean();
                    uploadBean = uploadBeanList.get(i);

                    activityMaterialBean = new ActivityMaterialBean();
                    // fromType 2 marks materials copied from the picker's UploadBeans.
                    activityMaterialBean
                            .setFromType(2);
                    activityMaterialBean.setFilePath(uploadBean.getFilePath());
                    activityMaterialBean.setType(uploadBean.getType());
                    activityMaterialBean.setRemotePath(uploadBean.getRemotePath());
                    activityMaterialBean.setStatus(uploadBean.getStatus());
                    activityMaterialBean.setUpdateTime(uploadBean.getUpdateTime());
                    activityMaterialBeanList.add(activityMaterialBean);
                }
                activityMaterialBean = new ActivityMaterialBean();
                activityMaterialBean.setFromType(3);
                activityMaterialBeanList.add(activityMaterialBean);

                // A new adapter is built over the changed list instead of refreshing the existing
                // one.
                addMaterialsAdapter = new AddMaterialsByShareWonderfulAdapter(
                        ShareWonderfulActivity.this, this,
                        activityMaterialBeanList,
                        R.layout.add_materials_grid_child_item);
                shareWonderfulImgs.setAdapter(addMaterialsAdapter);
            }
        }
        else if (requestCode == this.requestCode)
        // 上一个页面是谁可以看页
        {
            // Result code 1 from the who-see screen means a selection came back.
            if (resultCode == 1)
            {
                Bundle bd = data.getExtras();
                String whoSeeChildsName = "";

                List<NewsPermissSeeBean> newsPermissSees = (List<NewsPermissSeeBean>) bd
                        .getSerializable("newsPermissSees");
                // Joins the names of entries whose permission flag is set, separated by commas.
                for (int i = 0; i < newsPermissSees.size(); i++)
                {
                    if (newsPermissSees.get(i).getPermissFlag())
                    {
                        if (whoSeeChildsName.length() == 0)
                            whoSeeChildsName += newsPermissSees.get(i).getName();
                        else
                            whoSeeChildsName += ","
                                    + newsPermissSees.get(i).getName();
                    }
                }
                // Labels longer than 16 characters are cut to the first 15 plus "..."; a
                // 20-character label is shown as 18 characters.
                if (whoSeeChildsName.length() > 16)
                {
                    whoSeeChildsName = whoSeeChildsName.substring(0, 15) + "...";
                }
                whoSeeNameTx.setText(whoSeeChildsName);
            }
        }
    }
}
