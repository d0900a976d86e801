package com.ixtavan.tianxiao.sal.wx.model;

import lombok.Data;

/**
 * A student of an online-school course (WxStudentCourseService); no caller reads a member yet.
 */
@Data
public class WxCourseStudentInfo {
}
