/*
 * Picks one of twenty fixed avatar image URLs by reducing a number modulo the array length.
 */
package com.ixtavan.tianxiao.image;

public class AvatarUtil {
	
	private static String[] avatars = new String[]{"https://images.cdn.example/25267297_983h0jqe.png","https://images.cdn.example/25267296_pjbocum9.png",
													"https://images.cdn.example/25267298_066eoub6.png", "https://images.cdn.example/25267304_23mkamiw.png", 
													"https://images.cdn.example/25267305_syfaebj6.png", "https://images.cdn.example/25267310_x9o6b8g9.png",
													"https://images.cdn.example/25267309_grt6g9a6.png", "https://images.cdn.example/25267307_z8niu5kl.png",
													"https://images.cdn.example/25267311_fgzosng9.png", "https://images.cdn.example/25267312_h78frxe0.png",
													"https://images.cdn.example/25267314_d9kknp8q.png", "https://images.cdn.example/25267306_3fdxpmhf.png",
													"https://images.cdn.example/25267315_nlv2x0kt.png", "https://images.cdn.example/25267313_1ewa1481.png",
													"https://images.cdn.example/25267317_164csywc.png", "https://images.cdn.example/25267319_a17vepaz.png",
													"https://images.cdn.example/25267318_eqeekc63.png", "https://images.cdn.example/25267316_l8tblotj.png",
													"https://images.cdn.example/25267320_lwmkcuj2.png", "https://images.cdn.example/25267321_egtew2y3.png"};
	
	
	/**
	 * The % operator keeps the sign of its left operand, so index must be non-negative; for
	 * example, 47 maps to 47 % 20 = 7.
	 */
	public static  String getAvatar(int index){
		index = index%avatars.length;
		return avatars[index];
	}
	
	/**
	 * 根据用户Id返回一个头像
	 * @param userId
	 * @return
	 */
	public static String getUserAvatar(long userId){
		// The cast keeps only the low 32 bits of userId, and floorMod always returns 0 to 19, so
		// negative ids also map: -1 maps to 19 and 45 maps to 5.
		int index = Math.floorMod((int)userId, avatars.length);
		return avatars[index];
	}

}
