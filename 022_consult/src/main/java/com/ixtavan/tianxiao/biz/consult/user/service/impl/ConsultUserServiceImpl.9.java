package com.ixtavan.tianxiao.biz.consult.user.service.impl;

import com.ixtavan.tianxiao.biz.consult.user.dto.ConsultUserInfo;
import com.ixtavan.tianxiao.biz.consult.user.dto.ConsultUserResponse;
import com.ixtavan.tianxiao.biz.consult.user.dto.request.ConsulterRequestDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.ConsulterResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.exception.NonConsultUserException;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultCustomSourceService;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserService;
import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.roster.constant.ConsultUserStatus;
import com.ixtavan.tianxiao.dal.roster.constant.IntentionLevel;
import com.ixtavan.tianxiao.dal.roster.constant.PauseStatus;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldValueDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentCommentDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentComment;
import com.ixtavan.tianxiao.dal.util.AreaUtils;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.consult.dto.ConsultCustomSourceDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.addressbook.TXAddressBookDto;
import com.ixtavan.tianxiao.sal.student.api.customFields.CustomFieldValueService;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldDto;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldValueRequest;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldValueResponse;
import com.ixtavan.tianxiao.sal.student.dto.customFields.FieldOption;
import com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes.SingleChoiceFieldType;
import com.ixtavan.tianxiao.sal.student.enums.ConsultFieldEnum;
import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;
import com.ixtavan.tianxiao.sal.student.enums.RequireStatus;
import com.ixtavan.tianxiao.sal.student.pc.StudentUserService;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.assignment.common.util.ParamValidateUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads and saves consulters together with their custom field values, and adds four fixed base
 * fields (status, source, intention level, cascade) as single-choice fields.
 */
@Service
public class ConsultUserServiceImpl implements ConsultUserService {

    private static final Logger      log = LoggerFactory.getLogger(ConsultUserServiceImpl.class);

    @Autowired
    private TxStudentCommentDao      txStudentCommentDao;

    @Autowired
    private CustomFieldValueDao      customFieldValueDao;

    @Autowired
    private CustomFieldValueService  customFieldValueService;

    @Autowired
    private ConsultCustomSourceService consultCustomSourceService;

    @Autowired
    private StudentUserService        studentUserService;

    @Autowired
    private TxConsultUserDao         txConsultUserDao;

    /**
     * Builds the detail view of one consulter. Custom fields are sorted first, then the four base
     * fields are appended, then the last follow-up time is added.
     */
    @Override
    public ConsultUserResponse getConsultUserInfo(Long consultId, Long cascadeId, Long orgId, Integer showComments) {
    	ConsulterResponseDto consultDto = null;
        ConsultUserInfo consultInfo = new ConsultUserInfo();
        consultInfo.setIsStudent(false);
        consultInfo.setConsulterId(consultId);
        // A consultId of zero or less means a new consulter. The response is then built from the
        // blank info, which has isStudent false and consulterId set to the passed id. The same
        // blank info is kept when the lookup throws NonConsultUserException.
        if (consultId > 0) {
            try {
                consultDto = getConsultUser(orgId, cascadeId, consultId, showComments);
                consultInfo = buildConsultUserInfo(consultDto);
            } catch (NonConsultUserException e) {
                log.error("[Consulter] NonConsultUserException param:{}", e);
            }
        }
        customFieldValueService.setCustomFieldValues(consultInfo, orgId, false, consultId);
        Collections.sort(consultInfo.getFields(), new Comparator<CustomFieldDto>() {
            @Override
            public int compare(CustomFieldDto o1, CustomFieldDto o2) {
                // Sorts by descending sorted value, so a field with sorted 3 comes before one with
                // sorted 1, since -(3 - 1) = -2.
                return -(o1.getSorted() - o2.getSorted());
            }
        });
        //add four base field
        if (consultId > 0) {
        	// The four base fields are appended after the sort, so they always come last, in a
        	// fixed order. An existing consulter uses its own stored cascadeId; a new one uses the
        	// cascadeId passed in.
        	consultInfo.getFields().addAll(getFourConsultFieldValueResponses(orgId, consultInfo, Long.valueOf(consultInfo.getCascadeId())));
        } else {
        	consultInfo.getFields().addAll(getFourConsultFieldValueResponses(orgId, consultInfo, cascadeId));
        }
        ConsultUserResponse reponse =  buildConsultUserResponse(consultInfo);
        // Runs even when consultId is zero or less; lastFollowDate is set only when a comment
        // exists, as epoch milliseconds.
        TxStudentComment lastComment = txStudentCommentDao.getRecentComment(orgId, consultId, StudentType.CONSULT_USER.getCode());
        if(lastComment != null) {
            reponse.setLastFollowDate(lastComment.getUpdateTime().getTime());
        }
        return reponse;
    }
    private ConsultUserResponse buildConsultUserResponse(ConsultUserInfo consultUserInfo) {
    	ConsultUserResponse response = new ConsultUserResponse();
        BeanUtils.copyProperties(consultUserInfo, response);
        return response;
    }
    /**
     * copyProperties fills only the properties whose names match. The setters below cover the
     * fields named differently on the two types.
     */
    private ConsultUserInfo buildConsultUserInfo(ConsulterResponseDto consultDto) {
        ConsultUserInfo consultUserInfo = new ConsultUserInfo();
        BeanUtils.copyProperties(consultDto, consultUserInfo);
        consultUserInfo.setTagsResp(consultDto.getTags());
        consultUserInfo.setName(consultDto.getStudentName());
        consultUserInfo.setAvatarUrl(consultDto.getPortrait());
        consultUserInfo.setRelationship(consultDto.getRelatives());
        consultUserInfo.setAllowToPull(consultDto.getAllowToPull());
        consultUserInfo.setAllowToSms(consultDto.getAllowToSms());
        if (null != consultDto.getAreaId() && consultDto.getAreaId() > 0) {
            Map<String, String> areaMap = AreaUtils.getAreaNameByCode(consultDto.getAreaId());
            consultUserInfo.setProvince(areaMap.get("province"));
            consultUserInfo.setCity(areaMap.get("city"));
            consultUserInfo.setCounty(areaMap.get("county"));
        }

        // Latitude and longitude are parsed in both branches. Address detail is serialized to JSON
        // only when present. A non-numeric coordinate throws NumberFormatException.
        if (GenericsUtils.isNullOrEmpty(consultDto.getAddressDetail())) {
            if (StringUtils.isNotBlank(consultDto.getLatitude())) {
                consultUserInfo.setLatitude(Double.parseDouble(consultDto.getLatitude()));
            }
            if (StringUtils.isNotBlank(consultDto.getLongitude())) {
                consultUserInfo.setLongitude(Double.parseDouble(consultDto.getLongitude()));
            }
        } else {
            TXAddressBookDto txAddressBookDto = consultDto.getAddressDetail();
            String addressDetail = JacksonUtil.obj2Str(txAddressBookDto);
            consultUserInfo.setAddressDetail(addressDetail);
            if (StringUtils.isNotBlank(consultDto.getLatitude())) {
                consultUserInfo.setLatitude(Double.parseDouble(consultDto.getLatitude()));
            }
            if (StringUtils.isNotBlank(consultDto.getLongitude())) {
                consultUserInfo.setLongitude(Double.parseDouble(consultDto.getLongitude()));
            }
        }
        return consultUserInfo;
    }

    /**
     * Order matters: custom values are saved first, then the four base fields are copied into the
     * info, then the consulter is validated and saved, then the values are linked and the search
     * string is rebuilt.
     */
    @Override
    @Transactional
    public Long saveConsultUserInfoAndCustomFieldValues(ConsultUserInfo consultUserInfo, Long orgId,
            Boolean keepConsultSource) {
        consultUserInfo.setIsStudent(false);
        log.info("consultId param:{}", consultUserInfo.getConsulterId());
        // Custom values are saved before the consulter row, so a new consulter's values have no
        // consultUserId yet. The loop after the save fills it in using the returned id.
        List<Long> fieldValueIds = customFieldValueService.saveOrUpdateCustomFieldValues(consultUserInfo, consultUserInfo.getConsulterId(),
                orgId);
        // Must run before buildConsulterRequestDto, so the four base fields chosen in the form are
        // copied into the request.
        setFourConsultFieldValue(consultUserInfo.getFields(), consultUserInfo);
        ConsulterRequestDto consulter = buildConsulterRequestDto(consultUserInfo);
        Long consultId = null;
        preConsulterValid(consulter);
        // keepConsultSource must not be null, because it is unboxed here.
        if (keepConsultSource) {
            consultId = saveConsultUser(orgId, consulter, true);
        } else {
            consultId = saveConsultUser(orgId, consulter, false);
        }
        if (GenericsUtils.notNullAndEmpty(fieldValueIds)) {
            List<CustomFieldValue> customFieldValues = customFieldValueDao.getByIds(fieldValueIds);
            for (CustomFieldValue fieldValue : customFieldValues) {
                fieldValue.setConsultUserId(consultId);
                customFieldValueDao.update(fieldValue, new String[] { "consultUserId" });
            }
        }
        //查询consultUser下个性字段值
        List<CustomFieldValue> allCustomFieldValues = customFieldValueDao.searchValuesByConfig(orgId,false,consultId,null);
        //组装搜索串
        String customSearchValue = studentUserService.buildCustomSearchValue(allCustomFieldValues,false,false,null,null,null);
        //更新 consultUser user表
        TxConsultUser user = new TxConsultUser();
        user.setId(consultId);

        // A blank search string is stored as null, not as an empty string.
        if(StringUtils.isBlank(customSearchValue)){
            customSearchValue = null;
        }
        user.setCustomSearchValue(customSearchValue);

        // Writes only the customSearchValue column of this consulter.
        txConsultUserDao.update(user, true, new String[] { "customSearchValue" });
        return consultId;
    }
    private void setFourConsultFieldValue(List<CustomFieldDto> fields, ConsultUserInfo consultUserInfo) {
    	for (CustomFieldDto dto : fields) {
        	// The list is declared as CustomFieldDto but each element must really be a
        	// CustomFieldValueRequest; the cast through Object compiles either way, and any other
        	// element type throws ClassCastException here.
        	CustomFieldValueRequest request = (CustomFieldValueRequest)(Object)dto;
        	ConsultFieldEnum consultFieldEnum = ConsultFieldEnum.getConsultFieldEnum(request.getKey());
        	if (consultFieldEnum != null) {
        		setFourConsultFieldValueByKey(consultFieldEnum, request.getValues(), consultUserInfo);
        	}
        }
    }
    private void setFourConsultFieldValueByKey(ConsultFieldEnum consultFieldEnum, Map<String, Object> values, ConsultUserInfo consultUserInfo) {
    	log.info("[CustomField] Map<String, Object> values param:{}", values);
    	switch (consultFieldEnum) {
		case CONSULT_STATUS:
			// The selected id must be an Integer for status, source and intention. CASCADE_ID
			// below goes through toString and parseLong, so any numeric type works there.
			if (values != null && values.get("id") != null) {
				consultUserInfo.setConsultStatus((Integer)values.get("id"));
			}
			break;
		case CONSULT_SOURCE:
			if ( values != null && values.get("id") != null) {
				consultUserInfo.setConsultSource((Integer)values.get("id"));
			}
			break;
		case INTENSION_LEVEL:
			if (values != null && values.get("id") != null) {
				consultUserInfo.setIntensionLevel((Integer)values.get("id"));
			}
			break;
		case CASCADE_ID:
			if (values != null && values.get("id") != null) {
				consultUserInfo.setCascadeId(Long.parseLong(values.get("id").toString()));
			}
			break;
		default:
			break;
		}
    }
    private ConsulterRequestDto buildConsulterRequestDto(ConsultUserInfo consultUserInfo) {
        ConsulterRequestDto dto = new ConsulterRequestDto();
        BeanUtils.copyProperties(consultUserInfo, dto);
        // Tags go to the request as a Gson JSON string, and only when the list is non-empty.
        if (GenericsUtils.notNullAndEmpty(consultUserInfo.getTagsResp())) {
            Gson gson = new Gson();
            String tagsStr = gson.toJson(consultUserInfo.getTagsResp());
            dto.setTags(tagsStr);
        }
        // Coordinates are sent as strings. The reverse conversion in buildConsultUserInfo parses
        // them back to Double.
        if(consultUserInfo.getLatitude() != null){
            dto.setLatitude(consultUserInfo.getLatitude().toString());
        }
        if(consultUserInfo.getLongitude() != null) {
            dto.setLongitude(consultUserInfo.getLongitude().toString());
        }

        dto.setStudentName(consultUserInfo.getName());
        dto.setPortrait(consultUserInfo.getAvatarUrl());
        dto.setRelatives(consultUserInfo.getRelationship());
        String str = consultUserInfo.getAddressDetail();
        try {
            // When the address JSON fails to parse, the stack trace is printed, addressDetail
            // stays unset, and the save goes on.
            if (!GenericsUtils.isNullOrEmpty(str)) {
                TXAddressBookDto txAddressBookDto = (TXAddressBookDto) JacksonUtil.str2Obj(str,TXAddressBookDto.class);
                dto.setAddressDetail(txAddressBookDto);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dto;
    }

    /**
     * The response order is fixed as status, source, intention level, cascade. Callers that append
     * these fields get them in this order.
     */
    private List<CustomFieldValueResponse> getFourConsultFieldValueResponses(Long orgId, ConsultUserInfo consultUserInfo,Long cascadeId) {
    	List<CustomFieldValueResponse> reponseList = new ArrayList<CustomFieldValueResponse>();
    	CustomFieldValueResponse  consultStatusReponse= getCustomFieldValueResponse(ConsultFieldEnum.CONSULT_STATUS, orgId, consultUserInfo, cascadeId);
    	CustomFieldValueResponse  consultSourceReponse= getCustomFieldValueResponse(ConsultFieldEnum.CONSULT_SOURCE, orgId, consultUserInfo, cascadeId);
    	CustomFieldValueResponse  intensionLevelReponse= getCustomFieldValueResponse(ConsultFieldEnum.INTENSION_LEVEL, orgId, consultUserInfo, cascadeId);
    	CustomFieldValueResponse  cascadeReponse= getCustomFieldValueResponse(ConsultFieldEnum.CASCADE_ID, orgId, consultUserInfo, cascadeId);
    	reponseList.add(consultStatusReponse);
    	reponseList.add(consultSourceReponse);
    	reponseList.add(intensionLevelReponse);
    	reponseList.add(cascadeReponse);
    	return reponseList;
    }
    private CustomFieldValueResponse getCustomFieldValueResponse(ConsultFieldEnum consultFieldEnum, Long orgId, ConsultUserInfo consultUserInfo, Long cascadeId) {
    	List<FieldOption> optionList = new ArrayList<FieldOption>();
    	CustomFieldValueResponse reponse = null;
    	switch (consultFieldEnum) {
		case CONSULT_STATUS:
			Integer consultStatus = consultUserInfo.getConsultStatus();
			ConsultUserStatus status = ConsultUserStatus.getConsultUserStatus(consultStatus);
			SingleChoiceFieldType consultStatusSingle = new SingleChoiceFieldType(Integer.valueOf(status.getValue()), status.getLabel());
			reponse = new CustomFieldValueResponse(consultFieldEnum.getKey(),consultFieldEnum.getLabel(),
					consultFieldEnum.getSectionId(),consultStatusSingle,RequireStatus.NOT_REQUIRE.getStatus(),CustomFieldType.SINGLE_CHOICE.getType());
			ConsultUserStatus[] enums = ConsultUserStatus.values();
			for (ConsultUserStatus consultStatusEnum : enums) {
				// WUXIAO is left out of the choices, but the selected value is still built from
				// the stored status, so it can show WUXIAO.
				if (!consultStatusEnum.equals(ConsultUserStatus.WUXIAO)) {
					optionList.add(new FieldOption(Long.valueOf(consultStatusEnum.getValue()),consultStatusEnum.getLabel()));
				}
			}
			reponse.setOptions(optionList);
			break;
		case CONSULT_SOURCE:
			Long sectionSourceId = Long.parseLong(consultUserInfo.getConsultSource() + "");
			FieldOption sectionOption = new FieldOption(sectionSourceId,consultCustomSourceService.getConsultSourceStr(sectionSourceId));
			reponse = new CustomFieldValueResponse(consultFieldEnum.getKey(),consultFieldEnum.getLabel(),
					consultFieldEnum.getSectionId(),sectionOption,RequireStatus.NOT_REQUIRE.getStatus(),CustomFieldType.SINGLE_CHOICE.getType());
			// Only sources with NOT_PAUSE status are offered. The selected value's label is looked
			// up separately, not taken from this list.
			List<ConsultCustomSourceDto> consultCustomSourceDtos = consultCustomSourceService.selection(orgId, null, PauseStatus.NOT_PAUSE.getStatus());
			if(consultCustomSourceDtos != null && consultCustomSourceDtos.size() > 0) {
				for (ConsultCustomSourceDto consultCustomSourceDto : consultCustomSourceDtos) {
					FieldOption option = new FieldOption(consultCustomSourceDto.getId(),consultCustomSourceDto.getLabel());
					optionList.add(option);
				}
			}
			reponse.setOptions(optionList);
			break;
		case INTENSION_LEVEL:
			IntentionLevel intentionEnum = IntentionLevel.getIntentionLevel(consultUserInfo.getIntensionLevel());
			SingleChoiceFieldType intentionSingle = new SingleChoiceFieldType(Integer.valueOf(intentionEnum.getValue()), 
					intentionEnum.getLabel());
			reponse = new CustomFieldValueResponse(consultFieldEnum.getKey(),consultFieldEnum.getLabel(),
					consultFieldEnum.getSectionId(),intentionSingle,RequireStatus.NOT_REQUIRE.getStatus(),CustomFieldType.SINGLE_CHOICE.getType());
			IntentionLevel[] intentionEnums = IntentionLevel.values();
			for (IntentionLevel intensionEnum : intentionEnums) {
				optionList.add(new FieldOption(Long.valueOf(intensionEnum.getValue()), intensionEnum.getLabel()));
			}
			reponse.setOptions(optionList);
			break;
		case CASCADE_ID:
			String accountName = getAccountName(orgId, cascadeId);
    		SingleChoiceFieldType cascadeSingle = new SingleChoiceFieldType();
    		// With isInvalid equal to 0: a null or -1 cascadeId selects (-1, "公海"); a consulterId
    		// of -1 selects cascadeId as "自己"; anything else selects cascadeId with its account
    		// name. Otherwise a consulterId of -1 still selects "自己", and anything else selects
    		// (-1, "").
    		if(consultUserInfo.getIsInvalid() != null && consultUserInfo.getIsInvalid() == 0) {
    			if (cascadeId == null || cascadeId == -1) {
					cascadeSingle = new SingleChoiceFieldType(Integer.valueOf(-1), "公海");
				} else {
					if (consultUserInfo.getConsulterId() == -1) {
						cascadeSingle = new SingleChoiceFieldType(Integer.valueOf(cascadeId.intValue()), "自己");
					} else {
						cascadeSingle = new SingleChoiceFieldType(Integer.valueOf(cascadeId.intValue()), accountName);
					}
				}
    		} else {
    			if (consultUserInfo.getConsulterId() == -1) {
					cascadeSingle = new SingleChoiceFieldType(Integer.valueOf(cascadeId.intValue()), "自己");
				} else {
					cascadeSingle = new SingleChoiceFieldType(Integer.valueOf(-1), "");
				}
    		}
			reponse = new CustomFieldValueResponse(consultFieldEnum.getKey(),consultFieldEnum.getLabel(),
					consultFieldEnum.getSectionId(),cascadeSingle,RequireStatus.NOT_REQUIRE.getStatus(),CustomFieldType.SINGLE_CHOICE.getType());
			// A null cascadeId becomes 0 so the "自己" option below gets a usable id.
			cascadeId = cascadeId == null ? 0 : cascadeId;
			log.info("consultUserInfo.getConsulterId() param:{}", consultUserInfo.getConsulterId());
			// Options are offered only when consulterId is -1; for any other consulter the option
			// list stays empty.
			if (consultUserInfo.getConsulterId() == -1) {
				optionList.add(new FieldOption(Long.valueOf(-1), "公海"));
				optionList.add(new FieldOption(Long.valueOf(cascadeId), "自己"));
			}
			reponse.setOptions(optionList);
    		break;
		default:
			break;
		}
    	return reponse;
    }
    
    /**
     * Mobile is required. The weixinOpenId is never enough alone, because the first check already
     * rejects a blank mobile.
     */
    private void preConsulterValid(ConsulterRequestDto consulter) {
        if (StringUtils.isBlank(consulter.getMobile())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生手机号不能为空");
        }
        if (StringUtils.isBlank(consulter.getMobile()) && StringUtils.isBlank(consulter.getWeixinOpenId())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生手机号和微信OPENID不能同时为空");
        }
        // Numbers containing "****" skip the format check, so a masked number sent back unchanged
        // still passes. The parent mobile is optional and is checked only when present.
        if (StringUtils.isNoneBlank(consulter.getMobile()) && !consulter.getMobile().contains("****") && !ParamValidateUtils.validateMobile(consulter.getMobile())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "手机号格式不正确:" + consulter.getMobile());
        }
        if (StringUtils.isNoneBlank(consulter.getParentMobile()) && !consulter.getParentMobile().contains("****") && !ParamValidateUtils.validateMobile(consulter.getParentMobile())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "家长手机号格式不正确:" + consulter.getParentMobile());
        }
    }

    /**
     * Only builds the Solr map and logs. Any exception is logged and swallowed, so the caller
     * never sees a failure.
     */
    void updateSolr(TxConsultUser txConsultUser) {
        try{
            txConsultUser.toSolrMap();
            log.info("solr - consult user - update - end - txConsultUser:{}", txConsultUser);
        }catch (Exception e){
            log.error("solr - consult user - update - exception", e);
        }
    }
    
}
