package com.ixtavan.tianxiao.sal.student.dto.request;

import com.ixtavan.tianxiao.dal.card.dto.TimesCardSearchDto;
import com.ixtavan.tianxiao.dal.card.dto.TimesCardSignSearchDto;

import lombok.Data;

/**
 * Search of times card holders: student name/mobile, card filters and sign filters.
 */
@Data
public class TimesCardStudentSearchDto {
    private String name;
    private String mobile;
    private TimesCardSearchDto timesCardSearchDto;
    private TimesCardSignSearchDto signSearchDto;
}
