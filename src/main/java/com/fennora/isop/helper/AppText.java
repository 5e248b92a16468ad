/*
 * Holds app-wide constants: key strings, URL path segments, credential parts, display text and int
 * codes. Three non-final static fields also act as process-wide shared state that any class can
 * read or change, and every member is static, so it is reached through the class name.
 */
package com.fennora.isop.helper;

public final class AppText {
    /**
     * Header name used by VolleyUtils.getHeaders. Its value there is built from the two credential
     * constants by Credentials.basic.
     */
    public static final String AUTH_HEADER_YEK = "Authorization";
    public static final String ALL_GANG_LIST_URL_PATH = "all";
    /**
     * ANSWER and COMMENT begin with a space, so they can be appended directly after another value.
     */
    public static final String ANSWER = " Answer";
    public static final String APPROVED_REQUEST_URL_PATH = "members";
    /**
     * Passed as the second argument of Credentials.basic, so it is the password part of the
     * header, while AUTH_CREDENTIAL_EMAN_RESU is the user name part.
     */
    public static final String AUTH_CREDENTIAL_EULAV = "<AUTH_PASSWORD_PLACEHOLDER>";
    public static final String AUTH_CREDENTIAL_EMAN_RESU = "isopians";
    public static final String CLASSROOM = "classroom";
    public static final String COMMENT = " comment";
    public static final String CREATED_GANG_LIST_URL_PATH = "";
    public static final String DISPLAY_PAGE = "DISPLAY_PAGE";
    public static final String ERROR = "errors";
    public static final String ERROR_MSG = "Sorry! Couldn't fetch data.";
    public static final String E_LIBRARY = "elibrary";
    public static final String E_LIBRARY_ID = "e_library_id";
    public static final String GANG = "gang";
    public static final String GANG_ID_FOR_API_CALL = "GANG_ID_FOR_API_CALL";
    public static final String GANG_LIST_URL_PATH = "GANG_LIST_URL_PATH";
    public static final String GANG_QUESTION = "gang_question";
    public static final String GANG_SPECIFIC_POST_PATH_URL = "posts";
    public static final String IMAGE_BASE_URL = "IMAGE_BASE_URL";
    public static final String IS_ADMIN = "IS_ADMIN";
    public static final String PENDING_APPROVED_REQUEST_URL_PATH = "PENDING_APPROVED_REQUEST_URL_PATH";
    public static final String IT = "IT";
    public static final String JOIN_STATUS_FROM_GANG_PROFILE_SCREEN = "JOIN_STATUS";
    public static final String LAYOUT_POSITION = "LAYOUT_POSITION";
    /**
     * LOGIN_USER_ID and PROFILE_ID hold values that differ from their names ("app_userid" and
     * "sender_id"), and lookups match on the values, so renaming the constants changes nothing but
     * changing the strings does.
     */
    public static final String LOGIN_USER_ID = "app_userid";
    public static final String MESSAGE_PAGE = "MESSAGE";
    public static final String MESSAGE_PATH = "chat";
    public static final String NA = "N/A";
    public static final String NCUG = "NCUG";
    public static final String NOTIFICATION = "notifications";
    public static final String OPEN_SANS = "open-sans.semibold.ttf";
    public static final String OTHER = "other";
    public static final String PENDING_REQUEST_URL_PATH = "requests";
    public static final String POSTED_FROM_GALLERY = "posted_from_gallery";
    public static final String POSTED_IMAGE_URL = "POSTED_IMAGE_URL";
    public static final String PROFILE_ID = "sender_id";
    public static final String QUESTION = "Question";
    public static final String QUESTION_ID = "question_id";
    public static final String QUESTION_PATH = "questions";
    public static final String QUESTION_TYPE = "QUESTION_TYPE";
    public static final String ANSWER_LIST_PAGE = "ANSWER_LIST_PAGE";
    public static final String REPLY_LIST_PAGE = "REPLY_LIST_PAGE";
    public static final String SEARCH_PAGE = "SEARCH_PAGE";
    public static final String DYNAMIC_URL = "DYNAMIC_URL";
    public static final String ANSWER_ID = "ANSWER_ID";
    public static final String ANSWER_TEXT = "ANSWER_TEXT";
    public static final String ANSWER_REPLY_ID = "ANSWER_REPLY_ID";
    public static final String IS_LOGIN = "is_login";
    public static final String STUDY_GANG_PROFILE_UPLOAD = "gang_image";
    public static final String STUDY_GANG_BANNER_UPLOAD = "gang_banner";
    public static final String MEMBER_ID = "member_id";
    /**
     * Ends with a space so text can follow directly after the colon.
     */
    public static final String SUB = "Sub : ";
    public static final String GANG_DATA = "GANG_DATA";
    public static final String IS_REQUEST_LIST = "IS_REQUEST_LIST";
    /**
     * JOINED is 2 and REQUESTED is 1, and the two values must stay distinct so that a status int
     * can tell them apart.
     */
    public static final int JOINED = 2;
    public static final int REFRESH_GANG_LIST_DATA = 205;
    public static final int REFRESH_GANG_QUESTION_LIST_IN_PROFILE = 206;
    public static final int REQUESTED = 1;
    public static final String GANG_ADMIN_ID = "GANG_ADMIN_ID";
    public static final String MY_GANG_LIST_URL_PATH = "joined";
    /**
     * Not final, so any code can reassign it at runtime and the new value is seen process-wide
     * until it changes again; the same holds for SEARCH_PAGE_SELECTED.
     */
    public static String CLASS_ROOM_TYPE = "";
    public static final String IS_STUDY_GANG_QUESTION = "IS_STUDY_GANG_QUESTION";

    public static String SEARCH_PAGE_SELECTED = "";

    /**
     * Read and written directly from Kotlin and through the accessors from Java. It stays false
     * until it is set.
     */
    public static boolean NOTIFICATION_OPEN_FROM_SPLASH = false;

    /**
     * The private constructor below makes this the only AppText object ever created.
     */
    public static final AppText INSTANCE = new AppText();

    private AppText() {
    }

    /**
     * Both accessors are static and go straight to the field with no extra state, so a value set
     * here is the same value that direct readers see.
     */
    public static final boolean getNOTIFICATION_OPEN_FROM_SPLASH() {
        return NOTIFICATION_OPEN_FROM_SPLASH;
    }

    public static final void setNOTIFICATION_OPEN_FROM_SPLASH(boolean value) {
        NOTIFICATION_OPEN_FROM_SPLASH = value;
    }
}
