/*
 * Lists course-split states with a code-to-constant map for lookup. getSplitResultList turns a
 * requested code into the set of codes to query: success alone, or every non-success state
 * together.
 */
package com.ixtavan.tianxiao.constants.signup;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public enum SplitCourseResult {
	NOT_COMMIT(-1, "已付款,未报名"),
	PENDING(0, "待拆分"), 
	SUCCESS(1, "拆分成功"), 
	FAIL(2, "拆分失败");
	
	private int code;
	private String note;

	private static Map<Integer, SplitCourseResult> map = Maps.newHashMap();
	static {
		for (SplitCourseResult splitResult : values()) {
			map.put(splitResult.code, splitResult);
		}
	}

	private SplitCourseResult(int code, String note) {
		this.code = code;
		this.note = note;
	}

	public int getCode() {
		return code;
	}

	public String getNote() {
		return note;
	}

	/**
	 * Returns null for a null or unknown code.
	 */
	public static SplitCourseResult getSplitCourseResultByCode(Integer code) {
		return map.get(code);
	}
	
	public static List<Integer> getSplitResultList(Integer code) {
	    if(code != null){
	        List<Integer> list = Lists.newArrayList();
	        // Any non-null code other than 1, including unknown ones such as 5, yields [-1, 0, 2].
	        // Code 1 yields [1], and null yields null.
	        if(code != 1 ) {
                list.add(-1);
    	        list.add(0);
    	        list.add(2);
    	        return list;
	        } else {
	            list.add(1);
                return list;
	        }

	    }
	    return null;
	}

}
