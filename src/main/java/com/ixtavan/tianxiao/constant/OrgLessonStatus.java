/*
 * Int codes for a lesson's progress, ordered 0, 1, 2.
 */
package com.ixtavan.tianxiao.constant;

public class OrgLessonStatus {
    public static final int NOT_START=0;
    public static final int IN_PROCRESS=1;
    public static final int FINISHED=2;
}
