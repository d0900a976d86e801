/*
 * Manages each agency's custom consult lead sources, stored through ConsultCustomSourceDao, next
 * to the built-in system sources read from MessageSource lists. Add and edit check the label with
 * vaildateLabel, then reject a label the agency already uses. Edit, pause and delete act only when
 * the stored record's orgId equals agencyId. Add and re-enabling give the record the agency's
 * highest sort number plus one. The sort method renumbers records by their order in a
 * comma-separated id string. List puts the system entries first and the custom ones after them.
 */
package com.ixtavan.tianxiao.sal.consult.service.impl;

import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.commons.ConfigEnum;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.roster.dao.ConsultCustomSourceDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.ConsultCustomSource;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.exception.PermissionException;
import com.ixtavan.tianxiao.sal.consult.dto.ConsultCustomSourceDto;
import com.ixtavan.tianxiao.sal.consult.service.ConsultCustomSourceService;
import com.ixtavan.tianxiao.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("salConsultCustomSourceService")
public class ConsultCustomSourceServiceImpl implements ConsultCustomSourceService {

	private static final Logger log = LoggerFactory.getLogger(ConsultCustomSourceServiceImpl.class);

	@Autowired
	private ConsultCustomSourceDao customSourceDao;

	@Autowired
	private TxConsultUserDao txConsultUserDao;

	/**
	 * A label is rejected if it has more than 15 characters, if it fails the letters, hanzi and
	 * digits check, or if it exactly equals any label in the full system source list. That list
	 * comes from listConsultSource, not the shorter selection list.
	 */
	void vaildateLabel(String label) {
		if (label.length() > 15) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "名称最多允许输入15个字符");
		}
		if (!StringUtils.hanziAndLetterValidate(label)) {
			throw new ParameterException("名称只允许英文字母、汉字和数字。");
		}
		List<ConsultCustomSourceDto> systemSourceList = listConsultSystemSource(false);
		for (ConsultCustomSourceDto dto : systemSourceList) {
			if (dto.getLabel().equals(label)) {
				throw new ParameterException("指定名称与系统内置文案冲突,请更换名称。");
			}
		}
	}

	/**
	 * Maps the selection list when inSelection is true and the full consult source list otherwise.
	 * Each entry becomes a DTO that is never paused and has a Flag.NULL sort.
	 */
	List<ConsultCustomSourceDto> listConsultSystemSource(boolean inSelection) {
		List<ConfigEnum> list = null;
		if (inSelection) {
			list = MessageSource.listConsultSelection();
		} else {
			list = MessageSource.listConsultSource();
		}
		List<ConsultCustomSourceDto> result = new ArrayList<ConsultCustomSourceDto>();
		ConsultCustomSourceDto dto = null;
		for (ConfigEnum configEnum : list) {
			dto = new ConsultCustomSourceDto();
			// The id is parsed from the config value's string form, so that value must print as a
			// whole number or a NumberFormatException is thrown. systemId keeps the raw value.
			dto.setId(Long.parseLong(new StringBuilder().append(configEnum.getValue()).toString()));
			dto.setIsPaused(Flag.FALSE.getInt());
			dto.setLabel(configEnum.getLabel());
			dto.setSort(Flag.NULL.getInt());
			dto.setSystemId(configEnum.getValue());
			result.add(dto);
		}
		return result;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public ConsultCustomSourceDto add(Long agencyId, String label) {
		Date now = new Date();
		vaildateLabel(label);
		// Labels must be unique within one agency, compared by exact text through getBy.
		ConsultCustomSource source = customSourceDao.getBy(agencyId, label);
		if (source != null) {
			throw new ParameterException("指定名称已被使用,请勿重复创建。");
		}
		source = new ConsultCustomSource();
		source.setIsPaused(Flag.FALSE.getInt());
		source.setLabel(label);
		source.setOrgId(agencyId);
		// The new source goes last. For example, if the agency's highest sort is 4, the new record
		// gets 5.
		source.setSort(customSourceDao.getMaxSort(agencyId) + 1);
		source.setCreateTime(now);
		source.setUpdateTime(now);
		customSourceDao.save(source);
		log.info("customSourceDao.save - source:{}", source);
		return ConsultCustomSourceDto.buildBy(source);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void del(Long agencyId, Long id) {
		ConsultCustomSource source = customSourceDao.getById(id);
		// An unknown id, or an id owned by another agency, returns quietly without deleting
		// anything.
		if (source == null || !Objects.equals(source.getOrgId(), agencyId)) {
			return;
		}
		// A source still referenced by any consult user of this agency cannot be deleted and can
		// only be paused.
		if (txConsultUserDao.countBySource(agencyId, id) > 0) {
			throw new PermissionException("该线索来源已被使用，无法删除，仅可停用。");
		}
		customSourceDao.delById(id);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public ConsultCustomSourceDto edit(Long agencyId, Long id, String label) {
		Date now = new Date();
		vaildateLabel(label);
		// This check runs before the record is loaded. Any agency source that already holds the
		// label blocks the edit, including the record being edited.
		ConsultCustomSource source = customSourceDao.getBy(agencyId, label);
		if (source != null) {
			throw new ParameterException("指定名称已被使用,请勿重复创建。");
		}

		source = customSourceDao.getById(id);
		if (source == null || !Objects.equals(source.getOrgId(), agencyId)) {
			throw new ParameterException("数据不存在");
		}
		source.setLabel(label);
		source.setUpdateTime(now);
		customSourceDao.update(source);
		log.info("customSourceDao.update - source:{}", source);
		return ConsultCustomSourceDto.buildBy(source);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public ConsultCustomSourceDto pause(Long agencyId, Long id, Integer isPaused) {
		Date now = new Date();
		ConsultCustomSource source = customSourceDao.getById(id);
		if (source == null || !Objects.equals(source.getOrgId(), agencyId)) {
			throw new ParameterException("数据不存在");
		}
		// Returns the current state with no update when isPaused is null, equals the stored value,
		// or is not a boolean int.
		if (isPaused == null || source.getIsPaused().equals(isPaused) || !Flag.isBooleanInt(isPaused)) {
			// 参数不正确,不做处理,直接返回
			return ConsultCustomSourceDto.buildBy(source);
		}

		source.setIsPaused(isPaused);
		source.setUpdateTime(now);
		// Re-enabling moves the source to the end. For example, if the highest sort is 7, the
		// source gets 8.
		if (isPaused == Flag.FALSE.getInt()) {
			// 变为启用状态,排序最后
			source.setSort(customSourceDao.getMaxSort(agencyId) + 1);
		}
		customSourceDao.update(source);
		log.info("customSourceDao.pause - source:{}", source);
		return ConsultCustomSourceDto.buildBy(source);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void sort(Long agencyId, String sort) {
		Date now = new Date();
		if (org.apache.commons.lang3.StringUtils.isBlank(sort)) {
			return;
		}
		// The first id gets the highest number. For "9,4,7", id 9 gets 3, id 4 gets 2 and id 7
		// gets 1. An id that is not in this agency's map still uses up a number. A non-numeric id
		// throws and rolls back the transaction.
		String[] sourceIds = sort.split(",");
		int sortNo = sourceIds.length;
		ConsultCustomSource source = null;
		Map<Long, ConsultCustomSource> map = customSourceDao.map(agencyId);
		for (String sourceIdStr : sourceIds) {
			Long sourceId = Long.parseLong(sourceIdStr);
			source = map.get(sourceId);
			// Writes only the records whose sort number actually changes.
			if (source != null && !source.getSort().equals(sortNo)) {
				source.setSort(sortNo);
				source.setUpdateTime(now);
				customSourceDao.update(source);
			}
			sortNo--;
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public List<ConsultCustomSourceDto> list(Long agencyId, Integer scope, Integer isPaused) {
		List<ConsultCustomSourceDto> dtos = new ArrayList<ConsultCustomSourceDto>();
		// Any isPaused value other than the TRUE or FALSE int is passed to the dao as null.
		if (isPaused != null && !isPaused.equals(Flag.TRUE.getInt()) && !isPaused.equals(Flag.FALSE.getInt())) {
			isPaused = null;
		}
		// Scope 0 returns the system selection only, scope 1 returns the custom sources only, and
		// any other value returns both. isPaused does not filter the system entries.
		if (scope != null && scope == 0) {// 系统
			dtos.addAll(listConsultSystemSource(true));
		} else if (scope != null && scope == 1) {// 自定义
			List<ConsultCustomSource> list = customSourceDao.list(agencyId, isPaused);
			for (ConsultCustomSource ccSource : list) {
				dtos.add(ConsultCustomSourceDto.buildBy(ccSource));
			}
		} else { // 系统+自定义
			dtos.addAll(listConsultSystemSource(true));
			List<ConsultCustomSource> list = customSourceDao.list(agencyId, isPaused);
			for (ConsultCustomSource ccSource : list) {
				dtos.add(ConsultCustomSourceDto.buildBy(ccSource));
			}
		}
		return dtos;
	}

	@Override
	@Transactional(readOnly = true)
	public String getConsultSourceStr(Long id) {
		String str = null;
		// When the id's MessageSource is a consult source, its description is returned. Otherwise
		// the same id is looked up as a custom record, and null is returned if that record is
		// missing.
		MessageSource source = MessageSource.getByType(id.intValue());
		if (source.isConsultSource()) {
			str = source.getDesc();
		} else {
			ConsultCustomSource csource = customSourceDao.getById(id);
			if (csource != null) {
				str = csource.getLabel();
			}
		}
		return str;
	}

}
