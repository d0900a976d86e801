/*
 * Holds one teacher record with a field for each indexed value, and gives every counter, the
 * status, the mobile and the avatar id a non-null default. The id is built from the teacher user
 * id and the data month by one shared format, so newInstance and createId always produce the same
 * key for the same inputs. Documents can also be built in bulk from query result maps, with
 * reflection filling the matching setters and createTime unpacked separately. convertToMap turns a
 * document back into a name-to-value map, and equals, hashCode and toString cover all sixteen
 * instance fields.
 */
package com.ixtavan.tianxiao.dal.solr.dto;

import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.collect.Lists;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgTeacherDocument{

    /**
     * Used only to record maps that could not be copied into a document during bulk building.
     */
    private static final Logger log = LoggerFactory.getLogger(OrgTeacherDocument.class);

	private String id;
	
	private Long orgId;
	
	private Long orgTeacherId;
	
	private Long teacherUserId;
	
	private Long createTime;
	
	private Long pauseTime;
	
	private String name;
	
	private String mobile = "";
	
	private Integer useStatus = 0;
	
	/**
	 * Defaults to -1 rather than null, so a document with no avatar set still carries a numeric
	 * value.
	 */
	private Long avatarStorageId= -1L;
	
	private String dataMonth;
	
	private Integer hasSignupStudentCount = 0;
	
	private Integer arrangeStudentCount = 0;
	
	/**
	 * A primitive, so unlike the other counters it can never be null; equals and hashCode treat it
	 * separately for that reason.
	 */
	private long scoreNum = 0;
	
	private Integer arrangeClassTime = 0;
	
	private Integer finishedClassTime = 0;
	
	/**
	 * Both placeholders use %s, so a null user id or month is written as the text "null"; for
	 * example user 42 with no month gives "t_42_null".
	 */
	private static final String ID_FORMAT = "t_%s_%s";
	
	/**
	 * A blank month is turned into null before the id is built, so that empty and null months give
	 * the same id and the same stored month. Without this step, user 42 with an empty month would
	 * get "t_42_" while a null month gives "t_42_null", and the two would be separate documents.
	 * Only id, teacherUserId and dataMonth are set; every other field keeps its default.
	 */
	public static OrgTeacherDocument newInstance(Long userId, String dataMonth) {
		if(GenericsUtils.isNullOrEmpty(dataMonth)){
			dataMonth = null;
		}
		OrgTeacherDocument newInstance = newInstance();
		newInstance.setId(createId(userId, dataMonth));
		newInstance.setTeacherUserId(userId);
		newInstance.setDataMonth(dataMonth);
		return newInstance;
	}

    /**
     * Gives the same key newInstance assigns, so a key can be worked out without building a
     * document, but it does not clear blank months itself. A caller passing an empty month gets
     * "t_42_" here, while newInstance would assign "t_42_null".
     */
    public static String createId(Long userId, String dataMonth) {
        return String.format(ID_FORMAT, userId, dataMonth);
    }
	
	/**
	 * Returns a document holding only the field defaults.
	 */
	private static OrgTeacherDocument newInstance(){
		return new OrgTeacherDocument();
	}
	
/**
 * Walks the maps in order and returns one document per map, so an empty input gives an empty list.
 * Keys are matched to setters by BeanUtils.populate, so keys with no matching property are not
 * copied. If populate throws, the failure is logged and the partly filled document is still
 * returned.
 */
public static List<OrgTeacherDocument> buidOrgTeacherDocumentFromMap(List<Map<String, Object>> listByQuery) {
        
        List<OrgTeacherDocument> retDocuments = Lists.newArrayList();
        
        for(Map<String, Object> valueMap : listByQuery){
            
            OrgTeacherDocument bean = new OrgTeacherDocument();
            try {
                BeanUtils.populate(bean, valueMap);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Logging at info and carrying on means one bad map does not stop the rest of the
                // list.
                log.info("can not populate bean from map:{} ", valueMap);
            }
            // The document is added before createTime is set, which still works because the list
            // holds the same object that is changed on the next line.
            retDocuments.add(bean);
            
            // createTime arrives as an extended-JSON object: {"$numberLong": "..."}
            bean.setCreateTime(Long.parseLong(((Map<String,Object>)valueMap.get("createTime")).get("$numberLong").toString()));
            
        }
        return retDocuments;
    }

	/**
	 * The document's fields by name, as the teachers index holds them.
	 */
	public Map<String, Object> convertToMap() {
		return JacksonUtil.obj2Map(this);
	}

	public String getId() {
		return id;
	}

	public Long getOrgId() {
		return orgId;
	}

	public Long getOrgTeacherId() {
		return orgTeacherId;
	}

	public Long getTeacherUserId() {
		return teacherUserId;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public Long getPauseTime() {
		return pauseTime;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public Integer getUseStatus() {
		return useStatus;
	}

	public Long getAvatarStorageId() {
		return avatarStorageId;
	}

	public String getDataMonth() {
		return dataMonth;
	}

	public Integer getHasSignupStudentCount() {
		return hasSignupStudentCount;
	}

	public Integer getArrangeStudentCount() {
		return arrangeStudentCount;
	}

	public long getScoreNum() {
		return scoreNum;
	}

	public Integer getArrangeClassTime() {
		return arrangeClassTime;
	}

	public Integer getFinishedClassTime() {
		return finishedClassTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public void setOrgTeacherId(Long orgTeacherId) {
		this.orgTeacherId = orgTeacherId;
	}

	public void setTeacherUserId(Long teacherUserId) {
		this.teacherUserId = teacherUserId;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setPauseTime(Long pauseTime) {
		this.pauseTime = pauseTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setUseStatus(Integer useStatus) {
		this.useStatus = useStatus;
	}

	public void setAvatarStorageId(Long avatarStorageId) {
		this.avatarStorageId = avatarStorageId;
	}

	public void setDataMonth(String dataMonth) {
		this.dataMonth = dataMonth;
	}

	public void setHasSignupStudentCount(Integer hasSignupStudentCount) {
		this.hasSignupStudentCount = hasSignupStudentCount;
	}

	public void setArrangeStudentCount(Integer arrangeStudentCount) {
		this.arrangeStudentCount = arrangeStudentCount;
	}

	public void setScoreNum(long scoreNum) {
		this.scoreNum = scoreNum;
	}

	public void setArrangeClassTime(Integer arrangeClassTime) {
		this.arrangeClassTime = arrangeClassTime;
	}

	public void setFinishedClassTime(Integer finishedClassTime) {
		this.finishedClassTime = finishedClassTime;
	}
	
	/**
	 * Two documents are equal only when all sixteen fields match, so documents with the same id
	 * but different counts or names are not equal. Boxed fields are compared null-safely, with two
	 * nulls counted as a match.
	 */
	public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof OrgTeacherDocument)) return false;
        final OrgTeacherDocument other = (OrgTeacherDocument) o;
        // Asking the other object whether it accepts this one keeps equality symmetric if a
        // subclass overrides canEqual to reject plain instances.
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$orgId = this.getOrgId();
        final Object other$orgId = other.getOrgId();
        if (this$orgId == null ? other$orgId != null : !this$orgId.equals(other$orgId)) return false;
        final Object this$orgTeacherId = this.getOrgTeacherId();
        final Object other$orgTeacherId = other.getOrgTeacherId();
        if (this$orgTeacherId == null ? other$orgTeacherId != null : !this$orgTeacherId.equals(other$orgTeacherId)) return false;
        final Object this$teacherUserId = this.getTeacherUserId();
        final Object other$teacherUserId = other.getTeacherUserId();
        if (this$teacherUserId == null ? other$teacherUserId != null : !this$teacherUserId.equals(other$teacherUserId)) return false;
        final Object this$createTime = this.getCreateTime();
        final Object other$createTime = other.getCreateTime();
        if (this$createTime == null ? other$createTime != null : !this$createTime.equals(other$createTime)) return false;
        final Object this$pauseTime = this.getPauseTime();
        final Object other$pauseTime = other.getPauseTime();
        if (this$pauseTime == null ? other$pauseTime != null : !this$pauseTime.equals(other$pauseTime)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$mobile = this.getMobile();
        final Object other$mobile = other.getMobile();
        if (this$mobile == null ? other$mobile != null : !this$mobile.equals(other$mobile)) return false;
        final Object this$useStatus = this.getUseStatus();
        final Object other$useStatus = other.getUseStatus();
        if (this$useStatus == null ? other$useStatus != null : !this$useStatus.equals(other$useStatus)) return false;
        final Object this$avatarStorageId = this.getAvatarStorageId();
        final Object other$avatarStorageId = other.getAvatarStorageId();
        if (this$avatarStorageId == null ? other$avatarStorageId != null : !this$avatarStorageId.equals(other$avatarStorageId))
            return false;
        final Object this$dataMonth = this.getDataMonth();
        final Object other$dataMonth = other.getDataMonth();
        if (this$dataMonth == null ? other$dataMonth != null : !this$dataMonth.equals(other$dataMonth)) return false;
        final Object this$hasSignupStudentCount = this.getHasSignupStudentCount();
        final Object other$hasSignupStudentCount = other.getHasSignupStudentCount();
        if (this$hasSignupStudentCount == null ? other$hasSignupStudentCount != null : !this$hasSignupStudentCount.equals(other$hasSignupStudentCount))
            return false;
        final Object this$arrangeStudentCount = this.getArrangeStudentCount();
        final Object other$arrangeStudentCount = other.getArrangeStudentCount();
        if (this$arrangeStudentCount == null ? other$arrangeStudentCount != null : !this$arrangeStudentCount.equals(other$arrangeStudentCount))
            return false;
        // scoreNum is a primitive long, so it is compared by value with no null check.
        if (this.getScoreNum() != other.getScoreNum()) return false;
        final Object this$arrangeClassTime = this.getArrangeClassTime();
        final Object other$arrangeClassTime = other.getArrangeClassTime();
        if (this$arrangeClassTime == null ? other$arrangeClassTime != null : !this$arrangeClassTime.equals(other$arrangeClassTime))
            return false;
        final Object this$finishedClassTime = this.getFinishedClassTime();
        final Object other$finishedClassTime = other.getFinishedClassTime();
        if (this$finishedClassTime == null ? other$finishedClassTime != null : !this$finishedClassTime.equals(other$finishedClassTime))
            return false;
        return true;
    }

    /**
     * Subclasses that add fields can override this to refuse equality with plain documents.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof OrgTeacherDocument;
    }

    /**
     * Mixes the same fields in the same order as equals, so equal documents always get equal
     * hashes. The running result starts at 1, is multiplied by 59 for each field, and adds 43 for
     * a null field in place of its hash.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $orgId = this.getOrgId();
        result = result * PRIME + ($orgId == null ? 43 : $orgId.hashCode());
        final Object $orgTeacherId = this.getOrgTeacherId();
        result = result * PRIME + ($orgTeacherId == null ? 43 : $orgTeacherId.hashCode());
        final Object $teacherUserId = this.getTeacherUserId();
        result = result * PRIME + ($teacherUserId == null ? 43 : $teacherUserId.hashCode());
        final Object $createTime = this.getCreateTime();
        result = result * PRIME + ($createTime == null ? 43 : $createTime.hashCode());
        final Object $pauseTime = this.getPauseTime();
        result = result * PRIME + ($pauseTime == null ? 43 : $pauseTime.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $mobile = this.getMobile();
        result = result * PRIME + ($mobile == null ? 43 : $mobile.hashCode());
        final Object $useStatus = this.getUseStatus();
        result = result * PRIME + ($useStatus == null ? 43 : $useStatus.hashCode());
        final Object $avatarStorageId = this.getAvatarStorageId();
        result = result * PRIME + ($avatarStorageId == null ? 43 : $avatarStorageId.hashCode());
        final Object $dataMonth = this.getDataMonth();
        result = result * PRIME + ($dataMonth == null ? 43 : $dataMonth.hashCode());
        final Object $hasSignupStudentCount = this.getHasSignupStudentCount();
        result = result * PRIME + ($hasSignupStudentCount == null ? 43 : $hasSignupStudentCount.hashCode());
        final Object $arrangeStudentCount = this.getArrangeStudentCount();
        result = result * PRIME + ($arrangeStudentCount == null ? 43 : $arrangeStudentCount.hashCode());
        final long $scoreNum = this.getScoreNum();
        // Folds the high 32 bits of scoreNum into the low 32 bits, the same way Long.hashCode
        // does, so a score of 1 adds 1 and a score of 2^32 also adds 1.
        result = result * PRIME + (int) ($scoreNum >>> 32 ^ $scoreNum);
        final Object $arrangeClassTime = this.getArrangeClassTime();
        result = result * PRIME + ($arrangeClassTime == null ? 43 : $arrangeClassTime.hashCode());
        final Object $finishedClassTime = this.getFinishedClassTime();
        result = result * PRIME + ($finishedClassTime == null ? 43 : $finishedClassTime.hashCode());
        return result;
    }

    /**
     * Lists every field in declaration order, and a null field is printed as "null".
     */
    public String toString() {
        return "OrgTeacherDocument(id=" + this.getId() + ", orgId=" + this.getOrgId() + ", orgTeacherId=" + this.getOrgTeacherId() + ", teacherUserId=" + this.getTeacherUserId() + ", createTime=" + this.getCreateTime() + ", pauseTime=" + this.getPauseTime() + ", name=" + this.getName() + ", mobile=" + this.getMobile() + ", useStatus=" + this.getUseStatus() + ", avatarStorageId=" + this.getAvatarStorageId() + ", dataMonth=" + this.getDataMonth() + ", hasSignupStudentCount=" + this.getHasSignupStudentCount() + ", arrangeStudentCount=" + this.getArrangeStudentCount() + ", scoreNum=" + this.getScoreNum() + ", arrangeClassTime=" + this.getArrangeClassTime() + ", finishedClassTime=" + this.getFinishedClassTime() + ")";
    }
}
