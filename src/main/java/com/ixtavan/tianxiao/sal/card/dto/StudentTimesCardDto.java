/*
 * Holds one card's counts, delay figures, contract window, status and amount as a mutable bean,
 * with Lombok generating a getter and setter for each field plus equals, hashCode and toString
 * over all fields.
 */
package com.ixtavan.tianxiao.sal.card.dto;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class StudentTimesCardDto {
    
    @Getter @Setter
    private Long cardId;
    
    @Getter @Setter
    private String remark;
    
    @Getter @Setter
    private int buyCount;
    
    @Getter @Setter
    private int kexiaoCount;
    
    @Getter @Setter
    private int delayCount;
    
    @Getter @Setter
    private int delayDays;
    
    @Getter @Setter
    private Date contractStartTime;
    
    @Getter @Setter
    private Date contractEndTime;
    
    /**
     * The numeric status and statusStr are set independently, and nothing here keeps them
     * consistent.
     */
    @Getter @Setter
    private int status;
    
    @Getter @Setter
    private String statusStr;
    
    @Getter @Setter
    private String purcharseId;
    
    @Getter @Setter
    private long amount;
    
}
