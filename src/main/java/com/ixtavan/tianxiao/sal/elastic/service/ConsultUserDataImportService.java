package com.ixtavan.tianxiao.sal.elastic.service;

/**
 * Fills the consult_users index (type consult_user) from yunying.tx_consult_user, with each clue's custom field
 * values and tags.
 */
public interface ConsultUserDataImportService {

    /** Every clue of the org (of all orgs for null), through the bulk processor. */
    void importByOrgId(Long orgId);

    /** The clue's document anew, at once. */
    void saveConsultToEs(Long consultUserId);

    /** Every clue of all orgs. */
    void fullImport();

    /** Writes each clue's last follow-up time (its latest follow-up comment) back to the database. */
    void importLastFollowTime();

    /** The clues changed in the last hours, anew. */
    void importDataLastDay(int hour);
}
