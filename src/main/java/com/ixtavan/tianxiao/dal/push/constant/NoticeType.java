/*
 * Notice kinds, each pairing an integer code with a title and a message body; getByValue turns a
 * stored code back into a constant, while getTips builds a separate message naming one clue.
 */
package com.ixtavan.tianxiao.dal.push.constant;

public enum NoticeType {

    PUBLIC_CLUE(1,"公海线索","公海有新线索，您可以查看"),
    RECEIVE_CLUE(2,"收到线索","同事转给你一条新线索"),
    TO_DO(3,"待办事项","您有一条待办事项"),
    NEW_ALLOCATE(4,"新分配线索","收到新分配线索，你可以查看"),
    CALL(5,"400来电","您有一条400来电"),
    BATCH_IMPORT(6,"公海线索","公海有新的批导线索"),
    RECEIVE_STUDENT(7,"转交学员","同事转给您一名学员"),
    /**
     * This content is a format template with a %d placeholder for the clue count, so String.format
     * with a count of 3 fills it in as three clues.
     */
    BATCH_RECEIVE_CLUE(8,"收到线索","同事转给你%d条新线索");

    private int type;
    private String title;
    private String content;

    NoticeType(int type,String title, String content){
        this.type = type;
        this.title = title;
        this.content = content;
    }

    public int getType(){
        return this.type;
    }

    public String getContent(){
        return this.content;
    }

    public String getTitle() {
        return title;
    }

    public static NoticeType getByValue(int type){
        for (NoticeType noticeType:NoticeType.values()){
            if (noticeType.type==type){
                return noticeType;
            }
        }
        // Unknown codes fall through the loop and return null.
        return null;
    }

    public static String getTips(String clueName){
        return "公海有新线索，姓名："+clueName;
    }

}
