/*
 * Converts a draw activity between its stored form, a DrawInfo row plus its PrizeInfo rows, and
 * one detail object that carries the base fields, the rules and the prize list. buildDetailDto
 * reads a stored activity for display and reuses the base class's buildDto for the shared fields.
 * buildDetailPo goes the other way for saving: it turns epoch milliseconds back into Dates and
 * ties each prize to the request's activity id.
 */
package com.ixtavan.tianxiao.sal.marketing.draw.dto;

import com.ixtavan.tianxiao.dal.activity.po.draw.DrawInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.PrizeInfo;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TupleUtil;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TwoTuple;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A draw activity with its rules: introduction, draws per user and day (countLimit), prizes, and
 * the page url.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DrawActivityDetail extends DrawActivityBase {
    private String introduction;
    private Integer countLimit;
    private List<PrizeInfoDto> prizeList;
    private String url;

    /**
     * Base fields are set first by buildDto, then the rule fields. The url is not set here, so the
     * caller fills it. A null prize list gives an empty list, never null.
     */
    public static DrawActivityDetail buildDetailDto(DrawInfo di, List<PrizeInfo> prizeInfos) {
        DrawActivityDetail detail = new DrawActivityDetail();
        detail.buildDto(di);
        detail.setIntroduction(di.getIntroduction());
        detail.setCountLimit(di.getCountLimit());
        List<PrizeInfoDto> prizes = new ArrayList<>();
        if (prizeInfos != null) {
            for (PrizeInfo pi : prizeInfos) {
                prizes.add(PrizeInfoDto.buildDto(pi));
            }
        }
        detail.setPrizeList(prizes);
        return detail;
    }

    /**
     * The activity and its prizes as POs. Fields the request leaves null stay null (an update leaves
     * those columns as they are); the template type is the draw's when not given.
     */
    public static TwoTuple<DrawInfo, List<PrizeInfo>> buildDetailPo(DrawActivityDetail request) {
        DrawInfo di = new DrawInfo();
        di.setActivityId(request.getActivityId());
        di.setOrgId(request.getOrgId());
        di.setName(request.getName());
        di.setTemplateId(request.getTemplateId());
        di.setTemplateTypeId(request.getTemplateTypeId() == null ? TemplateTypeCategory.DRAW_TYPE.getTypeId()
                : request.getTemplateTypeId());
        di.setStartTime(request.getStartTime() == null ? null : new Date(request.getStartTime()));
        di.setEndTime(request.getEndTime() == null ? null : new Date(request.getEndTime()));
        // Deletion status and create time are not copied, so the PO leaves them null.
        di.setInfoFillStatus(request.getInfoFillStatus());
        di.setStatus(request.getStatus());
        di.setIntroduction(request.getIntroduction());
        di.setCountLimit(request.getCountLimit());
        List<PrizeInfo> prizes = new ArrayList<>();
        if (request.getPrizeList() != null) {
            for (PrizeInfoDto dto : request.getPrizeList()) {
                PrizeInfo pi = dto.buildPo();
                // Each prize is tied to the request's activity, whatever activity id the prize
                // itself carried.
                pi.setActivityId(request.getActivityId());
                // A prize without a win count starts at 0, so a newly added prize counts its
                // winners from zero.
                if (pi.getWinNum() == null) {
                    pi.setWinNum(0);
                }
                prizes.add(pi);
            }
        }
        return TupleUtil.tuple(di, prizes);
    }
}
