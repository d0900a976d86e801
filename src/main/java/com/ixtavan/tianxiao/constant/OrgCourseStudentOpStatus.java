/*
 * Int codes for a course student operation: 0, 1 and 2.
 */
package com.ixtavan.tianxiao.constant;

@Deprecated
public class OrgCourseStudentOpStatus {

    public static final int DEFAULT=0;
    public static final int WITHDRAW=1;
    public static final int TRANSFER=2;
}
