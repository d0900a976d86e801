/*
 * Stores and reads a lesson's blackboard pictures. saveBlackboard turns the whole picture list
 * into JSON and inserts or updates the org's row for the lesson. getPics reads that row back and
 * parses the JSON into the same DTO type, so both sides rely on the DTO keeping its JSON shape.
 */
package com.ixtavan.tianxiao.sal.vzhibo.service.impl;

import com.ixtavan.commons.lang.utils.JacksonUtil;
import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoBlackboardDao;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoBlackboard;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoBlackboardService;
import com.ixtavan.tianxiao.sal.vzhibo.vo.TxVZhiBoBlackboardDto;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A lesson's blackboard: its pictures, kept in order as one JSON array in tx_vzhibo_blackboard.content (one row per
 * org and lesson; a save replaces the whole list).
 */
@Service
public class TxVZhiBoBlackboardServiceImpl implements TxVZhiBoBlackboardService {

    @Autowired
    private TxVZhiBoBlackboardDao txVZhiBoBlackboardDao;

    @Override
    public void saveBlackboard(List<TxVZhiBoBlackboardDto> blackboard, Integer lessonId, Integer orgId) {
        // Both ids are checked because together they are the lookup key; the picture list itself
        // may be null.
        Preconditions.checkArgument(lessonId != null && orgId != null, "lessonId and orgId can not be null!");
        String content;
        try {
            // A null list is written as an empty JSON array, so getPics later returns an empty
            // list for it.
            content = JacksonUtil.obj2Str(blackboard == null ? Lists.newArrayList() : blackboard);
        } catch (IOException e) {
            // The error is rethrown unchecked, so the method needs no throws clause, and nothing
            // has reached the table at that point.
            throw new UncheckedIOException(e);
        }
        // Looking the row up first keeps one row per lesson and org. An existing row is changed in
        // place and keeps its createTime.
        TxVZhiBoBlackboard board = txVZhiBoBlackboardDao.getByLessonId(lessonId, orgId);
        Date now = new Date();
        if (board == null) {
            board = new TxVZhiBoBlackboard();
            board.setOrgId(orgId);
            board.setLessonId(lessonId);
            board.setCreateTime(now);
        }
        board.setContent(content);
        board.setUpdateTime(now);
        txVZhiBoBlackboardDao.saveOrUpdate(board);
    }

    /** The pictures in the order saved; empty when the lesson has no blackboard. */
    @Override
    public List<TxVZhiBoBlackboardDto> getPics(Integer lessonId, Integer orgId) throws Exception {
        TxVZhiBoBlackboard board = txVZhiBoBlackboardDao.getByLessonId(lessonId, orgId);
        if (board == null || StringUtils.isBlank(board.getContent())) {
            return Lists.newArrayList();
        }
        // A parse error in the stored content reaches the caller through the declared Exception.
        return JacksonUtil.str2List(board.getContent(), TxVZhiBoBlackboardDto.class);
    }
}
