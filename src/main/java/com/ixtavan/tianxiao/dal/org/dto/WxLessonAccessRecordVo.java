package com.ixtavan.tianxiao.dal.org.dto;

import lombok.Data;

/**
 * View of a lesson access record (WxLessonAccessRecordService.converPoList2VoList); no caller reads a member yet.
 */
@Data
public class WxLessonAccessRecordVo {
}
