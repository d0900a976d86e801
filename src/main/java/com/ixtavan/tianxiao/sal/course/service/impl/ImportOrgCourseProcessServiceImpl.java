/*
 * Imports an organization's courses from spreadsheet rows and writes the template and result
 * workbooks. Each row's headers are looked up in colMap, and each String cell must match its
 * column's regex in full. The values are then copied by property name into an OrgCourseInfoDto
 * through BeanUtils. saveSingleData hands that DTO to OrgCourseService, while validate runs the
 * same checks without saving. batchImportDatas calls saveSingleData row by row and sorts the rows
 * into duplicate and failed indexes. colMap, filled once, decides both the accepted headers and
 * the column order of every workbook written here.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import com.ixtavan.tianxiao.common.service.ImportDataProcessService;
import com.ixtavan.tianxiao.constants.DataProcType;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.course.constant.CourseErrorCode;
import com.ixtavan.tianxiao.sal.course.dto.OrgCourseInfoDto;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseService;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import lombok.Data;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service(value = "ImportOrgCourseProcessService")
public class ImportOrgCourseProcessServiceImpl implements ImportDataProcessService {

	private static final Logger log = LoggerFactory.getLogger(ImportOrgCourseProcessServiceImpl.class);
	
	@Resource
	private OrgCourseService orgCourseService;

	/**
	 * The messages of a saved row and of a duplicate course; each row gets a result of its own,
	 * because the caller puts the row's cells on it.
	 */
	private static final String IMPORT_SUCCESS = "导入成功";
	private static final String COURSE_EXSIST = "课程重复";

	@Data
	public static class CourseFormat {
		private String fieldName;// 字段名
		private String formatRegex;// 格式化的正则表达式
		private String formatMsg;// 错误提示消息

		public CourseFormat(String fieldName, String formatRegex,
				String formatMsg) {
			this.fieldName = fieldName;
			this.formatRegex = formatRegex;
			this.formatMsg = formatMsg;
		}

		/**
		 * Returns the same value as the Lombok getter for formatMsg; this is what the notes sheet
		 * lists and what a failed cell check throws.
		 */
		String getFmtErrorMsg() {
			return formatMsg;
		}
	}

	/**
	 * Keys are the spreadsheet header labels, in the template's column order; the map is filled
	 * only in the static block.
	 */
	private final static Map<String, CourseFormat> colMap = Maps.newLinkedHashMap();

	static {
		// The regex alone admits an empty name, but blank names are rejected by the isBlank check
		// in buildOrgCourseInfoDto, so in practice 1-20 characters pass and 21 fail.
		colMap.put(
				"课程名称",
				new CourseFormat("courseName", ".{0,20}",
						"【课程名称】必须是1-20个文字"));
		// Leading zeros pass and zero fails: "007" matches, while "0" and "1.5" do not.
		colMap.put("上课次数",
				new CourseFormat("freq", "^0*[1-9][0-9]*$", "【上课次数】需为大于0的整数"));
		colMap.put("班级人数", new CourseFormat("maxStudent", "^0*[1-9][0-9]*$",
				"【班级人数】需必须为大于0的整数"));
		// The lookahead rejects a zero followed by a digit, a zero with only zeros after the
		// point, or a lone zero, and at most two decimals are allowed: "0.01" and "12.5" pass,
		// while "0", "0.00", "01" and "12.345" fail.
		colMap.put("价格", new CourseFormat("coursePrice", "^(?!0(\\d|\\.0+$|$))\\d+(\\.\\d{1,2})?$", "【价格】需为大于0的数字"));
	}

	/**
	 * Each header must equal a colMap key after trimming, in any order. One unknown label gives
	 * false, and an empty list gives true.
	 */
	public boolean validateHeader(List<String> headers) {
		for (String headName : headers) {
			if (colMap.get(headName.trim()) == null) {
				return false;
			}
		}
		return true;
	}

	public static void main(String[] args)
			throws IllegalAccessException, InvocationTargetException {
		OrgCourseInfoDto dto = new OrgCourseInfoDto();
		String value = "9999999.99";
		BeanUtils.setProperty(dto, "coursePrice", value);
		log.info("dto={}", dto);
		log.info("={}",
				Pattern.matches("^[0-9]{1,9}\\.{0,1}[0-9]{0,2}$", "11.444"));
		log.info("={}",
				Pattern.matches(".{1,20}", "123456789012345678900"));
		log.info("={}", Pattern.matches("^[0-9]+$", "11.0"));

		BeanUtils.setProperty(dto, "courseNumber", null);
		System.out.println(dto);

		System.out.println(
				Pattern.matches("^[1-9]{1,9}\\.{0,1}[0-9]{0,2}$", "11.013"));
		System.out.println(
				Pattern.matches(".{1,20}", "123456789012345678900"));
		System.out.println(Pattern.matches("^[0-9]+$", "11"));
		System.out.println(
				Pattern.matches("^(?!0(\\d|\\.0+$|$))\\d+(\\.\\d{1,2})?$", "0.01"));
	}

	@Override
	public boolean validateHeader(List<String> headers, Long orgId) {
		return false;
	}

	/**
	 * Raises IllegalArgumentException unless the row has exactly one cell per header and every
	 * header is known, then fills dto column by column; both checks run again for every row.
	 */
	private void buildOrgCourseInfoDto(OrgCourseInfoDto dto, Object[] lineData,
			List<String> headers) {

		Preconditions.checkArgument(lineData.length == headers.size(), "数据数目和表头不匹配");
		Preconditions.checkArgument(validateHeader(headers), "表头格式错误:" + headers.toString());

		for (int i = 0; i < lineData.length; i++) {
			// headers were validated trimmed, so look them up the same way
			CourseFormat fmt = colMap.get(headers.get(i).trim());
			String fieldName = fmt.getFieldName();
			Object value = lineData[i];
			if (fieldName != null) {
				try {
					// A null cell, or a String cell that is blank or fails the regex, raises the
					// column's message. Non-String cells, such as numbers, skip the regex and go
					// to BeanUtils as they are, which converts them to the property type.
					if (value == null || (value instanceof String && (StringUtils
							.isBlank((String) value) || !Pattern
									.matches(fmt.getFormatRegex(), value.toString())))) {
						throw new BussinessException(CommonErrorCode.PARAM_ERROR, fmt.getFmtErrorMsg());
					}else {
						BeanUtils.setProperty(dto, fieldName, value);
					}
				} catch (IllegalAccessException | InvocationTargetException e) {
					// Reflection failures while setting the property become the generic
					// column-format error, and the cell value is only logged.
					log.warn("set OrgCourseInfoDto.{} = {} failed!", fieldName,
							value);
					throw new BussinessException(
							CourseErrorCode.COURSE_IMPORT_COL_FORMAT_ERROR);
				}
			}
		}
	}

	@Transactional(rollbackFor = Exception.class,propagation=Propagation.REQUIRES_NEW)
	@Override
	public SingleSaveErrorResult saveSingleData(Long orgId, Long cascadeId,
			List<String> headers, Object[] lineData, boolean updateRepeat) {

		// orgId must be positive and the row non-empty; headers are checked later, inside
		// buildOrgCourseInfoDto.
		Preconditions.checkArgument(orgId != null && orgId > 0L,
				"illegal orgId.");
		Preconditions.checkArgument(lineData != null && lineData.length > 0,
				"lineData 为空");

		try {
			OrgCourseInfoDto course = new OrgCourseInfoDto();
			buildOrgCourseInfoDto(course, lineData, headers);

			orgCourseService.saveOrUpdateCourse(orgId, course, false, updateRepeat);
		} catch (BussinessException ex) {
			// A duplicate course, recognized by its subsystem error code, is returned as a repeat
			// result instead of being thrown; every other business error is logged and rethrown.
			if (ex.getErrorCode()
					.getSubsystemErrorCode() == CourseErrorCode.COURSE_EXSIST
							.getSubsystemErrorCode()) {
				return new SingleSaveErrorResult(true, COURSE_EXSIST);
			} else {
				log.error("save course error:{}", ex);
			}
			throw ex;
		} catch (Throwable ex) {
			// Anything else is logged and rethrown unchanged, so batchImportDatas marks the row as
			// failed.
			log.error("save course error:{}", ex);
			throw ex;
		}

		return SingleSaveErrorResult.createSuccessResult(IMPORT_SUCCESS);
	}

	@Override
	public BatchSaveResult batchImportDatas(Long orgId, Long cascadeId,
			List<String> headers, List<Object[]> datas, boolean updateRepeat) {

		BatchSaveResult batchSaveResult = new BatchSaveResult();


		// Indexes are positions in datas, counted from 0. For example, with three rows where the
		// second is a duplicate and the third has price "0", repeatIndexs gets 1 and failIndexs
		// gets 2. Saved rows are not recorded.
		for (int i = 0; i < datas.size(); i++) {
			Object[] data = datas.get(i);
			try {

				SingleSaveErrorResult singleSaveErrorResult = saveSingleData(
						orgId, cascadeId, headers, data, updateRepeat);

				if (singleSaveErrorResult.isRepeat()) {
					batchSaveResult.getRepeatIndexs().add(i);
				}
			} catch (Throwable ex) {
				// Any exception, including a wrong cell count or header, marks the row failed, and
				// the loop goes on with the next row.
				batchSaveResult.getFailIndexs().add(i);
			}
		}
		
		

		return batchSaveResult;
	}

	@Override
	public void downloadValidateResult(OutputStream os, Long orgId,
			String taskId, Collection<SingleSaveErrorResult> data) {
		writeCourseSheet(os, "课程校验结果", "结果", data);
	}

	@Override
	public void downloadImportResult(OutputStream os, Long orgId, String taskId,
			Collection<SingleSaveErrorResult> data) {
		writeCourseSheet(os, "课程导入结果", "结果", data);
	}

	/**
	 * Laid out as the upload readers read it: the rows on the second sheet, a title row, the header
	 * row, whose first column is not imported, then one row each with its result message first.
	 */
	private void writeCourseSheet(OutputStream os, String title, String firstColumn,
			Collection<SingleSaveErrorResult> rows) {
		// Closing out also closes the caller's stream os.
		try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = os) {
			XSSFSheet notes = workbook.createSheet("说明");
			notes.createRow(0).createCell(0).setCellValue("在第二个工作表中从第3行起每行填写一门课程，请勿修改第2行的表头，第一列不导入。");
			// Below the instruction row, the notes sheet lists one format message per colMap
			// entry, in column order.
			int rowNo = 1;
			for (CourseFormat fmt : colMap.values()) {
				notes.createRow(rowNo++).createCell(0).setCellValue(fmt.getFmtErrorMsg());
			}
			XSSFSheet sheet = workbook.createSheet("课程信息");
			sheet.createRow(0).createCell(0).setCellValue(title);
			XSSFRow header = sheet.createRow(1);
			header.createCell(0).setCellValue(firstColumn);
			int cellNo = 1;
			for (String headName : colMap.keySet()) {
				header.createCell(cellNo++).setCellValue(headName);
			}
			// Data rows start at index 2, under the title and header rows, and each row's cells
			// are shifted one column right to leave room for the message.
			rowNo = 2;
			for (SingleSaveErrorResult result : rows) {
				XSSFRow row = sheet.createRow(rowNo++);
				// A null message is written as an empty cell, as are null cell values below.
				row.createCell(0).setCellValue(StringUtils.defaultString(result.getErrorMsg()));
				for (int i = 0; i < result.getLineData().length; i++) {
					Object value = result.getLineData()[i];
					row.createCell(i + 1).setCellValue(value == null ? "" : value.toString());
				}
			}
			workbook.write(out);
		} catch (IOException e) {
			// An IOException is logged and not rethrown, so the caller gets no error.
			log.error("write course sheet error:", e);
		}
	}

	@Override
	public DataProcType getProcessType() {
		return DataProcType.COURSE;
	}

	@Override
	public void afterComplete(int successCount) {
		log.info("[Upload] upload complete!");

	}

	@Override
	public SingleSaveErrorResult validate(Long orgId, Long cascadeId,
			List<String> headers, SingleSaveErrorResult result,
			List<SingleSaveErrorResult> dataList, boolean filterRepeat) {
		// Success is set first and cleared on any failure, and the same result object is changed
		// and returned. Duplicates are not checked here.
		result.setSuccess(true);
		try {
			// The row check of saveSingleData, on a course that is not saved.
			buildOrgCourseInfoDto(new OrgCourseInfoDto(), result.getLineData(), headers);
		} catch (BussinessException e) {
			result.setSuccess(false);
			result.setErrorMsg(e.getMessage());
		} catch (Exception e) {
			// Other exceptions, including the IllegalArgumentException from a wrong cell count or
			// an unknown header, get the generic system message instead of their own.
			log.error("", e);
			result.setSuccess(false);
			result.setErrorMsg(CommonErrorCode.SYSTEM_ERROR.getMessage());
		}
		return result;
	}

	@Override
	public String validateResult(List<SingleSaveErrorResult> list) {
		return null;
	}

	@Override
	public void downloadImportTemplate(OutputStream os) {
		// With no rows, the template holds only the notes sheet, the title and the header row,
		// whose first column is headed 序号.
		writeCourseSheet(os, "课程导入", "序号", Collections.<SingleSaveErrorResult> emptyList());
	}

	@Override
	public int[] getUniqueIndex() {
		return null;
	}

}
