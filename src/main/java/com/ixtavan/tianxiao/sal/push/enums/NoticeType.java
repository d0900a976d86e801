/*
 * Defines push notice kinds, each pairing a numeric code with a title and message text; getByValue
 * maps a stored code back to its constant.
 */
package com.ixtavan.tianxiao.sal.push.enums;

public enum NoticeType {
	PUBLIC_CLUE(1, "公海线索", "公海有新线索，您可以查看"),
	RECEIVE_CLUE(2, "收到线索", "同事转给你一条新线索"),
	TO_DO(3, "待办事项", "您有一条待办事项"),
	NEW_ALLOCATE(4, "新分配线索", "收到新分配线索，你可以查看"),
	CALL(5, "400来电", "您有一条400来电"),
	/**
	 * Same title as PUBLIC_CLUE; only the code and content tell them apart.
	 */
	BATCH_IMPORT(6, "公海线索", "公海有新的批导线索");

	private int type;

	private String title;

	private String content;

	NoticeType(int type, String title, String content) {
		this.type = type;
		this.title = title;
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Linear scan over values(); any code other than 1 to 6 returns null.
	 */
	public static NoticeType getByValue(int value) {
		for (NoticeType type : NoticeType.values()) {
			if (type.getType() == value) {
				return type;
			}
		}
		return null;
	}
}
