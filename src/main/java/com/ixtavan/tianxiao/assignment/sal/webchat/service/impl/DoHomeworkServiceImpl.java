/*
 * Handles a student's side of homework and exams: listing published homework, saving answers one
 * question at a time, submitting a whole homework, auto-grading it and building views of
 * questions, answers and scores. Answers are stored as one HomeworkStudentAnswer row per question
 * and student homework, with text answers joined by "@#@" and images stored as JSON.
 * submitQuestions writes those rows and uses a short-lived Redis key so that only one first insert
 * per question goes through. submitHomework fills rows for skipped questions, marks the homework
 * submitted and then calls autoCorrectHomework. getAllQuestions and getHomeworkStudentDetail read
 * the same rows back, grouped by QuestionType declaration order.
 */
package com.ixtavan.tianxiao.assignment.sal.webchat.service.impl;

import com.ixtavan.tianxiao.assignment.common.enums.AssignmentErrorCode;
import com.ixtavan.tianxiao.assignment.common.enums.ClientType;
import com.ixtavan.tianxiao.assignment.common.enums.CorrectStatus;
import com.ixtavan.tianxiao.assignment.common.enums.HomeworkCompletedStatus;
import com.ixtavan.tianxiao.assignment.common.enums.HomeworkStatus;
import com.ixtavan.tianxiao.assignment.common.enums.QuestionCompletedStatus;
import com.ixtavan.tianxiao.assignment.common.enums.QuestionType;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.assignment.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.assignment.common.util.BaseUtils;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkListDao;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkQuestionDao;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkStudentAnswerDao;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkStudentDao;
import com.ixtavan.tianxiao.assignment.dal.homework.dto.HomeworkListRespDto;
import com.ixtavan.tianxiao.assignment.dal.homework.po.Homework;
import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkQuestion;
import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkStudent;
import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkStudentAnswer;
import com.ixtavan.tianxiao.assignment.dal.question.dao.QuestionDao;
import com.ixtavan.tianxiao.assignment.dal.question.po.Question;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.ImageDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.QuestionAnswerDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.ReadyExamDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.getallquestions.HomeworkStudentInfoDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.getallquestions.QuestionDetailDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.getallquestions.QuestionTypeDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.getallquestions.QuestionsToAnswerDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.service.DoHomeworkService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.SerializeUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 作业答题服务
 */
@Service
public class DoHomeworkServiceImpl implements DoHomeworkService {
    private static final Logger log = LoggerFactory.getLogger(DoHomeworkServiceImpl.class);
    @Autowired
    private QuestionDao questionDao;

    @Autowired
    private HomeworkListDao homeworkListDao;
    @Autowired
    private HomeworkStudentDao homeworkStudentDao;
    @Autowired
    private HomeworkQuestionDao homeworkQuestionDao;
    @Autowired
    private HomeworkStudentAnswerDao homeworkStudentAnswerDao;
    /**
     * Used only through raw RedisCallback access with byte keys, for the first-submission guard
     * kept by saveContent and getContent.
     */
    @Autowired
    private StringRedisTemplate redisTemplate;

    @Override
    public List<HomeworkListRespDto> getHomeworkList(final BaseLoginUser user, final PageDto dto) {
      // The user id, the PUBLISHED status, the caller's client type and the page settings go
      // straight to homeworkListDao, which does all filtering and paging.
      List<HomeworkListRespDto> dtos=homeworkListDao.getHomeworkListRespDto(user.getId(),HomeworkStatus.PUBLISHED.getStatus(),user.getClientType(),dto);
        return dtos;
    }

    /**
     * 提交试题
     * @param user
     * @param questionAnswerDto
     * @return
     */
    @Override
    public long submitQuestions(BaseLoginUser user, QuestionAnswerDto questionAnswerDto) {
        // The checks run in a fixed order before anything is written. The student homework must
        // exist, belong to the caller and still be UNCOMPLETED, and the question must exist and be
        // linked to that homework. Each failure throws BusinessException with PARAM_ERROR.
        HomeworkStudent homeworkStudent =this.homeworkStudentDao.getById(questionAnswerDto.getHomeworkStudentId());
        if (homeworkStudent == null) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR,"学生作业不存在");
        }
        if (homeworkStudent.getUserId().longValue()!=user.getId().longValue()) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR,"没有权限操作该作业");
        }
        // Once submitHomework moves the status to NOCORRECT, or grading moves it further, single
        // answers are refused.
        if (homeworkStudent.getStatus()!= HomeworkCompletedStatus.UNCOMPLETED.getStatus()) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR,"作业已提交，不能再答题"); 
        }
        //题目是否存在
        Question question = this.questionDao.getQuestionById(questionAnswerDto.getQuestionId());
        if (question == null) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR,"试题不能存在");
        }
        // Looks up the homework-question link for exactly this question and this homework. An
        // empty result means the question is not part of the assigned homework.
        if (this.homeworkQuestionDao.getByQuestionIdsAndHomeworkIds(Collections.singleton(question.getId()), Collections.singleton(homeworkStudent.getHomeworkId())).isEmpty()) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR,"试题不属于该作业");
        }
        //查询学生作业答案
        HomeworkStudentAnswer answer =this.homeworkStudentAnswerDao.getStudentHomework(homeworkStudent.getId(), question.getId());
        if (answer == null) {
            //获取redis判断是否已经提交过
            String submitKey = "tx:hw:TIANXIAO_HOMEWORK_"+homeworkStudent.getId()+"_"+question.getId();
            byte [] contents= getContent(submitKey);
            // A key that is already present means another first submission for this question
            // started within the key's 60-second life. In that case -1 is returned instead of an
            // id and nothing is saved.
            if(contents!=null){
                return -1;
            }
            answer = new HomeworkStudentAnswer();
            //存放redis
            if (!saveContent(submitKey, SerializeUtil.serialize(answer))) {
                return -1;
            }
        }
        // The row's ownership fields are copied from the verified student homework rather than
        // from the request, on both insert and update.
        answer.setHomeworkId(homeworkStudent.getHomeworkId());
        answer.setQuestionId(question.getId());
        answer.setUserId(homeworkStudent.getUserId());
        answer.setHomeworkStudentId(homeworkStudent.getId());
        // An empty or null answer list leaves the stored answer as it was, so a later submission
        // with only images keeps the earlier text.
        if (!CollectionUtils.isEmpty(questionAnswerDto.getAnswer())) {
            // For example, answers [A, C] are stored as one string with the @#@ separator. The
            // readers split on the same separator through strToList or dealAnswer.
            String answerStr = BaseUtils.listToStr(questionAnswerDto.getAnswer(), "@#@");
            answer.setAnswer(answerStr);
        }
        if (!CollectionUtils.isEmpty(questionAnswerDto.getAnswerImage())) {
            // The whole image DTO list is stored as JSON. Both detail views parse it back as a
            // list of ImageDto.
            String s = JacksonUtil.obj2Str(questionAnswerDto.getAnswerImage());
            answer.setAnswerImage(s);
        }
        // Every save resets the correct status, so a graded question goes back to uncorrected
        // until autoCorrectHomework or manual grading runs again.
        answer.setCorrectStatus(CorrectStatus.UNCONRRECT.getStatus());
        // A null id separates a newly built row from one loaded from the DAO. The id returned for
        // a new row depends on save filling it in.
        if (answer.getId()==null) {
            this.homeworkStudentAnswerDao.save(answer);
        }else {
            this.homeworkStudentAnswerDao.update(answer);
        }
        return answer.getId();
    }

    /**
     * 提交作业
     * @param user
     * @param homeworkStudentId
     * @return
     */
    @Override
    @Transactional
    public long submitHomework(BaseLoginUser user, long homeworkStudentId) {
       // Uses the same existence and ownership checks as submitQuestions and also requires the
       // homework itself to exist. No completion-status check is made here.
       HomeworkStudent homeworkStudent =this.homeworkStudentDao.getById(homeworkStudentId);
        if (homeworkStudent==null) {
            throw new  BusinessException(AssignmentErrorCode.PARAM_ERROR,"学生作业不存在");
        }
        if (homeworkStudent.getUserId().longValue()!=user.getId().longValue()) {
            throw new BusinessException(AssignmentErrorCode.PARAM_ERROR,"没有权限操作该作业");
        }
        Homework homework = this.homeworkListDao.getHomeworkById(homeworkStudent.getHomeworkId());
        if (homework==null) {
            throw new  BusinessException(AssignmentErrorCode.PARAM_ERROR,"作业不存在");
        }
        // Blank rows for skipped questions are created before grading, so autoCorrectHomework sees
        // one row per question and subjective ones stay pending.
        saveHomeworkStudentAnswer(homeworkStudent);
        homeworkStudent.setSubmitTime(new Date());
        //提交完成中
        homeworkStudent.setStatus(HomeworkCompletedStatus.NOCORRECT.getStatus());
        this.homeworkStudentDao.update(homeworkStudent, "submitTime","status");
        // 自动批改作业
        autoCorrectHomework(homeworkStudentId, user.getClientType());
        return homeworkStudent.getId();
    }

    /**
     * 将空题生成 学生作业
     * @param homeworkStudent
     */
    private void saveHomeworkStudentAnswer(HomeworkStudent homeworkStudent) {
        //获取作业下所有问题
        List<HomeworkQuestion> hqs=this.homeworkQuestionDao.getQuestionsByHomeworkId(homeworkStudent.getHomeworkId());
        //获取作业提交题答案
        List<HomeworkStudentAnswer> hsas=this.homeworkStudentAnswerDao.getHomeworkStudentAnswers(homeworkStudent.getId());

        // Takes the homework's questions minus the already answered ones. For example, homework
        // {1,2,3} with answers for {2} leaves {1,3} to fill in; an empty remainder means every
        // question already has a row.
        Set<Long> allQuestions= BaseUtils.getPropertiesList(hqs,"questionId");
        Set<Long> toRemoveQuestions=BaseUtils.getPropertiesList(hsas,"questionId");
        allQuestions.removeAll(toRemoveQuestions);
        if(CollectionUtils.isEmpty(allQuestions)){
            return;
        }
        List<HomeworkStudentAnswer> list= Lists.newArrayList();
        // Each remaining question's type decides its starting correct status, and each remaining
        // id is looked up in this map.
        List<Question> questions=this.questionDao.getByIds(allQuestions);
        Map<Long,Question> map=BaseUtils.listToMap(questions,"id");
        for(Long id:allQuestions){
            HomeworkStudentAnswer answer= new HomeworkStudentAnswer();
            answer.setHomeworkId(homeworkStudent.getHomeworkId());
            answer.setQuestionId(id);
            answer.setUserId(homeworkStudent.getUserId());
            answer.setHomeworkStudentId(homeworkStudent.getId());
            // Any type other than the subjective QUESTION type starts as corrected, so an
            // unanswered objective question counts as graded and no score is set here. Subjective
            // questions start uncorrected and keep the homework at NOCORRECT.
            if(map.get(id).getQuestionType()!=QuestionType.QUESTION.getType()){
               answer.setCorrectStatus(CorrectStatus.CONRRECTED.getStatus()) ;//客观题不评卷
            }else{
               answer.setCorrectStatus(CorrectStatus.UNCONRRECT.getStatus());// 主观题
            }
            list.add(answer);
        }
        // All missing rows are inserted in one batch save.
        this.homeworkStudentAnswerDao.saveAll(list);
    }


    /**
     * 自动批改作业
     * @param homeworkStudentId
     * @param systemType
     */
    @Override
    public void autoCorrectHomework(long homeworkStudentId, Integer systemType) {
        // Re-reads the student homework and all its answer rows from the DAOs instead of using any
        // caller state.
        HomeworkStudent homeworkStudent =this.homeworkStudentDao.getById(homeworkStudentId);
        if (homeworkStudent==null) {
            throw new  BusinessException(AssignmentErrorCode.PARAM_ERROR,"学生作业不存在");
        }
        //先获取作业下所有答题信息
        List<HomeworkStudentAnswer> studentAnswers =  this.homeworkStudentAnswerDao.getHomeworkStudentAnswers(homeworkStudentId);
        Set<Long> questionIds = BaseUtils.getPropertiesList(studentAnswers, "questionId");
        log.debug("DoHomeworkServiceImpl->{},{}",homeworkStudentId,questionIds);
        // With no answer rows at all, nothing is graded and the student homework's score and
        // status stay unchanged.
        if(CollectionUtils.isNotEmpty(questionIds)){
           List<Question> questions = this.questionDao.getQuestionByIds(questionIds);
           List<HomeworkQuestion> homeworkQuestions=  this.homeworkQuestionDao.getQuestionsByHomeworkId(homeworkStudent.getHomeworkId());
           // Homework-question links are keyed by question id and carry each question's weight,
           // which is used for exam scaling.
           Map<Long,HomeworkQuestion> hqmap=BaseUtils.listToMap(homeworkQuestions,"questionId");
           Map<Long,Question> questionMap = BaseUtils.listToMap(questions, "id");
            for (HomeworkStudentAnswer homeworkStudentAnswer :studentAnswers) {
                // Answers whose question is not found get a null here and are skipped by the check
                // below.
                Question question = questionMap.get(homeworkStudentAnswer.getQuestionId().longValue());
                log.debug("DoHomeworkServiceImpl={},{}",question,homeworkStudentAnswer);
                float scorce=0;
                // Only types accepted by QuestionType.isAutoCorrect are graded here. Other
                // questions keep their stored status and score for manual grading.
                if(question != null && QuestionType.isAutoCorrect(question.getQuestionType())) {
                    if (homeworkStudentAnswer!=null) {
                        String rightAnswer = question.getAnswer();
                        String studentAnswer = homeworkStudentAnswer.getAnswer();
                        // A blank answer leaves the score at 0, but the question is still written
                        // as graded below.
                        if (StringUtils.isNotBlank(studentAnswer)) {
                            //计算分数
                            scorce = caculateScore(rightAnswer, studentAnswer, question);
                        }
                    }
                    //如果是大试卷，乘以比例
                    if(systemType==ClientType.EXAM.getCode()){
                        HomeworkQuestion hq=hqmap.get(question.getId());
                        if(hq==null){
                            scorce=0;
                        }else{
                            scorce=(scorce*hq.getScore())/100;
                        }
                    }
                    //评卷
                   this.homeworkStudentAnswerDao.corectAnswer(question.getId(), homeworkStudentId, homeworkStudentAnswer.getHomeworkId(), scorce, 0);
                }
            }
            // 获取已批改试题作业
            List<HomeworkStudentAnswer> hasCorrectList = this.homeworkStudentAnswerDao.listByCorrectStatus(homeworkStudentId,CorrectStatus.CONRRECTED.getStatus());
            //需要批改
            List<HomeworkStudentAnswer> notCorrectList = this.homeworkStudentAnswerDao.listByCorrectStatus(homeworkStudentId,CorrectStatus.UNCONRRECT.getStatus());
            // 计算作业分数
            homeworkStudent.setScore((float)getHomeworkScore(hasCorrectList, systemType));
            // 批改时间
            homeworkStudent.setCorrectTime(new Date());
            // 批改人
            homeworkStudent.setCorrectId(0L);
            // The homework is fully corrected only when no answer row is still uncorrected, so any
            // pending subjective question keeps it at NOCORRECT.
            homeworkStudent.setStatus(notCorrectList.size() == 0 ? HomeworkCompletedStatus.CORRECTED.getStatus()
                    : HomeworkCompletedStatus.NOCORRECT.getStatus());
            log.debug("HomeworkStudentAnswerDaoImpl==>{}",homeworkStudent);
            this.homeworkStudentDao.update(homeworkStudent, "score","correctTime","correctId","status");
        }
    }

    private float caculateScore(String rightAnswer,String studentAnswer,Question question){
        int score = 100;
        List<String> rightAnswerList = dealAnswer(rightAnswer,question);
        List<String> studentAnswerList = dealAnswer(studentAnswer,question);
        if (CollectionUtils.isEmpty(studentAnswerList)) {
            return 0;
        }
        if (rightAnswerList.size() != studentAnswerList.size()) {
            score = 0;
        }else {
            for(int i =0; i <rightAnswerList.size();i++){
                log.debug("[rightAnswer]={},[studentAnswer]={}",rightAnswerList.get(i),studentAnswerList.get(i));
                //对比答案是否相同
                if(!rightAnswerList.get(i).equals(studentAnswerList.get(i))){
                    score = 0;
                }
            }
        }
        return score;
    }

    /**
     * Sums the score of every corrected row. For the HW client the sum is averaged over those
     * rows; for any other client the sum is used as is, and either result is formatted to one
     * decimal. An empty list returns 0 before any division.
     */
    private double getHomeworkScore(List<HomeworkStudentAnswer> hasCorrectList, Integer systemType) {
        float score = 0F;
        if (CollectionUtils.isEmpty(hasCorrectList)) {
            return score;
        }

        for (HomeworkStudentAnswer homeworkStudentAnswer : hasCorrectList) {
            score += homeworkStudentAnswer.getScore();

        }
        log.debug("[all score]={},[size]={}",score, hasCorrectList.size());
        double dscource=score;
        //保留一位小数
        if (systemType != ClientType.HW.getCode()) {
            return BaseUtils.doubleFormat(dscource,1);
        }
        return BaseUtils.doubleFormat(dscource/hasCorrectList.size(),1);
    }

    /**
     * 获取所有试题答题信息
     * @param user
     * @param homeworkStudentId
     * @return
     */
    @Override
    public HomeworkStudentInfoDto getAllQuestions(BaseLoginUser user, long homeworkStudentId) {
        // Builds the answering view: question ids grouped by type plus one detail per question,
        // with the correct answer shown only after the whole homework is graded.
        HomeworkStudent homeworkStudent=this.homeworkStudentDao.getById(homeworkStudentId);
        if (homeworkStudent==null) {
            throw new  BusinessException(AssignmentErrorCode.PARAM_ERROR,"学生作业不存在");
        }
        if (homeworkStudent.getUserId().intValue()!=user.getUserId().intValue()) {
            throw new  BusinessException(AssignmentErrorCode.PARAM_ERROR,"没有权限操作该作业");
        }
        Homework homework = this.homeworkListDao.getHomeworkById(homeworkStudent.getHomeworkId());
        if (homework == null) {//作业不存在
            throw new  BusinessException(AssignmentErrorCode.PARAM_ERROR,"作业不存在");
        }
        //获取题目
        List<HomeworkQuestion> homeworkQuestions =this.homeworkQuestionDao.getQuestionsByHomeworkId(homeworkStudent.getHomeworkId());
        Set<Long> questionIds=BaseUtils.getPropertiesList(homeworkQuestions,"questionId");
        List<Question> questions =this.questionDao.getByIds(questionIds);
        Map<Long,Question> questionMap=BaseUtils.listToMap(questions,"id");
        //学生作业
        List<HomeworkStudentAnswer>  answers =this.homeworkStudentAnswerDao.getHomeworkAnswers(homeworkStudent.getHomeworkId(),homeworkStudent.getUserId());
        Map<Long,HomeworkStudentAnswer> answerMap= BaseUtils.listToMap(answers,"questionId");

        HomeworkStudentInfoDto questionInfoDto = new HomeworkStudentInfoDto();
        // 记录顺序题目ID,用于排序
        List<Long> questionIdList = Lists.newArrayList();
        List<QuestionTypeDto> questionTypes= Lists.newArrayList();
        //遍历题目
        for(QuestionType questionType:QuestionType.values()){
            QuestionTypeDto questionTypeDto= new QuestionTypeDto();
            List<QuestionsToAnswerDto> list = Lists.newArrayList();
            for(Question question:questions){
                if(question.getQuestionType()!=questionType.getType()){
                    continue;
                }
                // Ids are recorded in the same order as the groups, so the detail list built below
                // lines up with the grouped summary.
                questionIdList.add(question.getId());
                QuestionsToAnswerDto questionsToAnswerDto=new QuestionsToAnswerDto();
                questionsToAnswerDto.setQuestionId(question.getId());
                questionsToAnswerDto.setQuestionType(questionType.getType());
                HomeworkStudentAnswer answer= answerMap.get(question.getId());
                //判断答案是否为空
                String studentAnswer=answer == null ? "" :answer.getAnswer();
                if (StringUtils.isEmpty(studentAnswer)) {
                    questionsToAnswerDto.setCompleteStatus(QuestionCompletedStatus.UNCOMPLETED.getStatus());
                    questionsToAnswerDto.setCorrectScore(answer==null?  0 :answer.getScore());
                    questionsToAnswerDto.setCorrectStatus(answer==null? CorrectStatus.UNCONRRECT.getStatus():answer.getCorrectStatus());
                }else {
                    questionsToAnswerDto.setCompleteStatus(QuestionCompletedStatus.COMPLETED.getStatus());
                    questionsToAnswerDto.setCorrectStatus(CorrectStatus.UNCONRRECT.getStatus());
                }
                list.add(questionsToAnswerDto);
            }
            // Types with no questions are left out of the grouped list.
            if(CollectionUtils.isNotEmpty(list)){
                questionTypeDto.setQuestionType(questionType.getType());
                questionTypeDto.setQuestionTypeStr(QuestionType.get(questionType.getType()).getLabel());
                questionTypes.add(questionTypeDto);
                questionTypeDto.setList(list);
                questionInfoDto.setQuestionTypes(questionTypes);
            }
        }
        //处理问题数据
        List<QuestionDetailDto> questionDetailDtos = Lists.newArrayList();
        for(Long id : questionIdList){
            Question question = questionMap.get(id);
            QuestionDetailDto detail = QuestionDetailDto.parseToDto(question);
            // The correct answer is exposed only once the student homework reaches CORRECTED,
            // split on @#@ into a list.
            if (homeworkStudent.getStatus().intValue() == HomeworkCompletedStatus.CORRECTED.getStatus()
                    && StringUtils.isNotEmpty(question.getAnswer()) ) {
                detail.setAnswer(BaseUtils.strToList(question.getAnswer(), "@#@"));
            }
            //作业学生答案
            HomeworkStudentAnswer studentAnswer = answerMap.get(id);
            if(studentAnswer != null){
                String answer = studentAnswer.getAnswer();
                // With a single argument isNoneBlank behaves as isNotBlank, so blank text produces
                // no student answer list.
                if(StringUtils.isNoneBlank(answer)){
                    detail.setStudentAnswer(BaseUtils.strToList(answer, "@#@"));
                }
                String answerImage = studentAnswer.getAnswerImage();
                if(StringUtils.isNoneBlank(answerImage)){
                    // Stored as the JSON of the submitted images (see submitQuestions); shown as their urls.
                    try {
                        List<String> urls = Lists.newArrayList();
                        for (ImageDto image : JacksonUtil.str2List(answerImage, ImageDto.class)) {
                            urls.add(image.getUrl());
                        }
                        detail.setStudentAnswerImage(urls);
                    } catch (IOException e) {
                        log.debug("[cast image catch exception]={}",e);
                    }
                }
                // A score is shown only for rows that are already graded, so pending subjective
                // questions carry only their status.
                if (studentAnswer.getCorrectStatus() == CorrectStatus.CONRRECTED.getStatus()) {
                    detail.setCorrectScore(studentAnswer.getScore());
                }
                detail.setCorrectStatus(studentAnswer.getCorrectStatus());
            }
            questionDetailDtos.add(detail);
        }
        // Status, name and total count come from the homework rather than from the student's own
        // progress.
        questionInfoDto.setStatus(homework.getStatus());
        questionInfoDto.setName(homework.getName());
        questionInfoDto.setTotalNum(homework.getCount());
        questionInfoDto.setQuestions(questionDetailDtos);
        questionInfoDto.setHomeworkId(homeworkStudent.getHomeworkId());
        questionInfoDto.setHomeworkStudentId(homeworkStudent.getId());
        return questionInfoDto;
    }

    /**
     * 获取学生作业详情
     * @param user
     * @param homeworkStudentId
     * @return
     */
    @Override
    public HomeworkStudentInfoDto getHomeworkStudentDetail(BaseLoginUser user, long homeworkStudentId) {
        //获取作业
        HomeworkStudent homeworkStudent=this.homeworkStudentDao.getById(homeworkStudentId);
        // Unlike getAllQuestions, this view loads answers by student homework id and adds
        // comments, per-question weights, the count of fully right answers, full marks and timing
        // figures.
        log.debug("[user]={},[homeworkStudent]={}",user,homeworkStudent);
        if (homeworkStudent==null) {
            throw new  BusinessException(AssignmentErrorCode.PARAM_ERROR,"学生作业不存在");
        }
        if (homeworkStudent.getUserId().longValue()!=user.getId().longValue()) {
            throw new  BusinessException(AssignmentErrorCode.PARAM_ERROR,"没有权限操作该作业");
        }
        //作业明细
        Homework homework = this.homeworkListDao.getHomeworkById(homeworkStudent.getHomeworkId());
        if (homework==null) {
            throw new  BusinessException(AssignmentErrorCode.PARAM_ERROR,"作业不存在");
        }

        //获取问题
        List<HomeworkQuestion> homeworkQuestions =this.homeworkQuestionDao.getQuestionsByHomeworkId(homeworkStudent.getHomeworkId());
        //题目和比重对应关系
        Map<Long,HomeworkQuestion> homeworkQuestionMap=BaseUtils.listToMap(homeworkQuestions,"questionId");

        Set<Long> questionIds=BaseUtils.getPropertiesList(homeworkQuestions,"questionId");
        //问题
        List<Question> questions =this.questionDao.getByIds(questionIds);

        //获取学生作业回答情况
        List<HomeworkStudentAnswer> answers =this.homeworkStudentAnswerDao.getHomeworkStudentAnswers(homeworkStudentId);
        Map<Long,HomeworkStudentAnswer> answerMap=BaseUtils.listToMap(answers,"questionId");


        HomeworkStudentInfoDto homeworkStudentInfoDto = new HomeworkStudentInfoDto();
        // 记录顺序题目ID,用于排序
        List<Long> questionIdList = Lists.newArrayList();
        List<QuestionTypeDto> questionTypes= Lists.newArrayList();
        // 正确题目数量
        int rigthNum = 0;
        //遍历题目
        for(QuestionType questionType:QuestionType.values()){
            QuestionTypeDto questionTypeDto= new QuestionTypeDto();
            List<QuestionsToAnswerDto> list = Lists.newArrayList();
            for(Question question:questions){
                if(question.getQuestionType()!=questionType.getType()){
                    continue;
                }
                // The link row gives the question's full score. It is used both for the
                // right-answer test and for the score reported with the question.
                HomeworkQuestion hq=homeworkQuestionMap.get(question.getId());
                questionIdList.add(question.getId());
                QuestionsToAnswerDto questionsToAnswerDto=QuestionsToAnswerDto.parseToDto(question);
                questionsToAnswerDto.setQuestionType(questionType.getType());
                HomeworkStudentAnswer studentAnswerPO = answerMap.get(question.getId().longValue());
                //判断作业是否正确
                if (studentAnswerPO != null && Math.abs(studentAnswerPO.getScore() - hq.getScore().floatValue())<0.00000001) {
                    rigthNum += 1;
                }
                String studentAnswer=studentAnswerPO == null ? "" :studentAnswerPO.getAnswer();
                String studentAnswerImg = studentAnswerPO == null ? "":studentAnswerPO.getAnswerImage();
                String comment = studentAnswerPO == null ? "" : studentAnswerPO.getComment();
                //判断答案是否为空
                if (StringUtils.isEmpty(studentAnswer)) {
                    questionsToAnswerDto.setCompleteStatus(QuestionCompletedStatus.UNCOMPLETED.getStatus());
                    questionsToAnswerDto.setCorrectScore(studentAnswerPO == null ?  0 : studentAnswerPO.getScore());
                } else {
                    // dealAnswer normalises the stored text, so multiple-choice answers come back
                    // de-duplicated and sorted.
                    questionsToAnswerDto.setStudentAnswer(dealAnswer(studentAnswer,question));
                    questionsToAnswerDto.setCompleteStatus(QuestionCompletedStatus.COMPLETED.getStatus());
                    questionsToAnswerDto.setCorrectScore(studentAnswerPO.getScore());
                }
                //学生已批改/不用批改
                questionsToAnswerDto.setCorrectStatus(studentAnswerPO == null ? CorrectStatus.UNCONRRECT.getStatus():studentAnswerPO.getCorrectStatus());
                //回答中是否回答了图片
                if (StringUtils.isNotEmpty(studentAnswerImg)) {
                    List<ImageDto> imageDtoList = null;
                    try {
                        imageDtoList = JacksonUtil.str2List(studentAnswerImg, ImageDto.class);
                    } catch (IOException e) {
                        log.debug("[cast image catch exception]={}",e);
                    }
                    questionsToAnswerDto.setStudentAnswerImage(imageDtoList);
                    //有图片的情况下，表示题目已经提交
                    questionsToAnswerDto.setCompleteStatus(QuestionCompletedStatus.COMPLETED.getStatus());
                }
                // setStatus is called only after completion status and correct status have both
                // been set.
                questionsToAnswerDto.setStatus();
                //已批答案的正确答案显示
                if (questionsToAnswerDto.getCorrectStatus() == CorrectStatus.CONRRECTED.getStatus() && StringUtils.isNotEmpty(question.getAnswer())) {
                    questionsToAnswerDto.setAnswer(dealAnswer(question.getAnswer(),question));
                }
                questionsToAnswerDto.setComment(comment);
                questionsToAnswerDto.setScore(hq.getScore());
                list.add(questionsToAnswerDto);

            }
            if(CollectionUtils.isNotEmpty(list)){
                questionTypeDto.setQuestionType(questionType.getType());
                questionTypeDto.setQuestionTypeStr(QuestionType.get(questionType.getType()).getLabel());
                questionTypes.add(questionTypeDto);
                questionTypeDto.setList(list);
            }
        }
        homeworkStudentInfoDto.setStatus(homeworkStudent.getStatus());
        homeworkStudentInfoDto.setRightNum(rigthNum);
        homeworkStudentInfoDto.setName(homework.getName());
        homeworkStudentInfoDto.setTotalNum(homework.getCount());
        // Full marks for the HW client are 100 per question, e.g. 4 questions give 400. Other
        // clients use the homework's exam score.
        if (user.getClientType() == ClientType.HW.getCode()) {
            homeworkStudentInfoDto.setScore(questions.size() * 100F);
        }else {
            homeworkStudentInfoDto.setScore(homework.getExamScore());
        }
        homeworkStudentInfoDto.setCorrectScore(homeworkStudent.getScore());
        homeworkStudentInfoDto.setHomeworkId(homeworkStudent.getHomeworkId());
        homeworkStudentInfoDto.setHomeworkStudentId(homeworkStudent.getId());
        homeworkStudentInfoDto.setQuestionTypes(questionTypes);
        homeworkStudentInfoDto.setExamTime(homework.getDuration());

        // lastedTime is the number of milliseconds since the student started, measured against the
        // current clock, or 0 if the student never started. consumeTime is submit time minus start
        // time and stays unset until both times exist.
        if(homeworkStudent.getStartTime() != null) {
            homeworkStudentInfoDto.setLastedTime(System.currentTimeMillis() - homeworkStudent.getStartTime().getTime());
        }else{
            homeworkStudentInfoDto.setLastedTime(0L);
        }
        if( homeworkStudent.getSubmitTime()!=null && homeworkStudent.getStartTime() != null) {
            long submit =  homeworkStudent.getSubmitTime().getTime();
            long start =homeworkStudent.getStartTime().getTime();
            homeworkStudentInfoDto.setConsumeTime(submit - start);
        }
        return homeworkStudentInfoDto;
    }


    /**
     * 处理字符串
     * @param answer
     * @param question
     * @return
     */
    private List<String> dealAnswer(String answer,Question question){
        // Multiple-choice text is split on @#@, blanks and the literal null are dropped,
        // duplicates collapse in a set, and the result is sorted. For example, @#@@#@A@#@C@#@A
        // gives [A, C]. Other types keep the parts and order that strToList returns.
        List<String> answerList = Lists.newArrayList();
        //可能出现多选题字符串是 @#@@#@A@#@的情况，需要处理一下
        if (question.getQuestionType() == QuestionType.MULTI.getType()) {
            String[] arr = answer.split("@#@");
            Set<String> answerSet = Sets.newHashSet();
            for(String s : arr) {
                if(StringUtils.isNotBlank(s) && !s.equals("null")){
                    answerSet.add(s);
                }
            }
            answerList.addAll(answerSet);
            Collections.sort(answerList);
        }else {
            answerList = BaseUtils.strToList(answer, "@#@");
        }
        return answerList;
    }

    /**
     * 将作业转换为console 作业信息
     * @param homeworkStudentId
     * @return
     */
    @Override
    public ReadyExamDto getReadyExamDto(long homeworkStudentId) {
        // Returns the exam name, duration and start time, plus a status telling whether the
        // homework's publish time has been reached.
        HomeworkStudent homeworkStudent =this.homeworkStudentDao.getById(homeworkStudentId);
         Homework homework= this.homeworkListDao.getHomeworkById(homeworkStudent.getHomeworkId());
        ReadyExamDto  dto=new ReadyExamDto();
        dto.setExamName(homework.getName());
        dto.setExamTime(homework.getDuration());
        //作业状态：未到发布时间为-1，否则为1
        long l=homework.getPublicTime().getTime()-(new Date()).getTime();
        dto.setStatus(l>0? -1: 1);
        log.debug("[publish time]={},[now time]={},status={}",homework.getPublicTime(),new Date(),dto.getStatus());
        //开始作业时间
        dto.setStartTime(homework.getPublicTime());
        return dto;
    }

    /**
     * Returns the SETNX result through RedisTemplate.execute. The expire call runs whether or not
     * the value was set, so each attempt restarts the key's 60-second life.
     */
    private boolean  saveContent(final String MKEY, final byte [] contents){
            boolean result = redisTemplate.execute(new RedisCallback<Boolean>() {
            @Override
            public Boolean doInRedis(RedisConnection connection)
                    throws DataAccessException {
                boolean result=false;
                // SETNX keeps any value already under the key. Its result is returned, and
                // submitQuestions rejects a second first answer when it is false.
                result = connection.setNX(MKEY.getBytes(), contents);
                connection.expire(MKEY.getBytes(), 60L);
                return result;
            }
        });
        return result;
    }
    /**
     * Returns the raw bytes stored under the key, or null when Redis has no such key.
     * submitQuestions treats null as no first submission in progress.
     */
    private byte [] getContent(final String MKEY){
        byte [] result = redisTemplate.execute(new RedisCallback<byte[]>() {
            @Override
            public byte[] doInRedis(RedisConnection connection)
                    throws DataAccessException {
                return connection.get(MKEY.getBytes());

            }
        });
        return result;
    }
}
