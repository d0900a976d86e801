/*
 * Computes the pending (待消) lesson statistics for the dashboard from five
 * LessonKexiaoStatisticsDto totals. Signup and free-lesson figures are added, and finished,
 * refunded and transferred figures are subtracted, all as long minutes, lesson counts and fen.
 * transferUnit then derives the display fields: an HH:mm string and yuan amounts. The zero
 * factories provide the starting object that plus, minus and add need, because those methods apply
 * += and -= to boxed Long fields. add merges already-built dtos, but it does not refresh the
 * display fields, so transferUnit must run after it.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.unKexiao.reponse;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.DashboadrKexiaoDtoHelper;
import com.ixtavan.tianxiao.sal.kexiao.dto.LessonKexiaoStatisticsDto;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class UnKexiaoStatisticsDto {
    private static final Logger log = LoggerFactory.getLogger(UnKexiaoStatisticsDto.class);
    // 按课时的待消统计 : 待消课时 - 分钟
    private Long unKexiaoMinute;
    // 按课时的待消统计 : 待消课时 - HH:mm
    private String unKexiaoHourStr;
    // 按课时的待消统计 : 待消学费 - 分
    private Long unKexiaoHourMoneyLong;
    // 按课时的待消统计 : 待消学费 - 元
    private Double unKexiaoHourMoney;
    // 按课节的待消统计 : 待消课节
    private Long unKexiaoTimes;
    // 按课节的待消统计 : 待消学费 - 分
    private Long unKexiaoTimesMoneyLong;
    // 按课节的待消统计 : 待消学费 - 元
    private Double unKexiaoTimesMoney;
    // 待消统计 : 学费
    private Double unKexiaoMoney;
    // 待消统计 : 总待消学费 , 课节费用 + 课时费用
    private Double totalUnKexiaoMoney;

    /**
     * 判断该 UnKexiaoStatisticsDto 对象的课时、课节及其金额 (分) 是否都为 0 或 null , 若是则返回 true , 否则返回 false.
     */
    public static boolean isZero(UnKexiaoStatisticsDto dto) {
        if (dto == null) {
            return true;
        }
        // Only the four long fields are checked. A dto whose only non-zero values are its string
        // or yuan fields still counts as zero.
        if ((dto.getUnKexiaoMinute() != null && dto.getUnKexiaoMinute() != 0)
                || (dto.getUnKexiaoHourMoneyLong() != null && dto.getUnKexiaoHourMoneyLong() != 0)
                || (dto.getUnKexiaoTimes() != null && dto.getUnKexiaoTimes() != 0)
                || (dto.getUnKexiaoTimesMoneyLong() != null && dto.getUnKexiaoTimesMoneyLong() != 0)) {
            return false;
        }
        return true;
    }

    /**
     * 获得一个初始值全部为 0 的 UnKexiaoStatisticsDto 对象
     */
    public static UnKexiaoStatisticsDto createWithZeroValue() {
        UnKexiaoStatisticsDto dto = new UnKexiaoStatisticsDto();
        dto.setUnKexiaoMinute(0L);
        // This literal is not in HH:mm form; transferUnit overwrites it with the formatted value.
        dto.setUnKexiaoHourStr("0小时");
        dto.setUnKexiaoHourMoneyLong(0L);
        dto.setUnKexiaoHourMoney(0.0);
        dto.setUnKexiaoTimes(0L);
        dto.setUnKexiaoTimesMoneyLong(0L);
        dto.setUnKexiaoTimesMoney(0.0);
        dto.setUnKexiaoMoney(0.0);
        dto.setTotalUnKexiaoMoney(0.0);
        return dto;
    }

    /**
     * 创建含有 size 个全部值为 0 的 UnKexiaoStatisticsDto 对象的列表
     */
    public static List<UnKexiaoStatisticsDto> createWithZeroValue(int size) {
        List<UnKexiaoStatisticsDto> dtoList = Lists.newArrayList();
        for (int i = 0; i < size; i++) {
            dtoList.add(createWithZeroValue());
        }
        return dtoList;
    }

    /**
     * 从 LessonKexiaoStatisticsDto 对象转换生成 UnKexiaoStatisticsDto 对象
     */
    public static UnKexiaoStatisticsDto fromLessonKexiaoStatisticsDto(LessonKexiaoStatisticsDto signupStatisticsDto,
                                                                      LessonKexiaoStatisticsDto freeLessonStatisticsDto,
                                                                      LessonKexiaoStatisticsDto kexiaoFinishedStatisticsDto,
                                                                      LessonKexiaoStatisticsDto refundStatisticsDto,
                                                                      LessonKexiaoStatisticsDto transferStatisticsDto) {
        log.info("待消统计计算参数 : 报名 = {}, 超排 = {}, 已消 = {}, 退费 = {}, 转出 = {} .",
                signupStatisticsDto, freeLessonStatisticsDto, kexiaoFinishedStatisticsDto, refundStatisticsDto,
                transferStatisticsDto);
        // Starting from zeros keeps plus and minus from unboxing a null field.
        UnKexiaoStatisticsDto dto = createWithZeroValue();
        // When signup is zero, the other inputs are ignored and the result stays all zero, so
        // refunds or transfers alone never produce negative totals. For example, signup 600
        // minutes, free 60, finished 300 and refund 120 leave 240 minutes.
        if (!LessonKexiaoStatisticsDto.isZero(signupStatisticsDto)) {
            dto.plus(signupStatisticsDto);
            dto.plus(freeLessonStatisticsDto);
            dto.minus(kexiaoFinishedStatisticsDto);
            dto.minus(refundStatisticsDto);
            dto.minus(transferStatisticsDto);
            // The display fields are filled only here; before this call they keep their zero
            // values.
            dto.transferUnit();
        }
        log.info("待消统计计算结果 : {} ", dto);
        return dto;
    }

    /**
     * 设置按课时的待消统计相关对象都为 null
     */
    public void setMinuteInfoNull() {
        // A later transferUnit leaves the hour string null but resets both hour money fields to 0,
        // so the total counts only the lesson money. A later add on this object would unbox the
        // null unKexiaoMinute.
        this.unKexiaoMinute = null;
        this.unKexiaoHourStr = null;
        this.unKexiaoHourMoneyLong = null;
        this.unKexiaoHourMoney = null;
    }

    /**
     * 设置按课节的待消统计相关对象都为 null
     */
    public void setTimeInfoNull() {
        // As with setMinuteInfoNull, transferUnit then puts 0 back into both money fields, while
        // unKexiaoTimes stays null.
        this.unKexiaoTimes = null;
        this.unKexiaoTimesMoneyLong = null;
        this.unKexiaoTimesMoney = null;
    }

    /**
     * 根据 Long 型变量计算单位转换后的课时 String 型变量和待消金额 Double 型变量
     */
    public void transferUnit() {
        transferMinuteToHour();
        transferFenToYuan();
    }

    /**
     * 将以分钟为单位的 Long 型变量转换成 "HH:mm" 格式的 String 型来表示待消
     */
    private void transferMinuteToHour() {
        // A null minute count gives a null string rather than a zero string.
        if (unKexiaoMinute != null) {
            this.unKexiaoHourStr = DateUtil.minutesToHHmmStr(unKexiaoMinute);
        } else {
            this.unKexiaoHourStr = null;
        }
    }

    /**
     * 将以分为单位的待消金额 Long 型变量转换为以元为单位的浮点型，并计算总待消金额
     */
    private void transferFenToYuan() {
        if (unKexiaoHourMoneyLong != null) {
            this.unKexiaoHourMoney = DashboadrKexiaoDtoHelper.moneyDividedBy100(unKexiaoHourMoneyLong);
        } else {
            // Null money is replaced with 0 so that the sum below never unboxes null.
            this.unKexiaoHourMoneyLong = 0L;
            this.unKexiaoHourMoney = 0.0;
        }
        if (unKexiaoTimesMoneyLong != null) {
            this.unKexiaoTimesMoney = DashboadrKexiaoDtoHelper.moneyDividedBy100(unKexiaoTimesMoneyLong);
        } else {
            this.unKexiaoTimesMoneyLong = 0L;
            this.unKexiaoTimesMoney = 0.0;
        }
        // Both yuan values come from the helper, so the total is their sum passed through
        // twoDecimal. unKexiaoMoney then holds exactly the same value.
        this.totalUnKexiaoMoney = (this.unKexiaoHourMoney + this.unKexiaoTimesMoney);
        this.totalUnKexiaoMoney = DashboadrKexiaoDtoHelper.twoDecimal(this.totalUnKexiaoMoney);
        this.unKexiaoMoney = this.totalUnKexiaoMoney;
    }

    /**
     * 将给进来的 LessonKexiaoStatisticsDto 对象的 Long 类型数据累加到当前持有的对象
     */
    private void plus(LessonKexiaoStatisticsDto dto) {
        log.info("plus params : {}", dto);
        // The input is skipped whenever LessonKexiaoStatisticsDto.isZero reports it as zero.
        if (LessonKexiaoStatisticsDto.isZero(dto)) {
            return;
        }
        // This relies on all four fields here being non-null, which createWithZeroValue
        // guarantees, and on the argument's getters returning non-null values.
        this.unKexiaoMinute += dto.getMinutes();
        this.unKexiaoHourMoneyLong += dto.getMinutesMoneyLong();
        this.unKexiaoTimes += dto.getTimes();
        this.unKexiaoTimesMoneyLong += dto.getTimesMoneyLong();
    }

    /**
     * 加 add 进来的 UnKexiaoStatisticsDto 对象的数值到当前持有的对象中
     */
    public void add(UnKexiaoStatisticsDto dto) {
        log.info("add params : {}", dto);
        // Null checks apply only to the argument's fields; this object's four long fields must
        // already be non-null.
        if (isZero(dto)) {
            return;
        }
        if (dto.getUnKexiaoMinute() != null) {
            this.unKexiaoMinute += dto.getUnKexiaoMinute();
        }
        if (dto.getUnKexiaoHourMoneyLong() != null) {
            this.unKexiaoHourMoneyLong += dto.getUnKexiaoHourMoneyLong();
        }
        if (dto.getUnKexiaoTimes() != null) {
            this.unKexiaoTimes += dto.getUnKexiaoTimes();
        }
        if (dto.getUnKexiaoTimesMoneyLong() != null) {
            this.unKexiaoTimesMoneyLong += dto.getUnKexiaoTimesMoneyLong();
        }
    }

    /**
     * 从当前持有的对象中减去给进来的 LessonKexiaoStatisticsDto 对象的 Long 类型数据
     */
    private void minus(LessonKexiaoStatisticsDto dto) {
        log.info("minus params : {}", dto);
        if (LessonKexiaoStatisticsDto.isZero(dto)) {
            return;
        }
        // Nothing is clamped here, so consumed amounts larger than signed amounts leave negative
        // values.
        this.unKexiaoMinute -= dto.getMinutes();
        this.unKexiaoHourMoneyLong -= dto.getMinutesMoneyLong();
        this.unKexiaoTimes -= dto.getTimes();
        this.unKexiaoTimesMoneyLong -= dto.getTimesMoneyLong();
    }
}
