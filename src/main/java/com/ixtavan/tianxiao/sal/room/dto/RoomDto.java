package com.ixtavan.tianxiao.sal.room.dto;

import com.ixtavan.tianxiao.dal.org.po.OrgClassRoom;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A room as the PC pickers show it: id, name, size.
 */
@Data
public class RoomDto {
    private Long id;
    private String name;
    private Integer roomSize;

    public static RoomDto convertToDto(OrgClassRoom room) {
        RoomDto dto = new RoomDto();
        dto.setId(room.getId());
        dto.setName(room.getRoomName());
        dto.setRoomSize(room.getRoomSize());
        return dto;
    }

    /**
     * One dto per entry of a room id to name map.
     */
    public static List<RoomDto> convertToDto(Map<Long, String> names) {
        List<RoomDto> result = Lists.newArrayList();
        if (names == null) {
            return result;
        }
        for (Map.Entry<Long, String> entry : names.entrySet()) {
            RoomDto dto = new RoomDto();
            dto.setId(entry.getKey());
            dto.setName(entry.getValue());
            result.add(dto);
        }
        return result;
    }
}
