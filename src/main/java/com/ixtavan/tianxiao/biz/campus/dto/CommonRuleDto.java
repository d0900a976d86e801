/*
 * Carries seven common-rule settings as nullable Integer codes between a TXCommonRule object and
 * its callers. from copies a record into a new DTO and fills in a default VIP consume rule when
 * the record has none. valid checks that each set field, apart from the two consume rules, holds
 * one of the codes defined in CommonRuleValue. equals, hashCode and toString cover all seven
 * fields.
 */
package com.ixtavan.tianxiao.biz.campus.dto;

import com.ixtavan.tianxiao.biz.campus.constant.CommonRuleValue;
import com.ixtavan.tianxiao.dal.org.po.TXCommonRule;
import com.ixtavan.tianxiao.sal.organization.constant.TXCommonRuleValue;

import lombok.Data;

@Data
public class CommonRuleDto {

    /**
     * A null field means the rule is not set, and valid accepts null for every field.
     */
    private Integer studentMobileRule;
    private Integer callMobileRule;
    private Integer teacherSignRule;
    private Integer consumeRule;
    private Integer vipConsumeRule;
    private Integer leftKexiaoRule;
    private Integer fullClassRule;
        
    /**
     * Returns null for a null record, so callers must handle a missing rule. When the record's
     * vipConsumeRule is null or 0, the default code is written back onto the passed record before
     * it is copied, so the caller's TXCommonRule changes too. Other fields are copied as they are,
     * nulls included.
     */
    public static CommonRuleDto from(TXCommonRule txCommonRule) {
        if (txCommonRule == null) {
            return null;
        }
        CommonRuleDto dto = new CommonRuleDto();
        dto.setCallMobileRule(txCommonRule.getCallMobileRule());
        dto.setStudentMobileRule(txCommonRule.getStudentMobileRule());
        dto.setTeacherSignRule(txCommonRule.getTeacherSignRule());
        dto.setConsumeRule(txCommonRule.getConsumeRule());
        // The null test must come first, because comparing a null Integer with 0 would unbox it
        // and throw NullPointerException.
        if(txCommonRule.getVipConsumeRule()==null||txCommonRule.getVipConsumeRule()==0){
            txCommonRule.setVipConsumeRule(TXCommonRuleValue.DEFAULT_VIP_CONSUME_RULE.getCode());
        }
        dto.setVipConsumeRule(txCommonRule.getVipConsumeRule());
        dto.setLeftKexiaoRule(txCommonRule.getLeftKexiaoRule());
        dto.setFullClassRule(txCommonRule.getFullClassRule());
        return dto;
    }

    /**
     * Checks the fields in order and returns false at the first one that is non-null and outside
     * its allowed codes; consumeRule and vipConsumeRule are never checked. For example, a
     * fullClassRule set to anything other than its three allowed codes makes valid false even when
     * every other field is null.
     */
    public boolean valid() {
        if (studentMobileRule != null &&
                (studentMobileRule != CommonRuleValue.STUDENT_MOBILE_NOT_SHOW.getCode()
                        && studentMobileRule != CommonRuleValue.STUDENT_MOBILE_SHOW.getCode())) {
            return false;
        } else if (callMobileRule != null &&
                (callMobileRule != CommonRuleValue.CALL_MOBILE_NOT_OWN.getCode()
                        && callMobileRule != CommonRuleValue.CALL_MOBILE_OWN.getCode())) {
            return false;
        } else if (teacherSignRule != null &&
                (teacherSignRule != CommonRuleValue.TEACER_SING_NOT_PERMIT.getCode()
                        && teacherSignRule != CommonRuleValue.TEACER_SING_PERMIT.getCode())) {
            return false;
        } else if (leftKexiaoRule != null &&
                (leftKexiaoRule != CommonRuleValue.STUDNET_SHOW_LEFT_KEXIAO.getCode()
                        && leftKexiaoRule != CommonRuleValue.STUDNET_VILID_LEFT_KEXIAO.getCode())) {
            return false;
        } else if (fullClassRule != null  &&
                (fullClassRule != CommonRuleValue.FULL_CLASS_CAN_SIGNUP.getCode()
                    && fullClassRule != CommonRuleValue.FULL_CLASS_NOT_SIGNUP_BUT_SHOW.getCode()
                        && fullClassRule != CommonRuleValue.FULL_CLASS_NOT_SIGNUP_NOT_SHOW.getCode())) {
            return false;
        }
        return true;
    }

    /**
     * Compares the seven fields null-safely in declaration order, after the reverse canEqual check
     * that keeps the result symmetric for subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CommonRuleDto)) {
            return false;
        }
        CommonRuleDto other = (CommonRuleDto) o;
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$studentMobileRule = this.getStudentMobileRule();
        Object other$studentMobileRule = other.getStudentMobileRule();
        if (this$studentMobileRule == null ? other$studentMobileRule != null : !this$studentMobileRule.equals(other$studentMobileRule)) {
            return false;
        }
        Object this$callMobileRule = this.getCallMobileRule();
        Object other$callMobileRule = other.getCallMobileRule();
        if (this$callMobileRule == null ? other$callMobileRule != null : !this$callMobileRule.equals(other$callMobileRule)) {
            return false;
        }
        Object this$teacherSignRule = this.getTeacherSignRule();
        Object other$teacherSignRule = other.getTeacherSignRule();
        if (this$teacherSignRule == null ? other$teacherSignRule != null : !this$teacherSignRule.equals(other$teacherSignRule)) {
            return false;
        }
        Object this$consumeRule = this.getConsumeRule();
        Object other$consumeRule = other.getConsumeRule();
        if (this$consumeRule == null ? other$consumeRule != null : !this$consumeRule.equals(other$consumeRule)) {
            return false;
        }
        Object this$vipConsumeRule = this.getVipConsumeRule();
        Object other$vipConsumeRule = other.getVipConsumeRule();
        if (this$vipConsumeRule == null ? other$vipConsumeRule != null : !this$vipConsumeRule.equals(other$vipConsumeRule)) {
            return false;
        }
        Object this$leftKexiaoRule = this.getLeftKexiaoRule();
        Object other$leftKexiaoRule = other.getLeftKexiaoRule();
        if (this$leftKexiaoRule == null ? other$leftKexiaoRule != null : !this$leftKexiaoRule.equals(other$leftKexiaoRule)) {
            return false;
        }
        Object this$fullClassRule = this.getFullClassRule();
        Object other$fullClassRule = other.getFullClassRule();
        return this$fullClassRule == null ? other$fullClassRule == null : this$fullClassRule.equals(other$fullClassRule);
    }

    /**
     * A subclass that overrides this to reject base instances makes equals false from either side.
     */
    protected boolean canEqual(Object other) {
        return other instanceof CommonRuleDto;
    }

	/**
	 * Mixes the same seven fields as equals, with multiplier 59 and 43 for null, so equal DTOs
	 * hash alike. For example, all fields null gives 1*59+43 = 102, then 102*59+43 = 6061, and so
	 * on for five more fields, with int overflow wrapping.
	 */
	@Override
	public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $studentMobileRule = this.getStudentMobileRule();
        result = result * 59 + ($studentMobileRule == null ? 43 : $studentMobileRule.hashCode());
        Object $callMobileRule = this.getCallMobileRule();
        result = result * 59 + ($callMobileRule == null ? 43 : $callMobileRule.hashCode());
        Object $teacherSignRule = this.getTeacherSignRule();
        result = result * 59 + ($teacherSignRule == null ? 43 : $teacherSignRule.hashCode());
        Object $consumeRule = this.getConsumeRule();
        result = result * 59 + ($consumeRule == null ? 43 : $consumeRule.hashCode());
        Object $vipConsumeRule = this.getVipConsumeRule();
        result = result * 59 + ($vipConsumeRule == null ? 43 : $vipConsumeRule.hashCode());
        Object $leftKexiaoRule = this.getLeftKexiaoRule();
        result = result * 59 + ($leftKexiaoRule == null ? 43 : $leftKexiaoRule.hashCode());
        Object $fullClassRule = this.getFullClassRule();
        result = result * 59 + ($fullClassRule == null ? 43 : $fullClassRule.hashCode());
        return result;
    }

	/**
	 * Prints each field name with its code, and a null field appears as the text null.
	 */
	@Override
	public String toString() {
        return "CommonRuleDto(studentMobileRule=" + this.getStudentMobileRule() + ", callMobileRule=" + this.getCallMobileRule() + ", teacherSignRule=" + this.getTeacherSignRule() + ", consumeRule=" + this.getConsumeRule() + ", vipConsumeRule=" + this.getVipConsumeRule() + ", leftKexiaoRule=" + this.getLeftKexiaoRule() + ", fullClassRule=" + this.getFullClassRule() + ")";
    }
	
	
}
