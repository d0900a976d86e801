/*
 * Reads and writes the custom field values of one organization's student or consult record, and
 * builds display text for many records at once. On read, setCustomFieldValues loads the org's
 * field configs, seeding system fields first when there are none, and splits them on
 * systemFieldNum. System fields take their values from OrgUserBaseInfo's own bean properties;
 * other fields take theirs from stored CustomFieldValue rows holding JSON. On write,
 * saveOrUpdateCustomFieldValues copies system content back onto the bean and updates, clears or
 * batch-inserts rows for other fields. batchGetFieldValue turns stored JSON into plain text per
 * record and field.
 */
package com.ixtavan.tianxiao.sal.student.impl.customFields;

import com.ixtavan.commons.lang.utils.collection.CollectionUtils;
import com.ixtavan.tianxiao.dal.roster.constant.AddType;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldDao;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldValueDao;
import com.ixtavan.tianxiao.dal.roster.dao.TXCustomOptionDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomField;
import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.dal.roster.po.TXCustomOption;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.student.api.customFields.CustomFieldService;
import com.ixtavan.tianxiao.sal.student.api.customFields.CustomFieldValueService;
import com.ixtavan.tianxiao.sal.student.dto.customFieldValues.OrgUserBaseInfo;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldDto;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldValueRequest;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldValueResponse;
import com.ixtavan.tianxiao.sal.student.dto.customFields.FieldOption;
import com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes.CustomFieldTypeFactory;
import com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes.CustomFieldTypeInterface;
import com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes.FieldTypeContentFactory;
import com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes.MultiChoiceFieldType;
import com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes.MultiChoiceFieldTypeWrapper;
import com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes.PositionFieldType;
import com.ixtavan.tianxiao.sal.student.enums.CustomFieldSections;
import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;
import com.ixtavan.tianxiao.sal.student.enums.RequireStatus;
import com.ixtavan.tianxiao.sal.student.enums.SpecialFieldEnum;
import com.ixtavan.tianxiao.sal.student.enums.StudentErrorCode;
import com.ixtavan.tianxiao.sal.student.enums.SystemFields;
import com.ixtavan.tianxiao.sal.student.enums.UseStatus;
import com.ixtavan.tianxiao.sal.student.util.SystemFieldOptionFactory;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose DAOs and CustomFieldService are field-injected; it keeps no per-call state,
 * since every method passes OrgUserBaseInfo and the ids as arguments.
 */
@Service
public class CustomFieldValuesServiceImpl implements CustomFieldValueService{

    private static final Logger log = LoggerFactory.getLogger(CustomFieldValuesServiceImpl.class);

    @Autowired
    private CustomFieldDao customFieldDao;
    @Autowired
    private CustomFieldService customFieldService;
    @Autowired
    private TXCustomOptionDao txCustomOptionDao;
    @Autowired
    private CustomFieldValueDao customFieldValueDao;

    /**
     * Map key under which the raw stored JSON string of a non-system value is passed to
     * createCustomFieldDto, which reads it back with the same key before handing it to the type
     * solver.
     */
    public static final String VALUE_KEY = "VALUE_KEY";

    @Override
    public void setCustomFieldValues(OrgUserBaseInfo orgUserBaseInfo, Long orgId, boolean isStudent,
            Long studentIdOrConsultId) {
        // Delegates with systemOnly false, so both system and non-system fields are added.
        setCustomFieldValues(orgUserBaseInfo, orgId, isStudent, studentIdOrConsultId, false);
    }

    @Override
    public void setCustomFieldValues(OrgUserBaseInfo orgUserBaseInfo, Long orgId, boolean isStudent,
            Long studentIdOrConsultId, boolean systemOnly) {
        // Sections are always set to the full list, whatever fields the org has.
        orgUserBaseInfo.setSections(CustomFieldSections.listAllSections());
        List<CustomField> customFieldConfigs = customFieldDao.getCustomFieldListWithCondition(orgId, false);
        // An org with no configs at all has its system fields created, then the list is read again
        // so the split below sees them.
        if(checkNeedInit(customFieldConfigs)) {
            customFieldService.initSystemField(orgId);
            customFieldConfigs = customFieldDao.getCustomFieldListWithCondition(orgId, false);
        }
        List<CustomField> systemFields = Lists.newArrayList();
        List<CustomField> otherFields = Lists.newArrayList();
        // A systemFieldNum of -1 marks a non-system field; any other value makes it a system
        // field.
        for(CustomField customField : customFieldConfigs){
            if(customField.getSystemFieldNum().intValue() != -1){
                systemFields.add(customField);
            }else{
                otherFields.add(customField);
            }
        }
        // System fields are filled on every call; other fields only when systemOnly is false and
        // at least one exists.
        setSystemFields(orgUserBaseInfo, systemFields);
        log.info("need set other fields :{}", !systemOnly);
        if(!systemOnly && GenericsUtils.notNullAndEmpty(otherFields)){
            setOtherFields(orgUserBaseInfo, orgId, isStudent, studentIdOrConsultId, otherFields);
        }
    }

    /**
     * True for a null or empty config list.
     */
    private boolean checkNeedInit(List<CustomField> customFieldConfigs) {
        return GenericsUtils.isNullOrEmpty(customFieldConfigs);
    }

    /**
     * Adds one DTO per non-system field to orgUserBaseInfo, using the stored value if there is one
     * and otherwise an optional default.
     */
    private void setOtherFields(OrgUserBaseInfo orgUserBaseInfo, Long orgId, boolean isStudent,
            Long studentIdOrConsultId, List<CustomField> otherFields) {
        // 获取其他的字段，并设置至orgUserBaseInfo中
        List<Long> fieldIds = new ArrayList<>();
        // Ids are collected so that all stored values come back from a single query.
        for(CustomField customField : otherFields){
            fieldIds.add(customField.getId());
        }
        log.info("fieldIds param:{}",fieldIds);
        log.info("orgId {}, isStudent {}, studentIdOrConsultId {}, fieldIds {}", 
                    orgId,isStudent,studentIdOrConsultId,fieldIds);
            List<CustomFieldValue> values = 
                customFieldValueDao.searchValuesByConfig(orgId, isStudent, studentIdOrConsultId, fieldIds);
            // Indexes rows by field id; if two rows share a field id, the later one in the list
            // wins.
            Map<Long, CustomFieldValue> customFieldValueMap = new HashMap<>();
            if(GenericsUtils.notNullAndEmpty(values)) {
                for(CustomFieldValue value : values){
                customFieldValueMap.put(value.getFieldId(), value);
                }
            }
            // Each config yields exactly one DTO, in config order, whether or not a value is
            // stored.
            for(CustomField customField : otherFields){
                CustomFieldValue fieldValue = customFieldValueMap.get(customField.getId());
                log.info("CustomFieldValue getInfo fieldValue param:{}",fieldValue);
                CustomFieldDto dto = new CustomFieldDto();
                // A stored row's raw JSON string is wrapped under VALUE_KEY, and
                // createCustomFieldDto parses it with the solver for the field's type.
                if(fieldValue != null){
                    Map<String, Object> map = Maps.newHashMap();
                    map.put(VALUE_KEY, fieldValue.getValue());
                  dto = createCustomFieldDto(customField, map, false, null);
                }else{
                    Object defaultValueObject = null;
                    // A default is built only when the record id is -1; for any other id with no
                    // stored row the default stays null and the DTO's values are null.
                    if(studentIdOrConsultId == -1){ //找不到学生或者对话信息时，给到一个默认的初始值
                        List<TXCustomOption> options = txCustomOptionDao.getTXCustomOptionListWithCondition(customField.getId(), false, 1);
                        defaultValueObject = FieldTypeContentFactory.getContent(customField,options);
                    }

                    dto = createCustomFieldDto(customField, null, false, defaultValueObject);
                }
                // DTOs are appended to the existing list, so getFields() must already return a
                // non-null, mutable list.
                orgUserBaseInfo.getFields().add(dto);
            }
    }

    /**
     * Builds system field DTOs from the current bean property values of orgUserBaseInfo.
     */
    private void setSystemFields(OrgUserBaseInfo orgUserBaseInfo, List<CustomField> systemFields) {
        if(GenericsUtils.isNullOrEmpty(systemFields)){
            log.info("can not find any system fields");
            return  ;
        }
        // 区分是否为联合字段
        Map<List<String> , CustomField > nameFieldMap = CollectionUtils.extractMap(systemFields,
                new CollectionUtils.Extracter<List<String>, CustomField>() {
                    @Override
                    public List<String> extract(CustomField paramE) {
                        String name = paramE.getName();
                        return Arrays.asList(name.split(","));
                    }
        });
        // Every readable bean property, including the "class" property from getClass, is read once
        // into a name-to-value map.
        try {
            Map<String , Object > propertyValues = Maps.newHashMap();
            BeanInfo beanInfo = Introspector.getBeanInfo(OrgUserBaseInfo.class);
            PropertyDescriptor[] proDescriptors = beanInfo.getPropertyDescriptors();
            for (PropertyDescriptor propertyDescriptor : proDescriptors) {
                String name = propertyDescriptor.getName();
                Method method = propertyDescriptor.getReadMethod();
                if (method != null) {
                    Object invoke = method.invoke(orgUserBaseInfo);
                    propertyValues.put(name, invoke);
                }

            }

            // Each field receives only the properties it names; a name that matches no property
            // maps to null.
            for (Map.Entry<List<String>, CustomField> entry : nameFieldMap.entrySet()) {
                List<String> keys = entry.getKey();
                CustomField field = entry.getValue();
                Map<String , Object > values = new HashMap<String,Object>();
                for (String key : keys) {
                    values.put(key, propertyValues.get(key));
                }
                // isSystem true makes createCustomFieldDto use the field name as key and the
                // SystemFields entry to assemble the value.
                CustomFieldValueResponse cfd = createCustomFieldDto(field, values , true, null);
                orgUserBaseInfo.getFields().add(cfd);
            }
        } catch (Exception e) {
            // Any reflection or conversion failure is logged and ends the loop, so system fields
            // added before it stay in the list and later ones are skipped.
            log.error("error while setSystemFields cause by : {} ",e);
        }
    }

    /**
     * Builds the response DTO. The key is the field name for system fields and the numeric id as
     * text otherwise; saveOrUpdateCustomFieldValues depends on this, since it looks keys up as
     * SystemFields names or parses them as ids.
     */
    private CustomFieldValueResponse createCustomFieldDto(CustomField customField, Map<String, Object> valueMap,
            boolean isSystem, Object defaultValue) {
        log.info("customField is :{} and valueMap is :{} ,isSystemField:{} ,defaultValue is :{} ",customField,valueMap,isSystem,defaultValue);
       CustomFieldValueResponse cfd = new CustomFieldValueResponse();
       cfd.setIsRequired(customField.getIsRequired());
       if(isSystem){
           cfd.setKey(customField.getName());
       }else{
           cfd.setKey(String.valueOf(customField.getId()));
           
       }
       cfd.setLabel(customField.getLabel());
       cfd.setSorted(customField.getSorted());
       Integer fieldType = customField.getType();
       CustomFieldType fieldTypeEnum = CustomFieldType.getCustomFieldType(fieldType);
       // The value starts as the default. A system field replaces it only when SystemFields knows
       // the name, and a non-system field only when a stored string is present and not blank.
       Object jsonValue = defaultValue;
       if(isSystem){
           SystemFields systemField = SystemFields.getSystemField(customField.getName());
           log.info("systemField is :{} ",systemField);
           if(systemField != null){
               // The entry assembles its value from the property map and also supplies the options
               // for system choice fields.
               jsonValue = systemField.instanceWhenGet(valueMap);
               cfd.setOptions(SystemFieldOptionFactory.getOptions(systemField));
           }
       }else{
          // A null valueMap means no stored row, so the default from setOtherFields is kept.
          if(!isSystem && valueMap != null){
              CustomFieldTypeInterface<Object> findCustomFieldSolver = CustomFieldTypeFactory.findCustomFieldSolver(fieldTypeEnum);
             // String.valueOf turns a stored null into the text "null", which is not blank and so
             // is passed to jsonToObj.
             String value = String.valueOf(valueMap.get(VALUE_KEY));
             if(StringUtils.isNotBlank(value)){
                 jsonValue = findCustomFieldSolver.jsonToObj(value);
             }
          }
       }
       cfd.setValues(jsonValue);
       // For choice types, options come from retrievalOptions. For system fields this returns the
       // options already set above; for other fields it loads them from the option table.
       if(CustomFieldType.getChoiceType().contains(fieldTypeEnum.getType())){
           List<FieldOption> options = retrievalOptions(customField, cfd);
           cfd.setOptions(options);
       }
       cfd.setSectionId(customField.getSectionId());
       cfd.setType(fieldType);
       // Validation rules are always left null in responses.
       cfd.setValidateRule(null);
       return cfd;
    }

    /**
     * Non-system fields get every option row for the field, with a null third filter argument, or
     * an immutable empty list when there are none. System fields reuse the options already on cfd.
     */
    private List<FieldOption> retrievalOptions(CustomField customField, CustomFieldDto cfd) {
        List<FieldOption> retOpts = Lists.newArrayList();
        if(customField.getSystemFieldNum().intValue() == -1 ){
            List<TXCustomOption> customChoiceFieldList = null;
        customChoiceFieldList = txCustomOptionDao.getTXCustomOptionListWithCondition(customField.getId(), false, null);
        if(GenericsUtils.isNullOrEmpty(customChoiceFieldList)){
            return Collections.emptyList();
        }
        for (TXCustomOption ccf : customChoiceFieldList) {
            retOpts.add(FieldOption.buildDto(ccf));
        }
        }else{
            retOpts = cfd.getOptions();
        }
        return retOpts;
    }


    /**
     * Standalone demo of the system-field write path: a position map goes through Gson into
     * PositionFieldType, the combined system field turns it into property values, and BeanUtils
     * copies them onto a new OrgUserBaseInfo.
     */
    public static void main(String[] args) throws InvocationTargetException, IllegalAccessException {
        Map<String , Object > contentMap = new HashMap<String,Object>();
        contentMap.put("address", "示例市示例区示例路1号");
        contentMap.put("latitude", "30.000000");
        contentMap.put("longitude", "120.000000");
        Gson gson = new Gson();
        SystemFields systemField = SystemFields.getSystemField("longitude,latitude,address");
        CustomFieldTypeInterface<?> fromJson = gson.fromJson(gson.toJson(contentMap), PositionFieldType.class);
        Map<String , Object > objKeyValue = systemField.toObjKeyValue(fromJson);
        System.out.println(objKeyValue);
        OrgUserBaseInfo orgUserBaseInfo = new OrgUserBaseInfo();
        BeanUtils.populate(orgUserBaseInfo, objKeyValue);
        System.out.println(orgUserBaseInfo);
    }

    /**
     * Returns the ids of newly inserted value rows only; rows updated in place or cleared are not
     * included.
     */
    @Override
    public List<Long> saveOrUpdateCustomFieldValues(OrgUserBaseInfo orgUserBaseInfo, Long studentIdOrConsultId, Long orgId) {
        List<CustomFieldDto> fields = orgUserBaseInfo.getFields();
        List<CustomFieldValue> saveValues = Lists.newArrayList();
        for(CustomFieldDto cfd : fields){
            log.info("[CustomField] CustomFieldDto={}", cfd);
            // Fields whose key is one of the SpecialFieldEnum labels are skipped entirely and
            // never saved here.
            List<String> consultKeys = SpecialFieldEnum.getLabels();
            if(consultKeys.contains(cfd.getKey())){
                continue;
            }
            // Each submitted entry must be a CustomFieldValueRequest at runtime, or this cast
            // throws ClassCastException.
            CustomFieldValueRequest request = (CustomFieldValueRequest) cfd;
            String name = cfd.getKey();
            SystemFields systemField = SystemFields.getSystemField(name);
            Integer customFieldType = cfd.getType();
            Map<String, Object> contentMap = request.getValues();
            log.info("[CustomField] systemFiled={}", contentMap);
            // For a system field, empty content is skipped and the bean property keeps its current
            // value.
            if(systemField != null){
                if(contentMap == null || contentMap.isEmpty()){
                    continue;
                }else{
                    CustomFieldTypeInterface<Object> findCustomFieldSolver = CustomFieldTypeFactory.findCustomFieldSolver(CustomFieldType.getCustomFieldType(customFieldType));
                    Gson gson = new Gson();
                    // Serializing the map to JSON and reading it back converts the generic map
                    // into the solver's concrete class. toObjKeyValue then maps it to bean
                    // property names, so the values end up on orgUserBaseInfo rather than in a
                    // value row.
                    CustomFieldTypeInterface<?> fromJson = gson.fromJson(gson.toJson(contentMap), findCustomFieldSolver.getClass());
                    Map<String , Object > objKeyValue = systemField.toObjKeyValue(fromJson);
                    log.info("[CustomField] systemFiled={}", objKeyValue);
                    try {
                        if(objKeyValue != null){
                            BeanUtils.populate(orgUserBaseInfo, objKeyValue);
                        }
                    } catch (IllegalAccessException |InvocationTargetException e) {
                        log.error("can not re-set value to CustomFieldValueRequest cause by : {} ",e);
                    } 
                }
            }else{
                // The required check fires on a null or empty values map. For a field that is not
                // required, an empty map falls through to the clearing branch below.
                if((contentMap == null || contentMap.isEmpty()) && cfd.getIsRequired() == RequireStatus.IS_REQUIRE.getStatus()){
                    log.warn("The customField value is required!");
                    throw new BussinessException(StudentErrorCode.REQUIRE_VALUE);
                }else{
                    // A non-system key must be a numeric field id; any other text throws
                    // NumberFormatException.
                    Long fieldId = Long.parseLong(cfd.getKey());
                    // Only the id and isUsed columns are loaded. A field is flipped to used when a
                    // value is first saved for it, and a missing config is only logged.
                    CustomField customField = customFieldDao.getById(fieldId,new String[]{"id","isUsed"});
                    if(customField != null){
                        if(customField.getIsUsed() == UseStatus.NOT_USED.getStatus()){
                            customField.setUpdateTime(new Date());
                            customField.setIsUsed(UseStatus.IS_USED.getStatus());
                            customFieldDao.update(customField,new String[]{"isUsed","updateTime"});
                        }
                    }else{
                        log.error("[CustomFiled] this customFiled is not exist, id param:{}",fieldId);
                    }
                    // The existing row is looked up by field id, record kind and record id, before
                    // deciding whether to update, clear or insert.
                    CustomFieldValue fieldValueFromSql = customFieldValueDao.getCustomFieldValue(fieldId,orgUserBaseInfo.getIsStudent(),studentIdOrConsultId);
                    log.info("[CustomFiled] fieldValueFromSql param:{}",fieldValueFromSql);
                    // Non-empty content marks the chosen options as used and is stored as its Gson
                    // JSON form.
                    if(GenericsUtils.notNullAndEmpty(contentMap)){
                        updateIsUsedTXCustomOPtion(contentMap,CustomFieldType.getCustomFieldType(customFieldType)); //更改选项
                        Gson gson = new Gson();
                        CustomFieldValue customFieldValuePo =  cfd.buildCustomFieldValue(orgUserBaseInfo.getIsStudent(),studentIdOrConsultId,orgId);
                        customFieldValuePo.setValue(gson.toJson(contentMap));
                        // An existing row for a non-null record id is updated in place, and
                        // continue skips the insert; for example, a second save of a text field
                        // rewrites value, searchValue and updateTime on the same row.
                        if(studentIdOrConsultId != null && fieldValueFromSql != null){
                            fieldValueFromSql.setValue(gson.toJson(contentMap));
                            fieldValueFromSql.setUpdateTime(new Date());
                            try {
                                // If building the search value fails, the failure is logged and
                                // the row is still written.
                                CustomFieldType.buildSearchValue(fieldValueFromSql);
                            } catch (Exception e) {
                                log.warn("CustomFieldType.buildSearchValue={}",e);
                            }
                            customFieldValueDao.update(fieldValueFromSql, true, new String[]{"value","searchValue","updateTime"});
                            continue;
                        }
                        try {
                            CustomFieldType.buildSearchValue(customFieldValuePo);
                        } catch (Exception e) {
                            log.warn("CustomFieldType.buildSearchValue={}",e);
                        }
                        // New rows are collected and inserted together after the loop.
                        saveValues.add(customFieldValuePo);
                    }else{
                        // Empty content on a field that is not required clears the stored row only
                        // when the record id is positive and a row exists: value becomes "{}" and
                        // searchValue null. Nothing is inserted.
                        if(studentIdOrConsultId != null && studentIdOrConsultId > 0){
                            if(fieldValueFromSql != null){
                                fieldValueFromSql.setValue("{}");
                                fieldValueFromSql.setSearchValue(null);
                                fieldValueFromSql.setUpdateTime(new Date());
                                customFieldValueDao.update(fieldValueFromSql, true, new String[]{"value","searchValue","updateTime"});
                                log.info("[CustomField] update fieldValueFromSql:{}",fieldValueFromSql);
                            }
                        }
                    }
                }
            }
        }
        List<Long> fieldValueIds=new ArrayList<>();
        // saveAll is called even when the list is empty; the returned ids are read from the same
        // objects afterwards.
        customFieldValueDao.saveAll(saveValues, true, new String[]{});
        if(GenericsUtils.notNullAndEmpty(saveValues)){
            for (CustomFieldValue fieldValue : saveValues) {
                Long valueId = fieldValue.getId();
                fieldValueIds.add(valueId);
            }
        }
        return fieldValueIds;
     
    }

    /**
     * Marks the options chosen in a submitted value as used. For single choice the map's "id"
     * entry must be an Integer. For multiple choice the map is turned back into JSON and parsed by
     * the multi-choice solver so each option id can be read. Other types change nothing.
     */
    @SuppressWarnings({"unchecked"})
    public void updateIsUsedTXCustomOPtion(Map<String, Object> contentMap, CustomFieldType fieldType) {
        Integer id = null ;
        switch (fieldType) {
        case SINGLE_CHOICE:
            id = (Integer) contentMap.get("id");
            updateTXCustomOption(id.longValue());
            break;
        case MULTI_CHOICE:
            CustomFieldTypeInterface<Object> findCustomFieldSolver = CustomFieldTypeFactory.findCustomFieldSolver(CustomFieldType.MULTI_CHOICE);
            Gson gson = new Gson();
            String value = String.valueOf(gson.toJson(contentMap));
            MultiChoiceFieldTypeWrapper wrapper = (MultiChoiceFieldTypeWrapper) findCustomFieldSolver.jsonToObj(value);
            log.info("获取的value 为 param:{}, MultiChoiceFieldTypeWrapper param:{}",value,wrapper);
            // A null or empty wrapper means no option is marked.
            if(GenericsUtils.notNullAndEmpty(wrapper)){
                List<MultiChoiceFieldType> multiChoiceOptions = wrapper.getOptions();
                for (MultiChoiceFieldType multiChoiceOption : multiChoiceOptions) {
                    id = multiChoiceOption.getId().intValue();
                    updateTXCustomOption(id.longValue());
                }
            }
            break;
        default:
            break;
        }
        
    }

    /**
     * Sets isUsed and updateTime only when the option is still unused; an option that is already
     * used is left untouched, and a missing id is only logged.
     */
    public void updateTXCustomOption(Long id) {
        TXCustomOption option = txCustomOptionDao.getById(id, new String[0]);
        if(option != null){
            if(option.getIsUsed() == UseStatus.NOT_USED.getStatus()){
                option.setIsUsed(UseStatus.IS_USED.getStatus());
                option.setUpdateTime(new Date());
                txCustomOptionDao.update(option, new String[]{"isUsed","updateTime"});
            }
        }else{
            log.error("[CustomFiled] this option is not exist, id:{}",id);
        }
    }

    /**
     * The result has a key for every non-system field of the org, mapped to null when no row is
     * stored. Stored rows then overwrite their entry, and an org with no such fields gives an
     * empty map.
     */
    @Override
    public Map<Long, CustomFieldValue> mapFieldValues(Long orgId, boolean isStudent, Long studentIdOrConsultId) {
        Map<Long,CustomFieldValue> customFieldValueMap = new HashMap<>();
        List<CustomField> customFields = customFieldDao.getCustomFieldList(orgId, AddType.NOT_SYSTEM.getCode());
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(customFields)) {
            List<Long> fieldIds = new ArrayList<>();
            for (CustomField field : customFields) {
                fieldIds.add(field.getId());
                customFieldValueMap.put(field.getId(), null);
            }
            List<CustomFieldValue> values =
                    customFieldValueDao.searchValuesByConfig(orgId, isStudent, studentIdOrConsultId, fieldIds);
            // The loop expects searchValuesByConfig to return a list, possibly empty, rather than
            // null.
            for (CustomFieldValue value : values) {
                customFieldValueMap.put(value.getFieldId(), value);
            }
        }
        return customFieldValueMap;
    }

    @Override
    public void updateStudentId(Long orgId, Long consultId, Long studentId) {
        // A single DAO call with the same arguments; no values are read or converted here.
        customFieldValueDao.updateStudentId(orgId, consultId, studentId);
    }

    /**
     * Returns record id, then field id, then display text. orgId must be positive or a PARAM_ERROR
     * is thrown. Empty record or field collections return an empty map without a query.
     */
    @Override
    public Map<Long, Map<Long, String>> batchGetFieldValue(Long orgId, boolean isStudent, Collection<Long> coll, Collection<Long> fieldIds) {
        if(orgId == null || orgId <= 0){
            throw new BussinessException(CommonErrorCode.PARAM_ERROR,"机构id错误");
        }

        Map<Long,Map<Long,String>> data = new HashMap<>();
        if(org.apache.commons.collections4.CollectionUtils.isNotEmpty(coll) && org.apache.commons.collections4.CollectionUtils.isNotEmpty(fieldIds)){
            Map<Long, List<CustomFieldValue>> map  = customFieldValueDao.batchGetValueMap(orgId,isStudent,coll,fieldIds);

            if(map != null && map.size() > 0){
                for(Long id:map.keySet()){
                    List<CustomFieldValue> list = map.get(id);
                    if(org.apache.commons.collections4.CollectionUtils.isNotEmpty(list)) {
                        Map<Long, String> subMap = new HashMap<>();
                        for(CustomFieldValue fieldValue:list){
                            // Blank stored strings are skipped before parsing.
                            if(StringUtils.isNotBlank(fieldValue.getValue())) {
                                // key 字段id   value 字段值的展示文本
                                String value = "";
                                try {
                                    Map<String, Object> valueMap = JacksonUtil.str2Obj(fieldValue.getValue(), new TypeReference<Map<String, Object>>() {
                                    });
                                    CustomFieldType type = CustomFieldType.getCustomFieldType(fieldValue.getFieldType());
                                    if (type != null) {
                                        switch (type) {
                                            // Single choice shows the stored "value" entry.
                                            case SINGLE_CHOICE:
                                                // 单选
                                                if (valueMap.get("value") != null) {
                                                    value = valueMap.get("value").toString();
                                                }
                                                break;
                                            // Multiple choice joins the "value" of each item in
                                            // "options" with commas; items with values A and B
                                            // give "A,B", and the blank check leaves no leading
                                            // comma.
                                            case MULTI_CHOICE:
                                                //多选
                                                List<Map<Long, String>> multi = (List<Map<Long, String>>) valueMap.get("options");
                                                if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(multi)) {
                                                    for (Map<Long, String> item : multi) {
                                                        if(StringUtils.isBlank(value)){
                                                            value = value + item.get("value");
                                                        }else {
                                                            value = value + "," + item.get("value");
                                                        }
                                                    }
                                                }
                                                break;
                                            // Text shows the "content" entry as stored.
                                            case TEXT:
                                                //文本
                                                if (valueMap.get("content") != null) {
                                                    value = valueMap.get("content").toString();
                                                }
                                                break;
                                            // A day date stores epoch milliseconds as text in
                                            // "content", and DateUtil formats them for display.
                                            case DAY_DATE:
                                                //日期
                                                if (valueMap.get("content") != null) {
                                                    value = valueMap.get("content").toString();
                                                    if (StringUtils.isNotBlank(value)) {
                                                        value = DateUtil.getStrByDate(new Date(Long.parseLong(value)));
                                                    }
                                                }
                                                break;
                                        }
                                    }
                                }catch (Exception e){
                                    throw new BussinessException(CommonErrorCode.BUSINESS_ERROR,"数据转换失败");
                                }
                                // Types not handled above, and unknown types, leave the text
                                // empty, so the field is left out of the record's map.
                                if (StringUtils.isNotBlank(value)) {
                                    subMap.put(fieldValue.getFieldId(), value);
                                }
                            }
                        }
                        // Records with no displayable value are left out of the result.
                        if(!subMap.isEmpty()) {
                            data.put(id, subMap);
                        }
                    }
                }
            }
        }

        return data;
    }

}
