/*
 * Two public strings per notice entry, with no accessors or checks.
 */
package com.belmedor.areabusassistant.info;

/**
 * 绕行公告：绕行的站点及原因
 */
public class RaoXing {
	public String stationName;
	public String reason;
}
