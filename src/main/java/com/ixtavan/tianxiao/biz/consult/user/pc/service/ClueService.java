package com.ixtavan.tianxiao.biz.consult.user.pc.service;

import com.ixtavan.tianxiao.biz.consult.user.dto.response.pc.ConsultInfoResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.pc.ConsultListResponseDto;
import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.dto.query.CommonSearchRequestDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;
import java.util.Map;

/**
 * Clue operations for the PC side. The addClueInfo overloads differ in their first parameter (user
 * id or org id), the optional custom field values and the two flags.
 */
public interface ClueService {

    /**
     * 线索详情
     *
     * @param orgId
     * @param consulterId
     * @return
     * @throws Exception
     */
    ConsultInfoResponseDto getBaseInfo(Long orgId, Long consulterId) throws Exception;

    /**
     * 新建线索
     *
     * @param orgId
     * @param requestDto
     * @return
     * @throws Exception
     */
    Long addClueInfo(Long orgId, ConsultListResponseDto requestDto) throws Exception;

    /**
     * Takes the updateRepeat and sendNotice flags explicitly; the overload below also takes the
     * custom field values.
     */
    Long addClueInfo(Long orgId, ConsultListResponseDto requestDto, boolean updateRepeat, boolean sendNotice) throws Exception;

    /**
     * 添加线索
     *
     * @param orgId
     * @param requestDto
     * @param customFieldValueList  非必输字段
     * @return
     * @throws Exception
     */
    Long addClueInfo(Long orgId, ConsultListResponseDto requestDto,
            List<CustomFieldValue> customFieldValueList, boolean updateRepeat, boolean sendNotice)
            throws Exception;

    void editClueInfo(Long orgId, ConsultListResponseDto requestDto) throws Exception;

    void delClueInfo(Long id) throws Exception;

    void delClueInfo(List<Long> ids) throws Exception;

    /**
     * Returns a plain DTO list; getPcClueList returns the page as a map instead.
     */
    @Deprecated
    List<ConsultListResponseDto> getClueList(long orgId, CommonSearchRequestDto search, PageDto pageDto)
            throws Exception;

    Map<String, Object> getPcClueList(Long orgId, CommonSearchRequestDto search, PageDto pageDto);

    void vaildateConsult(Long orgId, ConsultListResponseDto requestDto);
}
