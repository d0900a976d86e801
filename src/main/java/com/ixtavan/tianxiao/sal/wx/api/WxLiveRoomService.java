/*
 * Declares access to live rooms, each tied to an org's lesson. It covers lookups by room id or
 * lesson, batch reads by lesson ids, save, update, delete, paged queries and building
 * WxLiveLessonView from fetched rooms. refreshRoomUser and queryActiveLiveRoomList take no org id.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.dto.WxLiveRoomQueryDto;
import com.ixtavan.tianxiao.dal.org.po.WxLiveRoom;
import com.ixtavan.tianxiao.sal.wx.model.WxLiveLessonView;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface WxLiveRoomService {

    public WxLiveRoom getByRoomId(Long roomId);

    public Long getLessonRoomId(Long orgId, Long lessonId);

    public WxLiveRoom getLessonRoom(Long orgId, Long lessonId);

    public Map<Long, WxLiveRoom> queryMapByOrgLessonIds(Long orgId, Collection<Long> lessonIds);

    public List<WxLiveRoom> queryListByOrgLessonIds(Long orgId, Collection<Long> lessonIds);

    public void save(WxLiveRoom wxLiveRoom);

    public void update(WxLiveRoom wxLiveRoom);

    public void updateByLessonId(WxLiveRoom wxLiveRoom);

    /**
     * Deletes by org and lesson id, not by room id.
     */
    public void delete(Long orgId, Long lessonId);

    public List<WxLiveRoom> queryByConditon(WxLiveRoomQueryDto queryCondition, PageDto pageDto);

    public List<WxLiveLessonView> buildLessonLiveView(Long orgId, List<WxLiveRoom> wxLiveRoomList);

    public List<WxLiveRoom> queryActiveLiveRoomList();

    public void refreshRoomUser();

    public void updatePlaybackStatus(WxLiveRoom wxLiveRoom);

}
