/*
 * Client device fingerprint keyed by an id: screen size, density and touch support, language and
 * Accept header values, ActiveX and JavaScript flags, platform, OS, CPU, primary MAC address and a
 * timestamp. XmlAccessType.FIELD makes JAXB bind the private fields directly, so its element names
 * come from field names such as os and cpu, not from getters such as getOS.
 */
package com.ibm.cf.dao.object.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class DigitalFingerprint {
	private Long id;
	/**
	 * Numeric and flag fields use wrapper types, so each can be null, and unboxing a null one into
	 * a primitive throws a NullPointerException.
	 */
	private Integer screenWidth;
	private Integer screenHeight;
	private Integer screenDPI;
	@JsonProperty
	private Boolean screenTouch;
	private String clientLanguage;
	private String acceptEncoding;
	private String acceptLanguage;
	private String acceptCharset;
	@JsonProperty
	private Boolean activeXEnabled;
	@JsonProperty
	private Boolean jsEnabled;
	private String platform;
	private String os;
	private String cpu;
	private String primaryMAC;
	private String timestamp;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Integer getScreenWidth() { return screenWidth; }
	public void setScreenWidth(Integer screenWidth) { this.screenWidth = screenWidth; }
	public Integer getScreenHeight() { return screenHeight; }
	public void setScreenHeight(Integer screenHeight) { this.screenHeight = screenHeight; }
	public Integer getScreenDPI() { return screenDPI; }
	public void setScreenDPI(Integer screenDPI) { this.screenDPI = screenDPI; }
	public Boolean isScreenTouch() { return screenTouch; }
	public void setScreenTouch(Boolean screenTouch) { this.screenTouch = screenTouch; }
	public String getClientLanguage() { return clientLanguage; }
	public void setClientLanguage(String clientLanguage) { this.clientLanguage = clientLanguage; }
	public String getAcceptEncoding() { return acceptEncoding; }
	public void setAcceptEncoding(String acceptEncoding) { this.acceptEncoding = acceptEncoding; }
	public String getAcceptLanguage() { return acceptLanguage; }
	public void setAcceptLanguage(String acceptLanguage) { this.acceptLanguage = acceptLanguage; }
	public String getAcceptCharset() { return acceptCharset; }
	public void setAcceptCharset(String acceptCharset) { this.acceptCharset = acceptCharset; }
	public Boolean isActiveXEnabled() { return activeXEnabled; }
	public void setActiveXEnabled(Boolean activeXEnabled) { this.activeXEnabled = activeXEnabled; }
	public Boolean isJSEnabled() { return jsEnabled; }
	public void setJSEnabled(Boolean jsEnabled) { this.jsEnabled = jsEnabled; }
	public String getPlatform() { return platform; }
	public void setPlatform(String platform) { this.platform = platform; }
	public String getOS() { return os; }
	public void setOS(String os) { this.os = os; }
	public String getCPU() { return cpu; }
	public void setCPU(String cpu) { this.cpu = cpu; }
	public String getPrimaryMAC() { return primaryMAC; }
	public void setPrimaryMAC(String primaryMAC) { this.primaryMAC = primaryMAC; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}
