/*
 * Defines the column rules of the ERP import templates and picks a reader for an uploaded file.
 * The static block fills five insertion-ordered maps once, then registers each under its
 * ErpBizConf template name in TEMPLATES. Each map takes a header label to a format object that
 * holds the target field name, a validation regex and an error message. getTemplateHeader reads a
 * map's labels back in insertion order. tranHeader normalises the header row that a reader
 * returns, and getUploadFileService chooses an Excel or CSV reader from the file's extension.
 */
package com.ixtavan.tianxiao.biz.erp.util;

import com.ixtavan.tianxiao.biz.erp.constant.ErpBizConf;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.course.service.impl.ImportOrgCourseProcessServiceImpl.CourseFormat;
import com.ixtavan.tianxiao.sal.upload.service.UploadFileReaderService;
import com.ixtavan.tianxiao.sal.upload.service.impl.CsvUploadFileReaderServiceImpl;
import com.ixtavan.tianxiao.sal.upload.service.impl.ExcelUploadFileReaderServiceImpl;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.springframework.web.multipart.MultipartFile;

/**
 * Columns of the ERP import templates (header label to field, pattern and message) and the file
 * readers. A template's header is its columns in order followed by the error reason column.
 */
public class ErpUploadFileUtil {

    /**
     * getTemplateHeader adds this label after the template's own labels, and no template map
     * contains it as a key.
     */
    public static final String ERR_REASON = "错误原因";

    /**
     * Accepts a positive number with at most two decimals and no leading zero. For example, 12,
     * 12.5, 0.5 and 0.05 pass, while 0, 0.00, 012 and 1.234 fail the lookahead or the decimal
     * limit.
     */
    private static final String PRICE_REGEX = "^(?!0(\\d|\\.0+$|$))\\d+(\\.\\d{1,2})?$";
    /**
     * Matches 1 to 20 of any character except line terminators, and has no anchors of its own.
     */
    private static final String NAME_REGEX = ".{1,20}";
    /**
     * Unlike the inline "^[1-9][0-9]*$" patterns, this pattern also accepts 0 and leading zeros
     * such as 007.
     */
    private static final String INT_REGEX = "^[0-9]+$";
    /**
     * Matches exactly 11 digits that start with 1.
     */
    private static final String MOBILE_REGEX = "^1[0-9]{10}$";
    /**
     * Matches only one of the two charge-mode labels, per session (按次) or per hour (按小时), as a
     * whole value.
     */
    private static final String UNIT_REGEX = "^(按次|按小时)$";

    /** 班课 */
    public static final Map<String, CourseFormat> colMap = Maps.newLinkedHashMap();
    /** 1对1课程 */
    public static final Map<String, CourseFormat> _1V1CourseMap = Maps.newLinkedHashMap();
    /** 按课时收费的课程 */
    public static final Map<String, CourseFormat> courseByTimesMap = Maps.newLinkedHashMap();
    /** 班课学员 */
    public static final Map<String, StudentFormat> studentMap = Maps.newLinkedHashMap();
    /** 1对1学员 */
    public static final Map<String, StudentFormat> _1V1StudentMap = Maps.newLinkedHashMap();

    /**
     * A plain HashMap, because lookup is only by name. Its values are the linked maps themselves,
     * so any header built from them keeps their column order.
     */
    private static final Map<String, Map<String, ?>> TEMPLATES = Maps.newHashMap();

    static {
        // The order of these puts is the template's column order, because getTemplateHeader copies
        // the keySet of the LinkedHashMap in insertion order.
        colMap.put("课程名称", new CourseFormat("courseName", NAME_REGEX, "【课程名称】必须是1-20个文字"));
        colMap.put("上课次数", new CourseFormat("freq", "^[1-9][0-9]*$", "【上课次数】需为大于0的整数"));
        colMap.put("班级人数", new CourseFormat("maxStudent", "^[1-9][0-9]*$", "【班级人数】需必须为大于0的整数"));
        colMap.put("价格", new CourseFormat("coursePrice", PRICE_REGEX, "【价格】需为大于0的数字"));

        _1V1CourseMap.put("1对1课程名称", new CourseFormat("courseName", NAME_REGEX, "【1对1课程名称】必须是1-20个文字"));
        _1V1CourseMap.put("收费模式", new CourseFormat("chargeUnit", UNIT_REGEX, "【收费模式】需为按次或按小时"));
        _1V1CourseMap.put("价格", new CourseFormat("coursePrice", PRICE_REGEX, "【价格】需为大于0的数字"));

        // Same field names, regexes and messages as the 1对1 course map, except that the first
        // column is labelled 课程名称.
        courseByTimesMap.put("课程名称", new CourseFormat("courseName", NAME_REGEX, "【课程名称】必须是1-20个文字"));
        courseByTimesMap.put("收费模式", new CourseFormat("chargeUnit", UNIT_REGEX, "【收费模式】需为按次或按小时"));
        courseByTimesMap.put("价格", new CourseFormat("coursePrice", PRICE_REGEX, "【价格】需为大于0的数字"));

        studentMap.put("学员姓名", new StudentFormat("studentName", NAME_REGEX, "【学员姓名】必须是1-20个文字"));
        studentMap.put("学员手机号", new StudentFormat("studentMobile", MOBILE_REGEX, "【学员手机号】需为11位手机号"));
        studentMap.put("班课课程名称", new StudentFormat("courseName", NAME_REGEX, "【班课课程名称】必须是1-20个文字"));
        studentMap.put("剩余总课次（小时）", new StudentFormat("lessonCount", INT_REGEX, "【剩余总课次（小时）】需为整数"));
        studentMap.put("剩余总课次（分钟）", new StudentFormat("lessonCountExtra", INT_REGEX, "【剩余总课次（分钟）】需为整数"));
        studentMap.put("从第几节课开始排课", new StudentFormat("insertCount", "^[1-9][0-9]*$", "【从第几节课开始排课】需为大于0的整数"));
        studentMap.put("实收金额", new StudentFormat("payPrice", "^\\d+(\\.\\d{1,2})?$", "【实收金额】需为数字"));

        // These entries reuse the StudentFormat instances of studentMap, so the two templates
        // share them. The 1对1 student template has no 从第几节课开始排课 column.
        _1V1StudentMap.put("学员姓名", studentMap.get("学员姓名"));
        _1V1StudentMap.put("学员手机号", studentMap.get("学员手机号"));
        _1V1StudentMap.put("1对1课程名称", new StudentFormat("courseName", NAME_REGEX, "【1对1课程名称】必须是1-20个文字"));
        _1V1StudentMap.put("剩余总课次（小时）", studentMap.get("剩余总课次（小时）"));
        _1V1StudentMap.put("剩余总课次（分钟）", studentMap.get("剩余总课次（分钟）"));
        _1V1StudentMap.put("实收金额", studentMap.get("实收金额"));

        // getTemplateHeader finds a template only if its name is registered here.
        TEMPLATES.put(ErpBizConf.TEMPLATE_COURSE, colMap);
        TEMPLATES.put(ErpBizConf.TEMPLATE_1V1_COURSE, _1V1CourseMap);
        TEMPLATES.put(ErpBizConf.TEMPLATE_COURSE_BY_TIMES, courseByTimesMap);
        TEMPLATES.put(ErpBizConf.TEMPLATE_STUDENT, studentMap);
        TEMPLATES.put(ErpBizConf.TEMPLATE_1V1_STUDENT, _1V1StudentMap);
    }

    @Data
    @AllArgsConstructor
    public static class StudentFormat {
        private String fieldName;
        private String formatRegex;
        private String formatMsg;
    }

    /** The header row of the named template: its columns, then the error reason column. */
    public static List<String> getTemplateHeader(String templateName) {
        // An unregistered name throws PARAM_ERROR with the name in the message.
        Map<String, ?> columns = TEMPLATES.get(templateName);
        if (columns == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "模板不存在:" + templateName);
        }
        // The labels are copied into a new list so that adding ERR_REASON leaves the map
        // unchanged. For example, TEMPLATE_1V1_COURSE gives [1对1课程名称, 收费模式, 价格, 错误原因].
        List<String> header = Lists.newArrayList(columns.keySet());
        header.add(ERR_REASON);
        return header;
    }

    /** Header cells as trimmed strings; an empty cell becomes "-". */
    public static List<String> tranHeader(Object[] headerObjs) {
        // Throws when the array is null or empty, so callers always get at least one header.
        if (headerObjs == null || headerObjs.length == 0) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "头信息为空");
        }
        List<String> headers = Lists.newArrayList();
        for (Object headerObj : headerObjs) {
            // A null cell becomes "-" instead of being dropped, which keeps each header at its
            // column position. For example, ["课程名称", null, " 价格 "] becomes ["课程名称", "-", "价格"].
            headers.add(headerObj != null ? headerObj.toString().trim() : "-");
        }
        return headers;
    }

    /**
     * Matches the lowercased original file name, so "A.XLSX" gets the Excel reader and "b.csv"
     * gets the CSV reader with false as its second argument. A null name is treated as "", matches
     * nothing and falls through to the PARAM_ERROR.
     */
    public static UploadFileReaderService getUploadFileService(MultipartFile file) {
        String fileName = file.getOriginalFilename() == null ? "" : file.getOriginalFilename().toLowerCase();
        if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
            return new ExcelUploadFileReaderServiceImpl(file);
        } else if (fileName.endsWith(".csv")) {
            return new CsvUploadFileReaderServiceImpl(file, false);
        }
        throw new BussinessException(CommonErrorCode.PARAM_ERROR, file.getOriginalFilename() + "文件类型不支持,只支持CSV和excel文件");
    }
}
