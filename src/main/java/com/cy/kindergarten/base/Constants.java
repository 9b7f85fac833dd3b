/*
 * Builds one shared lookup table from screen classes, both activities and fragments, to Chinese
 * page names. The table is created as an AliasData and filled by a static initializer. That
 * initializer runs the first time Constants is loaded, so every entry is present before any code
 * can read the field. The names end in 页面 ("page").
 */
package com.cy.kindergarten.base;

import com.cy.kindergarten.activity.ActivityContentEditctivity;
import com.cy.kindergarten.activity.ActivityEditctivity;
import com.cy.kindergarten.activity.ActivityRecordEditctivity;
import com.cy.kindergarten.activity.ActivitySummaryEditctivity;
import com.cy.kindergarten.activity.BelongActivityActivity;
import com.cy.kindergarten.activity.BelongParseActivity;
import com.cy.kindergarten.activity.BelongThematicActivity;
import com.cy.kindergarten.activity.CollectDataFileUploadGridActivity;
import com.cy.kindergarten.activity.CustomCameraActivity;
import com.cy.kindergarten.activity.EdiActivityRecordActivity;
import com.cy.kindergarten.activity.ImagePagerActivity;
import com.cy.kindergarten.activity.LoginActivity;
import com.cy.kindergarten.activity.MyInfoActivity;
import com.cy.kindergarten.activity.MyNewsActivity;
import com.cy.kindergarten.activity.MySettingActivity;
import com.cy.kindergarten.activity.NewsCommentActivity;
import com.cy.kindergarten.activity.NewsCommentDetailActivity;
import com.cy.kindergarten.activity.NewsMymsgActivity;
import com.cy.kindergarten.activity.ShareWonderfulActivity;
import com.cy.kindergarten.activity.ThematicContentActivity;
import com.cy.kindergarten.activity.ThematicContentDetailActivity;
import com.cy.kindergarten.activity.ThematicEdiActivity;
import com.cy.kindergarten.activity.ThematicNewsReportActivity;
import com.cy.kindergarten.activity.ThematicNewsReportWhoSeeActivity;
import com.cy.kindergarten.activity.ThematicStageAddActivity;
import com.cy.kindergarten.activity.ThematicStageSummaryEditctivity;
import com.cy.kindergarten.activity.ThematicSummaryActivity;
import com.cy.kindergarten.activity.ThematicSummaryEditctivity;
import com.cy.kindergarten.activity.VideoPlayActivity;
import com.cy.kindergarten.fragment.ImageDetailFragment;
import com.cy.kindergarten.fragment.activityfragment.recordactivityfragment.EdiActivityRecordFragment;
import com.cy.kindergarten.fragment.activityfragment.recordactivityfragment.NewActivityFragment;
import com.cy.kindergarten.fragment.collectdatafragment.AudioFragment;
import com.cy.kindergarten.fragment.collectdatafragment.CollectDataFragment;
import com.cy.kindergarten.fragment.collectdatafragment.PhotoFragment;
import com.cy.kindergarten.fragment.collectdatafragment.VideoFragment;
import com.cy.kindergarten.fragment.mysettingfragment.MysettingFragment;
import com.cy.kindergarten.fragment.newsfragment.NewsFragment;

import java.util.Map;

/**
 * Holds only static state, so there is nothing to create an instance for.
 */
public class Constants {
    /**
     * The field is final, but that only fixes the reference: any code can still put or remove
     * entries, and a put for a class already present replaces its name. The HashMap underneath is
     * not synchronized, so writes from several threads need outside locking.
     */
    public static final Map<Class, String> activityAlias = new AliasData<>();

    static {
        // Each entry is keyed on a Class object, so a lookup must pass that exact class; a
        // subclass of a listed screen has no entry of its own.
        Constants.activityAlias.put(ActivityContentEditctivity.class, "活动内容编辑页面");
        Constants.activityAlias.put(ActivityEditctivity.class, "活动编辑页面");
        // This shares its name with EdiActivityRecordActivity below, so names are not unique and
        // the table cannot be inverted to find a class from a name.
        Constants.activityAlias.put(ActivityRecordEditctivity.class, "活动观察记录编辑页面");
        Constants.activityAlias.put(ActivitySummaryEditctivity.class, "活动总结编辑页面");
        Constants.activityAlias.put(BelongActivityActivity.class, "选择所属活动页面");
        Constants.activityAlias.put(BelongParseActivity.class, "选择所属阶段页面");
        Constants.activityAlias.put(BelongThematicActivity.class, "选择所属专题页面");
        Constants.activityAlias.put(CollectDataFileUploadGridActivity.class, "素材管理页面页面");
        Constants.activityAlias.put(CustomCameraActivity.class, "自定义相机页面");
        Constants.activityAlias.put(EdiActivityRecordActivity.class, "活动观察记录编辑页面");
        Constants.activityAlias.put(ImagePagerActivity.class, "图片浏览页面");
        Constants.activityAlias.put(LoginActivity.class, "登录页面");
        Constants.activityAlias.put(MyInfoActivity.class, "我的信息页面");
        Constants.activityAlias.put(MyNewsActivity.class, "我的个人动态页面");
        Constants.activityAlias.put(MySettingActivity.class, "我的设置页面");
        Constants.activityAlias.put(NewsCommentActivity.class, "评论编辑页面");
        Constants.activityAlias.put(NewsCommentDetailActivity.class, "动态评论详情页面");
        Constants.activityAlias.put(ShareWonderfulActivity.class, "分享精彩页面");
        Constants.activityAlias.put(NewsMymsgActivity.class, "我的消息页面");
        Constants.activityAlias.put(ThematicContentActivity.class, "专题详情页面");
        Constants.activityAlias.put(ThematicContentDetailActivity.class, "活动详情页面");
        Constants.activityAlias.put(ThematicEdiActivity.class, "专题编辑页面");
        Constants.activityAlias.put(ThematicNewsReportActivity.class, "分享专题/活动页面");
        Constants.activityAlias.put(ThematicNewsReportWhoSeeActivity.class, "谁可以看页面");
        Constants.activityAlias.put(ThematicStageAddActivity.class, "添加阶段页面");
        Constants.activityAlias.put(ThematicStageSummaryEditctivity.class, "阶段总结编辑页面");
        Constants.activityAlias.put(ThematicSummaryActivity.class, "添加专题总结页面");
        Constants.activityAlias.put(ThematicSummaryEditctivity.class, "专题总结编辑页面");
        Constants.activityAlias.put(VideoPlayActivity.class, "视频播放页面");
        // From here on the keys are fragment classes; the key type accepts any Class, so
        // activities and fragments share one table.
        Constants.activityAlias.put(EdiActivityRecordFragment.class, "添加活动观察记录页面");
        Constants.activityAlias.put(NewActivityFragment.class, "新建活动页面");
        Constants.activityAlias.put(AudioFragment.class, "录音页面");
        Constants.activityAlias.put(CollectDataFragment.class, "素材选择页面");
        Constants.activityAlias.put(PhotoFragment.class, "拍照页面");
        Constants.activityAlias.put(VideoFragment.class, "摄像页面");
        Constants.activityAlias.put(NewsFragment.class, "动态页面");
        Constants.activityAlias.put(MysettingFragment.class, "我的页面");
        Constants.activityAlias.put(ImageDetailFragment.class, "视频播放页面");
    }


}
