package com.ixtavan.tianxiao.sal.marketing.commons.service;

import com.ixtavan.tianxiao.dal.activity.po.ActivityConf;
import com.ixtavan.tianxiao.dal.activity.po.TxActivityCommon;
import com.ixtavan.tianxiao.sal.marketing.commons.dtos.ActivityAmountDto;
import com.ixtavan.tianxiao.sal.marketing.commons.dtos.TxActivityCommonFilterParams;
import com.ixtavan.tianxiao.sal.marketing.commons.dtos.TxActivityMergeDto;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TwoTuple;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

/**
 * The merged list of an org's activities (tx_activity_common), kept in step with the draw, vote,
 * referral and common activities, and the activity quota of the free version.
 */
public interface TxActivityCommonService {

    List<TxActivityMergeDto> getTxActivityMergeDtoList(Long orgId, PageDto pageDto, TxActivityCommonFilterParams filterParams);

    void saveOrUpdateTxActivityCommon(TxActivityCommon conf, TemplateTypeCategory templateTypeCategory, Object activityInfo,
            ActivityConf blackboardActivityConfInfo, String... saveProp);

    void synchronousActivityData(Integer type);

    ActivityAmountDto getActivityAmountDto(Long orgId);

    TwoTuple<Integer, String> saveConsultBaiJinInfo(Long orgId);

    void checkoutOrgActivityVipLevelAndAmount(Long orgId);
}
