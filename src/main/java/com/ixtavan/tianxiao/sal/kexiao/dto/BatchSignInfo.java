package com.ixtavan.tianxiao.sal.kexiao.dto;

import java.util.List;

import lombok.Data;

/**
 * Info of a BATCH_SIGN change log: the users were given one sign status in the class lessons.
 */
@Data
public class BatchSignInfo {

    private List<Long> classLessonIds;

    private List<Long> userIds;

    private Integer status;
}
