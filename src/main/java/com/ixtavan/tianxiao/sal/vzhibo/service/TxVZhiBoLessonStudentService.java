/*
 * Declares per-lesson student records keyed by openId: lookup, saving, counting, paged and latest
 * lists, entry, speak checks and password-prompt flags. It also declares counts per lesson across
 * a room.
 */
package com.ixtavan.tianxiao.sal.vzhibo.service;

import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoLessonStudent;

import java.util.List;
import java.util.Map;

public interface TxVZhiBoLessonStudentService {

	//不提示修改关注状态
	public void changeStudentNoNeedPwd(Integer roomId, Integer lessonId, String openId, int noNeedPwd);

    /**
     * Returns a map with Integer keys and Integer counts for one room.
     */
    Map<Integer, Integer> statStudentCountByRoomId(Integer roomId);

	public List<TxVZhiBoLessonStudent> getAllByLessonId(Integer lessonId);

	/**
	 * Takes openId before lessonId, while entryLesson and canSpeakCheck take lessonId first.
	 */
	public TxVZhiBoLessonStudent getByOpenId(String openId, Integer lessonId);

	public void saveStudent(TxVZhiBoLessonStudent student);

	//获取观众数
	public long getStudentCountbyLessonId(Integer lessonId);

	//获取观众列表（分页）
	List<TxVZhiBoLessonStudent> getByLessonId(Integer lessonId, Integer lastId, Integer pagesize);

	/**
	 * Takes only a page size with no lastId cursor, unlike getByLessonId.
	 */
	List<TxVZhiBoLessonStudent> listLatestByLessonId(Integer lessonId,Integer pagesize);

    long entryLesson(Integer lessonId, String openId);

    boolean canSpeakCheck(Integer lessonId, String openId);

}
