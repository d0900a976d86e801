package com.ixtavan.tianxiao.config;

import com.ixtavan.tianxiao.dal.solr.query.impl.SolrCommit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Starts 043's Solr commit thread with the program (SolrCommit.commitSolr: a commit of crm_students, crm_consultor
 * and student_course every 5 s, on the machine that config.properties solr.allowed.ip names, or on any for 0.0.0.0).
 */
@Configuration
public class SolrCommitConfig {

    @Bean(initMethod = "commitSolr")
    public SolrCommit solrCommit() {
        return new SolrCommit();
    }
}
