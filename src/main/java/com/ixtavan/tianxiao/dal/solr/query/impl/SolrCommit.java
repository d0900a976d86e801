/*
 * Runs a background thread that soft-commits three Solr collections every five seconds, started
 * only when this host may do so. commitSolr checks the host's address against SolrConfig.ALLOW_IP,
 * then the thread checks once for a Solr client and loops forever, committing each collection and
 * calling pause between rounds.
 */
package com.ixtavan.tianxiao.dal.solr.query.impl;

import com.ixtavan.tianxiao.dal.solr.constant.SolrConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrServerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolrCommit extends SolrAbstractServiceImpl {
	private static final Logger log = LoggerFactory.getLogger(SolrCommit.class);

	public void commitSolr() {
		InetAddress addr;
		try {
			addr = InetAddress.getLocalHost();
			String ip = addr.getHostAddress();// 获得本机IP
			log.info("[Solr] allowed ip={},localhost ip={}", SolrConfig.ALLOW_IP, ip);
			if ("0.0.0.0".equals(SolrConfig.ALLOW_IP) || (StringUtils.isNotBlank(ip) && ip.equals(SolrConfig.ALLOW_IP))) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Checked once; the loop never rechecks.
						if (getSolr() == null) {
							log.debug("[Solr] No Solr config-------");
							return;
						}
						while (true) {
							log.debug("[Solr] update index-------");
							try {
								// Soft commits that wait for flush and the new searcher.
								getSolr().commit("crm_students", true, true, true);
								// If an earlier commit throws, the later collections are skipped
								// until the next round.
								getSolr().commit("crm_consultor", true, true, true);
								getSolr().commit("student_course", true, true, true);
								log.info("[Solr] update finish-------");
							} catch (SolrServerException e) {
								log.error("[Solr] SolrServerException ", e);
							} catch (IOException e) {
								log.error("[Solr] IOException ", e);
							} catch (Exception e) {
								log.error("[Solr] Exception ", e);
							}
							// Errors are logged and the loop has no exit.
							pause();
						}

					}
				}).start();
			} else {
				log.info("[Solr] This ip is not allowed.ip={}", ip);
			}
		} catch (UnknownHostException e) {
			log.error("[Solr] UnknownHostException", e);
		}
	}

	/**
	 * An interrupt is logged and swallowed, so the next round starts at once.
	 */
	private static void pause() {
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			log.error("[Solr] InterruptedException ", e);
		}
	}
}
