package com.ixtavan.tianxiao.sal.signup.service;

import com.ixtavan.tianxiao.sal.signup.dto.TransferClassOption;
import com.ixtavan.tianxiao.sal.signup.dto.request.TransferClassRequest;

import java.util.Collection;

/**
 * What a student may move out of a class, and the checks of a transfer request.
 */
public interface TransferClassOptionService {

    TransferClassOption getTransferOption(long orgId, long studentId, long classId);

    /** True when the request may go ahead; throws the reason otherwise. */
    boolean checkTransferParam(TransferClassRequest request);

    /** Takes the user out of the lessons and their order links. */
    void delStudentLessons(long orgId, Collection<Long> lessonIds, Long urserId);
}
