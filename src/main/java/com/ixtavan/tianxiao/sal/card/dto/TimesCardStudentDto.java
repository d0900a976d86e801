/*
 * Carries one student's row for a card: ids, name and mobile, contract window, last sign time,
 * bought, signed and delay counts, remark and status, with Lombok accessors, equals, hashCode and
 * toString.
 */
package com.ixtavan.tianxiao.sal.card.dto;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class TimesCardStudentDto {

    /**
     * The primitive ids and counts default to 0 when unset, while the Date and String fields
     * default to null.
     */
    @Getter
    @Setter
    private long studentId;

    @Getter
    @Setter
    private long cardId;

    @Getter
    @Setter
    private String name;

    @Getter
    @Setter
    private String mobile;

    @Getter
    @Setter
    private Date contractStartTime;

    @Getter
    @Setter
    private Date contractEndTime;

    @Getter
    @Setter
    private Date lastSignTime;

    @Getter
    @Setter
    private int buyCount;

    @Getter
    @Setter
    private int signCount;

    @Getter
    @Setter
    private int delayCount;

    @Getter
    @Setter
    private int delayDays;

    @Getter
    @Setter
    private String remark;

    @Getter
    @Setter
    private String genderStr;

    @Getter
    @Setter
    private String statusStr;

    @Getter
    @Setter
    private int status;

}
