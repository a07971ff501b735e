/*
 * Mutable bean for one dd_falgsetting row. Each property maps to its column by camel-to-underscore
 * conversion, so flagSettingPro2 is flag_setting_pro2. DdFalgSettingService turns the bean into a
 * parameter map for inserts and updates and skips null properties, so a null here means the column
 * is left alone on update.
 */
package cn.com.qj.bff.domain.dd;

public class DdFalgSettingDomain {
	/**
	 * Generated by the database and written back by saveFalgSetting. An update with this still
	 * null matches no row.
	 */
	private Integer flagSettingId;
	private String flagSettingCode;
	private String flagSettingType;
	private String flagSettingScope;
	private String flagSettingInfo;
	private String flagSettingPro;
	private String flagSettingPro2;
	private String memberMcode;
	private String memberMname;
	private String channelCode;
	/**
	 * Always compared exactly, even in fuzzy queries, and joined with flagSettingCode as
	 * tenantCode-flagSettingCode to key the cache.
	 */
	private String tenantCode;

	public Integer getFlagSettingId() { return flagSettingId; }
	public void setFlagSettingId(Integer flagSettingId) { this.flagSettingId = flagSettingId; }
	public String getFlagSettingCode() { return flagSettingCode; }
	public void setFlagSettingCode(String flagSettingCode) { this.flagSettingCode = flagSettingCode; }
	public String getFlagSettingType() { return flagSettingType; }
	public void setFlagSettingType(String flagSettingType) { this.flagSettingType = flagSettingType; }
	public String getFlagSettingScope() { return flagSettingScope; }
	public void setFlagSettingScope(String flagSettingScope) { this.flagSettingScope = flagSettingScope; }
	public String getFlagSettingInfo() { return flagSettingInfo; }
	public void setFlagSettingInfo(String flagSettingInfo) { this.flagSettingInfo = flagSettingInfo; }
	public String getFlagSettingPro() { return flagSettingPro; }
	public void setFlagSettingPro(String flagSettingPro) { this.flagSettingPro = flagSettingPro; }
	public String getFlagSettingPro2() { return flagSettingPro2; }
	public void setFlagSettingPro2(String flagSettingPro2) { this.flagSettingPro2 = flagSettingPro2; }
	public String getMemberMcode() { return memberMcode; }
	public void setMemberMcode(String memberMcode) { this.memberMcode = memberMcode; }
	public String getMemberMname() { return memberMname; }
	public void setMemberMname(String memberMname) { this.memberMname = memberMname; }
	public String getChannelCode() { return channelCode; }
	public void setChannelCode(String channelCode) { this.channelCode = channelCode; }
	public String getTenantCode() { return tenantCode; }
	public void setTenantCode(String tenantCode) { this.tenantCode = tenantCode; }
}
