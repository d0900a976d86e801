/*
 * Wraps a single flag, true by default; explicit accessors replace those @Data would generate.
 */
package com.ixtavan.tianxiao.dto.mobile;

import lombok.Data;

@Data
public class AppExtDto
{
	private boolean isApp = true;

	public AppExtDto(){
		super();
	}

	public boolean isApp()
	{
		return isApp;
	}

	public void setApp(boolean isApp)
	{
		this.isApp = isApp;
	}
}
