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
}
