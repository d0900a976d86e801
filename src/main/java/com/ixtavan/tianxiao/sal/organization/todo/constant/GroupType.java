package com.ixtavan.tianxiao.sal.organization.todo.constant;

public enum GroupType {
	TODAY(0, "今天"),
	NEXT_SEVEN_DAY(1, "未来7天"),
	FURTHER(2, "更远"),
	PAST(3, "过去");
	int value;
	String note;
	
	GroupType(int value, String note) {
		this.value = value;
		this.note = note;
	}
	
	public int getValue() {
		return value;
	}
	
	public String getNote() {
		return note;
	}
	
	/**
	 * Returns null for an unknown value, so getGroupType(3) gives PAST and getGroupType(4) gives
	 * null.
	 */
	public static GroupType getGroupType(int value) {
		GroupType groupType = null;
		for(GroupType type : GroupType.values()) {
			if(type.getValue() == value) {
				groupType = type;
				break;
			}
		}
		return groupType;
	}
	
	/**
	 * Runs the same scan but returns the note, and yields an empty string rather than null when no
	 * value matches.
	 */
	public static String getNoteWithValue(int value) {
		String note = "";
		for(GroupType type : GroupType.values()) {
			if(type.value == value) {
				note = type.getNote();
				break;
			}
		}
		return note;
	}
}
