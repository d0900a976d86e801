/*
 * Declares a student's entry to lessons: checks for the live room and the video, and building
 * enter URLs for a live room or its playback.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.OrgStudent;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public interface WxLessonAccessService {
	String checkEnterClassLiveRoom(Long orgStudentId,Long lessonId,Long orgId);

	Map<String, Object> checkClassVideo(Long lessonId, Long orgStudentId, Long orgId);

    /**
     * Both overloads declare UnsupportedEncodingException, so callers must handle it.
     */
    String createLiveRoomEnterUrl(Long orgId, String mobile, Long orgClassLessonId, boolean isTransfer) throws UnsupportedEncodingException ;
    String createLiveRoomEnterUrl(OrgStudent student, Long orgClassLessonId) throws UnsupportedEncodingException ;

	String createLiveRoomPlayBackEnterUrl(Long orgId, Long studentId, Long lessonId);
}
