/*
 * Implements CustomChoiceFieldService with two operations on a choice field by id: deleting it and
 * setting its paused state.
 */
package com.ixtavan.tianxiao.sal.student.impl.customFields;

import com.ixtavan.tianxiao.sal.student.api.customFields.CustomChoiceFieldService;

public class CustomChoiceFieldServiceImpl implements CustomChoiceFieldService{

    @Override
    public void deleteChoiceField(Long id) {
        
    }

    @Override
    public void pauseChoiceField(Long id,Integer isPaused) {

    }

}
