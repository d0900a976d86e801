/*
 * Hands out positive, nonzero long ids from one atomic counter.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transport;

import java.util.concurrent.atomic.AtomicLong;

public class SequenceIdGen {
	private AtomicLong counter = new AtomicLong(0);
	
	public long genId(){
		long v = counter.incrementAndGet();
		// After Long.MAX_VALUE the counter wraps to Long.MIN_VALUE, which masks to 0 and is
		// skipped; Long.MIN_VALUE + 1 then gives 1.
		if(v < 0){
			v = v & 0x7FFF_FFFF_FFFF_FFFFL ;// 确保为正数
		}
		if(v == 0){
			return genId();
		}
		return v;
	}
}
