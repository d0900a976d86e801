/*
 * Declares two paged classroom queries that take the same ClassRoomQueryParam and PageDto inputs,
 * one named for Solr, and a handler for a list of OrgClassRoom records.
 */
package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.ixtavan.tianxiao.dal.solr.dto.ClassRoomQueryParam;
import com.ixtavan.tianxiao.sal.room.dto.ClassRoomDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface RoomClassLessonService {

    List<ClassRoomDto> getOrgClassRoomsList(ClassRoomQueryParam classRoomQueryParam, PageDto pageDto);
    
    List<ClassRoomDto> getOrgClassRoomsListFromSolr(ClassRoomQueryParam classRoomQueryParam, PageDto pageDto);

    void dealClassRoomArranged(List<OrgClassRoom> rooms);
    
}
