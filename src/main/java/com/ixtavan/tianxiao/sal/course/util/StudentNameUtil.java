/*
 * Picks a display name for a student: the name, else the nickname, else the masked mobile number.
 */
package com.ixtavan.tianxiao.sal.course.util;

import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;

import org.apache.commons.lang.StringUtils;

public class StudentNameUtil {
    /**
     * Blank covers null, empty and whitespace-only, so a whitespace-only name falls through to the
     * next choice.
     */
    public static String buildStudentName(OrgStudent stu){
    	if(StringUtils.isNotBlank(stu.getName())){
    		return stu.getName();
    	}else if(StringUtils.isNotBlank(stu.getNickName())){
    		return stu.getNickName();
    	}else{
    		return MaskUtil.maskMobile(stu.getMobile());
    	}
    }
}
