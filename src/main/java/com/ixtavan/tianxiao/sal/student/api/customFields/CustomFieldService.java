package com.ixtavan.tianxiao.sal.student.api.customFields;

import com.ixtavan.tianxiao.sal.student.dto.customChoiceField.OptionDto;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldResponse;
import com.ixtavan.tianxiao.sal.student.dto.customFields.FieldRequest;

import java.util.List;

/**
 * Every call is scoped by orgId except reordering, which receives only the list of field requests.
 * Choice options travel separately from FieldRequest when adding or modifying a field. Adding
 * returns the created field, while modifying returns nothing.
 */
public interface CustomFieldService {
    /**
     * 初始化系统字段
     *
     * @param orgId
     */
    void initSystemField(Long orgId);

    /**
     * 机构主动添加字段（红点）
     *
     * @param fieldRequest
     */
    CustomFieldResponse addFieldResuest(FieldRequest fieldRequest, List<OptionDto> choiceOptions, Long orgId);

    /**
     * 获取自定义字段列表
     *
     * @param orgId
     * @return
     */
    List<CustomFieldResponse> getCustomFieldList(Long orgId);

    /**
     * 停用或启用自定义字段
     *
     * @param fieldId
     * @param isPaused
     * @param orgId
     */
    void updateCustomFieldByIsPaused(Long fieldId, Integer isPaused, Long orgId);

    /**
     * 删除字段
     *
     * @param fieldId
     * @param orgId
     */
    void deleteCustomField(Long fieldId, Long orgId);

    /**
     * 修改字段
     *
     * @param fieldRequest
     * @param choiceOptions
     * @param orgId
     */
    void modCustomField(FieldRequest fieldRequest, List<OptionDto> choiceOptions, Long orgId);

    /**
     * 修改字段排序
     *
     * @param fieldRequestList
     * @param orgId
     */
    void modCustomFieldsSorted(List<FieldRequest> fieldRequestList, Long orgId);
}
