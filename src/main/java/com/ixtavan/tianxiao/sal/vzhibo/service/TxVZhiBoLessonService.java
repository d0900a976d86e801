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

	public String getLiveLessonUrl(Integer lessonId, Integer orgId);

	/**
	 * isOwner and the optional filters all travel in one call; lastId marks where the page
	 * continues.
	 */
	List<TxVZhiBoLessonListVO> list(Integer lessonId,Integer orgId, Integer type,Integer status,Integer lastId, String keyword, ListRequestDto request, boolean isOwner);

	public List<TxVZhiBoLessonListVO> listOthers(Integer orgId, Integer lessonId, Integer lessonType,
			Integer status, Integer last_Id,
			String keyword,ListRequestDto request);

	public Long create(Integer lessonId, Integer roomId, TxVZhiBoLesson txVZhiBoLesson);

    long getExpireTime(Integer lessonId);

    /**
     * lessonId is a primitive int, so a null id fails at unboxing in the caller.
     */
    TxVZhiBoLesson getByOrgIdAndId(Integer orgId, int lessonId);

    /**
     * end and delete take the same three arguments in the same order.
     */
    boolean end(Integer roomId, Integer lessonId, int lessonStatus);

    /**
     * Keyed by a long, while most lesson methods here take an Integer.
     */
    TxVZhiBoLesson getById(long lessonId);

    int syncLessonStatus();

    ShareDataVO getShareData(int lessonId);

    /**
     * Overloads getShareData(int): one int is a lesson id, a pair is room id then lesson id.
     */
    ShareDataVO getShareData(int roomId, long lessonId);

    /**
     * Declares BussinessException, NumberFormatException and Exception; callers must handle the
     * broadest, Exception.
     */
    LessonDetailVO getDetailById(Integer lessonId) throws BussinessException, NumberFormatException, Exception;

    int update(Integer lessonId,FieldUpdateVO fieldUpdate);

    /**
     * Deprecated; results come back grouped under string keys.
     */
    @Deprecated
	Map<String, List<TxVZhiBoLessonListVO>> listAll(Integer orgId, Integer lessonId, int size, Integer lastId, String keyword, ListRequestDto request);

    List<TxVZhiBoLessonListVO> listLessons(int size, Integer lastId, Integer status, Integer orgId,Integer lessonId, Integer lessonsType,String keyword,ListRequestDto request);

    String getDetailUrl(Long lessonId);

    /**
     * Returns the status as an int; compare against the same codes passed to end and delete.
     */
    int checkLessonStatus(long lessonId);

    boolean delete(Integer roomId, Integer lessonId, int lessonStatus);

    Map<String, Integer> countByStatus(Integer orgId);

    /**删除消息队列
     */
    void removeMessageQuque(int lessonId);

    boolean checkLessonIsLiving(Integer lessonId);

    /**检测用户类型
     */
    UserTypeEnums checkUserType(Integer orgId, Integer lessonId, Integer userId, String openid);

    List<TxVZhiBoLesson> getByRoomId(Integer roomId);

    /**
     * Declares the same exceptions as getDetailById.
     */
    LessonDetailVO getOnlyDetailById(Integer lessonId) throws BussinessException, NumberFormatException, Exception;
}
