package com.ixtavan.tianxiao.assignment.sal.homeworklist.service;

import com.ixtavan.tianxiao.assignment.sal.homeworklist.dto.HomeworkListRespDto;

import java.util.List;

/**
 * The homework lists of the teacher side and their status changes.
 */
public interface HomeworkListService {

    /**
     * Sets the status (HomeworkStatus) of the homework with these ids.
     */
    void updateHomeworkStatus(List<Long> homeworkIds, int status);

    /**
     * The unpublished homework whose publish time has come.
     */
    List<HomeworkListRespDto> listUnPubHomework();
}
