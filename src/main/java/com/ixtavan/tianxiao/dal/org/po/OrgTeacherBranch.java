/*
 * Maps a row of tts.org_teacher_branch through the ttsDataSource bean, tying a teacher's user id
 * to a branch id in an org with a type code. It has a create time but no update time.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * Branch (campus) a teacher belongs to.
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_teacher_branch", catalog = "tts")
public class OrgTeacherBranch {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "branch_id")
    private Long branchId;

    /**
     * The teacher is keyed by userId here, whereas OrgTeacherLesson uses a teacherId column.
     */
    @Column(name = "user_id")
    private Long userId;

    @Column(name = "type")
    private Integer type;

    @Column(name = "create_time")
    private Date createTime;

}
