/*
 * Contract for importing tabular rows for an organisation. An implementation reports its process
 * type, checks header lists, saves rows one at a time or in batches, and validates rows. It also
 * writes validation results, import results or a template to an output stream. Each row is an
 * Object array read against the header list. SingleSaveErrorResult carries per-row outcomes, and
 * BatchSaveResult carries batch outcomes as index lists.
 */
package com.ixtavan.tianxiao.common.service;

import com.ixtavan.tianxiao.constants.DataProcType;
import com.google.common.collect.Lists;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public abstract interface ImportDataProcessService {

	public abstract DataProcType getProcessType();

	public abstract boolean validateHeader(List<String> headers);

	public abstract boolean validateHeader(List<String> headers, Long orgId);

	/**
	 * REQUIRES_NEW runs the save in its own transaction and suspends the caller's, so a failure
	 * rolls back only this save; rollbackFor extends rollback to checked exceptions.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
	public abstract SingleSaveErrorResult saveSingleData(Long orgId, Long cascadeId, List<String> headers, Object[] lineData, boolean updateRepeat);

	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
	public abstract ImportDataProcessService.BatchSaveResult batchImportDatas(Long orgId, Long cascadeId, List<String> headers, List<Object[]> datas, boolean updateRepeat);

	public abstract void afterComplete(int successCount);

	public abstract int[] getUniqueIndex();

	public abstract SingleSaveErrorResult validate(Long orgId, Long cascadeId, List<String> headers, SingleSaveErrorResult result, List<SingleSaveErrorResult> dataList, boolean updateRepeat);

	public abstract void downloadValidateResult(OutputStream os, Long orgId, String taskId, Collection<SingleSaveErrorResult> data);

	public abstract void downloadImportResult(OutputStream os, Long orgId, String taskId, Collection<SingleSaveErrorResult> data);

	public abstract void downloadImportTemplate(OutputStream os);

	public abstract String validateResult(List<SingleSaveErrorResult> list);

	@EqualsAndHashCode
	@ToString
	@Getter
	@Setter
	public static class BatchSaveResult {
		/**
		 * Guava creates both lists empty, so implementations can append indexes without null
		 * checks.
		 */
		private List<Integer> failIndexs = Lists.newArrayList();
		private List<Integer> repeatIndexs = Lists.newArrayList();
	}

	@EqualsAndHashCode
	@ToString
	@Getter
	@Setter
	public static class SingleSaveErrorResult {
		public SingleSaveErrorResult(){
		}
		public SingleSaveErrorResult(Object[] lineData) {
			this.lineData = lineData;
		}
		public SingleSaveErrorResult(boolean isRepeat, String errorMsg) {
			this.isRepeat = isRepeat;
			this.errorMsg = errorMsg;
		}
		public SingleSaveErrorResult(boolean isRepeat, Exception exception) {
			this.isRepeat = isRepeat;
			this.exception = exception;
		}
		/**
		 * The success and fail factories store the message in errorMsg even on success, and always
		 * set isRepeat to false.
		 */
		public static SingleSaveErrorResult createSuccessResult(String msg) {
			SingleSaveErrorResult result = new SingleSaveErrorResult(false, msg);
			result.setSuccess(true);
			return result;
		}
		public static SingleSaveErrorResult createSuccessResult(String msg, boolean isPublicClue) {
			SingleSaveErrorResult result = new SingleSaveErrorResult(false, msg);
			result.setSuccess(true);
			result.setPublicClue(isPublicClue);
			return result;
		}
		public static SingleSaveErrorResult createFailResult(String msg) {
			SingleSaveErrorResult result = new SingleSaveErrorResult(false, msg);
			result.setSuccess(false);
			return result;
		}

		private Object[] lineData;
		/**
		 * Lombok drops the is prefix for boolean accessors, which gives isRepeat() and
		 * setRepeat(); hence the factories call setSuccess and setPublicClue.
		 */
		private boolean isRepeat;
		private String errorMsg;
		private Exception exception;
		private boolean isSuccess;
		/**
		 * Of the factories, only the two-argument success one sets this flag.
		 */
		private boolean isPublicClue = false;
	}
}
