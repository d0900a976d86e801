/*
 * Validates spreadsheet rows and saves them as consultation clues for one organization, and builds
 * the template and result workbooks around that import. A static table maps each fixed column
 * title to a bean property, a column position and a required flag. buildConsultDtoNew walks a row
 * against that table and the organization's active custom fields, fills a ConsultListResponseDto
 * and CustomFieldValue list, applies field rules and checks the mobile against stored clues.
 * validate runs that build as a dry run, while saveSingleData follows it with
 * ClueService.addClueInfo and turns exceptions into per-row results. Custom field and adviser
 * lookups are kept in BizDateThreadLocalUtil, so later rows reuse the first lookup.
 */
package com.ixtavan.tianxiao.biz.consult.user.pc.service.impl;

import com.ixtavan.tianxiao.biz.consult.enums.GenderStatus;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.pc.ConsultImportModel;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.pc.ConsultListResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.pc.service.ClueService;
import com.ixtavan.tianxiao.common.service.ImportDataProcessService;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constant.Relatives;
import com.ixtavan.tianxiao.constants.DataProcType;
import com.ixtavan.tianxiao.dal.org.dao.AreaDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.Area;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.push.constant.NoticeType;
import com.ixtavan.tianxiao.dal.push.dto.content.NoticeMsgContent;
import com.ixtavan.tianxiao.dal.push.utils.ActionUtil;
import com.ixtavan.tianxiao.dal.roster.constant.ConsultUserStatus;
import com.ixtavan.tianxiao.dal.roster.constant.IntentionLevel;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldValueDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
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
import com.ixtavan.tianxiao.sal.push.service.ConsultMessageService;
import com.ixtavan.tianxiao.sal.push.utils.PushTipFactory;
import com.ixtavan.tianxiao.sal.student.api.customFields.CustomFieldService;
import com.ixtavan.tianxiao.sal.student.dto.TagInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.customChoiceField.OptionDto;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldResponse;
import com.ixtavan.tianxiao.util.ExcelUtils;
import com.ixtavan.tianxiao.util.baidu.BaiduMapUtils;
import com.ixtavan.tianxiao.util.bean.BizDateThreadLocalUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.assignment.common.util.ParamValidateUtils;
import com.google.common.base.Preconditions;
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
import java.util.ArrayList;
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
import org.apache.poi.ss.usermodel.CellStyle;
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

/**
 * getProcessType ties this processor to DataProcType.CONSULT; the row-handling methods below
 * expect rows laid out as the 17 fixed columns of the header table followed by the organization's
 * active custom fields.
 */
@Service
public class ImportClueServiceImpl implements ImportDataProcessService {
	private static final Logger log = LoggerFactory.getLogger(ImportClueServiceImpl.class);
	/**
	 * Classpath workbook that downloadImportTemplate opens; custom field titles are appended to
	 * row 1 of its second sheet.
	 */
	public static final String CLUE_IMPORT_TEMPLATE_PATH = "excel/consult_import_2.xlsx"; // 导入文件模板路径
	/**
	 * Classpath workbook for both result downloads: on its second sheet row 1 holds the titles and
	 * row 2 is the sample row, whose formats are read before output rows are written over it from
	 * row 2 onward.
	 */
	public static final String CLUE_RESULT_TEMPLATE_PATH = "excel/consult_result_2.xlsx"; // 导入结果文件模板路径
	@Autowired
	private AreaDao areaDao;
	@Autowired
	private TxConsultUserDao txConsultUserDao;
	@Autowired
	private ConsultMessageService messageService;
	@Autowired
	private OrgInfoDao orgInfoDao;
	@Autowired
	private TXCascadeAccountDao txCascadeAccountDao;
	@Autowired
	private TXCascadeCredentialDao txCascadeCredentialDao;
	/**
	 * Resolves the source label from the row to a source id and a paused flag.
	 */
	@Autowired
	private ConsultSourceService consultSourceService;
	/**
	 * isOptimal raises the custom text field limit from 30 to 500 characters.
	 */
	@Autowired
	private OrgInfoService orgInfoService;

	/**
	 * Source of the custom field definitions; only fields with isSystem 0 and isPaused 0 are used
	 * as import columns, both in the header checks and in the downloaded workbooks.
	 */
	@Resource
	private CustomFieldService customFieldService;
	@Resource
	private CustomFieldValueDao customFieldValueDao;
	/**
	 * Lists the organization's staff credentials, which are matched by name against the adviser
	 * column.
	 */
	@Autowired
	private TxCascadeCredentialService txCascadeCredentialService;
	/**
	 * Persists a validated row together with its custom field values.
	 */
	@Autowired
	private ClueService clueService;

	/**
	 * Key under which the active custom field map for the current import is stored in
	 * BizDateThreadLocalUtil.
	 */
	public static final String org_customfield_map_Key = "orgCustomfieldMap";// 自定义字段
	/**
	 * Key under which the adviser-name map is stored in BizDateThreadLocalUtil.
	 */
	public static final String org_cascade_map_Key = "orgCascadeMap";// 人员

	/**
	 * Filled once by the static block and only read afterwards: fixed column title to a map of
	 * propName (the dto property set through BeanUtils), index (0-based column position, 0 to 16)
	 * and empty, which is true when the cell must not be blank. Mobile sits at index 1, which
	 * getUniqueIndex and validateResult rely on, and birthday at index 11, which the result
	 * writers reach as output column 12.
	 */
	private static final Map<String, Map<String, Object>> cache = Maps.newHashMap();

	/** 导入成功 */
	private static final SingleSaveErrorResult IMPORT_SUCCESS = ImportDataProcessService.SingleSaveErrorResult
			.createSuccessResult("导入成功");

	/** 导入公海线索成功. */
	private static final SingleSaveErrorResult IMPORT_PUBLIC_CLUE_SUCCESS = ImportDataProcessService.SingleSaveErrorResult
			.createSuccessResult("导入成功", true);

	/** 导入失败. */
	private static final SingleSaveErrorResult IMPORT_FAIL = ImportDataProcessService.SingleSaveErrorResult
			.createFailResult("导入失败");

	// 系统字段表头: 表头名:属性名:是否必填, 按列顺序排列
	static {
		// Entries are title:property:required separated by commas, in column order; for example
		// 来源:consultSourceStr:true becomes propName consultSourceStr, index 4, empty true. Only
		// name, mobile and source are marked required here; the adviser column is enforced later
		// in buildConsultDtoNew.
		String header = "姓名:name:true,手机号:mobile:true,性别:sexStr:false,跟进状态:consultStatusStr:false,来源:consultSourceStr:true,意向级别:intensionLevelStr:false,课程顾问:cascadeIdStr:false,标签:tagsStr:false,亲属关系:relativesStr:false,家长姓名:parentName:false,家长手机号:parentMobile:false,生日:birthday:false,公立学校:school:false,年级:degreeClass:false,详细地址:address:false,QQ:qq:false,邮箱:mail:false";
		if (StringUtils.isNotBlank(header) && header.contains(":")) {
			String[] cells = header.split(",");
			int index = 0;
			Map<String, Object> subMap = null;
			for (String cell : cells) {
				// A fresh map per title, since each cache entry must keep its own propName, index
				// and flag.
				subMap = new LinkedHashMap<>();
				String[] column = cell.split(":");
				String name = column[0].trim();
				String propName = column[1];
				// Boolean.parseBoolean yields true only for the text true, ignoring case; any
				// other third part makes the column optional.
				boolean empty = Boolean.parseBoolean(column[2]);
				subMap.put("propName", propName);
				subMap.put("index", index);
				subMap.put("empty", empty);
				cache.put(name, subMap);
				index++;
			}
		}
	}

	public DataProcType getProcessType() {
		return DataProcType.CONSULT;
	}

	/**
	 * 校验表头名字
	 * 
	 * @param headers
	 * @return
	 */
	public boolean validateHeader(List<String> headers) {
		// Strict positional check: each trimmed title must be a fixed column and sit at its cached
		// index, so the list must be a leading run of the fixed titles in order and any custom
		// column fails. For example [姓名, 手机号] passes, [手机号, 姓名] fails at position 0, and an empty
		// or null list returns false. buildConsultDtoOld uses this form.
		if (CollectionUtils.isEmpty(headers)) {
			return false;
		}
		int index = 0;
		for (String header : headers) {
			if (!cache.containsKey(header.trim())) {
				log.debug("validateHeader = {},{}", index, header.trim());
				return false;
			}
			Map<String, Object> item = cache.get(header.trim());
			int sequence = (int) item.get("index");
			if (index != sequence) {
				log.debug("validateHeader = {},{}", index, sequence);
				return false;
			}
			++index;
		}
		return true;
	}

	/**
	 * Imports one row. The argument checks throw before the try, so those reach the caller;
	 * everything later becomes a result: a public-pool success when the saved adviser id is
	 * negative, a plain success otherwise, an existing-clue result for CUSTOM_HAS_EXISTS, the
	 * exception message for other BussinessException, and IMPORT_FAIL for any other exception.
	 */
	@Override
	public SingleSaveErrorResult saveSingleData(Long orgId, Long cascadeId, List<String> headers, Object[] lineData,
			boolean updateRepeat) {

		Preconditions.checkArgument(orgId != null && orgId > 0, "illegal orgId.");
		Preconditions.checkArgument(lineData != null && lineData.length > 0, "lineData 为空");

		ConsultImportModel model = new ConsultImportModel();

		// Taken before the try so the existing-clue handling can still read the mobile that the
		// build copied in before failing.
		ConsultListResponseDto consultUser = model.getConsultListResponseDto();

		boolean isPublicClue = false;

		try {

			// Fills consultUser and the model's custom field values and runs all row checks,
			// including the duplicate-mobile lookup, so CUSTOM_HAS_EXISTS may come from here as
			// well as from addClueInfo.
			buildConsultDtoNew(cascadeId, model, lineData, headers, updateRepeat, orgId);
			// Splits on ',', '|' and '，', drops blanks and duplicates in first-seen order, and
			// stores the tags as a JSON list of TagInfoDto. For example, "a，b,a" becomes two tags,
			// a then b.
			if (StringUtils.isNotBlank(consultUser.getTagsStr())) {
				String[] tags = consultUser.getTagsStr().split("[,|，]");
				Map<String, String> map = new LinkedHashMap<>();
				for (String t : tags) {
					if (StringUtils.isNotBlank(t)) {
						map.put(t, "");
					}
				}
				List<TagInfoDto> list = new ArrayList<>();
				for (String t : map.keySet()) {
					TagInfoDto dto = new TagInfoDto();
					dto.setContent(t);
					list.add(dto);
				}
				consultUser.setTagsStr(JacksonUtil.obj2Str(list));
			}
			// Stores the row with the tag JSON built above and the CustomFieldValue list collected
			// during the build.
			clueService.addClueInfo(orgId, consultUser, model.getFieldsValue(), updateRepeat, false);
			// The 公海 choice sets the adviser id to -1 during the build; a negative id here selects
			// IMPORT_PUBLIC_CLUE_SUCCESS.
			if (consultUser.getCascadeId() < 0L) {
				isPublicClue = true;
			}
		} catch (BussinessException ex) {
			// Existing-clue errors are recognised by subsystem error code, so any
			// BussinessException built with CUSTOM_HAS_EXISTS lands here whatever its message.
			if (ex.getErrorCode().getSubsystemErrorCode() == CrmErrorCode.CUSTOM_HAS_EXISTS.getSubsystemErrorCode()) {
				if (consultUser.getMobile() != null) {
					// Looks the mobile up again to word the message: without updateRepeat any
					// match means the number is taken; with it, several matches or one live match
					// owned by another adviser each get their own message, and any other case
					// falls through to the generic existing-clue result.
					List<TxConsultUser> targets = txConsultUserDao.lookByMobile(orgId, consultUser.getMobile());
					if (!updateRepeat) {
						if (targets != null && !targets.isEmpty()) {
							return new SingleSaveErrorResult(true, "【手机号】该手机号已对应其他线索");
						}
					} else {
						if (targets.size() > 1) {
							return new SingleSaveErrorResult(true, "【手机号】该手机号已对应多条线索,无法处理");
						} else if (targets.size() == 1 && targets.get(0).getDelStatus() == 0
								&& !targets.get(0).getCascadeId().equals(-1)
								&& consultUser.getCascadeId() != targets.get(0).getCascadeId()) {
							// Owner name for the message: an adviser id of 0 resolves to the
							// organization's display name, and a positive id goes from account to
							// credential to the person's name.
							String name = "";
							if (targets.get(0).getCascadeId() == -1) {
								name = "公海";
							} else if (targets.get(0).getCascadeId() == 0) {
								OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());
								name = orgInfo.getShowName();
							} else {
								TXCascadeAccount txCascadeAccount = txCascadeAccountDao
										.getById(targets.get(0).getCascadeId());
								TXCascadeCredential txCascadeCredential = txCascadeCredentialDao
										.getById(txCascadeAccount.getCredentialId());
								name = txCascadeCredential.getName();
							}
							return new SingleSaveErrorResult(true, "该线索已存在，所属人为:" + name);
						}
					}
				}

				// Generic existing-clue result, also used when the mobile was never filled in.
				return new SingleSaveErrorResult(true, "线索已存在");
			}
			log.warn("save clue error:{}", ex);
			return SingleSaveErrorResult.createFailResult(ex.getMessage());
		} catch (Exception ex) {
			log.warn("save clue error:{}", ex);
			return IMPORT_FAIL;
		}
		log.debug("[Upload] upload clue.isPublicClue={}", isPublicClue);
		if (isPublicClue) {
			return IMPORT_PUBLIC_CLUE_SUCCESS;
		}

		return IMPORT_SUCCESS;
	}

	/**
	 * Returns the id of the first area matching the name at the given level, as buildConsultDtoOld
	 * assigns them (3 county, 2 city, 1 province), or 0 for a blank name, level 0 or no match.
	 */
	private long getAreaId(String region, int level) {
		if (StringUtils.isBlank(region) || level == 0) {
			return 0L;
		}
		List<Area> areas = areaDao.getAreaByBname(region, level);
		if (CollectionUtils.isNotEmpty(areas)) {
			return areas.get(0).getId();
		}
		return 0L;
	}

	/**
	 * Builds one row into the model and throws BussinessException at the first problem. Steps run
	 * in order: count and header checks, a pass over the cells that copies fixed columns onto the
	 * dto and turns custom columns into JSON values, dto field rules, then the duplicate-mobile
	 * lookup. lineData is changed in place: a parsed birthday is replaced by its epoch millis,
	 * which the result writers read back as a date.
	 */
	@SuppressWarnings("unused")
	private void buildConsultDtoNew(Long cascadeId, ConsultImportModel model, Object[] lineData, List<String> headers,
			boolean updateRepeat, Long orgId) {

		// The two-argument header check needs exactly the 17 fixed plus all active custom titles,
		// each of them known; order is free here because each cell is matched by its own title.
		Preconditions.checkArgument(lineData.length == headers.size(), "数据数目和表头不匹配");
		Preconditions.checkArgument(validateHeader(headers, orgId), "表头格式错误:" + headers.toString());

		// Lenient SimpleDateFormat parsing also takes one-digit parts, so 2001/1/1 and 2001-1-1
		// both parse. SimpleDateFormat is not thread-safe, so these must stay local to the call.
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd");

		SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd");

		// Both maps come from BizDateThreadLocalUtil when already stored, so rows after the first
		// skip the service calls.
		Map<String, CustomFieldResponse> customMap = getOrgRealCutomFieldMapFromThreadLocal(orgId);
		Map<String, TxCascadeCredentialDto> cascadeMap = getOrgCascadeMapFromThreadLocal(orgId);

		ConsultListResponseDto dto = model.getConsultListResponseDto();

		for (int i = 0; i < lineData.length; i++) {

			// 首先判断表头是不是合法.
			String head = headers.get(i);

			// Matched on the raw title here, without the trimming the one-argument header check
			// applies.
			if (cache.containsKey(head)) {

				// 系统字段
				String fieldName = cache.get(head).get("propName").toString();
				// 'empty' is the required flag from the header table.
				boolean empty = Boolean.parseBoolean(cache.get(head).get("empty").toString());
				String name = headers.get(i);

				Object value = lineData[i];

				/** 特殊情况处理 */
				if (fieldName != null) {
					// Birthday accepts a Date, a string containing / or -, or a Long of epoch
					// millis; for example "2001/1/1" parses with the slash format and lineData
					// then holds that date's millis. A string with neither separator throws inside
					// the try, and any other value type leaves date null so getTime fails; each of
					// these surfaces as the same birthday format error.
					if (fieldName.equals("birthday") && lineData[i] != null && !lineData[i].equals("")) {
						try {
							Date date = null;
							if (value instanceof java.util.Date) {
								date = (java.util.Date) value;

							} else if (value instanceof String) {
								if (((String) value).contains("/")) {
									date = dateFormat2.parse(value.toString());
								} else if (((String) value).contains("-")) {
									date = dateFormat3.parse(value.toString());
								} else {
									throw new BussinessException(CommonErrorCode.PARAM_ERROR);
								}

							} else if (value instanceof Long) {
								date = new java.util.Date((Long) value);

							}

							dto.setBirthdayStr(date);
							dto.setBirthday(date.getTime());

							// Stored as millis so downloadValidateResult and downloadImportResult
							// can write the cell back as a date.
							lineData[i] = date.getTime();

						} catch (Exception e) {
							log.warn("CustomField date type format  bussion exception", e);
							throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【生日】格式有误，需为2001/1/1或者2001-1-1样式");
						}
					} else {
						// Required fixed columns reject only null or the exact empty string.
						if (empty && (value == null || "".equals(value))) {
							throw new BussinessException(CrmErrorCode.FORMAT_ERROR, "【" + name + "】不能为空");
						}
						try {
							// Null or blank cells are skipped, so the dto property keeps its
							// default value.
							if (value == null || value instanceof String && StringUtils.isBlank((String) value)) {

							} else {
								if (value instanceof String) {
									value = value.toString().trim();
								}
								// Sets the dto property named in the header table; BeanUtils
								// converts the value to the property's type.
								BeanUtils.setProperty(dto, fieldName, value);
							}
						} catch (IllegalAccessException | InvocationTargetException e) {
							log.warn("set StudentListResponseDto.{} = {} failed!", fieldName, value);
							throw new BussinessException(CrmErrorCode.FORMAT_ERROR);
						}
					}
				}
				continue;
			}
			// 自定义字段
			else if (customMap.containsKey(head)) {

				CustomFieldResponse customField = customMap.get(head);

				// A custom field is required when isRequired is 1.
				boolean empty = customField.getIsRequired() == 1;

				int type = customField.getType();

				Object value = lineData[i];
				String strValue = value == null ? "" : value.toString();

				/** 特殊情况处理 */
				if (empty && (value == null || "".equals(value))) {
					throw new BussinessException(CrmErrorCode.FORMAT_ERROR, "【" + head + "】不能为空");
				}

				// CustomField 存的是Json

				Map<String, Object> map = Maps.newHashMap();

				// Type 1, text: limited to 30 characters, or 500 when isOptimal holds, and stored
				// as content even when empty. With the 30 limit a 31-character cell is rejected.
				if (type == 1) {

					if (strValue != null) {

						int maxLength = 30;
						if (orgInfoService.isOptimal(orgId)) {
							maxLength = 500;
						}

						if (strValue.length() > maxLength) {
							throw new BussinessException(CommonErrorCode.PARAM_ERROR,
									"【" + head + "】文本不能超过" + maxLength + "个字符");
						}
					}

					map.put("content", strValue);

				} else if (type == 2) {
					if (strValue == null || strValue.equals("")) {

					} else {
						List<OptionDto> optionList = customField.getOptionList();

						for (OptionDto option : optionList) {
							if (option.getIsPaused() == 0) {
								if (StringUtils.equals(option.getLabel(), strValue)) {
									map.put("id", option.getId());
									map.put("value", option.getLabel());
								}
							}
						}

						if (map.isEmpty()) {
							throw new BussinessException(CrmErrorCode.FORMAT_ERROR, "【" + head + "】所填内容和系统选项不匹配");
						}

					}
				} else if (type == 3) {
					// Splits on ',', '|' and the full-width comma and trims each part but keeps
					// empty parts. Every part must match an active option label, checked by
					// comparing counts: "A, B" with options A and B gives two parts and two
					// matches, while "A,,B" gives three parts against two matches and "A,A" two
					// parts against one, so both are rejected.
					List<String> result = Splitter.onPattern("[,|，]").trimResults().splitToList(strValue);

					List<Map<String, Object>> options = Lists.newArrayList();

					List<OptionDto> optionList = customField.getOptionList();
					if (StringUtils.isNotBlank(strValue) && CollectionUtils.isNotEmpty(result)) {

						for (OptionDto optionDto : optionList) {
							if (optionDto.getIsPaused() == 0) {
								if (result.contains(optionDto.getLabel())) {
									Map<String, Object> option = Maps.newHashMap();
									option.put("id", optionDto.getId());
									option.put("value", optionDto.getLabel());
									options.add(option);

								}
							}
						}

						if (options.isEmpty()) {
							throw new BussinessException(CrmErrorCode.FORMAT_ERROR, "【" + head + "】所填内容和系统选项不匹配");

						}

						if (options.size() != result.size()) {
							throw new BussinessException(CrmErrorCode.FORMAT_ERROR, "【" + head + "】所填内容和系统选项不匹配");
						}

					}
					// A blank cell stores no options key, so the map stays empty.
					if (options.size() > 0) {
						map.put("options", options);
					}

				} else if (type == 4) {
					// Type 4, date: same inputs as birthday, stored as content in epoch millis; a
					// blank cell stores nothing, and a value of another type leaves content unset.
					if (value == null || StringUtils.isBlank(String.valueOf(value))) {

					} else {

						try {
							log.info("CustomField date type format strValue:{}", value);

							Date date = null;
							if (value instanceof java.util.Date) {
								date = (java.util.Date) value;

							} else if (value instanceof String) {
								if (((String) value).contains("/")) {
									date = dateFormat2.parse(strValue);
								} else if (((String) value).contains("-")) {
									date = dateFormat3.parse(strValue);
								} else {
									throw new BussinessException(CommonErrorCode.PARAM_ERROR);
								}

							} else if (value instanceof Long) {
								date = new java.util.Date((Long) value);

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
					// Any type code other than 1 to 4 rejects the row.
					throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【" + head + "】不支持的自定义数据类型");
				}

				// Catches required fields whose cell passed the non-empty test but produced no
				// value, such as a required date holding only spaces.
				if (empty && MapUtils.isEmpty(map)) {
					throw new BussinessException(CrmErrorCode.FORMAT_ERROR, "【" + head + "】所填内容和系统选项不匹配");
				}

				CustomFieldValue cfvalue = new CustomFieldValue();
				log.debug("customField = {}", customField);
				log.debug("customField id = {}", customField.getId());
				log.debug("customField key = {}", customField.getKey());

				// Each CustomFieldValue records field id, type and org with the map as JSON;
				// saveSingleData passes the collected list to addClueInfo.
				cfvalue.setFieldId(customField.getId().longValue());

				cfvalue.setFieldType(customField.getType());
				cfvalue.setOrgId(orgId);

				Gson gson = new Gson();

				cfvalue.setValue(gson.toJson(map));

				model.getFieldsValue().add(cfvalue);
			}
		}

		// Source is resolved by its label after the cell pass: blank, longer than 30, unknown or
		// paused sources are rejected, otherwise the dto gets the source id.
		if (StringUtils.isBlank(dto.getConsultSourceStr())) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【线索来源】不能为空");
		}
		if (dto.getConsultSourceStr().length() > 30) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【线索来源】最多输入30个字符");
		}
		ConsultCustomSourceDto sourceDto = consultSourceService.getByLabel(orgId, dto.getConsultSourceStr());
		if (sourceDto == null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【线索来源】所填内容与系统选项不匹配");
		}
		if (Flag.getBoolean(sourceDto.getIsPaused())) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【线索来源】该来源类型已被停用");
		}
		dto.setConsultSource(sourceDto.getId().intValue());

		if (StringUtils.isBlank(dto.getName())) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【姓名】不能为空");
		}
		if (dto.getName().length() > 30) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【姓名】最多输入30个字符");
		}
		// Mobile must be exactly 11 characters starting with 1 and pass
		// ParamValidateUtils.validateMobile; 1381234567 has 10 characters and is rejected on
		// length.
		if (StringUtils.isBlank(dto.getMobile())) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【手机号】不能为空");
		}
		if (dto.getMobile().length() != 11) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【手机号】需为11位数字");
		}
		if (!dto.getMobile().startsWith("1")) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【手机号】必须以1开头");
		}
		if (!ParamValidateUtils.validateMobile(dto.getMobile())) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【手机号】不能包含特殊字符或空格");
		}
		// Gender text must equal one of the two GenderStatus names; blank becomes
		// GenderStatus.NONE.
		if (StringUtils.isNotBlank(dto.getSexStr())) {
			if (dto.getSexStr().equals(GenderStatus.FEMAN.getName())) {
				dto.setSex(GenderStatus.FEMAN.getCode());
			} else if (dto.getSexStr().equals(GenderStatus.MAN.getName())) {
				dto.setSex(GenderStatus.MAN.getCode());
			} else {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【性别】所填内容与系统选项不匹配");
			}
		} else {
			dto.setSex(GenderStatus.NONE.getCode());
		}
		// Optional status and intention level: getValue returning null means the text is not a
		// known option.
		if (StringUtils.isNotBlank(dto.getConsultStatusStr())) {
			if (ConsultUserStatus.getValue(dto.getConsultStatusStr()) == null) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【跟进状态】所填内容与系统选项不匹配");
			}
			dto.setConsultStatus(ConsultUserStatus.getValue(dto.getConsultStatusStr()));
		}
		if (StringUtils.isNotBlank(dto.getIntensionLevelStr())) {
			if (IntentionLevel.getValue(dto.getIntensionLevelStr()) == null) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【意向级别】所填内容与系统选项不匹配");
			}
			dto.setIntensionLevel(IntentionLevel.getValue(dto.getIntensionLevelStr()));
		}
		// Adviser is required here although the header table marks it optional. 公海 maps to -1; any
		// other text must equal a staff name from the cached map, whose cascade id is stored.
		if (StringUtils.isBlank(dto.getCascadeIdStr())) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【课程顾问】不能为空");
		}

		if ("公海".equals(dto.getCascadeIdStr())) {
			dto.setCascadeId(-1L);
		} else {
			TxCascadeCredentialDto cascadeDto = cascadeMap.get(dto.getCascadeIdStr());
			if (cascadeDto == null) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【课程顾问】所填内容不是天校员工");
			}
			dto.setCascadeId(cascadeDto.getCascadeId().intValue());
		}

		// Tags are only checked here; saveSingleData rewrites them as JSON after the build.
		// Distinct non-blank parts are counted untrimmed, so "a,b,a" is two tags; more than 30
		// tags or any tag over 15 characters is rejected.
		if (StringUtils.isNotBlank(dto.getTagsStr())) {
			String[] tags = dto.getTagsStr().split("[,|，]");
			Map<String, String> map = new LinkedHashMap<>();
			for (String t : tags) {
				if (StringUtils.isNotBlank(t)) {
					map.put(t, "");
				}
			}
			if (map.keySet().size() > 30) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【标签】最多输入30个标签");
			}
			for (String tag : map.keySet()) {
				if (tag.length() > 15) {
					throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【标签】单个标签最多输入15个字符");
				}
			}
		}
		// 开始校验
		if (StringUtils.isNotBlank(dto.getRelativesStr())) {
			if (Relatives.getValue(dto.getRelativesStr()) == null) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【亲属关系】所填内容与系统选项不匹配");
			}
			dto.setRelatives(Relatives.getValue(dto.getRelativesStr()));
		}
		// Parent name, school and grade are each limited to 30 characters when filled.
		if (StringUtils.isNotBlank(dto.getParentName())) {
			if (dto.getParentName().length() > 30) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长姓名】最多输入30个字符");
			}
		}
		// When present, the parent mobile follows the same 11-character rules as the mobile.
		if (StringUtils.isNotBlank(dto.getParentMobile())) {
			if (StringUtils.isBlank(dto.getParentMobile())) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长手机号】不能为空");
			}
			if (dto.getParentMobile().length() != 11) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长手机号】需为11位数字");
			}
			if (!dto.getParentMobile().startsWith("1")) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长手机号】必须以1开头");
			}
			if (!ParamValidateUtils.validateMobile(dto.getParentMobile())) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长手机号】不能包含特殊字符或空格");
			}
		}

		if (StringUtils.isNotBlank(dto.getSchool())) {
			if (dto.getSchool().length() > 30) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【公立学校】最多输入30个字符");
			}
		}
		if (StringUtils.isNotBlank(dto.getDegreeClass())) {
			if (dto.getDegreeClass().length() > 30) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【年级】最多输入30个字符");
			}
		}
		// QQ must be at most 30 characters, all digits.
		if (StringUtils.isNotBlank(dto.getQq())) {
			if (dto.getQq().length() > 30) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【QQ】最多输入30个字符");
			}
			if (!Pattern.matches("^[0-9]*$", dto.getQq())) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【QQ】需填写数字");
			}
		}
		// Mail is at most 50 characters and must match the pattern: the local part starts and ends
		// with a letter or digit with single separators between, and the domain ends in a label of
		// two or more letters, as in ab.c@x-y.com.
		if (StringUtils.isNotBlank(dto.getMail())) {
			if (dto.getMail().length() > 50) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【邮箱】最多输入50个字符");
			}
			if (!Pattern.matches("^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$",
					dto.getMail())) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【邮箱】格式不正确");
			}
		}
		// Final duplicate check: without updateRepeat any stored clue with this mobile fails; with
		// it, more than one match fails, one live match owned by another adviser fails with that
		// owner's name, and otherwise the row passes.
		List<TxConsultUser> targets = txConsultUserDao.lookByMobile(orgId, dto.getMobile());
		if (!updateRepeat) {
			if (targets != null && !targets.isEmpty()) {
				throw new BussinessException(CrmErrorCode.CUSTOM_HAS_EXISTS, "【手机号】该手机号已对应其他线索");
			}
		} else {
			if (targets.size() > 1) {
				throw new BussinessException(CrmErrorCode.CUSTOM_HAS_EXISTS, "【手机号】该手机号已对应多条线索,无法处理");
			} else if (targets.size() == 1 && targets.get(0).getDelStatus() == 0
					&& !targets.get(0).getCascadeId().equals(-1)
					&& dto.getCascadeId() != targets.get(0).getCascadeId()) {
				String name = "";
				if (targets.get(0).getCascadeId() == -1) {
					name = "公海";
				} else if (targets.get(0).getCascadeId() == 0) {
					OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());
					name = orgInfo.getShowName();
				} else {
					TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(targets.get(0).getCascadeId());
					TXCascadeCredential txCascadeCredential = txCascadeCredentialDao
							.getById(txCascadeAccount.getCredentialId());
					name = txCascadeCredential.getName();
				}
				throw new BussinessException(CrmErrorCode.CUSTOM_HAS_EXISTS, "该线索已存在，课程顾问为:" + name);
			}
		}

	}
	
	/**
	 * Variant builder that fills only the dto from fixed columns, using the strict positional
	 * header check. It reads birthdays in the Date.toString style, accepts only 自己 (the caller's
	 * cascade id from TianxiaoPCContext, or 0 when absent) or 公海 (-1) as owner, and also looks up
	 * an area id and map coordinates before the same duplicate-mobile check.
	 */
	private void buildConsultDtoOld(Long cascadeId, ConsultListResponseDto dto, Object[] lineData,
			List<String> headers, boolean updateRepeat, Long orgId) {
		Preconditions.checkArgument(lineData.length == headers.size(), "数据数目和表头不匹配");
		Preconditions.checkArgument(validateHeader(headers), "表头格式错误:" + headers.toString());
		// 00:00:00 CST 1990
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss 'CST' yyyy", Locale.ENGLISH);

		// First pass sets the birthday and stops at the first cell that parses; failures are
		// ignored here because the second pass reports them.
		for (int i = 0; i < lineData.length; i++) {
			String fieldName = cache.get(headers.get(i)).get("propName").toString();
			if (fieldName != null && fieldName.equals("birthday") && lineData[i] != null && !lineData[i].equals("")) {
				try {
					java.util.Date date = dateFormat.parse(lineData[i].toString());
					dto.setBirthdayStr(dateFormat.parse(lineData[i].toString()));
					dto.setBirthday(date.getTime());
					// Unlike buildConsultDtoNew, lineData keeps the birthday as text.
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

			/** 特殊情况处理 */
			if (fieldName != null) {
				if (fieldName.equals("birthday") && lineData[i] != null && !lineData[i].equals("")) {
					try {
						java.util.Date date = dateFormat.parse(lineData[i].toString());
						dto.setBirthdayStr(dateFormat.parse(lineData[i].toString()));
						dto.setBirthday(date.getTime());
						lineData[i] = lineData[i].toString();
					} catch (Exception e) {
						throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【生日】格式有误，需为2001/1/1或者2001-1-1样式");
					}
				} else {
					if (empty && (value == null || "".equals(value))) {
						throw new BussinessException(CrmErrorCode.FORMAT_ERROR, "【" + name + "】不能为空");
					}
					try {
						if (value == null
								|| value instanceof String && StringUtils.isBlank((String) value))
							;
						else {
							if (value instanceof String) {
								value = value.toString().trim();
							}
							BeanUtils.setProperty(dto, fieldName, value);
						}
					} catch (IllegalAccessException | InvocationTargetException e) {
						log.warn("set ConsultInfoResponseDto.{} = {} failed!", fieldName, value);
						throw new BussinessException(CrmErrorCode.FORMAT_ERROR);
					}
				}
			}
		}

		if (StringUtils.isBlank(dto.getConsultSourceStr())) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【线索来源】不能为空");
		}
		if (dto.getConsultSourceStr().length() > 30) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【线索来源】最多输入30个字符");
		}
		ConsultCustomSourceDto sourceDto = consultSourceService.getByLabel(orgId, dto.getConsultSourceStr());
		if (sourceDto == null) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【线索来源】所填内容与系统选项不匹配");
		}
		if (Flag.getBoolean(sourceDto.getIsPaused())) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【线索来源】该来源类型已被停用");
		}
		dto.setConsultSource(sourceDto.getId().intValue());

		if (StringUtils.isBlank(dto.getName())) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【姓名】不能为空");
		}
		if (dto.getName().length() > 30) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【姓名】最多输入30个字符");
		}
		if (StringUtils.isBlank(dto.getMobile())) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【手机号】不能为空");
		}
		if (dto.getMobile().length() != 11) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【手机号】需为11位数字");
		}
		if (!dto.getMobile().startsWith("1")) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【手机号】必须以1开头");
		}
		if (!ParamValidateUtils.validateMobile(dto.getMobile())) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【手机号】不能包含特殊字符或空格");
		}
		if (StringUtils.isNotBlank(dto.getSexStr())) {
			if (dto.getSexStr().equals(GenderStatus.FEMAN.getName())) {
				dto.setSex(GenderStatus.FEMAN.getCode());
			} else if (dto.getSexStr().equals(GenderStatus.MAN.getName())) {
				dto.setSex(GenderStatus.MAN.getCode());
			} else {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【性别】所填内容与系统选项不匹配");
			}
		} else {
			dto.setSex(GenderStatus.NONE.getCode());
		}
		if (StringUtils.isNotBlank(dto.getConsultStatusStr())) {
			if (ConsultUserStatus.getValue(dto.getConsultStatusStr()) == null) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【跟进状态】所填内容与系统选项不匹配");
			}
			dto.setConsultStatus(ConsultUserStatus.getValue(dto.getConsultStatusStr()));
		}
		if (StringUtils.isNotBlank(dto.getIntensionLevelStr())) {
			if (IntentionLevel.getValue(dto.getIntensionLevelStr()) == null) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【意向级别】所填内容与系统选项不匹配");
			}
			dto.setIntensionLevel(IntentionLevel.getValue(dto.getIntensionLevelStr()));
		}
		if (StringUtils.isBlank(dto.getCascadeIdStr())) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【所属人】不能为空");
		}
		// 自己 assigns the clue to the caller's cascade id, falling back to 0 when the context has
		// none.
		if ("自己".equals(dto.getCascadeIdStr())) {
			dto.setCascadeId(TianxiaoPCContext.getTXCascadeId() == null ? 0L : TianxiaoPCContext.getTXCascadeId());
		} else if ("公海".equals(dto.getCascadeIdStr())) {
			dto.setCascadeId(-1L);
		} else {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【所属人】所填内容与系统选项不匹配");
		}
		if (StringUtils.isNotBlank(dto.getTagsStr())) {
			String[] tags = dto.getTagsStr().split("[,|，]");
			Map<String, String> map = new LinkedHashMap<>();
			for (String t : tags) {
				if (StringUtils.isNotBlank(t)) {
					map.put(t, "");
				}
			}
			if (map.keySet().size() > 30) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【标签】最多输入30个标签");
			}
			for (String tag : map.keySet()) {
				if (tag.length() > 15) {
					throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【标签】单个标签最多输入15个字符");
				}
			}
		}
		// 开始校验
		if (StringUtils.isNotBlank(dto.getRelativesStr())) {
			if (Relatives.getValue(dto.getRelativesStr()) == null) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【亲属关系】所填内容与系统选项不匹配");
			}
			dto.setRelatives(Relatives.getValue(dto.getRelativesStr()));
		}
		if (StringUtils.isNotBlank(dto.getParentName())) {
			if (dto.getParentName().length() > 30) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长姓名】最多输入30个字符");
			}
		}
		if (StringUtils.isNotBlank(dto.getParentMobile())) {
			if (StringUtils.isBlank(dto.getParentMobile())) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长手机号】不能为空");
			}
			if (dto.getParentMobile().length() != 11) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长手机号】需为11位数字");
			}
			if (!dto.getParentMobile().startsWith("1")) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长手机号】必须以1开头");
			}
			if (!ParamValidateUtils.validateMobile(dto.getParentMobile())) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【家长手机号】不能包含特殊字符或空格");
			}
		}

		if (StringUtils.isNotBlank(dto.getSchool())) {
			if (dto.getSchool().length() > 30) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【公立学校】最多输入30个字符");
			}
		}
		if (StringUtils.isNotBlank(dto.getDegreeClass())) {
			if (dto.getDegreeClass().length() > 30) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【年级】最多输入30个字符");
			}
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
			if (!Pattern.matches("^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$",
					dto.getMail())) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "【邮箱】格式不正确");
			}
		}
		String province = dto.getProvince();
		String city = dto.getCity();
		String county = dto.getCounty();
		String address = dto.getAddress();

		// The most specific filled region wins: county is level 3, city 2, province 1, so a blank
		// county with city filled uses the city at level 2; with all blank, region stays empty and
		// the area id is 0.
		String region = "";
		int level = 0;
		if (StringUtils.isNotBlank(county)) {
			region = county;
			level = 3;
		} else if (StringUtils.isNotBlank(city)) {
			region = city;
			level = 2;
		} else if (StringUtils.isNotBlank(province)) {
			region = province;
			level = 1;
		}
		long areaId = getAreaId(region, level);
		// Coordinates are set only when geocoding returns a location; areaId is set after the
		// geocode call, so an UnsupportedEncodingException leaves it unset.
		try {
			Location location = BaiduMapUtils.getLngAndLat(address, region);
			if (location != null) {
				dto.setLatitude(location.getLat());
				dto.setLongitude(location.getLng());
			}
			dto.setAreaId(areaId);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		List<TxConsultUser> targets = txConsultUserDao.lookByMobile(orgId, dto.getMobile());
		if (!updateRepeat) {
			if (targets != null && !targets.isEmpty()) {
				throw new BussinessException(CrmErrorCode.CUSTOM_HAS_EXISTS, "【手机号】该手机号已对应其他线索");
			}
		} else {
			if (targets.size() > 1) {
				throw new BussinessException(CrmErrorCode.CUSTOM_HAS_EXISTS, "【手机号】该手机号已对应多条线索,无法处理");
			} else if (targets.size() == 1 && targets.get(0).getDelStatus() == 0
					&& !targets.get(0).getCascadeId().equals(-1)
					&& dto.getCascadeId() != targets.get(0).getCascadeId()) {
				String name = "";
				if (targets.get(0).getCascadeId() == -1) {
					name = "公海";
				} else if (targets.get(0).getCascadeId() == 0) {
					OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());
					name = orgInfo.getShowName();
				} else {
					TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(targets.get(0).getCascadeId());
					TXCascadeCredential txCascadeCredential = txCascadeCredentialDao
							.getById(txCascadeAccount.getCredentialId());
					name = txCascadeCredential.getName();
				}
				throw new BussinessException(CrmErrorCode.CUSTOM_HAS_EXISTS, "该线索已存在，课程顾问为:" + name);
			}
		}
	}
	

	/**
	 * Rows are saved one at a time and a failing row never stops the loop; the result lists only
	 * repeat and failed indexes, so successes are the rows in neither list.
	 */
	@Override
	public BatchSaveResult batchImportDatas(Long orgId, Long cascadeId, List<String> headers, List<Object[]> datas,
			boolean updateRepeat) {
		BatchSaveResult batchSaveResult = new BatchSaveResult();
		// Indexes are 0-based positions in datas. Rows that return a repeat result go to
		// repeatIndexs, and other failed results or anything thrown go to failIndexs.
		for (int i = 0; i < datas.size(); i++) {
			Object[] data = datas.get(i);
			try {
				SingleSaveErrorResult singleSaveErrorResult = saveSingleData(orgId, cascadeId, headers, data,
						updateRepeat);
				// Repeat is checked before success, so a repeat result is never also counted as
				// failed.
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
	public void afterComplete(int successNumber) {
		// Sends one BATCH_IMPORT notice to the organization in TianxiaoPCContext, linking to the
		// clue list with clue_category 2 and a tip built from successNumber; it must run where
		// that context holds an org id.
		log.info("[Notice] Batch notice");
		Map<String, Object> param = new HashMap<>();
		param.put("clue_category", 2);
		NoticeMsgContent content = NoticeMsgContent.createNoticeContent(NoticeType.BATCH_IMPORT,
				ActionUtil.getAction("action_to_crm_clue_list", param));
		content.setTip(PushTipFactory.getBatchImportTip(successNumber));
		content.setPushTitle("导入线索");
		messageService.sendNotice(TianxiaoPCContext.getOrgId().longValue(), -1, content);
	}

	@Override
	public int[] getUniqueIndex() {
		// Column 1 is the mobile in the header table, the same value validateResult deduplicates
		// on.
		return new int[] { 1 };
	}

	@Override
	public SingleSaveErrorResult validate(Long orgId, Long cascadeId, List<String> headers,
			SingleSaveErrorResult result, List<SingleSaveErrorResult> dataList,boolean updateRepeat) {
		// Dry run: starts as success and flips on failure. Nothing is saved, but the build still
		// rewrites a parsed birthday in the result's line data to millis, which the result writers
		// expect. BussinessException messages become the row error; other exceptions are logged
		// and reported with the SYSTEM_ERROR message.
		result.setSuccess(true);

		try {
			ConsultImportModel model = new ConsultImportModel();
			
			 buildConsultDtoNew(cascadeId,model,result.getLineData(),headers,updateRepeat,orgId);

		} catch (BussinessException e) {
			result.setSuccess(false);
			result.setErrorMsg(e.getMessage());

		} catch (Exception e) {
			log.error("", e);
			result.setSuccess(false);
			result.setErrorMsg(CommonErrorCode.SYSTEM_ERROR.getMessage());
		}
		return result;
	}

	/**
	 * Writes every row to the result template: failed rows first, with the error text in column 0
	 * on yellow, then successful rows with an empty column 0 on white, starting at the sample row.
	 * Custom field titles are appended to the title row in service order, so line data must follow
	 * the same column order. Failures are only logged, and both os and the template stream are
	 * closed here.
	 */
	@SuppressWarnings("resource")
	@Override
	public void downloadValidateResult(OutputStream os, Long orgId, String taskId,
			Collection<SingleSaveErrorResult> data) {

		InputStream in = null;
		try {

			in = Thread.currentThread().getContextClassLoader().getResourceAsStream(CLUE_RESULT_TEMPLATE_PATH);
			XSSFWorkbook workbook = new XSSFWorkbook(in);

			// Sheet index 1 is the second sheet; row 1 holds titles and row 2 is the sample row.
			XSSFSheet sheet = workbook.getSheetAt(1);

			XSSFRow row = null;
			// Output rows start at the sample row and overwrite it.
			int demoRowNo = 2;
			int rowNo = demoRowNo;
			int cellNo = 0;

			// The first title cell's style is reused for the appended custom titles.
			XSSFRow titleRow = sheet.getRow(1);
			XSSFCell defualtTitlecell = titleRow.getCell(titleRow.getFirstCellNum());

			XSSFCellStyle defaultTitleCellStype = defualtTitlecell.getCellStyle();

			// POI's getLastCellNum is one past the last cell index, so this is the first free
			// title column.
			int lasterCellNum = titleRow.getLastCellNum();
			int tempColumnNum = lasterCellNum;

			List<CustomFieldResponse> fields = customFieldService.getCustomFieldList(orgId);
			Map<String, CustomFieldResponse> fieldMap = Maps.newHashMap();
			// Only active non-system fields get a title column and input prompt; fieldMap, keyed
			// by label, later tells excelValue2Str which columns hold dates.
			for (CustomFieldResponse field : fields) {
				if (field.getIsSystem() == 0 && field.getIsPaused() == 0) {
					fieldMap.put(field.getLabel(), field);

					ExcelUtils.fillTheXSSFCellWithStringValue(sheet, 1, tempColumnNum, defaultTitleCellStype,
							field.getLabel());

					buildFieldPrompt(field, sheet, tempColumnNum);
					tempColumnNum++;

				}

			}

			// 输出cell的格式信息
			Map<Integer, ExcelUtils.CellInfo> demoFormatMap = ExcelUtils.getCellInfoMap(sheet, demoRowNo, 0,
					tempColumnNum - 1);
			Object value = null;
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss 'CST' yyyy", Locale.ENGLISH);

			SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd");

			// Cell 0 of the sample row is created afresh and its style becomes the base style for
			// successful rows: wrapped, unlocked, left-aligned, white fill, thin grey borders.
			sheet.getRow(demoRowNo).createCell(0);

			XSSFCellStyle rightCellStyle = sheet.getRow(demoRowNo).getCell(0).getCellStyle();

			rightCellStyle.setWrapText(true);
			rightCellStyle.setLocked(false);
			rightCellStyle.setAlignment(CellStyle.ALIGN_LEFT);
			ExcelUtils.fillCellStyleWithBGColor(rightCellStyle, new XSSFColor(Color.WHITE), CellStyle.SOLID_FOREGROUND);
			ExcelUtils.fillCellStyleWithFullBorder(rightCellStyle, CellStyle.BORDER_THIN,
					IndexedColors.GREY_25_PERCENT.getIndex());

			// Yellow-filled variant of the base style, used for failed rows.
			XSSFCellStyle errorCellStyle = (XSSFCellStyle) rightCellStyle.clone();
			ExcelUtils.fillCellStyleWithBGColor(errorCellStyle, new XSSFColor(Color.YELLOW), CellStyle.SOLID_FOREGROUND);

			XSSFRow newtitleRow = sheet.getRow(1);

			for (SingleSaveErrorResult result : data) {

				if (!result.isSuccess()) {

					// A row object is created only when the sheet has none at this position.
					if (sheet.getRow(rowNo) == null) {
						row = sheet.createRow(rowNo);
					}
					cellNo = 0;
					// Runs one past the line length: column 0 gets the error text and column i
					// gets lineData[i-1], so a row of 20 values fills 21 cells.
					for (int i = 0; i <= result.getLineData().length; i++) {
						if (i == 0) {
							value = result.getErrorMsg();
						} else {
							value = result.getLineData()[i - 1];
						}

						if (sheet.getRow(demoRowNo).getCell(cellNo) == null) {
							sheet.getRow(demoRowNo).createCell(cellNo);
						}

						// Output column 12 is lineData[11], the birthday, which buildConsultDtoNew
						// stored as millis; it is written as a date cell with the sample row's
						// format for that column. If the value is not a number, for example a
						// birthday that failed to parse, the exception is ignored and it is
						// written as text.
						if (i == 12 && result.getLineData()[i - 1] != null
								&& !result.getLineData()[i - 1].toString().equals("")) {
							try {
								Date date = new Date(Long.parseLong(result.getLineData()[i - 1].toString()));
								ExcelUtils.fillTheXSSFCellWithDateValue(sheet, rowNo, cellNo,
										ExcelUtils.decorateStyleWithDataFormatMap(cellNo, errorCellStyle, demoFormatMap),
										date);
								cellNo++;
								continue;
							} catch (Exception e) {
							}
						}
						// The title in the same column decides whether excelValue2Str formats a
						// Long as a date.
						String title = newtitleRow.getCell(i).getStringCellValue();
						String valueStr = excelValue2Str(value, title, fieldMap);

						ExcelUtils.fillTheXSSFCellWithStringValue(sheet, rowNo, cellNo, errorCellStyle, valueStr);

						cellNo++;
					}
					rowNo++;
				}
			}
			Object rightValue = null;
			// Successful rows follow all failed rows, continuing the same row counter.
			for (SingleSaveErrorResult result : data) {
				if (result.isSuccess()) {
					if (sheet.getRow(rowNo) == null) {
						row = sheet.createRow(rowNo);

					}
					cellNo = 0;
					for (int i = 0; i <= result.getLineData().length; i++) {
						if (i == 0) {
							rightValue = "";
						} else {
							rightValue = result.getLineData()[i - 1];
						}

						if (sheet.getRow(demoRowNo).getCell(cellNo) == null) {

							sheet.getRow(demoRowNo).createCell(cellNo);

						}

						if (i == 12 && result.getLineData()[i - 1] != null
								&& !result.getLineData()[i - 1].toString().equals("")) {
							try {
								Date date = new Date(Long.parseLong(result.getLineData()[i - 1].toString()));
								ExcelUtils.fillTheXSSFCellWithDateValue(sheet, rowNo, cellNo,
										ExcelUtils.decorateStyleWithDataFormatMap(cellNo, rightCellStyle, demoFormatMap),
										date);
								cellNo++;
								continue;

							} catch (Exception e) {
							}
						}
						String title = newtitleRow.getCell(i).getStringCellValue();
						String valueStr = excelValue2Str(rightValue, title, fieldMap);

						ExcelUtils.fillTheXSSFCellWithStringValue(sheet, rowNo, cellNo, rightCellStyle, valueStr);

						cellNo++;
					}
					rowNo++;
				}
			}

			// Writes the workbook to os, which the finally block then closes, so callers cannot
			// write to it afterwards.
			workbook.write(os);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("", e);
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same layout as downloadValidateResult, but only failed rows are written, all in the yellow
	 * style, and exceptions are only printed.
	 */
	@SuppressWarnings("resource")
	@Override
	public void downloadImportResult(OutputStream os, Long orgId, String taskId,
			Collection<SingleSaveErrorResult> data) {
		InputStream in = null;
		try {

			in = Thread.currentThread().getContextClassLoader().getResourceAsStream(CLUE_RESULT_TEMPLATE_PATH);
			XSSFWorkbook workbook = new XSSFWorkbook(in);

			XSSFSheet sheet = workbook.getSheetAt(1);

			XSSFRow row = null;
			int demoRowNo = 2;
			int rowNo = demoRowNo;
			int cellNo = 0;

			XSSFRow titleRow = sheet.getRow(1);
			XSSFCell defualtTitlecell = titleRow.getCell(titleRow.getFirstCellNum());

			XSSFCellStyle defaultTitleCellStype = defualtTitlecell.getCellStyle();

			int lasterCellNum = titleRow.getLastCellNum();
			int tempColumnNum = lasterCellNum;

			List<CustomFieldResponse> fields = customFieldService.getCustomFieldList(orgId);
			Map<String, CustomFieldResponse> fieldMap = Maps.newHashMap();
			for (CustomFieldResponse field : fields) {
				if (field.getIsSystem() == 0 && field.getIsPaused() == 0) {
					fieldMap.put(field.getLabel(), field);

					ExcelUtils.fillTheXSSFCellWithStringValue(sheet, 1, tempColumnNum, defaultTitleCellStype,
							field.getLabel());

					buildFieldPrompt(field, sheet, tempColumnNum);
					tempColumnNum++;

				}

			}

			// 输出cell的格式信息

			Map<Integer, ExcelUtils.CellInfo> demoFormatMap = ExcelUtils.getCellInfoMap(sheet, demoRowNo, 0,
					tempColumnNum - 1);

			Object value = null;
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd");

			// The style of a fresh cell 0 on the sample row is reworked into the yellow failure
			// style.
			sheet.getRow(demoRowNo).createCell(0);
			XSSFCellStyle errorCellStyle = sheet.getRow(demoRowNo).getCell(0).getCellStyle();

			errorCellStyle.setWrapText(true);
			errorCellStyle.setLocked(false);
			errorCellStyle.setAlignment(CellStyle.ALIGN_LEFT);
			ExcelUtils.fillCellStyleWithFullBorder(errorCellStyle, CellStyle.BORDER_THIN,
					IndexedColors.GREY_25_PERCENT.getIndex());
			ExcelUtils.fillCellStyleWithBGColor(errorCellStyle, new XSSFColor(Color.YELLOW), CellStyle.SOLID_FOREGROUND);
			XSSFRow newtitleRow = sheet.getRow(1);

			for (SingleSaveErrorResult result : data) {

				if (!result.isSuccess()) {
					if (sheet.getRow(demoRowNo).getCell(cellNo) == null) {
						sheet.getRow(demoRowNo).createCell(cellNo);
					}
					cellNo = 0;
					for (int i = 0; i <= result.getLineData().length; i++) {
						if (i == 0) {
							value = result.getErrorMsg();
						} else {
							value = result.getLineData()[i - 1];
						}

						if (sheet.getRow(demoRowNo).getCell(cellNo) == null) {
							sheet.getRow(demoRowNo).createCell(cellNo);
						}

						// Here the birthday is read back from the millis stored during import. If
						// parsing fails, the cell is written as text.
						if (i == 12 && result.getLineData()[i - 1] != null
								&& !result.getLineData()[i - 1].toString().equals("")) {
							try {
								Date date = new Date(Long.parseLong(result.getLineData()[i - 1].toString()));
								ExcelUtils.fillTheXSSFCellWithDateValue(sheet, rowNo, cellNo,
										ExcelUtils.decorateStyleWithDataFormatMap(cellNo, errorCellStyle, demoFormatMap),
										date);
								cellNo++;
								continue;
							} catch (Exception e) {
							}
						}
						String title = newtitleRow.getCell(i).getStringCellValue();
						String valueStr = excelValue2Str(value, title, fieldMap);

						ExcelUtils.fillTheXSSFCellWithStringValue(sheet, rowNo, cellNo, errorCellStyle, valueStr);

						cellNo++;
					}
					rowNo++;
				}
			}

			workbook.write(os);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 下载导入模版
	 */
	@SuppressWarnings("resource")
	@Override
	public void downloadImportTemplate(OutputStream os) {
		// Serves the import template with the organization's active custom field titles and
		// prompts appended after the fixed columns, the layout the import header check expects.
		// The org comes from TianxiaoPCContext and must be non-zero; BussinessException passes
		// through, other exceptions become SYSTEM_ERROR, and both streams are closed in every
		// case.
		InputStream in = null;
		try {
			in = Thread.currentThread().getContextClassLoader().getResourceAsStream(CLUE_IMPORT_TEMPLATE_PATH);
			XSSFWorkbook workbook = new XSSFWorkbook(in);

			// The org check runs after the template is opened; the finally block still closes it.
			Long orgId = TianxiaoPCContext.getOrgIdLong();
			if (orgId == null || orgId == 0) {
				throw new BussinessException(CommonErrorCode.TOKEN_ERROR, "TOKEN不正确");
			}

			// 获取自定义字段
			List<CustomFieldResponse> fields = customFieldService.getCustomFieldList(orgId);

			getOrgCascadeMapFieldMap(orgId);

			buildStudentTemplate(workbook, fields, true);

			workbook.write(os);
		} catch (BussinessException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BussinessException(CommonErrorCode.SYSTEM_ERROR);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets an input prompt for column cellNum on the second sheet whose content is every adviser
	 * name joined with commas, using the same 2 and 1000 bounds as buildFieldPrompt.
	 */
	private void buildCascadeColumnPrompts(XSSFWorkbook workbook, Collection<TxCascadeCredentialDto> cascades,
			int cellNum) {
		XSSFSheet sheet = workbook.getSheetAt(1);
		XSSFRow titleRow = sheet.getRow(1);
		int lasterCellNum = titleRow.getLastCellNum();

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
	 * Excel value 2 string.
	 *
	 * @param value
	 *            the value
	 * @param title
	 *            the title
	 * @param realCustomFields
	 *            the real custom fields
	 * @return the string
	 */
	private String excelValue2Str(Object value, String title, Map<String, CustomFieldResponse> realCustomFields) {

		// Only titles of active custom date fields get special handling: a Long is read as epoch
		// millis and printed as yyyy/MM/dd in the default time zone. Any other value prints
		// through toString, and null prints as an empty string.
		boolean isDateType = checkisDateType(title, realCustomFields);

		String valueStr = "";

		if (value != null) {

			if (isDateType) {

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
	 * 构建学生模板
	 */
	private void buildStudentTemplate(XSSFWorkbook workbook, List<CustomFieldResponse> fields, boolean needPrompts) {
		// Appends one title per active non-system field after the last title cell of row 1 on the
		// second sheet, styled like the first title cell, each with its input prompt.
		XSSFSheet sheet = workbook.getSheetAt(1);

		XSSFRow titleRow = sheet.getRow(1);
		int lasterCellNum = titleRow.getLastCellNum();
		XSSFCell defualtTitlecell = titleRow.getCell(titleRow.getFirstCellNum());
		XSSFCellStyle defaultTitleCellStype = defualtTitlecell.getCellStyle();

		int tempColumnNum = lasterCellNum;

		for (CustomFieldResponse field : fields) {
			if (field.getIsSystem() == 0 && field.getIsPaused() == 0) {
				ExcelUtils.fillTheXSSFCellWithStringValue(sheet, 1, tempColumnNum, defaultTitleCellStype,
						field.getLabel());

				buildFieldPrompt(field, sheet, tempColumnNum);

				tempColumnNum++;
			}

		}

	}

	/**
	 * 机构自定义字段 Build field prompt.
	 *
	 * @param field
	 *            the custom field
	 * @param sheet
	 *            the sheet
	 * @param tempColumnNum
	 *            the temp column num
	 */
	private void buildFieldPrompt(CustomFieldResponse field, XSSFSheet sheet, int tempColumnNum) {
		// Prompt text starts with required or optional, then adds a rule by type: the 30-character
		// text limit, the accepted date forms, or the active option labels, plus a comma hint for
		// multiple choice. An optional multiple-choice field with active options A and B gives
		// 非必填,请在"A,B"中选择输入;不同选项用逗号分隔;.
		String promptTitle = "";
		String promptContent = "";

		int type = field.getType();// 1文本，2单选，3多选，4日期
		boolean required = field.getIsRequired() == 1;

		promptContent += required ? "必填," : "非必填,";

		if (type == 1) {
			promptContent += "请输入不超过30个字符;";
		} else if (type == 4) {
			promptContent += "日期需为2000/1/1或者2000-1-1格式;";
		} else if (type == 2 || type == 3) {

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
				promptContent += "不同选项用逗号分隔;";
			}

		}

		ExcelUtils.setHSSFStringPrompt(sheet, promptTitle, promptContent, 2, 1000, tempColumnNum, tempColumnNum);
	}

	/**
	 * 手机号全部不一样
	 */
	@Override
	public String validateResult(List<SingleSaveErrorResult> list) {
		//去重手机号
		if(CollectionUtils.isNotEmpty(list)){
			// Marks a successful row as failed when an earlier row in the list has the same mobile
			// at index 1, null counting as empty. Every row is recorded, failed ones too, so with
			// mobiles A, B, A the third row fails even if the first had already failed. Always
			// returns null.
			Map<String,SingleSaveErrorResult> map=new HashMap<String,SingleSaveErrorResult>();
			String key=null;
			for(SingleSaveErrorResult s:list){
				key=s.getLineData()[1]==null?"":s.getLineData()[1].toString();
				if(s.isSuccess() && map.get(key)!=null ){
					s.setSuccess(false);
					s.setErrorMsg("【手机号】该手机号已对应其他线索");
				}
				
				map.put(key, s);
			}
		}
		return null;
	}

	/*********************************
	 * 以下方法涉及到自定义字段和表头检验
	 *********************************************/

	/**
	 * 校验表头
	 * 
	 * @param headers
	 * @return
	 */
	public boolean validateHeader(List<String> headers, Long orgId) {
		// Loose check used by buildConsultDtoNew: the count must equal the 17 fixed plus the
		// active custom titles and each title must be one of them, without trimming; neither order
		// nor uniqueness is checked. Custom fields are fetched fresh here, not from the stored
		// map.
		if (CollectionUtils.isEmpty(headers)) {
			return false;
		}

		// 获取自定义字段
		Map<String, CustomFieldResponse> realCustomFields = getOrgRealCutomFieldMap(orgId);

		log.info("cache info ={},header={}", cache, headers);

		log.info("headers size={},cache size={},realCustomFields size={}", headers.size(), cache.size(),
				realCustomFields.size());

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
	 * 检查是不是日期类型
	 * 
	 * @param title
	 * @param realCustomFields
	 * @return
	 */
	private boolean checkisDateType(String title, Map<String, CustomFieldResponse> realCustomFields) {

		// Only active custom fields of type 4 count as dates; fixed columns, including birthday,
		// return false.
		if (realCustomFields.containsKey(title)) {
			CustomFieldResponse field = realCustomFields.get(title);

			return field.getType() == 4;

		}

		return false;
	}

	/**
	 * 根据机构获取自定义字段
	 * 
	 * @param orgId
	 * @return
	 */
	private Map<String, CustomFieldResponse> getOrgRealCutomFieldMap(Long orgId) {
		// Keys by label, so two active fields with the same label leave only the later one.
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
	 * 根据机构获取课程顾问
	 * 
	 * @param orgId
	 * @return
	 */
	private Map<String, TxCascadeCredentialDto> getOrgCascadeMapFieldMap(Long orgId) {

		// Keys by name, so staff sharing a name leave only the later one in the map.
		List<TxCascadeCredentialDto> list = txCascadeCredentialService.getTxCascadeCredentialList(orgId);

		Map<String, TxCascadeCredentialDto> cascadeMap = Maps.newHashMap();

		for (TxCascadeCredentialDto cascade : list) {

			cascadeMap.put(cascade.getName(), cascade);

		}

		return cascadeMap;
	}

	/**
	 * ThreadLocal 的缓存获取自定义字段
	 * 
	 * @param orgId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Map<String, CustomFieldResponse> getOrgRealCutomFieldMapFromThreadLocal(Long orgId) {

		Map<String, CustomFieldResponse> customMap;

		// The stored entry is keyed only by the constant, not by orgId, so later calls get the
		// first map until the entry is cleared, whichever orgId they pass.
		if (BizDateThreadLocalUtil.get(org_customfield_map_Key) == null) {

			customMap = getOrgRealCutomFieldMap(orgId);

			BizDateThreadLocalUtil.set(org_customfield_map_Key, customMap);

		} else {

			customMap = (Map<String, CustomFieldResponse>) BizDateThreadLocalUtil.get(org_customfield_map_Key);

		}

		return customMap;

	}

	/**
	 * ThreadLocal 的缓存获取课程顾问名字
	 * 
	 * @param orgId
	 * @return
	 * 
	 */
	@SuppressWarnings("unchecked")
	private Map<String, TxCascadeCredentialDto> getOrgCascadeMapFromThreadLocal(Long orgId) {
		Map<String, TxCascadeCredentialDto> cascadeMap;
		// Same rule as the custom field map: the first stored adviser map is returned for any
		// later orgId until the entry is cleared.
		if (BizDateThreadLocalUtil.get(org_cascade_map_Key) == null) {

			cascadeMap = getOrgCascadeMapFieldMap(orgId);

			BizDateThreadLocalUtil.set(org_cascade_map_Key, cascadeMap);

		} else {

			cascadeMap = (Map<String, TxCascadeCredentialDto>) BizDateThreadLocalUtil.get(org_cascade_map_Key);
		}

		return cascadeMap;
	}

	/**
	 * Prints the Splitter result for text with no separator, a single-element list [中文].
	 */
	public static void main(String[] args) throws Exception {
		// 测试逗号切割
		String strValue = "中文";
		List<String> result = Splitter.onPattern("[,|，]").trimResults().splitToList(strValue);
		System.out.println(result);
	}

}
