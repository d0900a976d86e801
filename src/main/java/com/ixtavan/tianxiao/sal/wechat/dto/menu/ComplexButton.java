/*
 * Represents a menu button that holds second-level buttons, which are appended through
 * addSubButton; main adds three view buttons to one parent.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.menu;

import com.ixtavan.tianxiao.util.GenericsUtils;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@SuppressWarnings("serial")
@Data
@EqualsAndHashCode(callSuper = true)
public class ComplexButton extends Button {

    private List<Button> sub_button;// 二级菜单数组，个数应为1～5个。

    /**
     * Appends the arguments in order to a list created on first use. When
     * GenericsUtils.notNullAndEmpty rejects the array, sub_button is left as it was, possibly
     * still null. Repeated calls accumulate rather than replace.
     */
    public void addSubButton(Button... subButtons) {
        if (GenericsUtils.notNullAndEmpty(subButtons)) {
            if (sub_button == null) {
                sub_button = Lists.newArrayList();
            }
            sub_button.addAll(Arrays.asList(subButtons));
        }
    }

    public static void main(String[] args) {
        ComplexButton cb = new ComplexButton();
        ViewButton weiXiaoZhuYe = new ViewButton("网校主页");
        weiXiaoZhuYe.setUrl("");
        ViewButton xiaoqQuDiZhi = new ViewButton("校区地址");
        xiaoqQuDiZhi.setUrl("");
        ViewButton _400Mobiles = new ViewButton("400电话");
        _400Mobiles.setUrl("");
        cb.addSubButton(weiXiaoZhuYe, xiaoqQuDiZhi, _400Mobiles);
        System.out.println(cb.getSub_button().size());
    }

    @Override
    public String toString() {
        // Reports only sub_button and the inherited name field.
        return "ComplexButton [sub_button=" + sub_button + ", name=" + name + "]";
    }

}
