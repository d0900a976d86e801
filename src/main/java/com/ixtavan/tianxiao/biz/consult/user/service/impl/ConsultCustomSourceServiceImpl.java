/*
 * Manages an organization's custom consult sources, checking label uniqueness and org ownership
 * before writing through the source DAO. The display order of sources is a comma-separated id
 * string kept on the organization's sale clue rule. sort replaces that string whole, while pause
 * removes a paused id from it or appends a resumed one at the right end. Deletion is refused while
 * any consult user or student of the org still uses the source. getConsultSourceStr tries the
 * built-in message sources first and falls back to the custom source label.
 */
package com.ixtavan.tianxiao.biz.consult.user.service.impl;

import com.ixtavan.tianxiao.biz.consult.enums.SortOperation;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultCustomSourceService;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.TXSaleClueRule;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.roster.dao.ConsultCustomSourceDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.ConsultCustomSource;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.exception.PermissionException;
import com.ixtavan.tianxiao.sal.consult.dto.ConsultCustomSourceDto;
import com.ixtavan.tianxiao.sal.consult.service.ConsultSourceService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXSaleClueRuleService;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 自定义来源的增、删、改(label)、停用、排序、列出
 */
@Service public class ConsultCustomSourceServiceImpl implements ConsultCustomSourceService {

    private static final Logger log = LoggerFactory.getLogger(ConsultCustomSourceServiceImpl.class);

    @Autowired private ConsultCustomSourceDao customSourceDao;

    @Autowired private TxConsultUserDao txConsultUserDao;

    @Autowired private OrgStudentDao orgStudentDao;

    @Autowired private TXSaleClueRuleService saleClueRuleService;

    @Autowired private ConsultSourceService consultSourceService;

    @Override
    @Transactional(rollbackFor = Exception.class) public ConsultCustomSourceDto add(Long orgId, String label) {
        Date now = new Date();
        // Label validation runs before the duplicate lookup and before anything is written.
        ConsultCustomSource.vaildateLabel(label);
        ConsultCustomSource source = customSourceDao.getBy(orgId, label);
        // Labels are unique within an organization, so a second add with the same label throws
        // instead of saving.
        if (source != null) throw new ParameterException("指定名称已被使用,请勿重复创建。");
        source = new ConsultCustomSource();
        // New sources start unpaused, and add does not put their id into the sort string.
        source.setIsPaused(Flag.FALSE.getInt());
        source.setLabel(label);
        source.setOrgId(orgId);
        source.setCreateTime(now);
        source.setUpdateTime(now);
        customSourceDao.save(source);
        log.info("customSourceDao.save - source:{}",source);
        return ConsultCustomSourceDto.buildBy(source);
    }

    @Override
    @Transactional(rollbackFor = Exception.class) public void del(Long orgId, Long id) {
        ConsultCustomSource existing = customSourceDao.getById(id);
        // Only a row owned by another organization is rejected here; a missing row still goes on
        // to the usage check and delById.
        if (existing != null && !belongsToOrg(existing, orgId)) throw new ParameterException("数据不存在");
        // Usage is counted within orgId in both consult users and students; any count above zero
        // blocks the physical delete.
        if (txConsultUserDao.countBySource(orgId, id) > 0 || orgStudentDao.countBySource(orgId,id) > 0) throw new PermissionException("该线索来源已被使用，无法删除，仅可停用。");
        customSourceDao.delById(id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class) public ConsultCustomSourceDto edit(Long orgId, Long id, String label) {
        Date now = new Date();
        ConsultCustomSource.vaildateLabel(label);
        ConsultCustomSource source = customSourceDao.getById(id);
        if(source==null || !belongsToOrg(source, orgId)) throw new ParameterException("数据不存在");
        ConsultCustomSource sourceByLabel = customSourceDao.getBy(orgId, label);
        if (sourceByLabel != null) {
            // Renaming to the label the source already has finds the source itself, so it is
            // returned unchanged with no update; a label held by another source of the org is
            // rejected.
            if (sourceByLabel.getId().equals(id)) return ConsultCustomSourceDto.buildBy(source);//无变化,直接返回结果
            throw new ParameterException("指定名称已被使用,请勿重复创建。");
        }
        source.setLabel(label);
        source.setUpdateTime(now);
        customSourceDao.update(source);
        log.info("customSourceDao.update - source:{}",source);
        return ConsultCustomSourceDto.buildBy(source);
    }

    @Override
    @Transactional(rollbackFor = Exception.class) public ConsultCustomSourceDto pause(Long orgId, Long id, Integer isPaused) {
        Date now = new Date();
        ConsultCustomSource source = customSourceDao.getById(id);
        if (source == null || !belongsToOrg(source, orgId)) throw new ParameterException("数据不存在");
        // A null flag, an unchanged flag, or a value Flag does not accept as a boolean int returns
        // the source as is, with no write and no sort change.
        if (isPaused == null || source.getIsPaused().equals(isPaused) || !Flag.isBooleanInt(isPaused)) return ConsultCustomSourceDto.buildBy(source);//无变化,直接返回结果
        source.setIsPaused(isPaused);
        source.setUpdateTime(now);
        customSourceDao.update(source);
        log.info("customSourceDao.pause - source:{}",source);
        // Pausing takes the id out of the sort string; resuming removes any old copy and appends
        // it, so "3,7" with resumed 5 becomes "3,7,5".
        if (Flag.getBoolean(isPaused)) sortUpdate(orgId,id,SortOperation.DEL);
        else sortUpdate(orgId,id,SortOperation.ADD_RIGHT);
        return ConsultCustomSourceDto.buildBy(source);
    }

    private static boolean belongsToOrg(ConsultCustomSource source, Long orgId) {
        // Compares longValue so two different Long objects with the same value match; a null on
        // either side counts as not owned.
        return orgId != null && source.getOrgId() != null && orgId.longValue() == source.getOrgId().longValue();
    }

    /**
     * Works on the order padded with commas so ids match whole: ",12,7,17," contains ",7," but not
     * as part of 17, so removing 7 gives ",12,17," and then "12,17".
     */
    void sortUpdate(Long orgId,Long sourceId,SortOperation operation) {
        TXSaleClueRule rule = saleClueRuleService.getByOrgId(orgId.intValue());
        String sort = StringUtils.isNotBlank(rule.getConsultSourceSort()) ? rule.getConsultSourceSort().trim() : "";
        String sortClone = String.format("%s%s%s", ",", sort, ",");
        String target = String.format("%s%s%s", ",", sourceId, ",");
        // Needed when the order holds only this id: the general branch would turn ",5," into ","
        // and substring(1, 0) would throw.
        if (sortClone.equals(target)) sort = "";
        else if (sortClone.contains(target)) {
            // replace drops every occurrence of the id, so duplicates are removed too.
            sortClone = sortClone.replace(target, ",");
            sort = sortClone.substring(1, sortClone.length() - 1);
        }
        // The id has already been removed in each case, so ADD_LEFT and ADD_RIGHT move it instead
        // of duplicating it, and an empty order becomes just the id.
        switch (operation) {
            case DEL:
                break;
            case ADD_LEFT:
                sort = sort.isEmpty() ? String.valueOf(sourceId) : String.format("%s%s%s", sourceId, ",", sort);
                break;
            case ADD_RIGHT:
                sort = sort.isEmpty() ? String.valueOf(sourceId) : String.format("%s%s%s", sort, ",", sourceId);
                break;
            default:
                // Any other operation returns before saving, leaving the stored order untouched.
                return;
        }
        rule.setConsultSourceSort(sort);
        saleClueRuleService.saveTXSaleClueRule(rule);
    }

    @Override
    @Transactional(rollbackFor = Exception.class) public void sort(Long orgId, String sort) {
        Date now = new Date();
        // A blank order is ignored; otherwise the given string replaces the stored one as it is,
        // with no check of its ids.
        if (StringUtils.isBlank(sort)) return;
        TXSaleClueRule rule = saleClueRuleService.getByOrgId(orgId.intValue());
        rule.setConsultSourceSort(sort);
        // The update time is set only on a rule that already has an id.
        if (rule.getId() != null) rule.setUpdateTime(now);
        saleClueRuleService.saveTXSaleClueRule(rule);
    }

    @Override
    @Transactional(rollbackFor = Exception.class) public List<ConsultCustomSourceDto> selection(Long orgId, Integer scope, Integer isPaused) {
        // The org's sale clue rule is passed along with scope and pause flag, and building the
        // list is left to ConsultSourceService.
        return consultSourceService.selection(orgId, saleClueRuleService.getByOrgId(orgId.intValue()), scope, isPaused);
    }
    
    @Override
	@Transactional(readOnly = true)
	public String getConsultSourceStr(Long id) {
		String str =null;
		// The id is narrowed to int and looked up as a built-in message source; one that is found
		// and marked as a consult source gives its description.
		MessageSource source = MessageSource.getByType(id.intValue());
	    if(source != null && source.isConsultSource()) { 
	    	str = source.getDesc();
	    } else {
	    	// Otherwise the id is read as a custom source; null is returned when neither lookup
	    	// matches.
	    	ConsultCustomSource csource = customSourceDao.getById(id);
	        if(csource != null) {
	        	str = csource.getLabel();
	        }
	    }
	    return str;
	}
}
