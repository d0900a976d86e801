/*
 * Collects students whose sign-in failed. Each one is kept both in a list that Jackson writes to
 * JSON and in a map keyed by user id that Jackson skips, so callers can look an entry up by user
 * id after adding it.
 */
package com.ixtavan.tianxiao.sal.course.dto.response;

import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
public class SigninFailedDto {

    private List<FailedStudent> failedStudentList = new ArrayList<>();

    @JsonIgnore
    private Map<Long,FailedStudent> failedStudentMap = new HashMap<>();


    /**
     * A user id added twice gives two list entries, but the map keeps only the later one.
     */
    public void addFailedStudent(FailedStudent failedStudent) {
        failedStudentList.add(failedStudent);
        failedStudentMap.put(failedStudent.getUserId(),failedStudent);
    }

    /**
     * Returns null when no student with that user id was added.
     */
    public FailedStudent getFailedStudent(Long userId) {
        return  failedStudentMap.get(userId);
    }

    public static void main(String[] args) {
        SigninFailedDto signinFailedDto = new SigninFailedDto();
        System.out.println(JacksonUtil.obj2Str(signinFailedDto));
    }

    @Data
    public static class FailedStudent {
        /**
         * Hidden from JSON, so the output identifies each student only by studentId.
         */
        @JsonIgnore
        private Long userId;
        private Long studentId;
        private String name;
        private Integer signStatus;
        private Integer sendToStu;
        private String signRemark;
        private Integer status;

        /**
         * New entries start as unsigned, with an empty remark and not sent to the student;
         * studentId and name stay null until set.
         */
        public FailedStudent(Long userId,Integer status) {
            this.userId = userId;
            this.status = status;
            this.signStatus = SignStatus.UNSIGN.getCode();
            this.signRemark = "";
            this.sendToStu = Flag.FALSE.getInt();
        }
    }


}
