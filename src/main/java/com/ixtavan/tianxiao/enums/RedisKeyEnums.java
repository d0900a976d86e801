/*
 * Groups Redis key strings into one nested enum per business area, each constant holding its full
 * key. Every nested enum exposes the key through both getRedisKey and toString, so a constant can
 * be concatenated directly with an id or its key passed to String.format. All keys share the TX#
 * root followed by an area segment.
 */
package com.ixtavan.tianxiao.enums;

/**
 * Redis keys, grouped by business. A key ending in a separator is a prefix to which the caller
 * appends an id; a key holding %s is a String.format pattern. toString() gives the key as well.
 */
public final class RedisKeyEnums {

    /**
     * Private so the holder class is never instantiated; only its nested enums are used.
     */
    private RedisKeyEnums() {
    }

    /** 线索/消息 */
    public enum CRM {
        /**
         * Every CRM key below begins with this string.
         */
        CRM_PREFIX("TX#CRM#"),
        CONSULTER_RELEASE_LOCK("TX#CRM#CONSULTER_RELEASE_LOCK"),
        CONSULT_USER_AVATAR_HASH("TX#CRM#CONSULT_USER_AVATAR"),
        LAST_PUSH_NO_HASH("TX#CRM#LAST_PUSH_NO"),
        ORG_ACCOUNT_TYPE("TX#CRM#ORG_ACCOUNT_TYPE"),
        /**
         * Ends in #, so e.g. ORG_MESSAGE_KEY_PREFIX + 123 gives TX#CRM#ORG_MESSAGE#123.
         */
        ORG_MESSAGE_KEY_PREFIX("TX#CRM#ORG_MESSAGE#"),
        KEY_JSAPITICKET("TX#CRM#JSAPITICKET#"),
        LOCK_JSAPITICKET_1("TX#CRM#JSAPITICKET_LOCK#"),
        TX_INVITE_TOBE_CAMPUS_KEY("TX#CRM#INVITE_TOBE_CAMPUS#"),
        TX_MOD_ORG_MOBILE_KEY("TX#CRM#MOD_ORG_MOBILE#"),
        TX_NEW_ORG_PWD_KEY("TX#CRM#NEW_ORG_PWD#"),
        /**
         * A format pattern with one %s, e.g.
         * String.format(TX_WECHAT_FANS_INTERVAL_PRE.getRedisKey(), "wx1") gives
         * TX#CRM#WECHAT_FANS_INTERVAL#wx1.
         */
        TX_WECHAT_FANS_INTERVAL_PRE("TX#CRM#WECHAT_FANS_INTERVAL#%s"),
        WECHAT_MSG1("TX#CRM#WECHAT_MSG#%s"),
        /**
         * Takes two arguments; String.format with only one throws MissingFormatArgumentException.
         */
        WECHAT_MSG2("TX#CRM#WECHAT_EVENT#%s#%s");

        private final String redisKey;

        private CRM(String redisKey) {
            this.redisKey = redisKey;
        }

        public String getRedisKey() {
            return redisKey;
        }

        /**
         * Returns the bare key, not the constant name, so string concatenation and logging see the
         * Redis key.
         */
        @Override
        public String toString() {
            return redisKey;
        }
    }

    /** 教务 */
    public enum ERP {
        /**
         * Ends in #, so the caller appends an id: TASK_SUFFIX + 42 gives TX#ERP#UPLOAD_TASK#42.
         */
        TASK_SUFFIX("TX#ERP#UPLOAD_TASK#"),
        STATUS_SUFFIX("TX#ERP#UPLOAD_STATUS#"),
        VALID_LIST_SUFFIX("TX#ERP#UPLOAD_VALID_LIST#"),
        INVALID_LIST_SUFFIX("TX#ERP#UPLOAD_INVALID_LIST#"),
        VALID_LIST_SIZE_SUFFIX("TX#ERP#UPLOAD_VALID_LIST_SIZE#"),
        INVALID_LIST_SIZE_SUFFIX("TX#ERP#UPLOAD_INVALID_LIST_SIZE#"),
        /**
         * Lacks the trailing # of the upload prefixes above, so it names one fixed key rather than
         * a prefix.
         */
        UPLOAD_TASK_CACHE("TX#ERP#UPLOAD_TASK_CACHE"),
        QUIT_STUDENT_CENTER_TOKEN("TX#ERP#QUIT_STUDENT_CENTER#"),
        SIGINMSG_PREFIX("TX#ERP#SIGNIN_MSG#"),
        TX_ORG_KEXIAO_RULE("TX#ERP#ORG_KEXIAO_RULE"),
        TX_ORG_STU_LESSON_UPDATE_HSET("TX#ERP#ORG_STU_LESSON_UPDATE"),
        TX_ORG_STU_LESSON_UPDATE_TIME_FIVE("TX#ERP#ORG_STU_LESSON_UPDATE_FIVE");

        private final String redisKey;

        private ERP(String redisKey) {
            this.redisKey = redisKey;
        }

        public String getRedisKey() {
            return redisKey;
        }

        @Override
        public String toString() {
            return redisKey;
        }
    }

    /** 活动 */
    public enum HD {
        /**
         * Keys of this area use the ACTIVITY segment, not HD.
         */
        ACTIVITY_VISITY_COUNT_KEY("TX#ACTIVITY#VISIT#COUNT"),
        ACTIVITY_VISITY_STATUS_KEY("TX#ACTIVITY#VISIT#STATUS"),
        DRAW_ACTIVITY_KEY("TX#ACTIVITY#DRAW"),
        VOTE_ACTIVITY_KEY("TX#ACTIVITY#VOTE"),
        EMAILCOUNTKEY("TX#ACTIVITY#EMAIL#COUNT"),
        /**
         * One %s to fill with String.format.
         */
        SYNC_ONELINE_ARTICLE("TX#ACTIVITY#SYNC_ARTICLE#%s");

        private final String redisKey;

        private HD(String redisKey) {
            this.redisKey = redisKey;
        }

        public String getRedisKey() {
            return redisKey;
        }

        @Override
        public String toString() {
            return redisKey;
        }
    }

    /** 微直播 */
    public enum VZB {
        /**
         * A prefix; the caller appends an id after the trailing #.
         */
        LESSON_DEVICEID_PREFIX("TX#VZB#LESSON_DEVICEID#"),
        MSG_QUEUE_LIVE_LESSONIDS("TX#VZB#MSG_QUEUE_LIVE_LESSONIDS"),
        /**
         * Differs from STUDENT_LATEST_VISIT_COUNT right after VISIT (# versus _), so keys such as
         * ...VISIT#7 and ...VISIT_COUNT#7 never collide.
         */
        STUDENT_LATEST_VISIT("TX#VZB#STUDENT_LATEST_VISIT#"),
        STUDENT_LATEST_VISIT_COUNT("TX#VZB#STUDENT_LATEST_VISIT_COUNT#"),
        VZHIBO_CONSULT_MOBILE_KEY("TX#VZB#CONSULT_MOBILE#"),
        VZHIBO_INVITE_CARD_TASK_QUEUE("TX#VZB#INVITE_CARD_TASK_QUEUE");

        private final String redisKey;

        private VZB(String redisKey) {
            this.redisKey = redisKey;
        }

        public String getRedisKey() {
            return redisKey;
        }

        @Override
        public String toString() {
            return redisKey;
        }
    }

    /** 网校 */
    public enum WX {
        /**
         * The only constant of this area; a prefix for an appended id.
         */
        WANGXIAO_PC_JUMP_TOKEN_PREFIX("TX#WX#PC_JUMP_TOKEN#");

        private final String redisKey;

        private WX(String redisKey) {
            this.redisKey = redisKey;
        }

        public String getRedisKey() {
            return redisKey;
        }

        @Override
        public String toString() {
            return redisKey;
        }
    }

    /** 官网 */
    public enum WWW {
        TX_APPLY_KEY("TX#WWW#APPLY#");

        private final String redisKey;

        private WWW(String redisKey) {
            this.redisKey = redisKey;
        }

        public String getRedisKey() {
            return redisKey;
        }

        @Override
        public String toString() {
            return redisKey;
        }
    }

    /** 财务 */
    public enum CW {
        /**
         * A prefix ending in #; each area enum repeats the same getter and toString pattern.
         */
        TX_SAVE_PAY_PWD_KEY("TX#CW#SAVE_PAY_PWD#");

        private final String redisKey;

        private CW(String redisKey) {
            this.redisKey = redisKey;
        }

        public String getRedisKey() {
            return redisKey;
        }

        @Override
        public String toString() {
            return redisKey;
        }
    }
}
