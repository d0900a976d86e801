/*
 * Carries one lesson's details for a class-transfer request, with a hand-written clone that copies
 * each declared field into a new instance.
 */
package com.ixtavan.tianxiao.sal.signup.dto.request;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class TransferLessonInfoDto extends BaseDto implements Cloneable {

    private Long signupPurchaseId; //原班级的报名ID

    private Long lessonId; // 课时id

    private Integer chargeMode; // 计费模式

    private Integer lessonType = 0; // 课次类型

    private Integer lessonCount = 0; // 上课时长

    private double lessonMoney = 0; // 课次应缴金额
    
    @Override
    public TransferLessonInfoDto clone() {
    	TransferLessonInfoDto dto = new TransferLessonInfoDto();
    	dto.setSignupPurchaseId(this.getSignupPurchaseId());
    	dto.setLessonId(this.getLessonId());
    	dto.setLessonType(this.getLessonType());
    	dto.setChargeMode(this.getChargeMode());
    	dto.setLessonCount(this.getLessonCount());
    	dto.setLessonMoney(this.getLessonMoney());
    	return dto;
    }
}
