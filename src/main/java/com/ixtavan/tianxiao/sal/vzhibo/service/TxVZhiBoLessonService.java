/*
 * Declares lesson operations: password checks, URLs, paged listing by room, owner, status, hidden
 * flag and keyword, and creating, ending, updating and deleting lessons. It also covers reading
 * details and share data, syncing and checking status, and deciding a user's type for a lesson.
 * Paging goes through a ListRequestDto.
 */
package com.ixtavan.tianxiao.sal.vzhibo.service;

import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoLesson;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.vzhibo.constant.UserTypeEnums;
import com.ixtavan.tianxiao.sal.vzhibo.vo.FieldUpdateVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.LessonDetailVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.ListRequestDto;
import com.ixtavan.tianxiao.sal.vzhibo.vo.ShareDataVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.TxVZhiBoLessonListVO;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface TxVZhiBoLessonService {


	public boolean validateLessonPassword(Integer lessonId, String password);

	public String getLiveLessonUrl(Integer orgNumber, Integer lessonId);

	/**
	 * all and the optional filters travel in one call; pageDto's lastId marks where the page
	 * continues.
	 */
	List<TxVZhiBoLessonListVO> list(Integer roomId,Integer ownerId, Integer ownerType,Integer status,Integer hidden, String key, ListRequestDto pageDto, boolean all);

	/**
	 * Takes the same filters and paging as list but has no all flag.
	 */
	public List<TxVZhiBoLessonListVO> listOthers(Integer roomId, Integer ownerId, Integer ownerType,
			Integer status, Integer hidden,
			String key,ListRequestDto pageDto);

	public Long create(Integer orgId, Integer txCascadeId, TxVZhiBoLesson txVZhiBoLesson);

    long getExpireTime(Integer lessonId);

    /**
     * orgId is boxed while lessonId is a primitive int, so a null lesson id fails at unboxing.
     */
    TxVZhiBoLesson getByOrgIdAndId(Integer orgId, int lessonId);

    /**
     * end and delete share the orgId, txCascadeId and lessonId shape and both return a boolean.
     */
    boolean end(Integer orgId, Integer txCascadeId, int lessonId);

    /**
     * Takes a primitive long id, unlike getByOrgIdAndId, which takes an int with an org.
     */
    TxVZhiBoLesson getById(long lessonId);

    int syncLessonStatus();

    ShareDataVO getShareData(int lessonId);

    /**
     * Overloads getShareData(int): one int is a lesson id, a pair is lesson id then student count.
     */
    ShareDataVO getShareData(int lessonId, long studentCount);

    /**
     * Declares plain Exception as well as its subclasses, so callers must catch or rethrow
     * Exception; getOnlyDetailById declares the same list.
     */
    LessonDetailVO getDetailById(Integer lessonId) throws BussinessException, NumberFormatException, Exception;

    int update(Integer orgId,FieldUpdateVO fieldUpdate);

    /**
     * Takes the same lessonListType as listLessons but returns a map of lists keyed by String
     * rather than one flat list.
     */
    @Deprecated
	Map<String, List<TxVZhiBoLessonListVO>> listAll(Integer roomId, Integer ownerId, int lessonListType, Integer hidden, String key, ListRequestDto pageDto);

    List<TxVZhiBoLessonListVO> listLessons(int lessonListType, Integer ownerId, Integer ownerType, Integer roomId,Integer hidden, Integer status,String key,ListRequestDto pageDto);

    String getDetailUrl(Long lessonId);

    /**
     * Returns the status as an int, a TxVZhiBoLessonStatusEnums code.
     */
    int checkLessonStatus(long lessonId);

    boolean delete(Integer orgId, Integer txCascadeId, int lessonId);

    /**
     * Returns counts for a room keyed by String.
     */
    Map<String, Integer> countByStatus(Integer roomId);

    /**删除消息队列
     */
    void removeMessageQuque(int lessonId);

    boolean checkLessonIsLiving(Integer lessonId);

    /**检测用户类型
     */
    UserTypeEnums checkUserType(Integer lessonId, Integer orgId, Integer txCascadeId, String openId);

    List<TxVZhiBoLesson> getByRoomId(Integer roomId);

    LessonDetailVO getOnlyDetailById(Integer lessonId) throws BussinessException, NumberFormatException, Exception;
}
