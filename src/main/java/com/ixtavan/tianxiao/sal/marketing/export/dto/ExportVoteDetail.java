/*
 * Holds one vote record for export; Lombok @Data generates its accessors, equals, hashCode and
 * toString.
 */
package com.ixtavan.tianxiao.sal.marketing.export.dto;

import lombok.Data;

@Data
public class ExportVoteDetail {
	private String activityName;
	private String optionName;
	private String introduction;
	/**
	 * Stored as text, so any date formatting happens before this field is set.
	 */
	private String voteDate;
	private String wechatOpenId;
}
