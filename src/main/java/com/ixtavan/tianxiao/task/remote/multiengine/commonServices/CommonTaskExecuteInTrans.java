/*
 * Spring service that runs a caller's Runnable inside a transaction opened around execute; it
 * commits when run returns, and a thrown RollbackTransException rolls it back.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.commonServices;

import com.ixtavan.tianxiao.task.remote.multiengine.transtions.exections.RollbackTransException;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 目的:支持把调用事务放在了remote任务里头. 因为事务在该接口开启提交
 */
@Service
public class CommonTaskExecuteInTrans {

	@Transactional(rollbackFor=RollbackTransException.class)
	public  void execute(Runnable runable) {
		runable.run();
	}
	
	
}
