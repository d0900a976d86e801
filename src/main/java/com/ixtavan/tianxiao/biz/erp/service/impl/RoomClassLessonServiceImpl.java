/*
 * Lists an organization's class rooms with this calendar month's arranged lesson count and minutes
 * and a class-record tag. The database path loads rooms, maps them to course ids, queries lesson
 * totals for the month and builds DTOs. For order codes 3 and 4 it loads every matching room, then
 * sorts and pages in memory. If anything on that path throws, the same query runs against the Solr
 * query component, and only the tag is re-read from the database. dealClassRoomArranged computes
 * the same monthly totals for given rooms and inserts one field map per room through that Solr
 * component.
 */
package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.service.RoomClassLessonService;
import com.ixtavan.tianxiao.constant.BooleanEnum;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassRoomDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseRoomDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.ixtavan.tianxiao.dal.solr.dto.ClassRoomQueryParam;
import com.ixtavan.tianxiao.dal.solr.dto.ClassRoomSolrDto;
import com.ixtavan.tianxiao.dal.solr.query.ClassRoomQuery;
import com.ixtavan.tianxiao.sal.room.dto.ClassRoomDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.ListUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.solr.client.solrj.SolrServerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class RoomClassLessonServiceImpl implements RoomClassLessonService {

    private static final Logger log = LoggerFactory.getLogger(RoomClassLessonServiceImpl.class);
    /**
     * Order codes 3 and 4 sort by arranged minutes, which are computed here and not in the DAO, so
     * paging for them is done in memory.
     */
    private static final int ORDER_BY_ARRANGED_MINUTE_DESC = 3;
    private static final int ORDER_BY_ARRANGED_MINUTE_ASC = 4;

    @Resource
    private OrgClassRoomDao orgClassRoomDao;
    @Resource
    private OrgCourseRoomDao orgCourseRoomDao;
    @Resource
    private OrgClassLessonDao orgClassLessonDao;
    @Resource
    private ClassRoomQuery classRoomQuery;

    /**
     * Any exception from the database path falls back to Solr. If Solr also fails or finds
     * nothing, an empty list is returned.
     */
    @Override
    public List<ClassRoomDto> getOrgClassRoomsListFromSolr(ClassRoomQueryParam classRoomQueryParam, PageDto pageDto) {
        // Any exception from getOrgClassRoomsList lands in the catch below, including failures in
        // the lesson-count and tag queries, not only in the room query.
        try {
            return getOrgClassRoomsList(classRoomQueryParam, pageDto);
        } catch (Exception e) {
            log.warn("query from db failed, ClassRoomQueryParam is : {} ", classRoomQueryParam, e);
            log.info("query from solr ,ClassRoomQueryParam is : {} ", classRoomQueryParam);
            // Starts as null so that, if queryClassRoom throws, the isEmpty check below treats the
            // failure the same as no hits.
            List<ClassRoomSolrDto> list = null;
            try {
                list = classRoomQuery.queryClassRoom(classRoomQueryParam, pageDto);
            } catch (Exception e1) {
                log.warn("solr exception", e1);
            }
            if (CollectionUtils.isEmpty(list)) {
                // The shared immutable empty list, so callers must not add to the result.
                return Collections.EMPTY_LIST;
            }
            // Counts and minutes are taken from the Solr row as stored. Only the class-record tag
            // is re-read from the database.
            List<Long> roomIds = ListUtil.toKeyList(list, "roomId", ClassRoomSolrDto.class);
            //获取根据roomId,orgId获取classLesson中是否有有效的课时
            Set<Long> tags = tagForClassRecord(classRoomQueryParam.getOrgId(), roomIds);
            // This runs outside the inner try, so a failure in the tag query here propagates to
            // the caller instead of being caught.
            return buildClassRoomDto(list, tags);
        }

    }

    /**
     * Maps Solr rows one to one, keeping their order; a room id found in tags gets the TRUE status
     * as classRecord, any other gets FALSE.
     */
    private List<ClassRoomDto> buildClassRoomDto(List<ClassRoomSolrDto> list, Set<Long> tags) {
        List<ClassRoomDto> result = Lists.newArrayList();
        if (CollectionUtils.isEmpty(list)) {
            return result;
        }
        for (ClassRoomSolrDto solrDto : list) {
            ClassRoomDto dto = new ClassRoomDto();
            dto.setOrgId(solrDto.getOrgId());
            dto.setRoomId(solrDto.getRoomId());
            dto.setRoomName(solrDto.getRoomName());
            dto.setRoomSize(solrDto.getRoomSize());
            // Any nonzero Solr delete status maps to true.
            dto.setDelStatus(solrDto.getDelStatus() != 0);
            dto.setCreateTime(solrDto.getCreateTime());
            dto.setRecycleTime(solrDto.getRecycleTime());
            dto.setRecycleStatus(solrDto.getRecycleStatus());
            dto.setArrangedCount(solrDto.getArrangedCount());
            dto.setArrangedMinutes(solrDto.getArrangedMinutes());
            Integer tag = tags.contains(solrDto.getRoomId()) ? BooleanEnum.TRUE.getStatus() : BooleanEnum.FALSE.getStatus();
            dto.setClassRecord(tag);
            result.add(dto);
        }
        return result;
    }


    @Override
    public List<ClassRoomDto> getOrgClassRoomsList(ClassRoomQueryParam queryParam, PageDto pageDto) {
        log.info("query from db ,ClassRoomQueryParam is : {} ", queryParam);
        // A null order skips both minute-sort branches, so the DAO receives the page and the
        // result is returned as built.
        Integer order = queryParam.getOrder();

        List<OrgClassRoom> classRooms;
        // The page is passed as null so that every matching room is loaded; sortByMinutes sorts
        // and pages afterwards.
        if (order != null && (order == ORDER_BY_ARRANGED_MINUTE_DESC || order == ORDER_BY_ARRANGED_MINUTE_ASC)) {
            classRooms = orgClassRoomDao.getOrgClassRoomsList(queryParam.getOrgId(), null, queryParam.getRecycleStatus(), order, queryParam.getRoomName(), null);
        } else {
            classRooms = orgClassRoomDao.getOrgClassRoomsList(queryParam.getOrgId(), null, queryParam.getRecycleStatus(), order, queryParam.getRoomName(), pageDto);
        }
        // With no rooms, the course and lesson queries are skipped entirely.
        if (CollectionUtils.isEmpty(classRooms)) {
            return Collections.emptyList();
        }

        // The ids collected from each room feed both the course lookup and the tag lookup, and are
        // the keys later used to read the count and minute maps.
        List<Long> allRoomId = ListUtil.toKeyList(classRooms, "id", OrgClassRoom.class);
        log.debug("[order]={}   [classRoomSize]={}", queryParam.getOrder(), allRoomId.size());
        List<Long> allClassId = orgCourseRoomDao.getcoursIdsByRoomIds(allRoomId);
        // The window is the current calendar month, from its first day up to the first day of next
        // month.
        Date start = DateUtil.getFirstDate(new Date());
        Date end = DateUtil.getNextMonthFirstDate(new Date());
        //获取本月的排课节数和排课时长
        Map<Long, Integer> counts = orgClassLessonDao.getRoomArrangedCount(allClassId, start, end);
        // Both totals use the same course ids and the same month window, so a room's count and
        // minutes cover the same set of lessons.
        Map<Long, Integer> minutes = orgClassLessonDao.getRoomArrangedMinute(allClassId, start, end);
        //获取根据roomId,orgId获取classLesson中是否有有效的课时
        Set<Long> tags = tagForClassRecord(queryParam.getOrgId(), allRoomId);
        // Rooms with no lessons this month get a count of 0 and 0 minutes.
        List<ClassRoomDto> result = getRoomResutlList(classRooms, counts, minutes, tags);
        //根据排课时间 进行排序，然后分页
        if (order != null && (order == ORDER_BY_ARRANGED_MINUTE_DESC || order == ORDER_BY_ARRANGED_MINUTE_ASC)) {
            // Only here is paging applied for orders 3 and 4; for any other order, the list
            // already holds just the DAO's page.
            return sortByMinutes(order, result, pageDto);
        }
        return result;
    }

    /**
     * Returns the ids of rooms whose class-record count is above zero. Rooms missing from the map
     * are not tagged.
     */
    private Set<Long> tagForClassRecord(Long orgId, List<Long> allRoomId) {
        //获取根据roomId,orgId获取classLesson中是否有有效的课时
        Map<Long, Integer> map = orgClassLessonDao.getRoomClassRecordCount(orgId, allRoomId);
        // Collects the qualifying room ids; a set is used because buildClassRoomDto and
        // getRoomResutlList only test membership.
        Set<Long> roomLessonSet = Sets.newHashSet();
        for (Long l : map.keySet()) {
            // A zero count leaves the room untagged, e.g. a map of {5=2, 6=0} yields the set {5}.
            if (map.get(l) > 0) {
                roomLessonSet.add(l);
            }
        }
        return roomLessonSet;
    }

    /**
     * Keeps the DAO's room order; covert2Dto fills the base fields, then count, minutes and tag
     * are set from the maps by room id.
     */
    private List<ClassRoomDto> getRoomResutlList(List<OrgClassRoom> classRooms, Map<Long, Integer> counts, Map<Long, Integer> minutes, Set<Long> tags) {
        List<ClassRoomDto> result = Lists.newArrayList();

        for (OrgClassRoom classRoom : classRooms) {
            ClassRoomDto dto = ClassRoomDto.covert2Dto(classRoom);
            dto.setArrangedCount(counts.containsKey(classRoom.getId()) ? counts.get(classRoom.getId()) : 0);
            dto.setArrangedMinutes(minutes.containsKey(classRoom.getId()) ? minutes.get(classRoom.getId()) : 0);
            Integer tag = tags.contains(classRoom.getId()) ? BooleanEnum.TRUE.getStatus() : BooleanEnum.FALSE.getStatus();
            dto.setClassRecord(tag);
            result.add(dto);
        }
        return result;
    }

    /**
     * Without a page the whole list comes back sorted.
     */
    private List<ClassRoomDto> sortByMinutes(Integer order, List<ClassRoomDto> result, PageDto pageDto) {
        // An empty list is returned as is, without sorting or paging.
        if (CollectionUtils.isEmpty(result)) {
            return result;
        }
        //需要将返回列表按照排课时间排序
        if (order == ORDER_BY_ARRANGED_MINUTE_DESC) {
            // Sorts result in place, so the list built by getOrgClassRoomsList is reordered, not
            // copied.
            Collections.sort(result, new Comparator<ClassRoomDto>() {
                @Override
                public int compare(ClassRoomDto o1, ClassRoomDto o2) {
                    // Swapping the operands of ClassRoomDto.compare gives the reverse of its
                    // order, used for code 3.
                    return o2.compare(o1);
                }
            });
        } else if (order == ORDER_BY_ARRANGED_MINUTE_ASC) {
            Collections.sort(result, new Comparator<ClassRoomDto>() {
                @Override
                public int compare(ClassRoomDto o1, ClassRoomDto o2) {
                    // Code 4 uses ClassRoomDto.compare in its own direction.
                    return o1.compare(o2);
                }
            });
        }
        if (pageDto == null) {
            return result;
        }
        //自己做分页
        int start = (pageDto.getPageNum() - 1) * pageDto.getPageSize();
        int end = start + pageDto.getPageSize();
        if (end > result.size()) {
            end = result.size();
        }
        // A start at or past the end gives an empty list.
        // The returned sublist is a view backed by result.
        if (start > result.size()) {
            return Collections.emptyList();
        }
        return result.subList(start, end);
    }

    /**
     * Recomputes this month's count and minutes for the given rooms and inserts one Solr row per
     * room, with every column written as a string keyed by its upper-case field name.
     */
    @Override
    public void dealClassRoomArranged(List<OrgClassRoom> list) {
        log.debug("[OrgClassRoom size]={}", list.size());
        List<Long> allRoomIds = ListUtil.toKeyList(list, "id", OrgClassRoom.class);
        // The same course-id and month-window lookups as the database path, so the pushed totals
        // match what getOrgClassRoomsList would compute at that moment.
        List<Long> allClassId = orgCourseRoomDao.getcoursIdsByRoomIds(allRoomIds);
        Date start = DateUtil.getFirstDate(new Date());
        Date end = DateUtil.getNextMonthFirstDate(new Date());
        Map<Long, Integer> counts = orgClassLessonDao.getRoomArrangedCount(allClassId, start, end);
        Map<Long, Integer> minutes = orgClassLessonDao.getRoomArrangedMinute(allClassId, start, end);
        log.debug("[arranged minute ]={}", minutes);
        for (OrgClassRoom room : list) {
            Integer count = counts.get(room.getId());
            Integer minute = minutes.get(room.getId());
            Map<String, String> map = Maps.newHashMap();
            map.put("ID", room.getId() + "");
            map.put("ROOM_SIZE", room.getRoomSize() + "");
            map.put("ORG_ID", room.getOrgId() + "");
            map.put("ROOM_NAME", room.getRoomName());
            // The boolean is stored as "1" or "0", which fits the nonzero test buildClassRoomDto
            // applies to the Solr delete status.
            map.put("DEL_STATUS", room.isDelStatus() ? "1" : "0");
            map.put("RECYCLE_STATUS", room.getRecycleStatus() + "");
            map.put("CREATE_TIME", room.getCreateTime() + "");
            // A missing recycle time stays null instead of becoming the text "null" that string
            // concatenation would produce.
            map.put("RECYCLE_TIME", room.getRecycleTime() == null ? null : room.getRecycleTime() + "");
            // Unlike the database path, a room with no lessons this month gets a null field here,
            // not 0.
            map.put("ARRANGED_COUNT", count == null ? null : count + "");
            map.put("ARRANGED_MINUTES", minute == null ? null : minute + "");
            // Each insert is tried on its own, so a failed room is logged and the loop goes on to
            // the next one; exception types other than these two still propagate.
            try {
                classRoomQuery.insertNewRow(map);
            } catch (SolrServerException e) {
                log.warn("[insert into solr catch exception]={}", e);
            } catch (IOException e) {
                log.warn("[insert into solr catch exception]={}", e);
            }
        }
    }
}
