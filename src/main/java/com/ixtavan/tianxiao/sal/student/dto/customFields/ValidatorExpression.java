/*
 * Holds a warning label and a list of validator expressions, built up by chaining
 * addValidatorExpression; both start as null until set.
 */
package com.ixtavan.tianxiao.sal.student.dto.customFields;

import com.ixtavan.tianxiao.util.GenericsUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class ValidatorExpression {

	private String warnLabel = null;
	private List<String> validatorExpressions = null;
	/**
	 * A shared instance with no label and no expressions.
	 */
	public static final ValidatorExpression EMPTY_VALIDATOR = new ValidatorExpression();
	
	
	public ValidatorExpression addValidatorExpression(String validatorExpression){
		
		// A null or empty list is replaced by a new one first, so the first add works without
		// calling the setter.
		if(GenericsUtils.isNullOrEmpty(validatorExpressions)){
			this.validatorExpressions = new ArrayList<String>(1);
		}
		
		validatorExpressions.add(validatorExpression);
		return this;
	}

	public String getWarnLabel() {
		return warnLabel;
	}

	public List<String> getValidatorExpressions() {
		return validatorExpressions;
	}

	public void setWarnLabel(String warnLabel) {
		this.warnLabel = warnLabel;
	}

	public void setValidatorExpressions(List<String> validatorExpressions) {
		this.validatorExpressions = validatorExpressions;
	}


	
}
