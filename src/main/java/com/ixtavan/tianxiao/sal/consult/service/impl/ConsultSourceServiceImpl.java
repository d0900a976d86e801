package com.ixtavan.tianxiao.sal.consult.service.impl;

import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.commons.ConfigEnum;
import com.ixtavan.tianxiao.dal.org.po.TXSaleClueRule;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.roster.dao.ConsultCustomSourceDao;
import com.ixtavan.tianxiao.dal.roster.po.ConsultCustomSource;
import com.ixtavan.tianxiao.sal.consult.dto.ConsultCustomSourceDto;
import com.ixtavan.tianxiao.sal.consult.service.ConsultSourceService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Clue sources of an org: the built-in system sources (MessageSource) plus the org's custom sources.
 */
@Service
public class ConsultSourceServiceImpl implements ConsultSourceService {

    @Autowired
    private ConsultCustomSourceDao customSourceDao;

    /**
     * The system sources: those offered when entering a clue when the flag is true, else all clue
     * sources.
     */
    @Override
    public List<ConsultCustomSourceDto> listConsultSystemSource(Boolean inSelection) {
        List<ConfigEnum> list = Boolean.TRUE.equals(inSelection) ? MessageSource.listConsultSelection()
                : MessageSource.listConsultSource();
        List<ConsultCustomSourceDto> result = new ArrayList<>();
        for (ConfigEnum configEnum : list) {
            ConsultCustomSourceDto dto = new ConsultCustomSourceDto();
            dto.setId((long) configEnum.getValue());
            dto.setIsPaused(Flag.FALSE.getInt());
            dto.setLabel(configEnum.getLabel());
            dto.setSort(Flag.NULL.getInt());
            dto.setSystemId(configEnum.getValue());
            result.add(dto);
        }
        return result;
    }

    /** The label of a source id: a system clue source first, else the custom source; null if neither. */
    @Override
    public String getConsultSourceStr(Long sourceId) {
        if (sourceId == null) {
            return null;
        }
        if (isSystemSource(sourceId)) {
            return MessageSource.getDesc(sourceId.intValue());
        }
        ConsultCustomSource source = customSourceDao.getById(sourceId);
        return source == null ? null : source.getLabel();
    }

    /**
     * System sources (as listConsultSystemSource) and all the org's custom sources, by id; a system
     * source wins over a custom one of the same id, as in getConsultSourceStr.
     */
    @Override
    public Map<Long, ConsultCustomSourceDto> mapConsultSourceDto(Long orgId, Boolean inSelection) {
        Map<Long, ConsultCustomSourceDto> map = new LinkedHashMap<>();
        for (ConsultCustomSourceDto dto : listConsultSystemSource(inSelection)) {
            map.put(dto.getId(), dto);
        }
        for (ConsultCustomSource source : customSourceDao.list(orgId, null)) {
            map.putIfAbsent(source.getId(), ConsultCustomSourceDto.buildBy(source));
        }
        return map;
    }

    /** The system clue source or, failing that, the org's custom source of the label; null if none. */
    @Override
    public ConsultCustomSourceDto getByLabel(Long orgId, String label) {
        for (ConsultCustomSourceDto dto : listConsultSystemSource(false)) {
            if (dto.getLabel().equals(label)) {
                return dto;
            }
        }
        ConsultCustomSource source = customSourceDao.getBy(orgId, label);
        return source == null ? null : ConsultCustomSourceDto.buildBy(source);
    }

    /**
     * The sources to choose from (callers pass scope and isPaused in the last two places): scope 0 the
     * system ones offered for selection, 1 the org's custom ones (of the pause status when it is 0 or
     * 1), else both. Ordered by the rule's consultSourceSort (comma-separated ids) when it has one;
     * sources it does not name follow in their own order.
     */
    @Override
    public List<ConsultCustomSourceDto> selection(Long orgId, TXSaleClueRule rule, Integer scope, Integer isPaused) {
        if (!Flag.isBooleanInt(isPaused)) {
            isPaused = null;
        }
        List<ConsultCustomSourceDto> sources = new ArrayList<>();
        if (scope == null || scope != 1) {
            sources.addAll(listConsultSystemSource(true));
        }
        if (scope == null || scope != 0) {
            for (ConsultCustomSource source : customSourceDao.list(orgId, isPaused)) {
                sources.add(ConsultCustomSourceDto.buildBy(source));
            }
        }
        String sort = rule == null ? null : rule.getConsultSourceSort();
        if (StringUtils.isBlank(sort)) {
            return sources;
        }
        Map<Long, ConsultCustomSourceDto> byId = new LinkedHashMap<>();
        for (ConsultCustomSourceDto dto : sources) {
            byId.put(dto.getId(), dto);
        }
        List<ConsultCustomSourceDto> result = new ArrayList<>();
        for (String idStr : sort.split(",")) {
            if (StringUtils.isNumeric(idStr.trim())) {
                ConsultCustomSourceDto dto = byId.remove(Long.valueOf(idStr.trim()));
                if (dto != null) {
                    result.add(dto);
                }
            }
        }
        result.addAll(byId.values());
        return result;
    }

    /** Whether the id is a built-in clue source. */
    @Override
    public boolean isSystemSource(Long sourceId) {
        MessageSource source = sourceId == null ? null : MessageSource.getByType(sourceId.intValue());
        return source != null && source.isConsultSource();
    }
}
