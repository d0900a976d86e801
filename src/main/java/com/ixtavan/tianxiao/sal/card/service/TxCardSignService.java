/*
 * Declares the times-card sign-in operations an implementation must provide, each taking an
 * organization id as its first argument.
 */
package com.ixtavan.tianxiao.sal.card.service;

import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.sal.card.dto.TimesCardDto;
import com.ixtavan.tianxiao.sal.card.dto.TxCardSignDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;

/**
 * Times card sign-in: sign record listing, card details and QR-code sign-in for a student's
 * lessons.
 */
public interface TxCardSignService {

    /**
     * Returns one page of sign records, with the page chosen by pageDto and the records filtered
     * by courses, student name and mobile, and the start to end date range.
     */
    List<TxCardSignDto> list(Long orgId, List<Long> courseIds, String courseName, String studentName, String studentMobile, Date start, Date end, boolean noLesson, PageDto pageDto);

    TimesCardDto getCardInfo(Long orgId, Long cardId);

    List<OrgLessonSign> qrSignBindStudentLessonSign(Long orgId, Long cascadeId, List<Long> cardSignIds, Long lessonId, boolean commit);

    /**
     * Returns nothing, so a caller learns of a failure only through an exception.
     */
    void qrSign(Long orgId, Long cascadeId, Long cardId, Long lessonId, String remark);

}
