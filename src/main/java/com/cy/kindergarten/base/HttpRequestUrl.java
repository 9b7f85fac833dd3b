/*
 * Central list of the server base addresses and endpoint paths used for the app's HTTP calls. Each
 * full URL ends in a slash, a question mark or an ampersand, so a path or parameters can be joined
 * to it by plain string concatenation. The relative paths carry no leading slash for the same
 * reason. CGIDataFetcher joins REQUEST_URL to the same strings as the three upload-state
 * constants, but writes them inline instead of using the constants. Editing one of those constants
 * therefore does not change what CGIDataFetcher sends.
 */
package com.cy.kindergarten.base;

public class HttpRequestUrl {

    /**
     * Every base address ends in "/", so a relative path appended to it needs no separator of its
     * own.
     */
    public static final String MAIN_SERVICE = "http://203.0.113.10:8081/";
    public static final String UPLOAD_SERVICE = "http://www.school-portal.example/uploadProxy/upload/";
    public static final String LOGIN_SERVICE = "http://www.school-portal.example/tokenProxy/";
    public static final String REQUEST_URL = "http://www.school-portal.example/proxy/";
    /**
     * This equals UPLOAD_SERVICE followed by multiUpload, spelled out in full, so editing
     * UPLOAD_SERVICE does not update it.
     */
    public static final String UPLOAD_URL = "http://www.school-portal.example/uploadProxy/upload/multiUpload";
    public static final String PICTURE_URL = "http://upload.school-portal.example/static/";
    public static final String QC_CLOUD_URL = "http://kinder-YOUR_APP_ID.video.myqcloud.com/";
    /**
     * The URL ends in "&" after a "#" fragment, so share parameters are appended as key=value
     * pairs inside the fragment. They reach the H5 page's script, but a browser does not send them
     * to the server.
     */
    public static final String SHARE_NEWS_BASE_URL = "http://www.school-portal.example/kindergarten/index-H5.html?#shareDetail-H5&";
    /**
     * The URL ends in "?", so share parameters are appended directly as an ordinary query string.
     */
    public static final String SHARE_ACTIVITY_BASE_URL = "http://www.school-portal.example/kindergarten/index-H5.html?";
    /**
     * This is a different endpoint from GET_USER_AND_GROUP_LIST below despite the similar name: it
     * sits under user/, while the other sits under message/.
     */
    public static final String USER_AND_GROUP_LIST = "user/userAndGroupList";
    /**
     * 获取用户联系人和群组
     */
    public static final String GET_USER_AND_GROUP_LIST = "message/recentRevGroupUsers";

    /**
     * The subject and message paths below are relative, with no leading slash, because each base
     * URL already ends in one.
     */
    public static final String SUBJECT_DETAIL_INFO_FOR_APP = "subject/subjectDetailInfoForApp";
    public static final String ADD_SUBJECT_PARSE_FOR_APP = "subject/addSubjectParseForApp";
    public static final String SUBJECT_ACTIVITY_DETAIL_FOR_APP = "subject/subjectActivityDetailForApp";
    public static final String SUBJECT_LIST_FOR_APP = "subject/subjectListForApp";
    public static final String ADD_SUBJECT_PARSE_ACTIVITY_FOR_APP = "subject/addSubjectParseActivityForApp";
    public static final String SUBJECT_LIST = "subject/subjectList";
    public static final String UPDATE_USER = "user/updateUser";
    public static final String CLASS_LIST = "class/classList";
    public static final String TEACHER_LIST = "teacher/teacherList";
    public static final String USER_DETAIL = "user/userDetail";
    public static final String MESSAGE_LIST = "message/messageList";
    public static final String MESSAGE_COMMENT_LIST = "message/messageCommentList";
    public static final String USER_COMMENT_LIST = "message/userCommentList";
    public static final String THUMBS_UP_LIST = "message/thumbsUpList";
    public static final String RECOMMEND_LIST = "message/recommendList";
    public static final String SUBJECT_PARSE_LIST = "subject/subjectParseList";
    public static final String SUBJECT_PARSE_ACTIVITY_CONTENT_DETAIL = "subject/subjectParseActivityContentDetail";
    public static final String SUBJECT_SUMMARY = "subject/subjectSummary";
    public static final String DELETE_MESSAGE = "message/deleteMessage";
    public static final String THUMBS_UP = "message/thumbsUp";
    public static final String ADD_COMMENT = "message/addComment";
    public static final String READ_COMMENT = "message/readComment";
    public static final String NO_READ_COMMENT_COUNT = "message/noReadCommentCount";
    public static final String UPDATE_SUBJECT_PARSE_ACTIVITY_SUMMARY = "subject/updateSubjectParseActivitySummary";
    public static final String UPDATE_SUBJECT_PARSE_SUMMARY = "subject/updateSubjectParseSummary";
    public static final String UPDATE_SUBJECT_SUMMARY = "subject/updateSubjectSummary";
    public static final String UPDATE_SUBJECT_PARSE_ACTIVITY = "subject/updateSubjectParseActivity";
    public static final String INSERT_SUBJECT = "subject/insertSubject";
    public static final String DELETE_SUBJECT = "subject/deleteSubject";
    public static final String EDIT_SUBJECT = "subject/editSubject";
    public static final String DELETE_SUBJECT_PARSE_ACTIVITY_RECORD = "subject/deleteSubjectParseActivityRecord";
    public static final String UPDATE_ACTIVITY_CONTENT_FOR_APP = "subject/updateActivityContentForApp";
    public static final String ADD_ACTIVITY_FOR_APP = "subject/addActivityForApp";
    public static final String ACTIVITY_LIST_FOR_APP = "subject/activityListForApp";
    public static final String ADD_ACTIVITY_RECORD = "subject/addActivityRecord";

    /**
     * 上传素材后的回调
     */
    public static final String UPLOAD_ACTIVITY_MATERIAL_CALLBACK = "subject/updateActivityMaterialState";
    /**
     * 上传素材后的回调
     */
    public static final String UPLOAD_MSG_MATERIAL_CALLBACK = "message/updateMsgMaterialState";
    /**
     * 上传素材后的回调
     */
    public static final String UPLOAD_RECORD_MATERIAL_CALLBACK = "subject/updateRecordMaterialState";
    public static final String UPDATE_SUBJECT_PARSE_ACTIVITY_RECORD = "subject/updateSubjectParseActivityRecord";
    public static final String ADD_MESSAGE_METHOD = "message/addMessage";

}
