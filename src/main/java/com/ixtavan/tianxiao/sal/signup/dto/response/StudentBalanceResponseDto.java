/*
 * Builds a student's balance view from a finance account and its change records. The factory fills
 * only the balance and student ID from the account and leaves the name, avatar and mobile for
 * callers to set.
 */
package com.ixtavan.tianxiao.sal.signup.dto.response;

import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceAccount;
import com.ixtavan.tianxiao.sal.signup.dto.BalanceChangeRecord;

import java.util.List;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class StudentBalanceResponseDto {
	private static final Logger log = LoggerFactory.getLogger(StudentBalanceResponseDto.class);
	private Long studentId;
	private String studentName;
	private String studentAvatar;
	private String mobile;
	private double balance;// 余额
	private List<BalanceChangeRecord> records;// 余额异动记录
	private String showInfo = "可在电脑端【资金管理】为学员进行退款";

	public static StudentBalanceResponseDto newInstance(TxStudentFinanceAccount financeAccount,
			List<BalanceChangeRecord> records) {
		log.info("financeAccount is :{}", financeAccount);
		StudentBalanceResponseDto sbrd = new StudentBalanceResponseDto();
		// With a null account the result keeps balance 0 and a null student ID, but the records
		// are still set.
		if (financeAccount != null) {
			// 账户余额以分存储，转换为元
			sbrd.balance = financeAccount.getBalance().longValue() / 100.0;
			sbrd.studentId = financeAccount.getStudentId();
		}
		sbrd.setRecords(records);
		return sbrd;
	}
}
