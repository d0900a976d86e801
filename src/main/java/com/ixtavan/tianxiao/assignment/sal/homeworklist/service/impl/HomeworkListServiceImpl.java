/*
 * Implements HomeworkListService by passing status changes straight to HomeworkListDao and turning
 * the dao's unpublished homework into list dtos. It keeps no state beyond the injected dao.
 */
package com.ixtavan.tianxiao.assignment.sal.homeworklist.service.impl;

import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkListDao;
import com.ixtavan.tianxiao.assignment.dal.homework.po.Homework;
import com.ixtavan.tianxiao.assignment.sal.homeworklist.dto.HomeworkListRespDto;
import com.ixtavan.tianxiao.assignment.sal.homeworklist.service.HomeworkListService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HomeworkListServiceImpl implements HomeworkListService {

    @Autowired
    private HomeworkListDao homeworkListDao;

    @Override
    public void updateHomeworkStatus(List<Long> homeworkIds, int status) {
        // No check of the ids or the status value happens here; the dao alone decides what an
        // empty list does.
        homeworkListDao.updatHomeworkStatus(homeworkIds, status);
    }

    @Override
    public List<HomeworkListRespDto> listUnPubHomework() {
        // Only id, name, type and publicTime are copied; an empty dao result gives an empty list,
        // not null.
        List<HomeworkListRespDto> dtos = new ArrayList<HomeworkListRespDto>();
        for (Homework homework : homeworkListDao.listUnPubHomework()) {
            HomeworkListRespDto dto = new HomeworkListRespDto();
            dto.setId(homework.getId());
            dto.setName(homework.getName());
            dto.setType(homework.getType());
            dto.setPublicTime(homework.getPublicTime());
            dtos.add(dto);
        }
        return dtos;
    }
}
