package com.ixtavan.tianxiao.sal.student.api.customFields;

/**
 * Each method acts on a single option of a choice-type field, identified by its id.
 */
public interface CustomChoiceFieldService {
    /**
     * 暂停选择型自定义字段的选项
     *
     * @param choiceId
     * @param isPaused
     */
    void pauseChoiceField(Long choiceId, Integer isPaused);

    /**
     * 删除选择型自定义字段的选项
     *
     * @param choiceId
     */
    void deleteChoiceField(Long choiceId);
}
