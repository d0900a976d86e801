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

    List<TxCardSignDto> list(Long orgId, List<Long> studentIds, String keyword, String status, String from, Date startTime, Date endTime, boolean enableStartSign, PageDto page);

    TimesCardDto getCardInfo(Long orgId, Long cardId);

    List<OrgLessonSign> qrSignBindStudentLessonSign(Long cardId, Long orgId, List<Long> lessonIds, Long studentId, boolean enableStartSign);

    void qrSign(Long studentId, Long cardId, Long orgId, Long lessonId, String model);

}
