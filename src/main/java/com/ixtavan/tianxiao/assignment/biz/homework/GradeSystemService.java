package com.ixtavan.tianxiao.assignment.biz.homework;

import com.ixtavan.tianxiao.assignment.sal.grade.dto.GradeSaveDto;
import com.ixtavan.tianxiao.assignment.sal.grade.dto.GradeStudentBatchSaveDto;
import com.ixtavan.tianxiao.assignment.sal.grade.dto.GradeStudentSaveDto;
import com.ixtavan.tianxiao.assignment.sal.grade.dto.ImportDto;
import com.ixtavan.tianxiao.assignment.sal.grade.dto.ImportSuccessDto;

import org.springframework.web.multipart.MultipartFile;

/**
 * Contract for saving and importing grades. validate declares a bare Exception, so callers must
 * handle any checked exception. Import results are fetched afterwards by a String task id through
 * queryImport.
 */
public interface GradeSystemService {
	/**
	 * 保存成绩
	 * 
	 * @param gradeSaveDto
	 */
	public void saveGrade(GradeSaveDto gradeSaveDto);

	/**
	 * 批量保存成绩
	 * 
	 * @param batchSaveDto
	 */
	public void batchSaveGrade(GradeStudentBatchSaveDto batchSaveDto);

	/**
	 * 保存或更新学员作业成绩/学员作业技术
	 * 
	 * @param gradeStudentSaveDto
	 */
	public void saveOrUpdateGradeStudent(GradeStudentSaveDto gradeStudentSaveDto);

	/**
	 * 导入成绩
	 * 
	 * @param gradeId
	 * @param key
	 * @return
	 */
	public int importStudentGrade(Long gradeId, String key);

	/**
	 * 模板校验
	 * 
	 * @param file
	 * @return
	 */
	public ImportDto validate(MultipartFile file) throws Exception;

	/**
	 * 查询导入结果
	 * 
	 * @param taskId
	 * @return
	 */
	public ImportSuccessDto queryImport(String taskId);

}
