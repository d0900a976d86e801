/*
 * Holds fixed avatar and logo image URLs as static strings for callers to read directly: staff,
 * consult, system and a default organisation logo.
 */
package com.ixtavan.tianxiao.constant;

public class AvatarConstants {

    public static final String STUFF_AVATAR_URL = "https://imgs.tutor.example/21644918_xqjeiipb.png";

    public static final String CONSULT_AVATAR_URL = "https://imgs.tutor.example/21565943_l6z55rbz.png";

    public static final String DEFAULT_ORG_AVATAR_URL = "https://imgs.tutor.example/asset/img/org/logo.jpg";

    /**
     * Not final, unlike the other three, so any code can reassign it at runtime.
     */
    public static String SYSTEM_AVATAR_URL = "http://imgs.tutor.example/0sitetools/d4e95cde94a7fc26ad05ce48f229a11f/icon-system.png";
}
