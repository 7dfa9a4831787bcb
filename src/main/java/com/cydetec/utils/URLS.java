/*
 * Holds constants for server endpoints: most are paths appended to BASE, the HTC ones are relative
 * to HTC_BASE, and one is a display label rather than a path.
 */
package com.cydetec.utils;

public class URLS {

    /**
     * Has no trailing slash, so the paths joined to it each start with "/".
     */
    public final static String BASE = "https://app.courses.example";
    /**
     * Ends with a slash, which is why the HTC_ paths below start without one.
     */
    public final static String HTC_BASE = "https://credits.example/api/htc/";

    public final static String NEWHOUSE_TYPEURL = "/app/classRoom/getChannelCate.html";
    public final static String NEWHOUSE_FILTRATE= "/app/classRoom/getChannelCourse.html";
    public final static String CHECK_PHONE = "/app/userapp/checkRegeditPhone.html";
    public final static String CHECK_VERSION = "/app/versionControl/getVersionInfo1.html";
    public final static String REGISTER = "/app/userapp/registerUserInfo.html";

    public final static String HOME_LIST = "/app/userapp/searchCourseResultForCate.html";
    public final static String CHECK_CODE = "/app/userapp/checkUserPhoneCode.html";
    public final static String LOGINING = "/app/userapp/userAppLogin_new.html";
    public final static String GIO = "/app/userInformation/personalInfoForGIO.html";
    public final static String MYSELF_MSG = "/app/userInformation/personalInfo1.html";
    public final static String MAIN_CHAT_MSG = "/app/myCourse/getMainCommentList.html";
    public final static String SECOND_CHAT_MSG = "/app/myCourse/getSecondCommentList.html";
    public final static String DELETE_CHAT_MSG = "/app/myCourse/deleteUserVideosAnswer.html";
    public final static String SEND_CHAT_MSG = "/app/myCourse/saveUserVideosAnswer.html";
    public final static String SHARE_RECORD = "/erudite/saveEruditeCjQuery.html";
    public final static String LIVELOG = "/app/live/liveLog.html";
    public final static String HOME_REFRESH = "/app/userapp/searchCourseResultForRefresh.html";
    public final static String DAY_READ = "/app/userapp/getDailyQuestion.html";
    public final static String EXAM = "/app/userapp/getDailyPXBUrl.html";
    public final static String BUY_STATE = "/app/classRoom/buyWhetherForSimulate.html";
    public final static String CANCEL_PRAISE = "/app/myCourse/cancelClickPrise.html";
    public final static String WATCH_TIME_LONG = "/app/userapp/lengthOfVideoForTrySee.html";

    public final static String PRAISE = "/app/myCourse/saveClickPrise.html";
    public final static String CHANGE = "/app/userapp/updateLoginKey.html";
    public final static String RESET = "/app/userapp/resetLoginKey.html";
    public final static String RECORD = "/app/userapp/saveOpenLog2.html";
    public final static String CHECK_SEND = "/app/userapp/sendPhoneCode.html";

    /**
     * Differs from LOGINING, which points at the userAppLogin_new path.
     */
    public final static String INTO_ROOM = "/app/userapp/userAppLogin.html";
    /**
     * Relative to HTC_BASE, not BASE; joined to BASE it would lack both the HTC prefix and a
     * separating slash.
     */
    public final static String HTC_CREDIT_DETAIL = "creditChangeRecords/getPersonalCredits";
    /**
     * Ends with the empCode query key, so the caller appends the employee code directly after it.
     */
    public final static String HTC_TEST = "studentCredits/getCreditByEmpCode?empCode=";
    /**
     * A String.format template: page, limit, dptLevel and rankType are integers and empCode a
     * string, in that order; e.g. 1, 20, 2, 0 and "E01" gives
     * ...?page=1&limit=20&dptLevel=2&rankType=0&empCode=E01.
     */
    public final static String HTC_RANKING = "studentCredits/getWholeCredits?page=%d&limit=%d&dptLevel=%d&rankType=%d&empCode=%s";
    public final static String CLASS_FIRST_LEVEL = "/app/courseCate/getOneCateTagV4230.html";
    public final static String CLASS_DETAIL = "/app/classRoom/getCourseByCourseIdForProto.html";
    public final static String CLASS_MESSAGE = "/app/live/getHpCourse.html";
    public final static String CLASS_SECOND_LEVEL = "/app/courseCate/getNextCateTagV4230.html";
    public final static String CLASSIFY = "/CourceRecommendAction/getRecommendCourceAndBannerV4221.html";
    public final static String CLASS_KIND_DETAIL = "/app/userapp/searchCourseResultForProto.html";
    public final static String WATCH_TIME = "/app/classRoom/addVideoPlayInfo.html";
    public final static String WATCH_RECORDER = "/app/classRoom/addCoursePlayCountForSimulate.html";
    public final static String BOXUE_GRADE = "/erudite/getEruditeInfoNative.html";
    public final static String BIND_SYSTEM = "/app/userapp/bangdSystemIdByPhone.html";
    public final static String BIND_PHONE = "/app/userapp/submitBangdingPhone.html";
    public static final String COURSEWARE = "/app/live/getLiveCourseware.html";
    /**
     * A text label shown before a popularity count, not an endpoint; it must not be joined to
     * BASE.
     */
    public static final String ZHIBO = "人气:";
    public static final String RECEVI_MESSAGE = "/app/live/getLiveChatMessage.html";
    public static final String SEND_MESSAGE = "/app/live/sendLiveChatMessage.html";
    /**
     * Same path as PRAISE, so both names post to one endpoint.
     */
    public static final String GIVE_PRAISE = "/app/myCourse/saveClickPrise.html";
    public static final String SEARCH_CLASS = "/app/userapp/searchCourseResultForYS.html";

}
