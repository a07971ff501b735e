/*
 * The row as read back, adding dataState, which saveFalgSetting sets to 0 and
 * updateFalgSettingState moves.
 */
package cn.com.qj.bff.domain.dd;

public class DdFalgSettingReDomain extends DdFalgSettingDomain {
	private Integer dataState;

	public Integer getDataState() { return dataState; }
	public void setDataState(Integer dataState) { this.dataState = dataState; }
}
