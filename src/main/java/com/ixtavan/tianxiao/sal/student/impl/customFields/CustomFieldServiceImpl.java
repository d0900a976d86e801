/*
 * Manages an organization's custom student fields and their choice options: adding, editing,
 * listing, pausing, deleting and reordering. initSystemField keeps the org's system-type rows in
 * step with the set generated by SystemFields. Add and list call it first, so the table holds the
 * generated set before rows are counted or returned. Add and edit share saveOrUpdateFieldBefore
 * for validation and saveOrUpdateChoiceFields for options, which passes deletions to
 * batchDeleteChoiceFields. Add, edit, pause and delete mirror the change into
 * FieldShowInfoService, once for CONSULT and once for ORG_STUDENT.
 */
package com.ixtavan.tianxiao.sal.student.impl.customFields;

import com.ixtavan.tianxiao.constants.DataProcType;
import com.ixtavan.tianxiao.constants.org.BizConf;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.roster.constant.AddType;
import com.ixtavan.tianxiao.dal.roster.constant.PauseStatus;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldDao;
import com.ixtavan.tianxiao.dal.roster.dao.TXCustomOptionDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomField;
import com.ixtavan.tianxiao.dal.roster.po.TXCustomOption;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.display.service.FieldShowInfoService;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.student.api.customFields.CustomFieldService;
import com.ixtavan.tianxiao.sal.student.constant.Biz;
import com.ixtavan.tianxiao.sal.student.dto.customChoiceField.OptionDto;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldResponse;
import com.ixtavan.tianxiao.sal.student.dto.customFields.FieldRequest;
import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;
import com.ixtavan.tianxiao.sal.student.enums.StudentErrorCode;
import com.ixtavan.tianxiao.sal.student.enums.SystemFields;
import com.ixtavan.tianxiao.sal.student.enums.UseStatus;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomFieldServiceImpl implements CustomFieldService{

	private static final Logger log = LoggerFactory.getLogger(CustomFieldServiceImpl.class);

	/**
	 * Holds per-data-type display settings for custom fields; add, edit, pause and delete each
	 * call it for CONSULT and then for ORG_STUDENT.
	 */
	@Autowired(required = false)
	private FieldShowInfoService fieldShowInfoService;

	@Autowired
	private OrgInfoService orgInfoService;

	@Autowired
	private CustomFieldDao customFieldDao;

	@Autowired
	private TXCustomOptionDao txCustomOptionDao;

	
	/**
	 * 初始化系统字段到自定义字段中
	 * @param orgId
	 */
	@Override
	public void initSystemField(Long orgId) {
		// Only unpaused system rows count as present here, so a generated number whose org rows
		// are all paused lands in the save branch below.
		List<CustomField> orgSysCustomeFieldlist = findSystemCustomeFieldNoPaused(orgId);
		List<CustomField> generatorCustomFields = SystemFields.generatorCustomSystemFields(orgId);
		Map<Integer, CustomField> orgSysCustoeFieldMap = list2MapByNum(orgSysCustomeFieldlist);
		Map<Integer, CustomField> generatorSysCustoeFieldMap =  list2MapByNum(generatorCustomFields);
		// keySet returns live views, so the removals below also drop those entries from both maps;
		// the later lookups use only keys left in the sets. Example: org numbers {1,2,5} and
		// generated {1,2,3} leave 3 to save and 5 to pause.
		Set<Integer> orgSysFieldSet =orgSysCustoeFieldMap.keySet();
		Set<Integer> generatorSysFieldSet =generatorSysCustoeFieldMap.keySet();
		// The intersection is built on a copy, because calling retainAll on the view would strip
		// entries out of the generator map.
		Set<Integer> tempSet= Sets.newHashSet(generatorSysFieldSet);
		tempSet.retainAll(orgSysFieldSet);
		generatorSysFieldSet.removeAll(tempSet);
		orgSysFieldSet.removeAll(tempSet);
		if(generatorSysFieldSet.size()>0){
			CustomField field=null;
			for(Integer key : generatorSysFieldSet){
				field =generatorSysCustoeFieldMap.get(key);
				// Newly added system rows always start unpaused.
				field.setIsPaused(PauseStatus.NOT_PAUSE.getStatus());
			    customFieldDao.save(field);
			}
		}
		if(orgSysFieldSet.size()>0){
			List<CustomField> needPauseList=Lists.newArrayList();
			for(Integer key : orgSysFieldSet){
				needPauseList.add(orgSysCustoeFieldMap.get(key));
			}
			// Only isPaused and updateTime are written, so the other columns of a system field
			// that is no longer generated keep their values.
			for(CustomField delfield :needPauseList){
				delfield.setIsPaused(PauseStatus.PAUSE.getStatus());
				delfield.setUpdateTime(new Date());
				customFieldDao.update(delfield,new String[]{"isPaused","updateTime"});
			}

		}
	}
	
	/**
	 * Keys each field by its system field number; when two fields share a number, the later one in
	 * the list replaces the earlier one.
	 */
	private Map<Integer, CustomField> list2MapByNum(List<CustomField> list) {
		Map<Integer, CustomField> map=Maps.newHashMap();
		for(CustomField field :list){
			map.put(field.getSystemFieldNum(), field);
		}
		return map;
	}
	
	
	/**
	 * Fetches the org's SYSTEM-type fields and keeps those whose pause flag equals NOT_PAUSE; each
	 * row's flag must be non-null for intValue to work.
	 */
	private List<CustomField> findSystemCustomeFieldNoPaused(Long orgId){
		List<CustomField> sysCustomeFieldList= customFieldDao.getCustomFieldList(orgId, AddType.SYSTEM.getCode());
		List<CustomField> sysCustomeFieldListNoPaused=Lists.newArrayList();
		for(CustomField field: sysCustomeFieldList){
			if(field.getIsPaused().intValue()==PauseStatus.NOT_PAUSE.getStatus())
				sysCustomeFieldListNoPaused.add(field);
		}
		return sysCustomeFieldListNoPaused;
	}

	
	@Override
	@Transactional
	public CustomFieldResponse addFieldResuest(FieldRequest fieldRequest, List<OptionDto> optionDtoList,Long orgId) {
		//添加系统字段到自定义表
		initSystemField(orgId);
		//校验字段可以否要添加
		saveOrUpdateFieldBefore(fieldRequest, orgId, optionDtoList);
		//添加字段
		CustomField customField = FieldRequest.getCustomField(fieldRequest);
		// The org id comes from the caller, not from the request.
		customField.setOrgId(orgId);
		customFieldDao.save(customField);
		// save must assign the generated id. The field's name is then set to that id as a string
		// and written back in a second, column-limited update.
		Long id = customField.getId();
		customField.setName(id+"");
		customField.setUpdateTime(new Date());
		customFieldDao.update(customField,new String[]{"name","updateTime"});
		//添加选择选项
		List<OptionDto> optionList = new ArrayList<OptionDto>();
		List<Integer> choiceTypes = CustomFieldType.getChoiceType();
		// The field is new, so it has no stored options. Any option that carries an id fails the
		// ownership check in saveOrUpdateChoiceFields, and only newly inserted options end up in
		// the response.
		if(choiceTypes.contains(fieldRequest.getType())){
			List<TXCustomOption> txCustomOptions = saveOrUpdateChoiceFields(optionDtoList, id);
			for(TXCustomOption txCustomOption : txCustomOptions){
				OptionDto dto = customOptionPoToDto(txCustomOption);
				optionList.add(dto);
			}
		}

		//初始化设置字段
		CustomFieldResponse response = CustomFieldResponse.getInstanceByCustomField(customField, optionList);
		log.info("[CustomField] response:{}", response);
		// Registers the new field in the display settings for both data types, after the field and
		// option rows have been written.
		fieldShowInfoService.addCustomField(orgId, DataProcType.CONSULT, id);
		fieldShowInfoService.addCustomField(orgId, DataProcType.ORG_STUDENT, id);
		return response;
	}

	/**
	 * Validates the request, then writes the whole converted record with a fresh updateTime.
	 * Options are processed only when a list is supplied; for choice types, validation has already
	 * rejected an empty list. Display names are then refreshed for both data types.
	 */
	@Override
	@Transactional
	public void modCustomField(FieldRequest fieldRequest, List<OptionDto> optionDtoList, Long orgId) {
		//校验修改字段是否ok
		saveOrUpdateFieldBefore(fieldRequest, orgId, optionDtoList);
		//修改字段
		CustomField customFieldPo = FieldRequest.getCustomField(fieldRequest);
		customFieldPo.setUpdateTime(new Date());
		// Uses the DAO's whole-entity update rather than a named column list.
		customFieldDao.update(customFieldPo);
		Long parentId = customFieldPo.getId();
		//修改字段选择选项
		if(GenericsUtils.notNullAndEmpty(optionDtoList)){
			saveOrUpdateChoiceFields(optionDtoList, parentId);
		}
		
		fieldShowInfoService.modCustomShowName(orgId, DataProcType.CONSULT, customFieldPo.getId());
        fieldShowInfoService.modCustomShowName(orgId, DataProcType.ORG_STUDENT, customFieldPo.getId());
	}

	@Override
	public List<CustomFieldResponse> getCustomFieldList(Long orgId) {
		// Syncs system fields first, so the listing reflects the current generated set.
		initSystemField(orgId);
		// Passes a null add-type filter, unlike the SYSTEM and NOT_SYSTEM queries elsewhere.
		List<CustomField> customFields = customFieldDao.getCustomFieldList(orgId,null);
		if(customFields==null || customFields.size()==0) {
			return Collections.emptyList();
		} else {
			List<CustomFieldResponse> responseList= new ArrayList<CustomFieldResponse>();
			for(CustomField customFiled : customFields){
				List<OptionDto> optionList = new ArrayList<OptionDto>();
				List<Integer> choiceTypes = CustomFieldType.getChoiceType();
				if(choiceTypes.contains(customFiled.getType())){
					Long parentId = customFiled.getId();
					List<TXCustomOption> customOptionList = txCustomOptionDao.getTXCustomOptionList(parentId);
					if(customOptionList != null && customOptionList.size()>0) {
						// Paused options are held back and appended after the active ones, and
						// each group keeps DAO order. For example, options A (paused), B and C
						// come out as B, C, A.
						List<OptionDto> pauseOptions = new ArrayList<OptionDto>();
						for(TXCustomOption customOption : customOptionList) {
							OptionDto optionDto = customOptionPoToDto(customOption);
							if(customOption.getIsPaused() == PauseStatus.PAUSE.getStatus()) {
								pauseOptions.add(optionDto);
							} else {
								optionList.add(optionDto);
							}
						}
						optionList.addAll(pauseOptions);
					}
				}
				CustomFieldResponse response = CustomFieldResponse.getInstanceByCustomField(customFiled, optionList);
				responseList.add(response);
			}
			return responseList;
		}
	}

	/**
	 * Rejects system fields, which are those with systemFieldNum above -1. It acts only when the
	 * stored flag differs from the requested one, and an unknown id throws CUSTOM_FIELD_NOT_EXIST.
	 */
	@Override
	@Transactional
	public void updateCustomFieldByIsPaused(Long id ,Integer isPaused,Long orgId) {
		CustomField customField = customFieldDao.getCustomFieldById(orgId,id);
		if(customField!=null) {
			if(customField.getSystemFieldNum() >-1){
				log.warn("The customField is system field!");
				throw new BussinessException(StudentErrorCode.SYSTEM_FIELD);
			}
			if(customField.getIsPaused()!=isPaused) {
				// A value equal to BizConf.FALSE enables the field in both display settings, and
				// any other value pauses it. The flag and updateTime are persisted afterwards.
				if(isPaused.intValue()==BizConf.FALSE.intValue()){
					fieldShowInfoService.enableCustomField(orgId, DataProcType.CONSULT, id);
					fieldShowInfoService.enableCustomField(orgId, DataProcType.ORG_STUDENT, id);
				}else{
					fieldShowInfoService.pauseCustomField(orgId, DataProcType.CONSULT, id);
					fieldShowInfoService.pauseCustomField(orgId, DataProcType.ORG_STUDENT, id);
				}
				customField.setIsPaused(isPaused);
				customField.setUpdateTime(new Date());
				customFieldDao.update(customField,new String[]{"isPaused","updateTime"});
			}
		} else {
			log.warn("The customField is not exist!");
			throw new BussinessException(StudentErrorCode.CUSTOM_FIELD_NOT_EXIST);
		}
	}
	
	/**
	 * Refuses system fields and fields marked in use. For choice types the options are removed
	 * first, then both display entries, and the field row last.
	 */
	@Override
	public void deleteCustomField(Long id ,Long orgId) {
		CustomField customField = customFieldDao.getCustomFieldById(orgId, id);
		if(customField!=null){
			if(customField.getSystemFieldNum() >-1){
				log.warn("The customField is system field!");
				throw new BussinessException(StudentErrorCode.SYSTEM_FIELD);
			}
			Integer isUsed = customField.getIsUsed();
			if(isUsed==UseStatus.IS_USED.getStatus()){
				log.warn("The customField is used, the id is param:{}",customField.getId());
				throw new BussinessException(StudentErrorCode.CUSTOM_FIELD_NOT_DELETE);
			}
			Integer type = customField.getType();
			List<Integer> choiceTypes = CustomFieldType.getChoiceType();
			if(choiceTypes.contains(type)){
				//删除字段同时删除选择选项
				txCustomOptionDao.deleteOptionsByParentId(id);
			}
			fieldShowInfoService.deleteCustomField(orgId, DataProcType.CONSULT, id);
			fieldShowInfoService.deleteCustomField(orgId, DataProcType.ORG_STUDENT, id);
			customFieldDao.delById(id);
		} else {
			log.warn("The customfield is not exist");
			throw new BussinessException(StudentErrorCode.CUSTOM_FIELD_NOT_EXIST);
		}
	}
	
	
	/**
	 * 校验添加的字段label是否重复
	 * @param customFields
	 * @param fieldRequest
	 * @return
	 */
	private Boolean checkoutFieldLabelDouble(List<CustomField> customFields, FieldRequest fieldRequest){
		Boolean isDouble = false;
		String label = fieldRequest.getLabel();
		Long id = fieldRequest.getId();
		log.info("[CustomField] id:{}", id);
		List<String> labels = new ArrayList<String>();
		for(CustomField customField: customFields){
			String label1 = customField.getLabel();
			// When editing, a match on the field's own id with an unchanged label returns false at
			// once, without checking the other fields. Example: with fields 1 'Age' and 2 'Grade',
			// request id 1 with 'Age' gives false, id 1 with 'Grade' gives true, and no id with
			// 'Age' gives true.
			if(id != null && id.equals(customField.getId())){
				if(label.equals(label1)) {
					return false;
				}
			}
			labels.add(label1);
		}
		if(labels.contains(label))
			isDouble = true;
		return isDouble;
	}
	
	
	/**
	 * 判断选项中是否有重复
	 * @param optionDtoList
	 * @return
	 */
	private String checkoutChoiceRepeat(List<OptionDto> optionDtoList){
		Map<String,Integer> choiceCountMap = new HashMap<String,Integer>();
		for(OptionDto optionDto: optionDtoList){
			// Options flagged deleted skip the blank check, the length check and the duplicate
			// count.
			if(optionDto.getIsDel() == DeleteStatus.DELETED.getValue()) {
				continue;
			}
			String label = optionDto.getLabel();
			// A blank label on any non-deleted option throws CHOICE_LABEL_NULL, and a label longer
			// than MAX_CHOICE_LABEL_LENGTH throws before it is counted.
			if(StringUtils.isNotBlank(label)){
				
				if(label.length() > Biz.MAX_CHOICE_LABEL_LENGTH){
					throw new BussinessException(StudentErrorCode.MAX_CHOICE_LABEL_LENGTH);
				}
				
				if(choiceCountMap.get(label) == null) {
					choiceCountMap.put(label, 1);
				} else {
					choiceCountMap.put(label, choiceCountMap.get(label)+1);
				}
			} else {
				throw new BussinessException(StudentErrorCode.CHOICE_LABEL_NULL);
			}
		}
		StringBuilder sb = new StringBuilder("");
		// Labels are appended in HashMap iteration order, so their order in the message is not
		// fixed.
		for(Map.Entry<String,Integer> entry: choiceCountMap.entrySet()) {
			if(entry.getValue() > 1){
				sb.append(entry.getKey()).append(",");
			}
		}
		// An empty result means there are no repeats. Otherwise labels x, y, x, y give
		// 【x,y】选项已经存在, with x and y in either order.
		if(GenericsUtils.notNullAndEmpty(sb.toString().trim())){
			//删除最后一个逗号
			sb.deleteCharAt(sb.length()-1);
			sb.insert(0, "【");
			sb.insert(sb.length(), "】");
			sb.append("选项已经存在");
		}
		return sb.toString();
	}
	
	/**
	 * po实体转dto
	 * @param po
	 * @return
	 */
	private OptionDto  customOptionPoToDto(TXCustomOption po){
		OptionDto dto = new OptionDto();
		// Copies same-named properties from the option record into the DTO.
		BeanUtils.copyProperties(po, dto);
		return dto;
	}

	/**
	 * 保存修改添加自定义字段前的校验
	 * @param fieldRequest
	 * @param orgId
	 * @param optionDtoList
	 */
	private void saveOrUpdateFieldBefore(FieldRequest fieldRequest,Long orgId,List<OptionDto> optionDtoList){
		// With an id this is an edit: the field must exist in this org, must not be a system field
		// and must keep its type. Without an id it is a create, limited by the count of NOT_SYSTEM
		// fields.
		if(fieldRequest.getId()!=null){
			CustomField customField = customFieldDao.getCustomFieldById(orgId,fieldRequest.getId());
			if(customField == null){
				log.warn("The customfield is not exist, fieldId param:{}",fieldRequest.getId());
				throw new BussinessException(StudentErrorCode.CUSTOM_FIELD_NOT_EXIST);
			}
			if(customField.getSystemFieldNum() >-1){
				log.warn("The customField is system field!");
				throw new BussinessException(StudentErrorCode.SYSTEM_FIELD);
			}
			//如果该字段已经存在，检验是否修改了类型
			if(customField.getType() != fieldRequest.getType()){
				log.warn("The customfield is exist, type cannot change, fieldId param:{}",fieldRequest.getId());
				throw new BussinessException(StudentErrorCode.CUSTOM_FIELD_TYPE_CHANGE);
			}
		}else{
		    //目前能够自定的
		    List<CustomField> customFields = customFieldDao.getCustomFieldList(orgId,AddType.NOT_SYSTEM.getCode());
	        if(customFields != null){
	            // The limit is Biz.MAX_FIELDS whether or not isOptimal returns true.
	            int max = Biz.MAX_FIELDS;
	            if(orgInfoService.isOptimal(orgId)){
	                max = Biz.MAX_FIELDS;
	            }
	            // Uses >=, so a create is refused once the org already holds the limit; with a
	            // limit of N, the N+1th add fails.
	            if(customFields.size() >= max){
	                log.warn("The number of customfield is number more than {}, fieldId param:{}",max,fieldRequest.getId());
	                throw new BussinessException(StudentErrorCode.MAX_CUSTOM_FIELD_NUMBER, "最多可定义"+max+"个字段");
	            }
	        }
		}
		// The label checks run for both create and edit.
		if(StringUtils.isBlank(fieldRequest.getLabel())){
			log.warn("The label is null");
			throw new BussinessException(StudentErrorCode.LABEL_NULL);
		}
				
		if(fieldRequest.getLabel().length() > Biz.MAX_LABEL_LENGTH){
			log.warn("The label's length is more 15, fieldId param:{}",fieldRequest.getId());
			throw new BussinessException(StudentErrorCode.MAX_LABEL_LENGTH);
		}
		
		//校验名称是否已经存在
		List<CustomField> customFieldAll = customFieldDao.getCustomFieldList(orgId,null);
		if(customFieldAll != null){
			Boolean isDouble = checkoutFieldLabelDouble(customFieldAll, fieldRequest);
			if(isDouble) {
				log.warn("The label is repeat, fieldId param:{}",fieldRequest.getId());
				throw new BussinessException(StudentErrorCode.LABEL_REPEAT);
			}
		}
		//如果是选择类型，需要校验选择的选项
		List<Integer> choiceTypes = CustomFieldType.getChoiceType();
		if(choiceTypes.contains(fieldRequest.getType())){
			// A choice field needs a non-empty option list even if every entry is flagged deleted.
			// Only entries with NORMAL status count toward MAX_CHOICE.
			if(optionDtoList == null || optionDtoList.size() == 0 ){
				log.warn("The number of option is 0, fieldId param:{}",fieldRequest.getId());
				throw new BussinessException(StudentErrorCode.MIN_CHOICE_NUMBER);
			}
			int normalOptionCount = 0;
			for(OptionDto optionDto : optionDtoList){
				if(optionDto.getIsDel() ==  DeleteStatus.NORMAL.getValue()){
					normalOptionCount++;
				}
			}
			if(normalOptionCount > Biz.MAX_CHOICE){
				log.warn("The number of option is more 8, fieldId param:{}",fieldRequest.getId());
				throw new BussinessException(StudentErrorCode.MAX_CHOICE_NUMBER);
			}
			String repeatChoices = checkoutChoiceRepeat(optionDtoList);
			if(GenericsUtils.notNullAndEmpty(repeatChoices)){
				log.warn("The option label is repeat, fieldId param:{}",fieldRequest.getId());
				BussinessException repeateChoiceException = new BussinessException(StudentErrorCode.CHOICE_REPEAT, repeatChoices);
				throw repeateChoiceException;
			}
		}
	}
	
	/**
	 * 添加或修改自定义字段的选择选项
	 * @param optionDtoList
	 * @param parentId
	 * @return
	 */
	private List<TXCustomOption> saveOrUpdateChoiceFields(List<OptionDto> optionDtoList, Long parentId){
		List<Long> delIds = new ArrayList<>();
		List<TXCustomOption> newCustomOption = new ArrayList<TXCustomOption>();
		Set<Long> fieldOptionIds = Sets.newHashSet();
		// An option id not found among the parent's stored options is refused with
		// CUSTOM_FIELD_NOT_EXIST. As a result, options belonging to another field cannot be
		// changed through this one.
		List<TXCustomOption> existOptions = txCustomOptionDao.getTXCustomOptionList(parentId);
		if(existOptions != null){
			for(TXCustomOption existOption : existOptions){
				fieldOptionIds.add(existOption.getId());
			}
		}
		for(OptionDto optionDto : optionDtoList){
			TXCustomOption customOption = OptionDto.buildTXCustomOption(optionDto);
			Long id = optionDto.getId();
			Integer isDel = optionDto.getIsDel();
			if(id != null){
				if(!fieldOptionIds.contains(id)){
					log.warn("The option does not belong to the customfield, optionId param:{}, fieldId param:{}", id, parentId);
					throw new BussinessException(StudentErrorCode.CUSTOM_FIELD_NOT_EXIST);
				}
				// Deletions are collected and applied after the loop. Updates to kept options are
				// issued right away, before the in-use check on deletions runs.
				if(isDel.intValue() == DeleteStatus.DELETED.getValue()){
					delIds.add(id);
					continue;
				}
				customOption.setParentId(parentId);
				customOption.setUpdateTime(new Date());
				txCustomOptionDao.update(customOption);
			} else {
				// Options without an id are inserted together by saveAll after the deletions;
				// their isDel flag is not consulted here.
				customOption.setParentId(parentId);
				newCustomOption.add(customOption);
				
			}
		}
		if(GenericsUtils.notNullAndEmpty(delIds)){
			batchDeleteChoiceFields(delIds);
		}
		if(GenericsUtils.notNullAndEmpty(newCustomOption)){
			txCustomOptionDao.saveAll(newCustomOption);
		}
		// Returns only the inserted options, not the updated ones.
		return newCustomOption;
	}

	/**
	 * 批量删除选择选项
	 * @param delIds
	 */
	private void batchDeleteChoiceFields(List<Long> delIds){
		// If any requested option is marked used, nothing is deleted, and CHOICE_NOT_DELETE
		// carries the labels. For example, used options A and B give 【A,B】选项已被使用，无法删除，您可选择停用.
		// Otherwise every id is batch deleted.
		List<TXCustomOption> customOptionList = txCustomOptionDao.getByIds(delIds);
		if(customOptionList != null && customOptionList.size() > 0){
			StringBuffer sb = new StringBuffer("");
			for(TXCustomOption customChoiceField : customOptionList) {
				if(customChoiceField.getIsUsed() == UseStatus.IS_USED.getStatus()) {
					sb.append(customChoiceField.getLabel()+",");
				}
			}
			if(GenericsUtils.notNullAndEmpty(sb.toString().trim())){
				//删除最后一个逗号
				sb.deleteCharAt(sb.length()-1);
				sb.insert(0, "【");
				sb.insert(sb.length(), "】");
				sb.append("选项已被使用，无法删除，您可选择停用");
				BussinessException deleteChoiceException = new BussinessException(StudentErrorCode.CHOICE_NOT_DELETE, sb.toString());
				throw deleteChoiceException;
			}
		}
		txCustomOptionDao.batchDeleteOptions(delIds);
	}

	@Override
	public void modCustomFieldsSorted(List<FieldRequest> fieldRequestList, Long orgId) {
		// Null or empty input returns without doing anything.
		if (GenericsUtils.isNullOrEmpty(fieldRequestList)) {
			return;
		}
		for (FieldRequest request : fieldRequestList) {
			// Existence is checked for each entry just before its update, so a missing id throws
			// after the earlier entries' updates have been issued.
			if (customFieldDao.getCustomFieldById(orgId, request.getId()) == null) {
				throw new BussinessException(StudentErrorCode.CUSTOM_FIELD_NOT_EXIST);
			}
			CustomField customField = FieldRequest.getCustomField(request);
			customField.setUpdateTime(new Date());
			// Only sorted, sectionId and updateTime are written, so label, type and pause values
			// in the request are ignored here.
			customFieldDao.update(customField, new String[] {"sorted", "sectionId", "updateTime"});
		}
	}

}
