package com.ixtavan.tianxiao.sal.comment.constant;

/**
 * Wording of an org's average comment score (0-5 scale): each level holds from its lower bound up.
 */
public enum OrgScoreDesc {
    EXCELLENT(4.5D, "非常满意"),
    GOOD(4D, "满意"),
    NORMAL(3D, "一般"),
    BAD(0D, "不满意");

    private final double minScore;
    private final String desc;

    OrgScoreDesc(double minScore, String desc) {
        this.minScore = minScore;
        this.desc = desc;
    }

    public double getMinScore() {
        return minScore;
    }

    public String getDesc() {
        return desc;
    }

    /** The wording of the score; null for a null score. */
    public static String getorgDescByScore(Double score) {
        if (score == null) {
            return null;
        }
        for (OrgScoreDesc level : values()) {
            if (score >= level.minScore) {
                return level.desc;
            }
        }
        return BAD.desc;
    }
}
