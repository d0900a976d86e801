/*
 * Holds limits on deferring a card, defaulting to 3 deferrals, 60 total days and at least 7 days
 * each; valide checks them and ignore tells whether all three still equal those defaults.
 */
package com.ixtavan.tianxiao.sal.card.dto;

import com.google.common.base.Preconditions;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class TimescardRuleDto {
    @Getter @Setter
    private Integer maxDeferTimes=3;
    
    @Getter @Setter
    private Integer maxTotalDeferDays = 60;
    
    @Getter @Setter
    private Integer minDeferDaysEachtime = 7;
    
    public void valide(){
    	Preconditions.checkArgument(null!=maxDeferTimes&&maxDeferTimes>=0, "maxDeferTimes error!");
    	Preconditions.checkArgument(null!=maxTotalDeferDays&&maxTotalDeferDays>=0, "maxTotalDeferDays error!");
    	Preconditions.checkArgument(null!=minDeferDaysEachtime&&minDeferDaysEachtime>=0, "minDeferDaysEachtime error!");
    	// The null checks above must run first so this unboxing cannot throw; the defaults pass
    	// because 60 >= 3*7 = 21, while 3 times with a 25-day minimum gives 75 and fails.
    	Preconditions.checkArgument(maxTotalDeferDays>=maxDeferTimes*minDeferDaysEachtime,"可延期总天数 不能小于  最大可延期次数*每次延期的最短天数");
    }
    
    public boolean ignore(){
    	return this.equals(new TimescardRuleDto());
    }
}
