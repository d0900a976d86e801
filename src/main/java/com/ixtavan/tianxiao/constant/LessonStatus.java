package com.ixtavan.tianxiao.constant;

/**
 * Kexiao (lesson consumption) status of a lesson; the value stored in kexiao_status.
 */
public enum LessonStatus {
    UN_START(0),
    FINISHED(1),
    ONGOING(2);

    private int status;

    LessonStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
