package com.ixtavan.tianxiao.sal.room.dto;

import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.google.common.base.Preconditions;

import java.util.Date;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * A classroom as the room screens show it, with this month's arranged lessons and whether it has
 * class records.
 */
@Data
public class ClassRoomDto {
    private Long roomId;
    private Long orgId;
    private Long branchId;
    private String roomName;
    private Integer roomSize;
    private boolean delStatus;
    private Integer recycleStatus;
    private Date recycleTime;
    private Date createTime;
    private Date updateTime;
    /** 1 when the room is the course's default room. */
    private Integer isDefault = 0;
    /** 1 when the room has lessons not yet over. */
    private Integer classRecord = 0;
    private Integer arrangedCount = 0;
    private Integer arrangedMinutes = 0;

    /**
     * A room needs an org and a name.
     */
    public void validate() {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(StringUtils.isNotBlank(roomName), "教室名称不能为空");
    }

    /**
     * Orders by arranged minutes, ascending.
     */
    public int compare(ClassRoomDto other) {
        return Integer.compare(arrangedMinutes == null ? 0 : arrangedMinutes,
                other.getArrangedMinutes() == null ? 0 : other.getArrangedMinutes());
    }

    /**
     * The PO to save or update: id from roomId; the update time is now.
     */
    public static OrgClassRoom converPo(ClassRoomDto dto) {
        OrgClassRoom po = new OrgClassRoom();
        po.setId(dto.getRoomId() != null && dto.getRoomId() > 0 ? dto.getRoomId() : null);
        po.setOrgId(dto.getOrgId());
        po.setBranchId(dto.getBranchId());
        po.setRoomName(StringUtils.trim(dto.getRoomName()));
        po.setRoomSize(dto.getRoomSize());
        po.setDelStatus(dto.isDelStatus());
        po.setUpdateTime(new Date());
        if (po.getId() == null) {
            po.setCreateTime(po.getUpdateTime());
        }
        return po;
    }

    public static ClassRoomDto covert2Dto(OrgClassRoom po) {
        ClassRoomDto dto = new ClassRoomDto();
        dto.setRoomId(po.getId());
        dto.setOrgId(po.getOrgId());
        dto.setBranchId(po.getBranchId());
        dto.setRoomName(po.getRoomName());
        dto.setRoomSize(po.getRoomSize());
        dto.setDelStatus(po.isDelStatus());
        dto.setRecycleStatus(po.getRecycleStatus());
        dto.setRecycleTime(po.getRecycleTime());
        dto.setCreateTime(po.getCreateTime());
        dto.setUpdateTime(po.getUpdateTime());
        return dto;
    }
}
