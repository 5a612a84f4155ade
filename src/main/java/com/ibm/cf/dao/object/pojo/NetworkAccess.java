/*
 * Record of a client's network access, keyed by an id. It holds the IP class and address, IP and
 * client time-zone offsets, an access counter, first-access, last-access and last-change times,
 * ISP name, organization, X-Forwarded-For value, browser, browser version and user agent,
 * application, business and a timestamp. XmlAccessType.FIELD makes JAXB bind the private fields
 * directly, so element names follow field names such as xForwardedFor. Every field starts null,
 * and nothing is checked when a value is set.
 */
package com.ibm.cf.dao.object.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class NetworkAccess {
	private Long id;
	private String ipClass;
	private String ipAddress;
	/**
	 * Both offsets are Integer, so null is distinct from an offset of 0, and comparing them needs
	 * a null check first.
	 */
	private Integer ipTimeZoneOffset;
	private Integer clientTimeZoneOffset;
	/**
	 * counter is only stored; nothing here increments it, so callers must read it, add to it and
	 * set it back themselves.
	 */
	private Integer counter;
	/**
	 * firstAccess, lastAccess and lastChange are plain strings that no code here parses, compares
	 * or orders.
	 */
	private String firstAccess;
	private String lastAccess;
	private String lastChange;
	private String ispName;
	private String organization;
	/**
	 * Holds the X-Forwarded-For text as given; nothing here splits it into separate addresses.
	 */
	private String xForwardedFor;
	private String browser;
	private String browserVersion;
	private String userAgent;
	private String application;
	private String business;
	private String timestamp;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getIpClass() { return ipClass; }
	public void setIpClass(String ipClass) { this.ipClass = ipClass; }
	public String getIpAddress() { return ipAddress; }
	public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }
	public Integer getIpTimeZoneOffset() { return ipTimeZoneOffset; }
	public void setIpTimeZoneOffset(Integer ipTimeZoneOffset) { this.ipTimeZoneOffset = ipTimeZoneOffset; }
	public Integer getClientTimeZoneOffset() { return clientTimeZoneOffset; }
	public void setClientTimeZoneOffset(Integer clientTimeZoneOffset) { this.clientTimeZoneOffset = clientTimeZoneOffset; }
	public Integer getCounter() { return counter; }
	public void setCounter(Integer counter) { this.counter = counter; }
	public String getFirstAccess() { return firstAccess; }
	public void setFirstAccess(String firstAccess) { this.firstAccess = firstAccess; }
	public String getLastAccess() { return lastAccess; }
	public void setLastAccess(String lastAccess) { this.lastAccess = lastAccess; }
	public String getLastChange() { return lastChange; }
	public void setLastChange(String lastChange) { this.lastChange = lastChange; }
	public String getIspName() { return ispName; }
	public void setIspName(String ispName) { this.ispName = ispName; }
	public String getOrganization() { return organization; }
	public void setOrganization(String organization) { this.organization = organization; }
	public String getXForwardedFor() { return xForwardedFor; }
	public void setXForwardedFor(String xForwardedFor) { this.xForwardedFor = xForwardedFor; }
	public String getBrowser() { return browser; }
	public void setBrowser(String browser) { this.browser = browser; }
	public String getBrowserVersion() { return browserVersion; }
	public void setBrowserVersion(String browserVersion) { this.browserVersion = browserVersion; }
	public String getUserAgent() { return userAgent; }
	public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
	public String getApplication() { return application; }
	public void setApplication(String application) { this.application = application; }
	public String getBusiness() { return business; }
	public void setBusiness(String business) { this.business = business; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}
