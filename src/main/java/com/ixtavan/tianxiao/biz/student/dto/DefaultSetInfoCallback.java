/*
 * Fills a student info DTO through the org student service. It reads org, student, cascade and
 * application-type ids from the params map. It then calls six service setters in turn, and each
 * one writes onto the same DTO. The constructor stores the service before calling init.
 * setInfosInSub does nothing here.
 */
package com.ixtavan.tianxiao.biz.student.dto;

import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.student.dto.StudentInfoDto;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSetInfoCallback extends AbstractSetInfoCallback<StudentInfoDto>{
	private static final Logger log = LoggerFactory.getLogger(DefaultSetInfoCallback.class);
	protected OrgStudentService orgStudentService;
	public DefaultSetInfoCallback(OrgStudentService orgStudentService){
		this.orgStudentService = orgStudentService;
		// init runs only after the service field is assigned, so init can already use the service.
		this.init();
	}
	@Override
	protected void setInfosInSub(StudentInfoDto instance, Map<String, Object> params) {
		
	}
	
	@Override
	public void setInfos(StudentInfoDto studentInfoDto, Map<String, Object> params) {
		
	    // Logs the whole params map at info level on every call.
	    log.info("params is : {} ",params);
		Long orgId = this.getParams(params, "orgId");
		// Only setFansInfo uses the student id; the other setters take the user id already on the
		// DTO.
		Long studentId = this.getParams(params, "studentId");
		Integer cascadeId = this.getParams(params, "cascadeId");
        // The value under the "applicationType" key is passed to setHeaderAndClassNum as the role
        // type.
        Integer roleType = this.getParams(params, "applicationType");
        orgStudentService.setStudentComment(studentInfoDto.getUserId(),orgId,studentInfoDto.getIsShowMobile(),studentInfoDto);
        
		orgStudentService.setFansInfo(studentId,orgId,studentInfoDto);
		
		orgStudentService.setStudentTags(studentInfoDto.getUserId(),orgId,studentInfoDto);
		
		orgStudentService.setHeaderAndClassNum(studentInfoDto.getUserId(),orgId,cascadeId,roleType,studentInfoDto);	
		
		orgStudentService.setClassHour(studentInfoDto.getUserId(), orgId, studentInfoDto);
		
		// This call also reads the org number from the DTO itself, so the caller must fill it in
		// beforehand.
		orgStudentService.setPayMoneyAndTimes(studentInfoDto.getUserId(), studentInfoDto.getOrgNumber(), orgId, studentInfoDto);
		
	}

}
