/*
 * Imports student records for one organization from spreadsheet rows. The accepted columns are a
 * fixed table of fifteen built-in headers plus the organization's active, non-system custom
 * fields. buildOrgStudentDtoNew maps each row onto a StudentInfoResponseDto and a list of
 * CustomFieldValue JSON records, then checks the fields one by one and against each other.
 * saveSingleData passes the result to StudentUserService, while validate runs the same builder
 * without saving. The download methods fill a classpath workbook template, adding a header and
 * input prompt for each custom field, and write rows back out with their error messages.
 * Custom-field and staff maps are kept in BizDateThreadLocalUtil under two fixed keys, so rows
 * processed in turn reuse them.
 */
package com.ixtavan.tianxiao.sal.student.pc.impl;

import static com.google.common.base.Preconditions.checkArgument;

import com.ixtavan.tianxiao.common.service.ImportDataProcessService;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constant.Relatives;
import com.ixtavan.tianxiao.constants.DataProcType;
import com.ixtavan.tianxiao.dal.org.dao.AreaDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.Area;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldValueDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.dal.util.AreaUtils;
import com.ixtavan.tianxiao.dto.baidu.Location;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.CrmErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sal.consult.dto.ConsultCustomSourceDto;
import com.ixtavan.tianxiao.sal.consult.service.ConsultSourceService;
import com.ixtavan.tianxiao.sal.organization.org.dto.TxCascadeCredentialDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.student.api.customFields.CustomFieldService;
import com.ixtavan.tianxiao.sal.student.constant.Biz;
import com.ixtavan.tianxiao.sal.student.dto.customChoiceField.OptionDto;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldResponse;
import com.ixtavan.tianxiao.sal.student.dto.response.pc.StudentImportModel;
import com.ixtavan.tianxiao.sal.student.dto.response.pc.StudentInfoResponseDto;
import com.ixtavan.tianxiao.sal.student.dto.response.pc.StudentListResponseDto;
import com.ixtavan.tianxiao.sal.student.pc.StudentUserService;
import com.ixtavan.tianxiao.util.ExcelUtils;
import com.ixtavan.tianxiao.util.baidu.BaiduMapUtils;
import com.ixtavan.tianxiao.util.bean.BizDateThreadLocalUtil;
import com.ixtavan.tianxiao.assignment.common.util.ParamValidateUtils;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImportStudentServiceImpl implements ImportDataProcessService {
    private final static Logger log = LoggerFactory.getLogger(ImportStudentServiceImpl.class);
    /**
     * Both paths are resolved through the current thread's context class loader. The import path
     * feeds downloadImportTemplate, and the result path is the shared template for
     * downloadValidateResult and downloadImportResult.
     */
    public final static String STUDENT_IMPORT_TEMPLATE_PATH = "excel/student_import_2.xlsx";
    public final static String STUDENT_RESULT_TEMPLATE_PATH = "excel/student_result_2.xlsx";
    /**
     * Keyed by the Chinese column label. Each value holds propName, the StudentInfoResponseDto
     * property set through BeanUtils, plus index, the column position 0 to 14, and empty, which is
     * true when the column must not be blank. The static block fills it once and every method
     * after that only reads it, so all threads share it safely only as long as nothing writes to
     * it later.
     */
    private static final Map<String, Map<String, Object>> cache = Maps.newHashMap();
	/**
	 * One instance is shared and returned by every successful saveSingleData call, so callers must
	 * not change its fields.
	 */
	private final static ImportDataProcessService.SingleSaveErrorResult IMPORT_SUCCESS = ImportDataProcessService.SingleSaveErrorResult.createSuccessResult("导入成功!");
	/**
	 * Returned for any non-business exception raised while building or saving a row. Like
	 * IMPORT_SUCCESS, this one object is shared by every caller.
	 */
	private final static ImportDataProcessService.SingleSaveErrorResult IMPORT_FAIL = ImportDataProcessService.SingleSaveErrorResult.createFailResult("导入失败");
	private final static ImportDataProcessService.SingleSaveErrorResult STUDENT_EXSIST = new ImportDataProcessService.SingleSaveErrorResult(true, "学员档案已存在");
	/**
	 * The two keys below name the per-thread copies of the custom-field map and the staff-name
	 * map. The second lookup reuses whatever is stored under each key.
	 */
	public static final String org_customfield_map_Key = "orgCustomfieldMap";
	public static final String org_cascade_map_Key = "orgCascadeMap";
	
	@Autowired
	private StudentUserService studentUserService;
	@Autowired
	private OrgStudentDao orgStudentDao;
	@Autowired
	private AreaDao areaDao;
	@Autowired
	private OrgInfoService orgInfoService;
	/**
	 * Supplies the organization's custom field definitions. Header validation, row building and
	 * every download method call it.
	 */
	@Resource
	private CustomFieldService customFieldService;
	@Resource
    private CustomFieldValueDao customFieldValueDao;
	/**
	 * Supplies the staff list used to resolve the 课程顾问 column by exact name.
	 */
	@Autowired
	private TxCascadeCredentialService txCascadeCredentialService;
	/**
	 * Resolves the 来源 column by label to a source id and its paused flag.
	 */
	@Autowired
	private ConsultSourceService consultSourceService;
	
	static {
		// Each comma-separated entry is label:property:required. For example, 性别:genderStr:false
		// sends the third column (index 2) to genderStr and allows it to be blank. Only 姓名 and 手机号
		// are marked true. Entry order fixes the index values, and two other pieces of code rely
		// on that order: the birthday position checked by the downloads and the name/mobile pair
		// used by getUniqueIndex.
		String header = "姓名:name:true,手机号:mobile:true,性别:genderStr:false,来源:sourceStr:false,课程顾问:addCascadeIdStr:false,"
				+ "标签:tagsStr:false,亲属关系:relationshipStr:false,家长姓名:parentName:false,家长手机号:parentMobile:false,生日:birthday:false,"
				+ "公立学校:school:false,年级:degreeClass:false,详细地址:address:false,QQ:qq:false,邮箱:mail:false";

		if (StringUtils.isNotBlank(header) && header.contains(":")) {
			String[] headers = header.split(",");
			// num becomes each entry's index, so the position in the literal above is the column
			// order that validateHeader(List) enforces.
			int num = 0;
			Map<String, Object> subMap = null;
			for (String hea : headers) {
				subMap = Maps.newHashMap();

				String[] ps = hea.split(":");
				String description = ps[0].trim();
				String propName = ps[1];
				// Boolean.parseBoolean gives false for anything other than a case-insensitive
				// "true", so a mistyped flag silently makes the column optional.
				boolean empty = Boolean.parseBoolean(ps[2]);
				subMap.put("propName", propName);
				subMap.put("index", num);
				subMap.put("empty", empty);

				// A repeated label would overwrite the earlier entry but still advance num, which
				// would leave a gap in the index sequence.
				cache.put(description, subMap);
				num++;
			}
		}
	}

	@Override
	public DataProcType getProcessType() {
		return DataProcType.ORG_STUDENT;
	}

	@Override
	public boolean validateHeader(List<String> headers) {
		if (CollectionUtils.isEmpty(headers))
			return false;
		int index = 0;
		for (String header : headers) {
			if (!cache.containsKey(header.trim()))
				return false;
			Map<String, Object> item = cache.get(header.trim());
			int sequence = (int) item.get("index");
			if (index != sequence)
				return false;
			index++;
		}
		return true;
	}
	/**
	 * Requires the header count to equal 15 plus the number of active custom fields, and requires
	 * every header to be a built-in or custom label, matched without trimming. Only membership and
	 * the total are checked, so columns may come in any order. buildOrgStudentDtoNew calls this
	 * for every row, and each call fetches the custom fields afresh.
	 */
	public boolean validateHeader(List<String> headers, Long orgId) {
		if (CollectionUtils.isEmpty(headers))
			return false;
		Map<String, CustomFieldResponse> realCustomFields = getOrgRealCutomFieldMap(orgId);
		log.info("cache info ={},header={}", cache, headers);
		log.info("headers size={},cache size={},realCustomFields size={}", headers.size(), cache.size(), realCustomFields.size());
		// Example: with 3 active custom fields, exactly 18 headers must arrive. Sending 17 or 19
		// returns false before any label is looked at.
		if (realCustomFields.size() + cache.size() != headers.size()) {
			return false;
		}
		for (String header : headers) {
			if (!cache.containsKey(header) && !realCustomFields.containsKey(header)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True only for a custom field whose type is 4, the date type in the prompt and row-building
	 * code. Built-in columns such as 生日 always give false here.
	 */
	private boolean checkisDateType(String title, Map<String, CustomFieldResponse> realCustomFields) {
		if (realCustomFields.containsKey(title)) {
			CustomFieldResponse field = realCustomFields.get(title);
			return field.getType() == 4;
		} else {
			return false;
		}
	}
	/**
	 * Turns a cell value into text for the result workbooks. Null becomes "". A Long under a
	 * date-type custom header is formatted as yyyy/MM/dd in the JVM default time zone, so 0
	 * becomes "1970/01/01" under UTC. Any other value is written with toString().
	 */
	private String excelValue2Str(Object value, String title, Map<String, CustomFieldResponse> realCustomFields) {
		boolean isDateType = checkisDateType(title, realCustomFields);
		String valueStr = "";
		if (value != null) {
			if (isDateType) { // 日期类型的以数字形式被读出来，需要正确格式化
				if (value instanceof Long) {
					Date date = new Date((Long) value);
					SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd");
					valueStr = dateFormat2.format(date);
				} else {
					valueStr = value.toString();
				}
			} else {
				valueStr = value.toString();
			}
		}
		return valueStr;
	}
	/**
	 * Builds the input-prompt text for one custom field column and attaches it to that column
	 * through ExcelUtils.setHSSFStringPrompt, using the column index as both bounds. Example: a
	 * required single-choice field with active options A and B yields "必填,请在\"A,B\"中选择输入;". A
	 * multi-choice field also gets the comma note. Options with isPaused other than 0 are left
	 * out, and a choice field with no active options gets only the required marker.
	 */
	private void buildFieldPrompt(CustomFieldResponse field, XSSFSheet sheet, int tempColumnNum) {
		String promptTitle = "";
		String promptContent = "";
		int type = field.getType();
		boolean required = field.getIsRequired() == 1;
		promptContent += required ? "必填," : "非必填,";
		if (type == 1) { // 文本
			promptContent += "请输入不超过30个字符;";
		} else if (type == 4) { // 日期
			promptContent += "日期需为2000/1/1或者2000-1-1格式;";
		} else if (type == 2 || type == 3) { // 选项型
			List<String> options = Lists.newArrayList();
			for (OptionDto optionDto : field.getOptionList()) {
				if (optionDto.getIsPaused() == 0) {
					options.add(optionDto.getLabel());
				}
			}
			String optionStr = StringUtils.join(options, ",");
			if (StringUtils.isNotBlank(optionStr)) {
				promptContent += "请在\"" + optionStr + "\"中选择输入;";
			}
			if (type == 3) {
				promptContent += "不同选项用逗号分隔。";
			}
		}
		ExcelUtils.setHSSFStringPrompt(sheet, promptTitle, promptContent, 2, 1000, tempColumnNum, tempColumnNum);
	}
	
	/**
	 * Keyed by label and limited to fields with isSystem 0 and isPaused 0. This is the same filter
	 * the download methods use when they append header columns. If two fields share a label, the
	 * later one in the list replaces the earlier one.
	 */
	private Map<String, CustomFieldResponse> getOrgRealCutomFieldMap(Long orgId) {
        List<CustomFieldResponse> fields = customFieldService.getCustomFieldList(orgId);
        Map<String, CustomFieldResponse> realCustomFields = Maps.newHashMap();
        for (CustomFieldResponse field : fields) {
            if (field.getIsSystem() == 0 && field.getIsPaused() == 0) {
            	realCustomFields.put(field.getLabel(), field);
            }
        }
        return realCustomFields;
    }
	/**
	 * Keyed by staff name, with no filtering. If two staff share a name, the later one wins, so
	 * that name always resolves to the last one's cascade id.
	 */
	private Map<String, TxCascadeCredentialDto> getOrgCascadeMapFieldMap(Long orgId) {
        List<TxCascadeCredentialDto> list = txCascadeCredentialService.getTxCascadeCredentialList(orgId);
        Map<String, TxCascadeCredentialDto> cascadeMap = Maps.newHashMap();
        for (TxCascadeCredentialDto cascade : list) {
        	cascadeMap.put(cascade.getName(), cascade);
        }
        return cascadeMap;
    }
	
	@Override
	public SingleSaveErrorResult saveSingleData(Long orgId, Long cascadeId, List<String> headers, Object[] lineData, boolean updateRepeat) {
		log.info("^************************** lineData: "+lineData);
		checkArgument(orgId != null && orgId > 0, "illegal orgId.");
		checkArgument(lineData != null && lineData.length > 0, "lineData 为空");
		try {
			StudentImportModel model = new StudentImportModel();
			buildOrgStudentDtoNew(model, lineData, headers, updateRepeat, orgId);
			StudentInfoResponseDto studentInfo = model.getStudentInfoResponseDto();
			if (StringUtils.isNotBlank(studentInfo.getTagsStr())) {
				// Splits on ',', '|' and '，', drops blank pieces and removes duplicates in first-seen
				// order before saving. For example, "数学，英语,数学" becomes "数学,英语". Pieces are not
				// trimmed.
				String[] tags = studentInfo.getTagsStr().split("[,|，]");
				Map<String, String> map = new LinkedHashMap<>();
				for (String t : tags) {
					if (StringUtils.isNotBlank(t)) {
						map.put(t, "");
					}
				}
				StringBuilder builder = new StringBuilder();
				for (String t : map.keySet()) {
					builder.append(t).append(",");
				}
				// Removes the trailing comma. If every piece was blank the tags become "", so
				// "数学,,英语" is saved as "数学,英语" and ",," is saved as "".
				studentInfo.setTagsStr(builder.length() > 0 ? builder.substring(0, builder.length()-1) : "");
			}
			// A blank 课程顾问 cell leaves addCascadeId null, which is sent as 0. The custom field
			// values collected by the builder go along in column order.
			studentUserService.addStudentInfo(orgId, studentInfo.getAddCascadeId()==null?0:studentInfo.getAddCascadeId().intValue(), studentInfo, updateRepeat, model.getFieldsValue());
		} catch (BussinessException ex) {
			// Only the STUDENT_HAS_EXISTS code gets the fixed 学员已存在 message. Every other business
			// error, including the format errors raised by the builder, passes its own message
			// through to the result.
			if (ex.getErrorCode().getSubsystemErrorCode() == CrmErrorCode.STUDENT_HAS_EXISTS.getSubsystemErrorCode()) {
				return ImportDataProcessService.SingleSaveErrorResult.createFailResult("学员已存在");
			}
			log.warn("save clue error:{}", ex);
			return ImportDataProcessService.SingleSaveErrorResult.createFailResult(ex.getMessage());
		} catch (Exception ex) {
			log.warn("save clue error:{}", ex);
			return IMPORT_FAIL;
		}
		return IMPORT_SUCCESS;
	}
    /**
     * On the first call in a thread, fetches the map and stores it under org_customfield_map_Key.
     * Later calls return the stored map whatever orgId they pass, so only the first call's orgId
     * decides its contents. Custom fields added or paused after that are not seen until the entry
     * is replaced.
     */
    private Map<String, CustomFieldResponse> getOrgRealCutomFieldMapFromThreadLocal(Long orgId) {
    	Map<String, CustomFieldResponse> customMap;
		if (null == BizDateThreadLocalUtil.get(org_customfield_map_Key)) {
			customMap = getOrgRealCutomFieldMap(orgId);
			BizDateThreadLocalUtil.set(org_customfield_map_Key, customMap);
		} else {
			customMap = (Map<String, CustomFieldResponse>)BizDateThreadLocalUtil.get(org_customfield_map_Key);
		}
		return customMap;
    }
    /**
     * Works the same way as the custom-field getter, using org_cascade_map_Key. Staff lookups for
     * every later row in the thread use the list fetched on the first call.
     */
    private Map<String, TxCascadeCredentialDto> getOrgCascadeMapFromThreadLocal(Long orgId) {
    	Map<String, TxCascadeCredentialDto> cascadeMap;
		if (null == BizDateThreadLocalUtil.get(org_cascade_map_Key)) {
			cascadeMap = getOrgCascadeMapFieldMap(orgId);
			BizDateThreadLocalUtil.set(org_cascade_map_Key, cascadeMap);
		} else {
			cascadeMap = (Map<String, TxCascadeCredentialDto>)BizDateThreadLocalUtil.get(org_cascade_map_Key);
		}
		return cascadeMap;
    }
    
    
    /**
     * Fills model from one row in two passes. The first pass goes column by column, matched by
     * header label rather than position, and either sets built-in properties on the DTO or builds
     * one CustomFieldValue per custom column. The second pass resolves and checks the assembled
     * DTO: source, staff, name, mobile, gender, tags, relationship, lengths, QQ, mail and the
     * duplicate check. The first failure throws BussinessException. Side effect: a valid birthday
     * cell in lineData is replaced with epoch milliseconds, and the result downloads rely on that.
     */
    private void buildOrgStudentDtoNew(StudentImportModel model, Object[] lineData, List<String> headers, boolean updateRepeat, Long orgId) {
        // The count check runs first, so a short row reports the mismatch message rather than a
        // header error.
        checkArgument(lineData.length == headers.size(), "数据数目和表头不匹配");
        checkArgument(validateHeader(headers, orgId), "表头格式错误:" + headers.toString());
        StudentInfoResponseDto dto = model.getStudentInfoResponseDto();
        // Both formats parse leniently by default and stop at the end of the pattern. So
        // "2001/13/1" rolls over to 2002/01/01, and "2001-1-1abc" is read as 2001-01-01 instead of
        // failing.
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, CustomFieldResponse> customMap = getOrgRealCutomFieldMapFromThreadLocal(orgId);
    	Map<String, TxCascadeCredentialDto> cascadeMap = getOrgCascadeMapFromThreadLocal(orgId);
    	
        // A header found in neither map is skipped. validateHeader has already rejected such
        // headers, so in practice every column lands in one of the two branches below.
        for (int i = 0; i < lineData.length; i++) {
        	String head = headers.get(i);
            if (cache.containsKey(head)) {
            	//通用属性
	        	String fieldName = cache.get(head).get("propName").toString();
	            boolean empty = Boolean.parseBoolean(cache.get(headers.get(i)).get("empty").toString());
	            String name = headers.get(i);
	            Object value = lineData[i];
	            if (fieldName != null) {
	                // A null or "" birthday skips this branch and goes to the generic one, where
	                // it is optional and sets nothing.
	                if (fieldName.equals("birthday") && lineData[i] != null && !lineData[i].equals("")) {
	                    try {
	                    	Date date = null;
	                    	if (value instanceof Date) {
	                    		date = (Date)value;
	                    	} else if (value instanceof String) {
	                    		// A string containing '/' is read as yyyy/MM/dd, otherwise one
	                    		// containing '-' as yyyy-MM-dd. A string with neither, such as
	                    		// "20010101", is rejected.
	                    		if (((String) value).contains("/")) {
		                    		date = dateFormat2.parse(value.toString());
		                    	} else if (((String) value).contains("-")) {
		                    		date = dateFormat3.parse(value.toString());
		                    	} else {
				                    throw new BussinessException(CommonErrorCode.PARAM_ERROR);
		                    	}
	                    	} else if (value instanceof Long) {
	                    		date = new Date(((Long) value).longValue());
	                    	}
	                        dto.setBirthdayStr(date);
	                        dto.setBirthday(date.getTime());
	                        // Writes the parsed date back into the caller's row as a long. The
	                        // result downloads look for that long in the birthday position and
	                        // write it as a date cell.
	                        lineData[i] = date.getTime();
	                    } catch (Exception e) {
	                    	log.warn("CustomField date type format error", e);
	                        throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【生日】格式有误，需为2001/1/1或者2001-1-1样式");
	                    }
	                } else {
	                    // The required check looks at the raw value, so "  " passes here. It is
	                    // then skipped by the next check, which leaves the property unset. For 姓名
	                    // and 手机号 the later isBlank checks still catch this.
	                    if (empty && (value == null || "".equals(value))) throw new BussinessException(CrmErrorCode.FORMAT_ERROR, "【" + name + "】不能为空");
	                    try {
	                    	// Only non-null values that are not blank strings are set, and strings
	                    	// are trimmed first. So "  13800000000 " is stored as "13800000000"
	                    	// and an empty optional cell leaves the DTO property untouched.
	                    	if (value != null && (!(value instanceof String) || !StringUtils.isBlank((String)value))) {
	                    		if (value instanceof  String){
			                    	value = value.toString().trim();
			                    }
	                    		BeanUtils.setProperty(dto, fieldName, value);
	                    	}
	                    } catch (IllegalAccessException | InvocationTargetException e) {
	                    	log.warn("set StudentListResponseDto.{} = {} failed!", fieldName, value);
	                        throw new BussinessException(CrmErrorCode.FORMAT_ERROR);
	                    }
	                }
	            }
            } else if (customMap.containsKey(head)) {
            	// 自定义属性
            	CustomFieldResponse customField = customMap.get(head);
            	// empty is true when the custom field is required (isRequired 1), matching the
            	// meaning of the built-in flag.
            	boolean empty = customField.getIsRequired() == 1;
                int type = customField.getType();
                Object value = lineData[i];
                if (empty && (value == null || "".equals(value))) throw new BussinessException(CrmErrorCode.FORMAT_ERROR, "【" + head + "】不能为空");
                // strValue is never null from here on, so an absent cell reaches the type branches
                // as "".
                String strValue = value == null ? "" : value.toString();
                Map<String, Object> map = Maps.newHashMap();
                // Text is measured in Java chars. The limit is 30, or 500 when
                // orgInfoService.isOptimal(orgId) is true, so a 40-char entry fails only for the
                // first kind of organization. An empty optional text cell is still stored, as
                // {"content":""}.
                if (type == 1) { // 文本
                	if (strValue != null) {
	                	int maxLength = 30;
	                	if (orgInfoService.isOptimal(orgId)) {
	                		maxLength = 500;
	                	}
	                	if (strValue.length() > maxLength) {
	                		throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【" + head + "】文本不能超过" + maxLength + "个字符");
	                	}
                	}
                    map.put("content", strValue);
                } else if (type == 2) {
                    // A single-choice value must equal an active option's label exactly, without
                    // trimming. If several active options share that label, the last one matched
                    // is stored. A blank optional cell leaves the map empty.
                    if (!(strValue == null || strValue.equals(""))) {
                    	List<OptionDto> optionList = customField.getOptionList();
                    	for (OptionDto option : optionList) {
                    		if (option.getIsPaused() == 0 && StringUtils.equals(option.getLabel(), strValue)) {
                                map.put("id", option.getId());
                                map.put("value", option.getLabel());
                            }
                    	}
                    	if (map.isEmpty()) {
                            throw new BussinessException(CrmErrorCode.FORMAT_ERROR, "【" + head + "】所填内容和系统选项不匹配");
                        }
                    }
                } else if (type == 3) {
	                // Splits on ',', '|' or '，' and trims each piece, keeping empty pieces.
	                // Example: "A， B|C" gives [A, B, C], while "A,,B" gives [A, "", B]. The empty
	                // piece can never match, so that value fails the size check below.
	                List<String> result = Splitter.onPattern("[,|，]").trimResults().splitToList(strValue);
	                List<Map<String, Object>> options = Lists.newArrayList();
	                List<OptionDto> optionList = customField.getOptionList();
	                if (StringUtils.isNotBlank(strValue) && CollectionUtils.isNotEmpty(result)) {
	                    for (OptionDto optionDto : optionList) {
	                        if (optionDto.getIsPaused() == 0 && result.contains(optionDto.getLabel())) {
	                            Map<String, Object> option = Maps.newHashMap();
	                            option.put("id", optionDto.getId());
	                            option.put("value", optionDto.getLabel());
	                            options.add(option);
	                        }
	                    }
	                    if (options.isEmpty()) {
	                        throw new BussinessException(CrmErrorCode.FORMAT_ERROR, "【" + head + "】所填内容和系统选项不匹配");
	                    }
	                    // Each piece must match a distinct active option, because the options are
	                    // counted once each. "A,A" gives 2 pieces but only 1 matched option and is
	                    // rejected, as is any unknown piece.
	                    if (options.size() != result.size()) {
	                        throw new BussinessException(CrmErrorCode.FORMAT_ERROR, "【" + head + "】所填内容和系统选项不匹配");
	                    }
	                }
	                // The options key is added only when something matched, so a blank optional
	                // multi-choice value is stored as {}.
	                if (options.size() > 0) {
	                    map.put("options", options);
	                }
                } else if (type == 4) {
                	if (value != null && !"".equals(value)) {
	                	log.info("CustomField date type format strValue:{}", value);
	                	try {
	                		Date date = null;
	                    	// Accepts a Date, a String read as yyyy-MM-dd when it contains '-'
	                    	// and as yyyy/MM/dd otherwise, or a Long in
	                    	// milliseconds. Any other value type leaves the map empty, which only
	                    	// fails below if the field is required.
	                    	if (value instanceof Date) {
	                    		date = (Date)value;
	                    	} else if (value instanceof String) {
	                    		// A string with '-' is parsed as yyyy-MM-dd and any other string
	                    		// as yyyy/MM/dd, both leniently. ParseException falls to the catch
	                    		// below and becomes the column's 日期格式不正确 message.
	                    		date = strValue.contains("-") ? dateFormat3.parse(strValue) : dateFormat2.parse(strValue);
	                    	} else if (value instanceof Long) {
	                    		date = new Date(((Long) value).longValue());
	                    	}
	                    	if (date != null) {
	                    		map.put("content", date.getTime());
	                    	}
	                    } catch (Exception e) {
	                    	log.error("CustomField date type format error", e);
	                        throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【" + head + "】日期格式不正确");
	                    }
                	}
                } else {
                	// Only types 1 to 4 are handled. Any other type rejects the row, even when its
                	// cell is empty.
                	throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【" + head + "】不支持的自定义数据类型");
                }
                // This catches required fields that passed the raw-value check but produced
                // nothing. Examples are a choice value of only spaces, or a date of an unhandled
                // value type. Type 1 always puts content, so it never trips here.
                if (empty && MapUtils.isEmpty(map)) {
                    throw new BussinessException(CrmErrorCode.FORMAT_ERROR, "【" + head + "】所填内容和系统选项不匹配");
                }
                
                // One value record is made for every custom column, empty or not. The JSON shapes
                // are {"content":"text"}, {"id":…,"value":"label"},
                // {"options":[{"id":…,"value":…}]}, {"content":millis} for dates, or {} when
                // nothing was entered.
                CustomFieldValue cfvalue = new CustomFieldValue();
                log.debug("customField = {}", customField);
                log.debug("customField id = {}", customField.getId());
                log.debug("customField key = {}", customField.getKey());
                cfvalue.setFieldId(customField.getId());
                cfvalue.setFieldType(customField.getType());
                cfvalue.setOrgId(orgId);
                Gson gson = new Gson();
                cfvalue.setValue(gson.toJson(map));
                
                // The records accumulate on the model in column order. saveSingleData passes them
                // to addStudentInfo, while validate throws the model away.
                model.getFieldsValue().add(cfvalue);
            }
        }
        
        
        // These checks run after the loop because they need values the loop set on the DTO. The
        // source label is limited to 30 chars, must match an existing source and must not be
        // paused. Its id is narrowed to int with intValue().
        if (!StringUtils.isBlank(dto.getSourceStr())) {
        	if (dto.getSourceStr().length() > 30) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【来源】最多输入30个字符");
            }
            ConsultCustomSourceDto sourceDto = consultSourceService.getByLabel(orgId, dto.getSourceStr());
            if (sourceDto == null) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【来源】所填内容与系统选项不匹配");
            }
            if (Flag.getBoolean(sourceDto.getIsPaused())) {
            	throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【来源】该来源类型已被停用");
            }
            dto.setSource(sourceDto.getId().intValue());
        }
        
        // The staff name must equal a key of the per-thread cascade map exactly, since the generic
        // branch has already trimmed it. A name that matches no staff member rejects the row.
        if (StringUtils.isNotBlank(dto.getAddCascadeIdStr())) {
        	TxCascadeCredentialDto cascadeDto = cascadeMap.get(dto.getAddCascadeIdStr());
        	if (cascadeDto == null) {
        		throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【课程顾问】所填内容不是天校员工");
        	}
        	dto.setAddCascadeId(cascadeDto.getCascadeId());
        }
        // Because the first failing check throws, each field reports only one error. For example,
        // a 10-digit mobile reports the length message before the prefix is checked.
        if (StringUtils.isBlank(dto.getName())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【姓名】不能为空");
        } else if (dto.getName().length() > 30) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【姓名】最多输入30个字符");
        }
        if (StringUtils.isBlank(dto.getMobile())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【手机号】不能为空");
        } else if (dto.getMobile().length() != 11) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【手机号】需为11位数字");
        } else if (!dto.getMobile().startsWith("1")) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【手机号】必须以1开头");
        } else if (!ParamValidateUtils.validateMobile(dto.getMobile())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【手机号】不能包含特殊字符或空格");
        }
        // Exact matches only: 男 gives 0, 女 gives 1, and a blank cell gives -1. Any other text,
        // including "男 " with an inner space, rejects the row. Note that leading and trailing
        // spaces were already trimmed when the property was set.
        if (StringUtils.isNotBlank(dto.getGenderStr())) {
            if (dto.getGenderStr().equals("男")) {
            	dto.setGender(0L);
            } else if (dto.getGenderStr().equals("女")) {
            	dto.setGender(1L);
            } else {
            	throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【性别】所填内容与系统选项不匹配");
            }
        } else {
        	dto.setGender(-1L);
        }
        
        // Tags are counted after blank pieces and duplicates are dropped but without trimming, so
        // "a,a,b" counts as 2. Each remaining tag may be at most 15 chars. saveSingleData repeats
        // the same split before saving.
        if (StringUtils.isNotBlank(dto.getTagsStr())) {
            String[] tags = dto.getTagsStr().split("[,|，]");
            Map<String, String> map = new LinkedHashMap<>();
            for (String t : tags) {
                if (StringUtils.isNotBlank(t)) {
                    map.put(t, "");
                }
            }
            if (map.keySet().size() > Biz.MAX_TAGS) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【标签】最多输入30个标签");
            }
            for (String tag : map.keySet()) {
                if (tag.length() > 15) {
                    throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【标签】单个标签最多输入15个字符");
                }
            }
        }
        // The relationship text must be a value Relatives.getValue recognizes. The lookup result
        // is stored as the numeric relationship.
        if (StringUtils.isNotBlank(dto.getRelationshipStr())) {
        	if (Relatives.getValue(dto.getRelationshipStr()) == null) {
        		throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【亲属关系】所填内容与系统选项不匹配");
        	}
        	dto.setRelationship(Relatives.getValue(dto.getRelationshipStr()));
        }
        if (StringUtils.isNotBlank(dto.getParentName()) && dto.getParentName().length() > 30) {
        	throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长姓名】最多输入30个字符");
        }
        // The parent mobile is optional, but when present it goes through the same length,
        // leading-1 and validateMobile checks as the student mobile.
        if (StringUtils.isNotBlank(dto.getParentMobile())) {
            if (StringUtils.isBlank(dto.getParentMobile())) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长手机号】不能为空");
            } else if (dto.getParentMobile().length() != 11) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长手机号】需为11位数字");
            } else if (!dto.getParentMobile().startsWith("1")) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长手机号】必须以1开头");
            } else if (!ParamValidateUtils.validateMobile(dto.getParentMobile())) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长手机号】不能包含特殊字符或空格");
            }
        }
        if (StringUtils.isNotBlank(dto.getSchool()) && dto.getSchool().length() > 30) {
        	throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【公立学校】最多输入30个字符");
        }
        if (StringUtils.isNotBlank(dto.getDegreeClass()) && dto.getDegreeClass().length() > 30) {
        	throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【年级】最多输入30个字符");
        }
        // The QQ value must be at most 30 chars and contain only ASCII digits, so "12345" passes
        // and "12 345" fails.
        if (StringUtils.isNotBlank(dto.getQq())) {
        	if (dto.getQq().length() > 30) {
        		throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【QQ】最多输入30个字符");
        	}
        	if (!Pattern.matches("^[0-9]*$", dto.getQq())) {
        		throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【QQ】需填写数字");
        	}
        }
        if (StringUtils.isNotBlank(dto.getMail())) {
        	if (dto.getMail().length() > 50) {
        		throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【邮箱】最多输入50个字符");
        	}
        	if (!Pattern.matches("^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$", dto.getMail())) {
        		throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【邮箱】格式不正确");
        	}
        }
        
        // When updateRepeat is true the existence check is skipped and saving is left to
        // addStudentInfo. Otherwise any existing student in the organization with the same mobile
        // and name rejects the row.
        if (!updateRepeat) {
			OrgStudent orgStudent = orgStudentDao.getStudentByMobileAndName(orgId, dto.getMobile(), dto.getName());
			if (orgStudent != null) {
				throw new BussinessException(CrmErrorCode.CUSTOM_HAS_EXISTS, "【冲突】已存在名称、手机号相同的学员");
			}
		}
    }
    
    @SuppressWarnings("unused")
	private void buildOrgStudentDtoOld(StudentListResponseDto dto, Object[] lineData, List<String> headers, boolean updateRepeat, Long orgId) {
        checkArgument(lineData.length == headers.size(), "数据数目和表头不匹配");
        checkArgument(validateHeader(headers), "表头格式错误:" + headers.toString());
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss 'CST' yyyy", Locale.ENGLISH);
        for (int i = 0; i < lineData.length; i++) {
            String fieldName = cache.get(headers.get(i)).get("propName").toString();
            if (fieldName != null && fieldName.equals("birthday") && lineData[i] != null && !lineData[i].equals("")) {
                try {
                    Date date = dateFormat.parse(lineData[i].toString());
                    dto.setBirthdayStr(dateFormat.parse(lineData[i].toString()));
                    dto.setBirthday(date.getTime());
                    lineData[i] = lineData[i].toString();
                    break;
                } catch (Exception e) {
                }
            }
        }

        for (int i = 0; i < lineData.length; i++) {
            String fieldName = cache.get(headers.get(i)).get("propName").toString();
            boolean empty = Boolean.parseBoolean(cache.get(headers.get(i)).get("empty").toString());
            String name = headers.get(i);
            Object value = lineData[i];
            if (fieldName != null) {
                if (fieldName.equals("birthday") && lineData[i] != null && !lineData[i].equals("")) {
                    try {
                        Date date = dateFormat.parse(lineData[i].toString());
                        dto.setBirthdayStr(dateFormat.parse(lineData[i].toString()));
                        dto.setBirthday(date.getTime());
                        lineData[i] = lineData[i].toString();
                    } catch (Exception e) {
                        throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【生日】格式有误，需为2001/1/1或者2001-1-1样式");
                    }
                } else {
                    if (empty && (value == null || "".equals(value))) throw new BussinessException(CrmErrorCode.FORMAT_ERROR, "【" + name + "】不能为空");
                    try {
                    	if (value != null && (!(value instanceof String) || !StringUtils.isBlank((String)value))) {
		                    if (value instanceof  String){
		                    	value = value.toString().trim();
		                    }
                    		BeanUtils.setProperty(dto, fieldName, value);
                    	}
                    } catch (IllegalAccessException | InvocationTargetException e) {
                    	log.warn("set StudentListResponseDto.{} = {} failed!", fieldName, value);
                        throw new BussinessException(CrmErrorCode.FORMAT_ERROR);
                    }
                }
            }
        }
        
        if (StringUtils.isBlank(dto.getName())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【姓名】不能为空");
        } else if (dto.getName().length() > 30) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【姓名】最多输入30个字符");
        }
        if (StringUtils.isBlank(dto.getMobile())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【手机号】不能为空");
        } else if (dto.getMobile().length() != 11) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【手机号】需为11位数字");
        } else if (!dto.getMobile().startsWith("1")) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【手机号】必须以1开头");
        } else if (!ParamValidateUtils.validateMobile(dto.getMobile())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【手机号】不能包含特殊字符或空格");
        }
        if (StringUtils.isNotBlank(dto.getGenderStr())) {
            if (dto.getGenderStr().equals("男")) {
            	dto.setGender(0L);
            } else if (dto.getGenderStr().equals("女")) {
            	dto.setGender(1L);
            } else {
            	throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【性别】所填内容与系统选项不匹配");
            }
        } else {
        	dto.setGender(-1L);
        }
        
        if (StringUtils.isNotBlank(dto.getTagsStr())) {
            String[] tags = dto.getTagsStr().split("[,|，]");
            Map<String, String> map = new LinkedHashMap<>();
            for (String t : tags) {
                if (StringUtils.isNotBlank(t)) {
                    map.put(t, "");
                }
            }
            if (map.keySet().size() > Biz.MAX_TAGS) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【标签】最多输入30个标签");
            }
            for (String tag : map.keySet()) {
                if (tag.length() > 15) {
                    throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【标签】单个标签最多输入15个字符");
                }
            }
        }
        if (StringUtils.isNotBlank(dto.getRelationshipStr())) {
        	if (Relatives.getValue(dto.getRelationshipStr()) == null) {
        		throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【亲属关系】所填内容与系统选项不匹配");
        	}
        	dto.setRelationship(Relatives.getValue(dto.getRelationshipStr()));
        }
        if (StringUtils.isNotBlank(dto.getParentName()) && dto.getParentName().length() > 30) {
        	throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长姓名】最多输入30个字符");
        }
        if (StringUtils.isNotBlank(dto.getParentMobile())) {
            if (StringUtils.isBlank(dto.getParentMobile())) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长手机号】不能为空");
            } else if (dto.getParentMobile().length() != 11) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长手机号】需为11位数字");
            } else if (!dto.getParentMobile().startsWith("1")) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长手机号】必须以1开头");
            } else if (!ParamValidateUtils.validateMobile(dto.getParentMobile())) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长手机号】不能包含特殊字符或空格");
            }
        }
        if (StringUtils.isNotBlank(dto.getSchool()) && dto.getSchool().length() > 30) {
        	throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【公立学校】最多输入30个字符");
        }
        if (StringUtils.isNotBlank(dto.getDegreeClass()) && dto.getDegreeClass().length() > 30) {
        	throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【年级】最多输入30个字符");
        }
        if (StringUtils.isNotBlank(dto.getQq())) {
        	if (dto.getQq().length() > 30) {
        		throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【QQ】最多输入30个字符");
        	}
        	if (!Pattern.matches("^[0-9]*$", dto.getQq())) {
        		throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【QQ】需填写数字");
        	}
        }
        if (StringUtils.isNotBlank(dto.getMail())) {
        	if (dto.getMail().length() > 50) {
        		throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【邮箱】最多输入50个字符");
        	}
        	if (!Pattern.matches("^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$", dto.getMail())) {
        		throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【邮箱】格式不正确");
        	}
        }
        
        String province = dto.getProvince();
        String city = dto.getCity();
        String county = dto.getCounty();
        String address = dto.getAddress();
        String region = "";
        int level = 0;
        if (StringUtils.isNotBlank(county)) {
            region = county;
            level = AreaUtils.AreaLevel.COUNTY.ordinal();
        } else if (StringUtils.isNotBlank(city)) {
            region = city;
            level = AreaUtils.AreaLevel.CITY.ordinal();
        } else if (StringUtils.isNotBlank(province)) {
            region = province;
            level = AreaUtils.AreaLevel.PROVINCE.ordinal();
        }
        long areaId = getAreaId(region, level);
        try {
            Location location = BaiduMapUtils.getLngAndLat(address, region);
            if (location != null) {
                dto.setLatitude(location.getLat());
                dto.setLongitude(location.getLng());
            }
            dto.setAreaId(areaId);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        if (!updateRepeat) {
			OrgStudent orgStudent = orgStudentDao.getStudentByMobileAndName(orgId, dto.getMobile(), dto.getName());
			if (orgStudent != null) {
				throw new BussinessException(CrmErrorCode.CUSTOM_HAS_EXISTS, "【冲突】已存在名称、手机号相同的学员");
			}
		}
        return;
    }
    
    @SuppressWarnings("unused")
	private void wrapDto(StudentListResponseDto student) throws UnsupportedEncodingException {
        String province = student.getProvince();
        String city = student.getCity();
        String county = student.getCounty();
        String address = student.getAddress();
        String region = "";
        int level = 0;
        if (StringUtils.isNotBlank(county)) {
            region = county;
            level = AreaUtils.AreaLevel.COUNTY.ordinal();
        } else if (StringUtils.isNotBlank(city)) {
            region = city;
            level = AreaUtils.AreaLevel.CITY.ordinal();
        } else if (StringUtils.isNotBlank(province)) {
            region = province;
            level = AreaUtils.AreaLevel.PROVINCE.ordinal();
        }
        long areaId = getAreaId(region, level);
        Location location = BaiduMapUtils.getLngAndLat(address, region);
        if (location != null) {
            student.setLatitude(location.getLat());
            student.setLongitude(location.getLng());
        }
        student.setAreaId(areaId);
        
        if (student.getGenderStr() == null || student.getGenderStr().equals("")) {
        	student.setGender(-1L);
        } else {
            if (student.getGenderStr().equals("女")) {
            	student.setGender(1L);
            } else {
            	student.setGender(0L);
            }
        }
        
        if (student.getRelationshipStr() != null) {
        	student.setRelationship(Relatives.getValue(student.getRelationshipStr()));
        }
    }

    private long getAreaId(String region, int level) {
        if (StringUtils.isBlank(region) || level == 0) {
            return 0L;
        } else {
            List<Area> areas = areaDao.getAreaByBname(region, level);
            if (CollectionUtils.isNotEmpty(areas)) {
                return areas.get(0).getId();
            } else {
                return 0L;
            }
        }
    }

    @Override
    public BatchSaveResult batchImportDatas(Long orgId, Long cascadeId, List<String> headers, List<Object[]> datas, boolean updateRepeat) {
        BatchSaveResult batchSaveResult = new BatchSaveResult();
        for (int i = 0; i < datas.size(); i ++) {
            Object[] data = datas.get(i);
            try {
                // isRepeat results go to repeatIndexs; other failed results and thrown errors go to
                // failIndexs. saveSingleData throws only from its orgId and lineData
                // preconditions, which sit outside its try. Indexes are positions in datas.
                SingleSaveErrorResult singleSaveErrorResult = this.saveSingleData(orgId, cascadeId, headers, data, updateRepeat);
                if (singleSaveErrorResult.isRepeat()) {
                    batchSaveResult.getRepeatIndexs().add(i);
                } else if (!singleSaveErrorResult.isSuccess()) {
                    batchSaveResult.getFailIndexs().add(i);
                }
            } catch (Throwable ex) {
                batchSaveResult.getFailIndexs().add(i);
            }
        }
        return batchSaveResult;
    }

    @Override
    public void afterComplete(int succesNum) {
        log.info("[Upload] upload complete!");
    }

    @Override
    public int[] getUniqueIndex() {
        return new int[] { 0, 1 } ;
    }

    @Override
    public SingleSaveErrorResult validate(Long orgId, Long cascadeId, List<String> headers, SingleSaveErrorResult result, List<SingleSaveErrorResult> dataList, boolean updateRepeat) {
        result.setSuccess(true);
        try {
            buildOrgStudentDtoNew(new StudentImportModel(), result.getLineData(), headers, updateRepeat, orgId);
        } catch (BussinessException e) {
            result.setSuccess(false);
            result.setErrorMsg(e.getMessage());
            log.warn(e.getMessage(),e);
        } catch(Exception e) {
            log.error("", e);
            result.setSuccess(false);
            result.setErrorMsg(CommonErrorCode.SYSTEM_ERROR.getMessage());
        }

        return result;
    }

    @Override
    public void downloadValidateResult(OutputStream os, Long orgId, String taskId, Collection<SingleSaveErrorResult> data) { //在验证和导入后生成的excel文件
        InputStream in = null;
        try {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(STUDENT_RESULT_TEMPLATE_PATH);
            XSSFWorkbook workbook = new XSSFWorkbook(in);//定义工作簿
            // Sheet index 1 is the second sheet. Row 1 holds the titles and row 2 is the styled
            // demo row, whose cell styles and formats are reused for the data rows.
            XSSFSheet sheet = workbook.getSheetAt(1);//定义工作表  
            XSSFRow row = null;
            int demoRowNo = 2;//表示2表格的第三行，默认填的有样式的数据
            int rowNo = demoRowNo;
            int cellNo = 0;
            XSSFRow titleRow = sheet.getRow(1); //表格第二行，即表明行
            XSSFCell defualtTitlecell = titleRow.getCell(titleRow.getFirstCellNum());
            XSSFCellStyle defaultTitleCellStype = defualtTitlecell.getCellStyle(); //得到表头的样式，后面添加新列时用
            // POI's getLastCellNum is one past the last cell index, so the first custom field
            // column goes directly after the template's last column.
            int lasterCellNum = titleRow.getLastCellNum();
            int tempColumnNum = lasterCellNum;

            List<CustomFieldResponse> fields = customFieldService.getCustomFieldList(orgId);
            Map<String, CustomFieldResponse> fieldMap = Maps.newHashMap();
            // Custom columns follow the order that getCustomFieldList returns them in, with the
            // same active, non-system filter that header validation uses. fieldMap lets
            // excelValue2Str find the date-type columns.
            for (CustomFieldResponse field : fields) {
                if (field.getIsSystem() == 0 && field.getIsPaused() == 0) {
                	 fieldMap.put(field.getLabel(), field);
                    // add title and prompts
                    ExcelUtils.fillTheXSSFCellWithStringValue(sheet, 1, tempColumnNum, defaultTitleCellStype,
                            field.getLabel());
                    buildFieldPrompt(field, sheet, tempColumnNum);
                    tempColumnNum ++;
                }
            }

            //获取数据格式
            Map<Integer, ExcelUtils.CellInfo> demoFormatMap = ExcelUtils.getCellInfoMap(sheet, demoRowNo, 0,
                    tempColumnNum > lasterCellNum ? tempColumnNum - 1 : lasterCellNum);
            Object value = null;
            // 准备获取数据表格的样式
            sheet.getRow(demoRowNo).createCell(0);
            XSSFCellStyle rightCellStyle = sheet.getRow(demoRowNo).getCell(0).getCellStyle();
            // These settings change the demo cell's style object itself, so they also reach every
            // other cell sharing that style.
            rightCellStyle.setWrapText(true);
            rightCellStyle.setLocked(false);
            rightCellStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT);
            
            ExcelUtils.fillCellStyleWithBGColor(rightCellStyle, new XSSFColor(Color.WHITE), XSSFCellStyle.SOLID_FOREGROUND);
            ExcelUtils.fillCellStyleWithFullBorder(rightCellStyle,XSSFCellStyle.SOLID_FOREGROUND, IndexedColors.GREY_25_PERCENT.getIndex());
           
            // errorCellStyle starts as a copy of the white style and then gets a yellow fill, so
            // failed and successful rows differ only by background.
            XSSFCellStyle errorCellStyle = (XSSFCellStyle) rightCellStyle.clone();
            ExcelUtils.fillCellStyleWithBGColor(errorCellStyle, new XSSFColor(Color.YELLOW), XSSFCellStyle.SOLID_FOREGROUND);
            
            XSSFRow newtitleRow = sheet.getRow(1);
            // 填数据中不正确的
            for (SingleSaveErrorResult result : data) {
                if (!result.isSuccess()) { //验证失败错误的数据
                    //填充错误数据
                    if (sheet.getRow(rowNo) == null) { //rowNo等于2的时候已经被使用了
                        row = sheet.createRow(rowNo);
                    }
                    cellNo = 0;
                    // The loop runs lineData.length + 1 times: output column 0 holds the error
                    // message and column i holds lineData[i - 1]. A 17-cell row therefore produces
                    // 18 output cells.
                    for (int i = 0; i <= result.getLineData().length; i++) { //循环填充一行
                        if (i == 0) {
                            value = result.getErrorMsg(); // 填充错误原因
                        } else {
                            value = result.getLineData()[i - 1]; //填充错误的那一行的数据
                        }
                        if (sheet.getRow(demoRowNo).getCell(cellNo) == null) {
                            sheet.getRow(demoRowNo).createCell(cellNo);
                        }
                        // When i is 10 the cell is lineData[9], the birthday position in the
                        // built-in column order. A row that passed buildOrgStudentDtoNew holds
                        // epoch milliseconds there, so it is written as a date cell. A value that
                        // does not parse as a long falls through to text.
                        if (i == 10 && result.getLineData()[i - 1] != null &&
                                !result.getLineData()[i - 1].toString().equals("")) {
                            // 生日列按日期写入，无法解析时按文本写入
                            try {
                                Date date = new Date(Long.parseLong(result.getLineData()[i - 1].toString()));
                                ExcelUtils.fillTheXSSFCellWithDateValue(
                                        sheet,
                                        rowNo,
                                        cellNo,
                                        ExcelUtils.decorateStyleWithDataFormatMap(cellNo, errorCellStyle, demoFormatMap),
                                        date);
                                cellNo ++;
                                continue;
                            } catch (Exception e) {
                            }
                        }
                        // The header of the same output column decides, through excelValue2Str,
                        // whether a custom date value stored as Long is printed as yyyy/MM/dd.
                        String title = newtitleRow.getCell(i).getStringCellValue();//第i列的内容
                        String valueStr = excelValue2Str(value, title, fieldMap);
                        ExcelUtils.fillTheXSSFCellWithStringValue(sheet, rowNo, cellNo, errorCellStyle, valueStr);
                        cellNo ++;
                    }
                    rowNo++;
                }
            }
            Object rightValue = null;
            // 填写数据中正确的
            for (SingleSaveErrorResult result : data) {
                if (result.isSuccess()) {
                    if (sheet.getRow(rowNo) == null) {
                        row = sheet.createRow(rowNo);
                    }
                    cellNo = 0;
                    for (int i = 0; i <= result.getLineData().length; i++) { //把一行填满
                        if (i == 0) {
                            rightValue ="";
                        } else {
                            rightValue = result.getLineData()[i - 1];
                        }
                        if (sheet.getRow(demoRowNo).getCell(cellNo) == null) {
                            sheet.getRow(demoRowNo).createCell(cellNo);
                        }
                        if (i == 10 && result.getLineData()[i - 1] != null &&
                                !result.getLineData()[i - 1].toString().equals("")) {
                            try {
                                Date date = new Date(Long.parseLong(result.getLineData()[i - 1].toString()));
                                ExcelUtils.fillTheXSSFCellWithDateValue(
                                        sheet,
                                        rowNo,
                                        cellNo,
                                        ExcelUtils.decorateStyleWithDataFormatMap(cellNo, rightCellStyle, demoFormatMap),
                                        date);
                                cellNo ++;
                                continue;
                            } catch (Exception e) {
                            }
                        }
                        String title = newtitleRow.getCell(i).getStringCellValue();
                        String valueStr = excelValue2Str(rightValue, title, fieldMap);
                        ExcelUtils.fillTheXSSFCellWithStringValue(sheet, rowNo, cellNo, rightCellStyle, valueStr);
                        cellNo ++;
                    }
                    rowNo++;
                }
            }
            // The workbook is written only after both loops, so any exception along the way
            // produces no output at all. The catch only logs it.
            workbook.write(os);
        } catch(Exception e) {
            log.error("", e);
            e.printStackTrace();
        } finally {
            try {
                if (os != null) os.close();
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void downloadImportResult(OutputStream os, Long orgId, String taskId, Collection<SingleSaveErrorResult> data) { //在验证和导入中的错误数据
        InputStream in = null;
        try {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(STUDENT_RESULT_TEMPLATE_PATH);
            XSSFWorkbook workbook = new XSSFWorkbook(in);//定义工作簿
            XSSFSheet sheet = workbook.getSheetAt(1);//定义工作表
            XSSFRow row = null;
            int demoRowNo = 2;//表示2表格的第三行
            int rowNo = demoRowNo;
            int cellNo = 0;
            XSSFRow titleRow = sheet.getRow(1); //表格第二行，即表明行
            XSSFCell defualtTitlecell = titleRow.getCell(titleRow.getFirstCellNum());
            XSSFCellStyle defaultTitleCellStype = defualtTitlecell.getCellStyle(); //得到表头的样式，后面添加新列时用
            int lasterCellNum = titleRow.getLastCellNum();
            int tempColumnNum = lasterCellNum;
            
            List<CustomFieldResponse> fields = customFieldService.getCustomFieldList(orgId);
            Map<String, CustomFieldResponse> fieldMap = Maps.newHashMap();
            for (CustomFieldResponse field : fields) {
                if (field.getIsSystem() == 0 && field.getIsPaused() == 0) {
                	 fieldMap.put(field.getLabel(), field);
                    // add title and prompts
                    ExcelUtils.fillTheXSSFCellWithStringValue(sheet, 1, tempColumnNum, defaultTitleCellStype,
                            field.getLabel());
                    buildFieldPrompt(field, sheet, tempColumnNum);
                    tempColumnNum ++;
                }
            }

            //获取数据格式
            Map<Integer, ExcelUtils.CellInfo> demoFormatMap = ExcelUtils.getCellInfoMap(sheet, demoRowNo, 0, tempColumnNum-1);
            Object value = null;
            // 取样式
            sheet.getRow(demoRowNo).createCell(0);
            // This style object is taken from the demo cell and changed directly rather than
            // copied, so the border and yellow fill also apply to anything else in the template
            // that uses it.
            XSSFCellStyle errorCellStyle = sheet.getRow(demoRowNo).getCell(0).getCellStyle();
            errorCellStyle.setWrapText(true);
            errorCellStyle.setLocked(false);
            errorCellStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT);
            ExcelUtils.fillCellStyleWithFullBorder(errorCellStyle,XSSFCellStyle.SOLID_FOREGROUND, IndexedColors.GREY_25_PERCENT.getIndex());
            ExcelUtils.fillCellStyleWithBGColor(errorCellStyle, new XSSFColor(Color.YELLOW), XSSFCellStyle.SOLID_FOREGROUND);
            
            XSSFRow newtitleRow = sheet.getRow(1);
            for (SingleSaveErrorResult result : data) {
                if (!result.isSuccess()) {
                    //填充错误数据
                    if (sheet.getRow(demoRowNo).getCell(cellNo) == null) {
                        sheet.getRow(demoRowNo).createCell(cellNo);
                    }
                    cellNo = 0;
                    for (int i = 0; i <= result.getLineData().length; i++) {
                        if (i == 0) {
                            value = result.getErrorMsg(); // 填充错误原因
                        } else {
                            value = result.getLineData()[i - 1];
                        }
                        if (sheet.getRow(demoRowNo).getCell(cellNo) == null) {
                            sheet.getRow(demoRowNo).createCell(cellNo);
                        }
                        // This handles the same birthday position as the validation download: a
                        // long-convertible lineData[9] becomes a date cell, and anything else is
                        // written as text.
                        if (i == 10 && result.getLineData()[i - 1] != null &&
                                !result.getLineData()[i - 1].toString().equals("")) {
                            try {
                                Date date = new Date(Long.parseLong(result.getLineData()[i - 1].toString()));
                                ExcelUtils.fillTheXSSFCellWithDateValue(
                                        sheet,
                                        rowNo,
                                        cellNo,
                                        ExcelUtils.decorateStyleWithDataFormatMap(cellNo, errorCellStyle, demoFormatMap),
                                        date);
                                cellNo ++;
                                continue;
                            } catch (Exception e) {
                            }
                        }
                        String title = newtitleRow.getCell(i).getStringCellValue();
                        String valueStr = excelValue2Str(value, title, fieldMap);
                        ExcelUtils.fillTheXSSFCellWithStringValue(sheet, rowNo, cellNo, errorCellStyle, valueStr);
                        cellNo ++;
                    }
                    rowNo++;
                }
            }
            workbook.write(os);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) os.close();
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void downloadImportTemplate(OutputStream os) {
        InputStream in = null;
        try {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(STUDENT_IMPORT_TEMPLATE_PATH);
            XSSFWorkbook workbook = new XSSFWorkbook(in);
			// The org comes from TianxiaoPCContext, not from a parameter. A missing or zero id raises
			// TOKEN_ERROR, which reaches the caller.
			Long orgId = TianxiaoPCContext.getOrgIdLong();
			if (orgId == null || orgId == 0) {
	        	throw new BussinessException(CommonErrorCode.TOKEN_ERROR, "TOKEN不正确");
	        }
			
			List<CustomFieldResponse> fields = customFieldService.getCustomFieldList(orgId);
			
			getOrgCascadeMapFieldMap(orgId);
			// The template gets the same custom field filter that header validation uses. So a
			// file downloaded here has the custom labels that validateHeader(headers, orgId)
			// expects, as long as the fields do not change before upload.
			buildStudentTemplate(workbook,fields,true);
            workbook.write(os);
        } catch (BussinessException e) {
            throw e;
        } catch(Exception e) {
            e.printStackTrace();
            throw new BussinessException(CommonErrorCode.SYSTEM_ERROR);
        } finally {
            try {
                if (os != null) os.close();
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    private void buildCascadeColumnPrompts(XSSFWorkbook workbook, Collection<TxCascadeCredentialDto> cascades, int cellNum) {
    	XSSFSheet sheet = workbook.getSheetAt(1);
    	XSSFRow titleRow = sheet.getRow(1); //表格第二行，即表明行
        titleRow.getLastCellNum();
        String promptTitle = "";
        String promptContent = "输入员范围:";
        List<String> cascadeNameList = Lists.newArrayList();
        for (TxCascadeCredentialDto dto : cascades) {
        	cascadeNameList.add(dto.getName());
        }
        String cascadeStr = StringUtils.join(cascadeNameList, ",");
        promptContent += cascadeStr;
        ExcelUtils.setHSSFStringPrompt(sheet, promptTitle, cascadeStr, 2, 1000, cellNum, cellNum);
    }
    
    /**
     * Writes each active, non-system custom field label into the title row of the second sheet,
     * starting one past the template's last cell. Each label gets the prompt from
     * buildFieldPrompt. Columns follow the order of the fields list.
     */
    private void buildStudentTemplate(XSSFWorkbook workbook, List<CustomFieldResponse> fields, boolean needPrompts) {
    	XSSFSheet sheet = workbook.getSheetAt(1);
    	XSSFRow titleRow = sheet.getRow(1); //表格第二行，即表明行
        int lasterCellNum = titleRow.getLastCellNum();
        XSSFCell defualtTitlecell = titleRow.getCell(titleRow.getFirstCellNum());
        XSSFCellStyle defaultTitleCellStype = defualtTitlecell.getCellStyle(); //得到表头的样式
        int tempColumnNum = lasterCellNum;
        
        for (CustomFieldResponse field : fields) {
            if (field.getIsSystem() == 0 && field.getIsPaused() == 0) {
             // add title and prompts
                ExcelUtils.fillTheXSSFCellWithStringValue(sheet, 1, tempColumnNum, defaultTitleCellStype,
                        field.getLabel());
                buildFieldPrompt(field, sheet, tempColumnNum);
                tempColumnNum ++;
            }
        }
        
    }

	@Override
	public String validateResult(List<SingleSaveErrorResult> list) {
		if (CollectionUtils.isNotEmpty(list)) {
			Map<String, SingleSaveErrorResult> map = new HashMap<>();
			String key = null;
			for (SingleSaveErrorResult s : list) {
				key = String.format("%s_%s", s.getLineData()[0], s.getLineData()[1]);
				if (s.isSuccess() && map.get(key) != null) {
					s.setSuccess(false);
					s.setErrorMsg("【冲突】已存在名称、手机号相同的学员");
				}
				map.put(key, s);
			}
		}
		return null;
	}
    
}
