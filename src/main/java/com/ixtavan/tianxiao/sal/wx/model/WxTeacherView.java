/*
 * Holds a teacher id and user id, with no accessors defined.
 */
package com.ixtavan.tianxiao.sal.wx.model;

public class WxTeacherView {
    private Long teacherId;
    private Long userId;

}
