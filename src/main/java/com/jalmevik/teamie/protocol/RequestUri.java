/*
 * Defines integer codes, one per kind of client request, which other code can pass or compare to
 * tell which operation a message carries. The class holds only public static final ints, with no
 * methods and no state. Values are grouped loosely by topic rather than by number. Codes below 300
 * cover feeds, teams, users, messages and accounts, 2001-2010 are team field updates, 3001-3006
 * and 3010 are user field updates, and 4000 is a welcome-info request. Many list requests come in
 * LATEST/MORE pairs whose codes differ by one.
 */
package com.jalmevik.teamie.protocol;

/**
 * Every field is a compile-time constant, so the compiler copies its value into any code that uses
 * it, and changing a number here takes effect there only after that code is recompiled. No two
 * fields share a value. Declaration order does not follow the numbers, so check a new code against
 * the whole list, not just its neighbours.
 */
public class RequestUri {
	/**
	 * Paired with the next constant: the LATEST code is n and the MORE code is n+1, here 1 and 2.
	 * The same holds for most pairs below, for example 179/180, 245/246 and 57/58.
	 */
	public final static int URI_GET_LATEST_FEEDS_FOLLOWED = 1;
	public final static int URI_GET_MORE_FEEDS_FOLLOWED = 2;
	public final static int URI_CREATE_FEED = 3;// 发布feed
	public final static int URI_DELETE_FEED = 4;// 删除feed
	/**
	 * Follow/unfollow and the create/delete and create/remove pairs for feeds, comments and likes
	 * also sit on adjacent numbers: 13/14, 18/19, 20/21 and 24/25.
	 */
	public final static int URI_FOLLOW_TEAM = 13;
	public final static int URI_UNFOLLOW_TEAM = 14;
	public final static int URI_LEAVE_TEAM = 16;
	public final static int URI_CREATE_FEED_COMMENT = 18;// 创建feed_comment
	public final static int URI_DELETE_FEED_COMMENT = 19;// 删除feed_comment
	public final static int URI_CREATE_FEED_LIKE = 20;// 创建feed_like
	public final static int URI_REMOVE_FEED_LIKE = 21;// 删除feed_like
	public final static int URI_CREATE_COMMENT_LIKE = 24;
	public final static int URI_REMOVE_COMMENT_LIKE = 25;
	public static final int URI_GET_JOINED_TEAMS = 28;
	public static final int URI_GET_FOLLOWED_TEAMS = 29;
	/**
	 * The OTHER variants, 97 and 98, are far from the own-team lists at 28 and 29, so these lists
	 * pair by name only, not by number.
	 */
	public static final int URI_GET_OTHER_JOINED_TEAMS = 97;
	public static final int URI_GET_OTHER_FOLLOWED_TEAMS = 98;
	public final static int URI_GET_TEAM_INFO_BY_TEAM_DISPLAY_ID = 10;
	/**
	 * Team field updates use the 2001-2010 block. They are declared out of order: 2002, 2004 and
	 * 2003 here, with 2001 and 2005-2010 further down.
	 */
	public final static int URI_UPDATE_TEAM_LOGO = 2002;
	public final static int URI_UPDATE_TEAM_DISPLAY_ID = 2004;
	public final static int URI_UPDATE_TEAM_NAME = 2003;
	/**
	 * User field updates use 3001-3006 plus 3010, and no field in this class takes 3007 to 3009.
	 */
	public final static int URI_UPDATE_USER_DISPLAY_ID = 3003;
	public final static int URI_UPDATE_USER_PROFILE_PHOTO = 3001;
	public final static int URI_UPDATE_USER_GENDER = 3004;
	public final static int URI_UPDATE_USER_LOCATED_REGION = 3005;
	public final static int URI_UPDATE_USER_WHATS_UP = 3006;
	public final static int URI_UPDATE_USER_NAME = 3002;
	public final static int URI_UPDATE_USER_ENABLE_SCHOOL_MODE = 3010;
	
	
	public final static int URI_UPDATE_TEAM_BACKGROUND_PHOTO = 2001;
	/**
	 * A digit suffix such as 2 or 3 is part of the name and does not encode the value, so read the
	 * number itself rather than infer it from the name.
	 */
	public final static int URI_CREATE_FEED_WITH_PIC2 = 122;
	
	/**
	 * School-scoped feed lists take 179-186 in LATEST/MORE pairs. Hot feeds, teams, users and
	 * notices take 169-178 further down.
	 */
	public final static int URI_GET_LATEST_FEEDS_BY_SCHOOL_ID = 179;
	public final static int URI_GET_MORE_FEEDS_BY_SCHOOL_ID = 180;
	
	public final static int URI_GET_LATEST_CONCERNED_FEEDS_BY_SCHOOL_ID = 181;
	public final static int URI_GET_MORE_CONCERNED_FEEDS_BY_SCHOOL_ID = 182;
	
	public final static int URI_GET_LATEST_FOLLOWED_FEEDS_BY_SCHOOL_ID = 183;
	public final static int URI_GET_MORE_FOLLOWED_FEEDS_BY_SCHOOL_ID = 184;
	
	public final static int URI_GET_LATEST_ACTIVE_USERS_BY_SCHOOL_ID = 185;
	public final static int URI_GET_MORE_ACTIVE_USERS_BY_SCHOOL_ID = 186;
	/**
	 * 198 is an update code placed among GET codes. The matching read-status updates for comment
	 * and like messages are 206 and 207.
	 */
	public final static int URI_UPDATE_NEW_COMER_MESSAGE_READ_STATUS = 198;
	
	public static final int URI_GET_LATEST_NEW_COMER_BY_USER_ID = 167;
	public static final int URI_GET_MORE_NEW_COMER_BY_USER_ID = 168;
	
	public static final int URI_GET_LATEST_NEW_COMER_MESSAGE = 199;
	public static final int URI_GET_MORE_NEW_COMER_MESSAGE = 200;
	
	public static final int URI_GET_LATEST_COMMENT_MESSAGE = 201;
	public static final int URI_GET_MORE_COMMENT_MESSAGE = 202;
	public static final int URI_GET_LATEST_LIKE_MESSAGE = 203;
	public static final int URI_GET_MORE_LIKE_MESSAGE = 204;
	
	public static final int URI_UPDATE_COMMENT_MESSAGE_READ_STATUS = 206;
	public static final int URI_UPDATE_LIKE_MESSAGE_READ_STATUS = 207;

	/**
	 * Declared without the URI_ prefix its neighbours carry, so a search for URI_ names misses it.
	 * Its value 192 falls inside the school-scoped range.
	 */
	public static final int GET_SCHOOL_INFO_BY_SCHOOL_ID = 192;
	
	public final static int URI_GET_LATEST_HOT_FEEDS_BY_SCHOOL_ID = 171;
	public final static int URI_GET_MORE_HOT_FEEDS_BY_SCHOOL_ID = 172;
	
	public final static int URI_GET_LATEST_HOT_TEAMS_BY_SCHOOL_ID = 173;
	public final static int URI_GET_MORE_HOT_TEAMS_BY_SCHOOL_ID = 174;
	
	public final static int URI_GET_LATEST_TEAMS_BY_SCHOOL_ID = 175;
	public final static int URI_GET_MORE_TEAMS_BY_SCHOOL_ID = 176;
	
	public final static int URI_GET_LATEST_USERS_BY_SCHOOL_ID = 177;
	public final static int URI_GET_MORE_USERS_BY_SCHOOL_ID = 178;
	
	public final static int URI_GET_LATEST_NOTICE_BY_SCHOOL_ID = 169;
	public final static int URI_GET_MORE_NOTICE_BY_SCHOOL_ID = 170;
	
	public final static int URI_UPDATE_USER_ENABLE_NOTIFY = 247;
	
	
	
	public static final int URI_UPDATE_TEAM_SLOGAN = 2007;
	public static final int URI_UPDATE_TEAM_CATEGORY = 2009;
	public static final int URI_GET_TEAM_CATEGORIES = 45;
	/**
	 * 45 and 120 are separate codes, and callers choose one by name. The same applies to the
	 * feed-by-id codes 139 and 260 below.
	 */
	public static final int URI_GET_TEAM_CATEGORIES_2 = 120;
	public static final int URI_GET_TEAMS_BY_TEAM_CATEGORY_ID = 46;
	public static final int URI_UPDATE_TEAM_COLOR = 2008;
	public static final int URI_CHANGE_OWNER = 91;
	public static final int URI_APPLY_CHANGE_TEAM_OWNER = 92;
	public static final int URI_GET_LATEST_FEEDS_UNREVIEWED_BY_TEAM_ID = 83;
	public static final int URI_GET_MORE_FEEDS_UNREVIEWED_BY_TEAM_ID = 84;
	public static final int URI_UPDATE_TEAM_SUBMIT_TYPE = 2005;
	public static final int URI_UPDATE_TEAM_PRIVATE_LEVEL = 2010;
	public static final int URI_UPDATE_TEAM_REVIEW_TYPE = 2006;
	public static final int URI_LOG_OUT_MOBILE = 88;
	public static final int URI_LOG_IN_WECHAT = 161;
	public static final int URI_LOG_IN_BLOG = 230;
	public static final int URI_WEB_LOGIN2 = 225;
	public static final int URI_LOG_IN_MOBILE3 = 224;
	/**
	 * No MORE partner at 86 is declared for this code, unlike the unreviewed pair 83/84.
	 */
	public final static int URI_GET_LATEST_FEEDS_REJECTED_BY_TEAM_ID = 85;
	public final static int URI_CREATE_TEAM_2 = 104;
	public static final int URI_SIGN_UP_MOBILE3 = 226;
	public final static int URI_CHANGE_PASSWORD = 105;
	public final static int URI_BIND_WEIBO = 106;
	public final static int URI_UNBIND_WEIBO = 107;
	public final static int URI_GET_INVITE_CODES = 108;
	public final static int URI_ASK_FOR_RESET_PASSWORD_VERIFY_CODE = 99;
	public final static int URI_RESET_PASSWORD = 102;
	public final static int URI_ASK_FOR_VERIFY_CODE = 78;
	public static final int URI_SHARE_TEAM = 113;
	public static final int URI_SHARE_FEED = 112;
	/**
	 * Report codes for feed, comment and team are consecutive (109, 110, 111), while the user
	 * report code is 244.
	 */
	public static final int URI_REPORT_COMMENT = 110;//举报comment
	public static final int URI_REPORT_FEED = 109; //举报feed
	public static final int URI_REPORT_TEAM = 111; //举报team
	public static final int URI_REPORT_USER = 244; //举报user
	public final static int URI_CHECK_INVITE_CODE = 77;
	public final static int URI_ACCEPT_INVITATION = 70;
	public final static int URI_CREATE_INVITATION = 68;
	
	public final static int URI_GET_LATEST_FEED_COMMENTS3 = 245;
	public final static int URI_GET_MORE_FEED_COMMENTS3 = 246;
	
	public final static int URI_GET_LATEST_FEEDLIKES = 47;
	public final static int URI_GET_MORE_FEEDLIKES = 48;
	
	public final static int URI_GET_LATEST_TEAM_NOTIFICATION_LIST_BY_TEAM_ID = 73;
	public final static int URI_GET_MORE_TEAM_NOTIFICATION_LIST_BY_TEAM_ID = 74;

	public final static int URI_GET_LATEST_USER_NOTIFICATION_LIST_BY_USER_ID = 71;
	public final static int URI_GET_MORE_USER_NOTIFICATION_LIST_BY_USER_ID = 72;
	/**
	 * 4000 is the only code in its thousand and the largest value in the class.
	 */
	public final static int URI_GET_WELCOME_INFO_0 = 4000;
	public final static int URI_APPROVE_FEED_TO_BE_REVIEWED = 142;
	public static final int URI_REJECTE_FEED_TO_BE_REVIEWED = 143;
	public static final int URI_REVOKE_FEED_REJECTED = 144;
	
	public final static int URI_GET_LATEST_USER_FEEDS_BY_USER_ID = 57;
	public final static int URI_GET_MORE_USER_FEEDS_BY_USER_ID = 58;
	
	public final static int URI_GET_LATEST_COMMENTS_TO_USER_BY_USER_ID = 63;
	public final static int URI_GET_MORE_COMMENTS_TO_USER_BY_USER_ID = 64;
	
	public final static int URI_GET_SHIELD_FEEDS = 249;
	
	public static final int URI_UPDATE_MEMBER_RELATION = 59;
	public static final int URI_GET_USER_INTERACTIVE_RECORD = 54;
	public static final int URI_GET_FOLLOWED_TEAM_NEWS_TIME_BY_USER_ID = 93;
	public static final int URI_GET_USER_COMPOSITION_SUM = 96;
	
	public final static int URI_GET_TEAM_INFO_BY_TEAM_ID2 = 158;
	
	public final static int URI_UPDATE_CLIENT_INFO = 145;
	
	public final static int URI_GET_LATEST_LIKES_TO_USER_BY_USER_ID2 = 150;
	public final static int URI_GET_MORE_LIKES_TO_USER_BY_USER_ID2 = 151;
	
	public final static int URI_GET_LATEST_FOLLOWERS_BY_TEAMID3 = 153;
	public final static int URI_GET_MORE_FOLLOWERS_BY_TEAMID3 = 154;
	/**
	 * MORE (156) is declared before LATEST (155). Declaration order has no effect, and only the
	 * values matter.
	 */
	public static final int URI_GET_MORE_MEMBERS_BY_TEAMID3 = 156;
	public static final int URI_GET_LATEST_MEMBERS_BY_TEAMID3 = 155;
	
	public static final int URI_GET_LATEST_TEAM_FEEDS2 = 126;
	public static final int URI_GET_MORE_TEAM_FEEDS2 = 127;
	
	public static final int URI_GET_COMMENT_INFO_BY_COMMENT_ID = 95;
	/**
	 * These two names differ by more than LATEST/MORE (the second adds CREATED), yet their codes
	 * 189 and 190 still follow the n, n+1 pattern.
	 */
	public static final int URI_GET_LATEST_BEING_LIKED_USERS_BY_SCHOOL_ID = 189;
	public static final int URI_GET_MORE_BEING_LIKED_CREATED_USERS_BY_SCHOOL_ID = 190;
	
	public static final int URI_GET_BADGE_BY_USER_ID2 = 163;
	public static final int URI_UPDATE_BADGE2 = 191;
	
	/**
	 * The keyword searches pair as 228/229 here, while the user keyword searches further down use
	 * 136/137.
	 */
	public final static int URI_SEARCH_TEAM_BY_KEY_WORD2 = 228;
	public final static int URI_SEARCH_MORE_TEAM_BY_KEY_WORD2 = 229;
	public final static int URI_UPDATE_USER_SCHOOL_INFO2 = 213;
	public final static int URI_GET_SCHOOL_LIST_BY_COUNTRY_ID = 212;
	public final static int URI_GET_HOT_SCHOOL_LIST = 214;
	
	public final static int URI_GET_LATEST_INTERACTION_USER_MESSAGE = 231;
	public final static int URI_GET_MORE_INTERACTION_USER_MESSAGE = 232;
	
	public final static int URI_GET_LATEST_ENABLE_LEAGUES = 236;
	public final static int URI_GET_MORE_ENABLE_LEAGUES = 237;
	
	public static final int URI_GET_FEED_BY_FEED_ID2 = 139;
	public static final int URI_GET_FEED_BY_FEED_ID_3 = 260;
	
	public static final int URI_GET_USER_BY_USER_ID_2 = 132;
	public static final int URI_GET_PROVINCE_LIST = 133;
	public final static int URI_GET_SCHOOL_LIST_BY_PROVINCE_ID = 134;
	
	public final static int URI_GET_DEPARTMENT_LIST_BY_SCHOOL_ID = 135;
	
	public final static int URI_SEARCH_USER_BY_KEY_WORD = 136;
	public final static int URI_SEARCH_MORE_USER_BY_KEY_WORD = 137;
	
	public final static int URI_GET_LATEST_RANK_FEEDS = 49;
	public final static int URI_GET_MORE_RANK_FEEDS = 50;
	
	public final static int URI_APPLY_JOIN_TEAM2 = 227;
	public final static int URI_GET_INTEREST_CATEGORIES = 138;
	
	public final static int URI_UPDATE_TOP_FEED = 128;
	
	
	
    public final static int URI_REPLY_APPLY_JOIN_TEAM = 82;
	public final static int URI_DELETE_TEAM = 223;
	
	public final static int URI_SELECT_INTERESTED_CATEGORIES = 131;
	public final static int URI_GET_USA_STATE_LIST = 210;
	public final static int URI_GET_USA_SCHOOL_LIST_BY_PROVINCE_ID = 211;
	public final static int URI_GET_COUNTRY_LIST = 209;
	
	
	
	/**
	 * Callers must reference this name with the spelling exactly as written. Its MORE partner is
	 * 124.
	 */
	public static final int URI_GET_LATERST_RECOMMENDED_TEAMS = 123;
	public static final int URI_GET_MORE_RECOMMENDED_TEAMS = 124;
	
	public static final int URI_CREATE_PICTURE_FEED = 125;
	
	public final static int URI_CHECK_ANDROID_APP_VERSION = 115;
	
	
	public static final int URI_CHECK_CLIENT_URI = 152;	
	/**
	 * 165 is the last declaration but not the largest value, which is 4000 above.
	 */
	public final static int URI_MOBILE_SCAN_RQ_CODE = 165;
}
