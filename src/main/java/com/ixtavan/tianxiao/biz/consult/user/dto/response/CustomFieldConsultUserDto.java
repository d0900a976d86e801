/*
 * Response object that adds custom field sections and custom field values to the consulter data
 * inherited from ConsulterResponseDto, through plain getters and setters.
 */
package com.ixtavan.tianxiao.biz.consult.user.dto.response;

import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldDto;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldSection;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldConsultUserDto extends ConsulterResponseDto{
    private List<CustomFieldSection> sections;
    /**
     * This list starts empty, while sections starts null until assigned.
     */
    private List<CustomFieldDto> fields = new ArrayList<>();

    public List<CustomFieldSection> getSections() {
        return sections;
    }

    public void setSections(List<CustomFieldSection> sections) {
        this.sections = sections;
    }

    /**
     * Returns the stored list itself, so a caller adding to it changes this object's fields.
     */
    public List<CustomFieldDto> getFields() {
        return fields;
    }

    /**
     * Stores the given reference as is, so passing null replaces the empty default and getFields
     * then returns null.
     */
    public void setFields(List<CustomFieldDto> fields) {
        this.fields = fields;
    }
}
