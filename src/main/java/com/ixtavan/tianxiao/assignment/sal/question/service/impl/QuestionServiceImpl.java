/*
 * Implements listing, detail, batch save, edit and soft delete of questions for the logged-in
 * user's client. Every path except the detail lookup reads the current login user and fails with
 * NO_LOGIN when there is none. Save and edit both run checkQuestion, which checks required fields
 * and then calls verifyForm for lookups against the subject tables and the type and phase enums.
 * Listing turns the search dto into a DAO parameter map scoped to the user's client or its union.
 * Delete checks ownership, unlinks the question from homeworks via doDelQuestion, then flags it
 * deleted, all inside one transaction.
 */
package com.ixtavan.tianxiao.assignment.sal.question.service.impl;

import com.ixtavan.doorgod.dao.DoorGodClientDao;
import com.ixtavan.doorgod.po.DoorGodClient;
import com.ixtavan.tianxiao.assignment.common.enums.AssignmentErrorCode;
import com.ixtavan.tianxiao.assignment.common.enums.DeleteStatus;
import com.ixtavan.tianxiao.assignment.common.enums.HomeworkStatus;
import com.ixtavan.tianxiao.assignment.common.enums.QuestionPhase;
import com.ixtavan.tianxiao.assignment.common.enums.QuestionType;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.assignment.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.assignment.common.util.BaseLoginUtil;
import com.ixtavan.tianxiao.assignment.common.util.BaseUtils;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkListDao;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkQuestionDao;
import com.ixtavan.tianxiao.assignment.dal.homework.po.Homework;
import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkQuestion;
import com.ixtavan.tianxiao.assignment.dal.question.dao.QuestionDao;
import com.ixtavan.tianxiao.assignment.dal.question.po.Question;
import com.ixtavan.tianxiao.assignment.dal.system.dao.SubjectDao;
import com.ixtavan.tianxiao.assignment.dal.system.dao.SubjectTypeDao;
import com.ixtavan.tianxiao.assignment.dal.system.po.Subject;
import com.ixtavan.tianxiao.assignment.dal.system.po.SubjectType;
import com.ixtavan.tianxiao.assignment.sal.question.dto.QuestionBasicDto;
import com.ixtavan.tianxiao.assignment.sal.question.dto.QuestionInfoReq;
import com.ixtavan.tianxiao.assignment.sal.question.dto.QuestionInfoResp;
import com.ixtavan.tianxiao.assignment.sal.question.dto.QuestionSearchDto;
import com.ixtavan.tianxiao.assignment.sal.question.service.QuestionService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class QuestionServiceImpl implements QuestionService {

    private static final Logger log = LoggerFactory.getLogger(QuestionServiceImpl.class);
    @Autowired
    private QuestionDao questionDao;
    @Autowired
    private SubjectDao subjectDao;
    @Autowired
    private SubjectTypeDao subjectTypeDao;
    @Autowired
    private HomeworkQuestionDao homeworkQuestionDao;
    @Autowired
    private HomeworkListDao homeworkListDao;
    /**
     * Used only by getSearchParam to widen the client scope of a search to every client in the
     * same union.
     */
    @Autowired
    private DoorGodClientDao doorGodClientDao;


    /**
     * Builds the filter map (which also enforces login and client scope), queries one page and
     * maps each Question to a QuestionBasicDto in DAO order; an empty page gives an empty list.
     */
    @Override
    public List<QuestionBasicDto> getQuestions(QuestionSearchDto questiondto, PageDto page) {
        Preconditions.checkArgument(questiondto != null, "questiondto is null!");

        Map<String, ?> params = getSearchParam(questiondto);
        List<Question> questions = questionDao.getQuestions(params, page);

        List<QuestionBasicDto> result = Lists.newArrayList();
        for (Question question : questions) {
            QuestionBasicDto questionInfo = QuestionBasicDto.toDto(question);
            result.add(questionInfo);
        }

        return result;
    }

    @Override
    public QuestionInfoResp getQuestion(long questionId) {
        // A missing id fails with PARAM_ERROR before any name lookup is made.
        Question question = questionDao.getQuestionById(questionId);

        if (question == null) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "试题不存在");
        }
        QuestionInfoResp resp = QuestionInfoResp.toDto(question);
        // Only the name column is requested; a subject or subject type that cannot be found leaves
        // the name unset instead of failing the call.
        Subject subject = subjectDao.getById(resp.getSubjectId(), "name");
        if (subject != null) {
            resp.setSubjectName(subject.getName());
        }
        SubjectType subjectType = subjectTypeDao.getById(resp.getSubjectTypeId(), "name");
        if (subjectType != null) {
            resp.setSubjectTypeName(subjectType.getName());
        }
        return resp;
    }


    /**
     * 保存问题
     *
     * @param dtos
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public List<Long> saveQuestions(List<QuestionInfoReq> dtos) {
        // A null or empty list fails here with IllegalArgumentException before the size cap is
        // checked.
        Preconditions.checkArgument(!CollectionUtils.isEmpty(dtos), "QuestionInfoReqs is null!");

        List<Question> questions = Lists.newArrayList();

        // The batch cap is inclusive: 20 items are accepted, 21 are rejected.
        if (dtos.size() > 20) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "一次最多只能添加20道题");
        }
        BaseLoginUser baseLoginUser = BaseLoginUtil.getCurrentUser();
        if (baseLoginUser == null) {
            throw new BusinessException(AssignmentErrorCode.NO_LOGIN, "机构不存在");
        }
        //-------------------------------------
        // 数据校验
        //-------------------------------------
        for (QuestionInfoReq dto : dtos) {
            // Every entry is validated before any is converted, so one bad entry rejects the whole
            // batch and nothing is written.
            checkQuestion(dto);
        }

        for (QuestionInfoReq dto : dtos) {
            Question question = new Question();
            question = QuestionInfoReq.toQuestion(dto, question);
            question.setCreateTime(new Date());
            // The client id is stored as its decimal text, for example 42 becomes "42"; edit and
            // delete compare against the same string form, so both sides must be built the same
            // way.
            question.setClientId(baseLoginUser.getClientId() + "");
            question.setCreatororId(baseLoginUser.getUserId());
            question.setOperatorId(baseLoginUser.getUserId());
            questions.add(question);
        }

        questionDao.saveAll(questions);

        // Ids are read from the entities after saveAll and returned in the same order as the
        // request list.
        return questions.stream().mapToLong(Question::getId).boxed().collect(Collectors.toList());
    }

    /**
     * 修改问题
     *
     * @param dto
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Long editQuestion(QuestionInfoReq dto) {
        // Both the dto and its id must be present; either missing gives IllegalArgumentException.
        Preconditions.checkArgument(dto != null && dto.getId() != null, "QuestionInfoReqs is null!");

        Question question = questionDao.getQuestionById(dto.getId());

        if (question == null) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "试题不存在");
        }
        BaseLoginUser baseLoginUser = BaseLoginUtil.getCurrentUser();
        if (baseLoginUser == null) {
            throw new BusinessException(AssignmentErrorCode.NO_LOGIN, "机构不存在");
        }

        //-------------------------------------
        // 数据校验
        //-------------------------------------
        checkQuestion(dto);

        // A question belonging to another client is reported with the same message as a missing
        // one.
        if (!(baseLoginUser.getClientId() + "").equals(question.getClientId())) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "试题不存在");
        }
        // The return value is ignored, so the update saves whatever toQuestion wrote into the
        // loaded entity; creator and create time stay as stored.
        QuestionInfoReq.toQuestion(dto, question);
        question.setOperatorId(baseLoginUser.getUserId());
        questionDao.update(question);
        return question.getId();
    }


    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delQuestion(long id) {
        // Loaded with getById rather than getQuestionById; a missing id fails with NOT_FOUND,
        // unlike edit, which uses PARAM_ERROR.
        Question question = questionDao.getById(id);
        if (question == null) {
            throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "试题不存在！");
        }

        BaseLoginUser baseLoginUser = BaseLoginUtil.getCurrentUser();
        if (baseLoginUser == null) {
            throw new BusinessException(AssignmentErrorCode.NO_LOGIN, "机构不存在");
        }
        if (!(baseLoginUser.getClientId() + "").equals(question.getClientId())) {
            throw new BusinessException(AssignmentErrorCode.NOT_FOUND, "试题不存在！");
        }

        // Homework links are handled first; if a published homework uses the question this throws,
        // and the transaction leaves the question unflagged.
        doDelQuestion(id);
        // Soft delete: the row stays, with the deleted flag and a fresh update time.
        question.setIsDel(DeleteStatus.DELETED.getValue());
        question.setUpdateTime(new Date());
        questionDao.update(question);
    }


    /**
     * Throws IS_USED if any linked homework is published. Otherwise it deletes every link and
     * then, for each affected homework, soft-deletes it when no questions remain or lowers its
     * count by one.
     */
    private void doDelQuestion(long id) {
        //-------------------------------------
        // 是否被使用
        //-------------------------------------
        //获取作业中试题关联的表
        List<HomeworkQuestion> homeworkQuestionList = homeworkQuestionDao.getQuestionsByQuestionId(id);
        // A question with no homework links needs no cleanup.
        if (!CollectionUtils.isEmpty(homeworkQuestionList)) {
            // Homework ids are collected into a Set by the "homeworkId" property, so a homework
            // linked more than once is loaded once.
            Set<Long> homewrokIds = BaseUtils.getPropertiesList(homeworkQuestionList, "homeworkId");
            List<Homework> homeworkList = homeworkListDao.getByIds(homewrokIds);
            if (!CollectionUtils.isEmpty(homeworkList)) {
                for (Homework homework : homeworkList) {
                    // The published check runs over all homeworks before any link is deleted, so a
                    // blocked delete leaves every link in place.
                    if (homework.getStatus() == HomeworkStatus.PUBLISHED.getStatus()) {
                        throw new BusinessException(AssignmentErrorCode.IS_USED, "试题已被使用！");
                    }
                }
            }

            //-------------------------------------
            // 删除作业关联试题
            //-------------------------------------
            for (HomeworkQuestion hq : homeworkQuestionList) {
                homeworkQuestionDao.delById(hq.getId());
            }

            //-------------------------------------
            // 是否该作业中试题为空，则考试删除
            //-------------------------------------
            if (!CollectionUtils.isEmpty(homeworkList)) {
                for (Homework homework : homeworkList) {
                    // The remaining questions are re-read after the links are removed; for
                    // example, a homework with count 5 that still has questions is saved with
                    // count 4.
                    List<HomeworkQuestion> homeworkQuestions = homeworkQuestionDao.getQuestionsByHomeworkId(homework.getId());
                    if (homeworkQuestions.size() == 0) {
                        homework.setIsDel(DeleteStatus.DELETED.getValue());
                        // Only the named column is passed to update, here isDel and below count.
                        homeworkListDao.update(homework, "isDel");
                    } else {
                        homework.setCount(homework.getCount() - 1);
                        homeworkListDao.update(homework, "count");
                    }
                }
            }
        }
    }

    /**
     * 数据字段校验
     *
     * @param dto
     * @throws BusinessException
     */
    private void checkQuestion(QuestionInfoReq dto) {

        // Required fields are checked in order: name, subject, question type, then phase, with -1
        // treated like null as "not chosen". Single, multi and fill questions also need a
        // non-empty answer list, and the remaining checks run in verifyForm.
        if (StringUtils.isBlank(dto.getName())) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "试题题目为空");
        }
        if (dto.getSubjectId() == null || dto.getSubjectId() == -1) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "一级分类不能为空");
        }
        //-------------------------------------
        // 题目类型
        //-------------------------------------
        if (dto.getQuestionType() == null || dto.getQuestionType() == -1) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "题目类型为空");
        }
        if (StringUtils.isBlank(dto.getName())) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "试题题目为空");
        }
        if (dto.getPhase() == null || dto.getPhase() == -1) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "题目级别为空");
        }
        // questionType is known to be non-null here, so == unboxes it and compares values.
        if (dto.getQuestionType() == QuestionType.SINGLE.getType() ||
                dto.getQuestionType() == QuestionType.MULTI.getType() ||
                dto.getQuestionType() == QuestionType.FILL.getType() ) {
            if (CollectionUtils.isEmpty(dto.getAnswer())) {
                throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "答案为空");
            }
        }
        verifyForm(dto);
    }


    /**
     * Each optional field is checked only when it is set. Subject and subject type must exist, and
     * the type must belong to that subject; question type and phase must be enum members; choice
     * questions need 2 to 10 options; fill questions need at least one answer; score must not
     * exceed 100.
     */
    private void verifyForm(QuestionInfoReq dto) {
        //-------------------------------------
        // 以下为非必填
        //-------------------------------------
        //一级分类不为空时
        if (dto.getSubjectId() != null && dto.getSubjectId() != -1) {
            Subject subject = subjectDao.getById(dto.getSubjectId());
            if (subject == null) {
                throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "一级分类不存在");
            }
        }
        //二级分类不为空时
        if (dto.getSubjectTypeId() != null && dto.getSubjectTypeId() != -1) {
            SubjectType subjectType = subjectTypeDao.getById(dto.getSubjectTypeId());
            if (subjectType == null) {
                throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "二级分类不存在");
            } else {
                // subjectId is non-null here because checkQuestion rejects a null one first; for
                // example, subjectId 3 with a subject type whose subjectId is 5 is rejected.
                if (dto.getSubjectId().longValue() != subjectType.getSubjectId().longValue()) {
                    throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "一级分类与二级分类不对应");
                }
            }
        }
        //题目类型不为空时
        if (dto.getQuestionType() != null && dto.getQuestionType() != -1) {
            if (!QuestionType.contains(dto.getQuestionType())) {
                throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "题目类型不存在");
            }
        }
        //题目级别不为空时
        if (dto.getPhase() != null && dto.getPhase() != -1) {
            if (!QuestionPhase.contains(dto.getPhase())) {
                throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "题目级别不存在");
            }
        }

        //题目类型为单选或多选时
        if (dto.getQuestionType() == QuestionType.SINGLE.getType() ||
                dto.getQuestionType() == QuestionType.MULTI.getType()) {
            // For example, 1 option is rejected, 2 to 10 are accepted and 11 is rejected.
            if (dto.getOptions() == null || dto.getOptions().size() < 2) {
                throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "选择题选项不能少于2个");
            }
            if (dto.getOptions() != null && dto.getOptions().size() > 10) {
                throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "选择题选项不能超过10个");
            }
        }
        //题目类型为填空时
        if (dto.getQuestionType() == QuestionType.FILL.getType()) {

            if (dto.getAnswer() == null || dto.getAnswer().size() < 1) {
                throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "填空题至少1个空，最多");
            }
        }
        //分数
        if (dto.getScore() > 100) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "试题分数不能超过100分");
        }
    }

    /**
     * 构造查询参数
     *
     * @param dto
     * @return
     */
    private Map<String, Object> getSearchParam(QuestionSearchDto dto) {
        // In searches 0 means "not set" for both ids, while the save checks use -1. A subject type
        // without a subject is rejected; for example, subjectId 0 with subjectTypeId 7 fails.
        if ((dto.getSubjectId() == null || dto.getSubjectId() == 0) && (dto.getSubjectTypeId() != null && dto.getSubjectTypeId() != 0)) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "查询参数错误");
        }
        BaseLoginUser baseLoginUser = BaseLoginUtil.getCurrentUser();
        if (baseLoginUser == null) {
            throw new BusinessException(AssignmentErrorCode.NO_LOGIN, "机构不存在");
        }

        Map<String, Object> params = Maps.newHashMap();
        if (dto.getSubjectId() != null && dto.getSubjectId() != 0) {
            params.put("subjectId", dto.getSubjectId());
        }
        if (dto.getSubjectTypeId() != null && dto.getSubjectTypeId() != 0) {
            params.put("subjectTypeId", dto.getSubjectTypeId());
        }
        // For type, phase and status a negative value means no filter and 0 is a real value: -1 is
        // omitted, 0 is included.
        if (dto.getQuestionType() != null && dto.getQuestionType() >= 0) {
            params.put("questionType", dto.getQuestionType());
        }
        if (dto.getPhase() != null && dto.getPhase() >= 0) {
            params.put("phase", dto.getPhase());
        }
        if (dto.getStatus() != null && dto.getStatus() >= 0) {
            params.put("status", dto.getStatus());
        }
        if (StringUtils.isNotBlank(dto.getName())) {
            params.put("name", dto.getName());
        }
        // The client scope is the user's own id unless the client record has a non-zero unionId.
        // In that case it is the id of every client in the union; for example, client 42 in union
        // 9 whose members are 42 and 57 gives [42, 57].
        if (baseLoginUser.getClientId() != null) {
            DoorGodClient doorGodClient = doorGodClientDao.getById(baseLoginUser.getClientId());
            List<Long> clientIds = Lists.newArrayList();
            if (doorGodClient == null || doorGodClient.getUnionId() == 0) {
                clientIds.add(baseLoginUser.getClientId());
            } else {
                List<DoorGodClient> doorGodClientList = doorGodClientDao.listUnionClient(doorGodClient.getUnionId());
                clientIds.addAll(BaseUtils.getPropertiesList(doorGodClientList, "id"));
            }
            // When the user has no client id, no clientId key is added, so the query gets no
            // client filter.
            params.put("clientId", clientIds);
        }

        return params;
    }

}
