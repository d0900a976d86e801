/*
 * Shared activity constants: default vote images, an organisation home page URL prefix, activity
 * type ids, a referral limit and two fixed activity ids.
 */
package com.ixtavan.tianxiao.dal.activity.constants;

public class CommonConstant {

    public static final String VOTE_OPTION_DEFAULT_PIC = "https://imgs.tutor.example/7014215_o50tll9h.png";

    public static final String VOTE_DEFAULT_TOP_PIC = "https://imgs.tutor.example/7015516_q4n861gv.jpg";

    /**
     * Carries no scheme, unlike the image URLs, so it works only as a prefix that callers append
     * to.
     */
    public static final String ORG_HOME_PAGE_PRE_URL = "www.tutor.example/i/";

    public static final int DRAW_ACTIVITY_TYPE_ID = 99;

    public static final int VOTE_ACTIVITY_TYPE_ID = 201;

    public static final int REFERRAL_ACTIVITY_TYPE_ID = 301;

    public static final int ACTIVITY_TYPE_ID = 3;

    public static final int REFERRAL_COUNT_LIMIT = 14;

    public static final int OLD_DRAW_ACTIVITY_ID = 109;

    public static final int OLD_VOTE_ACTIVITY_ID = 52;
}
