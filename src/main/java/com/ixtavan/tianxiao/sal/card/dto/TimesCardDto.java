package com.ixtavan.tianxiao.sal.card.dto;

import java.util.Date;

import lombok.Data;

/**
 * A scanned times card with its holder, as the QR sign-in page shows it.
 */
@Data
public class TimesCardDto {
    private Long id;
    private Long signupPurchaseId;
    private String cardNumber;
    /** Signs made with the card so far. */
    private Integer signInTimes;
    /** Lessons bought; negative means unlimited. */
    private Integer lessonCount;
    private String cardRemark;
    private Date startTime;
    private Date endTime;
    private Long studentId;
    private Long userId;
    private String studentName;
    private String studentAvatar;
}
