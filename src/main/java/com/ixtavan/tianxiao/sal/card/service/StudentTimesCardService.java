package com.ixtavan.tianxiao.sal.card.service;

import com.ixtavan.tianxiao.sal.card.dto.StudentTimesCardDto;
import com.ixtavan.tianxiao.sal.card.dto.TimesCardQrCodeDto;
import com.ixtavan.tianxiao.sal.card.dto.TimesCardStudentDto;
import com.ixtavan.tianxiao.sal.student.dto.request.TimesCardStudentSearchDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Times card queries and edits for one org's students; every method takes the org ID so that cards
 * of other orgs are not touched.
 */
public interface StudentTimesCardService {

    /**
     * 获取学生名下次卡列表
     *
     * @param orgId
     * @param studentId
     * @return
     */
    List<StudentTimesCardDto> getCardListByStudentId(long orgId, long studentId);

    /**
     * 次卡延期
     *
     * @param orgId
     * @param cardId
     * @param endTime
     */
    void delay(long orgId, long cardId, Date endTime);

    /**
     * 批量修改备注
     *
     * @param orgId
     * @param cardIdList
     * @param remark
     */
    void modifyRemark(long orgId, Collection<Long> cardIdList, String remark);

    /**
     * 时段卡学生数据列表
     *
     * @param orgId
     * @param searchDto
     * @return
     */
    List<TimesCardStudentDto> getTimesCardStudentList(long orgId, TimesCardStudentSearchDto searchDto, PageDto pageDto);

    /**
     * 获取次卡二维码
     *
     * @param orgId
     * @param cardId
     * @return
     */
    TimesCardQrCodeDto getTimesCardQrCode(long orgId, long cardId);

}
