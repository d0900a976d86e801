/*
 * Stores and reads the prizes of a draw activity. toPos turns DTO lists into POs tied to the
 * activity before they reach the PO methods. addPrizeInfo inserts a batch, while updatePrizes
 * treats the given list as the activity's full prize set and brings the stored rows into line with
 * it. New prizes start with a win count of 0 when none is given.
 */
package com.ixtavan.tianxiao.sal.marketing.draw.service.impl;

import com.ixtavan.tianxiao.dal.activity.dao.draw.PrizeInfoDao;
import com.ixtavan.tianxiao.dal.activity.po.draw.PrizeInfo;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.PrizeInfoDto;
import com.ixtavan.tianxiao.sal.marketing.draw.service.DrawPrizesService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DrawPrizesServiceImpl implements DrawPrizesService {

    @Autowired
    private PrizeInfoDao prizeInfoDao;

    @Override
    public void addPrizes(Long activityId, List<PrizeInfoDto> info) {
        addPrizeInfo(toPos(activityId, info));
    }

    /**
     * The list is the activity's whole prize set: prizes with an id are updated, the others added,
     * and stored prizes missing from the list removed.
     */
    @Override
    public void updatePrizes(Long activityId, List<PrizeInfo> prizes) {
        // An id of null or 0 marks a new prize; only the other ids are kept. Example: stored
        // prizes 7, 8 and 9 with a list holding ids 7, 9 and 0 delete 8, update 7 and 9, and
        // insert one new row. An empty list deletes every stored prize.
        Set<Long> keptIds = new HashSet<>();
        for (PrizeInfo prize : prizes) {
            prize.setActivityId(activityId);
            if (prize.getId() != null && prize.getId() != 0) {
                keptIds.add(prize.getId());
            }
        }
        List<Long> removedIds = new ArrayList<>();
        for (PrizeInfo stored : prizeInfoDao.getPrizeInfosByActivityId(activityId)) {
            if (!keptIds.contains(stored.getId())) {
                removedIds.add(stored.getId());
            }
        }
        // The delete is skipped when nothing is missing, so the DAO is never called with an empty
        // id list.
        if (!removedIds.isEmpty()) {
            prizeInfoDao.delByIds(removedIds);
        }
        for (PrizeInfo prize : prizes) {
            if (prize.getId() != null && prize.getId() != 0) {
                prizeInfoDao.update(prize);
            } else {
                if (prize.getWinNum() == null) {
                    prize.setWinNum(0);
                }
                prizeInfoDao.save(prize);
            }
        }
    }

    @Override
    public List<PrizeInfoDto> getPrizeInfoDtosByActivityId(Long activityId) {
        List<PrizeInfoDto> dtos = new ArrayList<>();
        for (PrizeInfo prize : getPrizeInfosByActivityId(activityId)) {
            dtos.add(PrizeInfoDto.buildDto(prize));
        }
        return dtos;
    }

    @Override
    public void addPrizeInfo(List<PrizeInfo> infos) {
        // Win counts default to 0 before the batch insert.
        for (PrizeInfo prize : infos) {
            if (prize.getWinNum() == null) {
                prize.setWinNum(0);
            }
        }
        prizeInfoDao.saveAll(infos);
    }

    @Override
    public List<PrizeInfo> getPrizeInfosByActivityId(Long activityId) {
        return prizeInfoDao.getPrizeInfosByActivityId(activityId);
    }

    @Override
    public void updatePrizesByDtos(Long activityId, List<PrizeInfoDto> prizes) {
        updatePrizes(activityId, toPos(activityId, prizes));
    }

    @Override
    public PrizeInfo getPrizeById(Long prizeId) {
        return prizeInfoDao.getById(prizeId);
    }

    /**
     * Expects a non-null list. Each PO is bound to the given activity, whatever activity id the
     * DTO held.
     */
    private List<PrizeInfo> toPos(Long activityId, List<PrizeInfoDto> dtos) {
        List<PrizeInfo> pos = new ArrayList<>();
        for (PrizeInfoDto dto : dtos) {
            PrizeInfo po = dto.buildPo();
            po.setActivityId(activityId);
            pos.add(po);
        }
        return pos;
    }
}
