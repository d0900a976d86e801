/*
 * Holds static constants only; the class has no instance state or methods.
 */
package com.ixtavan.tianxiao.sal.club.constant;

public class SalConstant {

    //分公司cas角色类型
    public static final int ORG_ROLE = 6;

    //分公司俱乐部roleType
    public static final String CLUB_ROLE_TAG = "yunying_jigou_club_";
}
