/*
 * Holds the app's string settings read from config.xml. ConfigHandler creates it and calls the
 * setters while parsing, and ConfigManager keeps the finished object for others to read through
 * the getters. Any setting whose element is missing from the file stays null.
 */
package com.zennolio.uestc.config;

public class Config {
	private String uploadLostAndFoundFileUrl;

	private String imagecache;
	private String uploadFileUrl;
	private String sdcard;
	/**
	 * Filled from the lower-case webhost element; wsHost likewise comes from wshost.
	 */
	private String webHost;
	private String wsHost;
	private String httpUrl;
	/**
	 * Filled from the xmlhost element, not one named xmlUrl.
	 */
	private String xmlUrl;
	private String sdcardtemp;

	public String getUploadLostAndFoundFileUrl() {
		return uploadLostAndFoundFileUrl;
	}

	public void setUploadLostAndFoundFileUrl(String uploadLostAndFoundFileUrl) {
		this.uploadLostAndFoundFileUrl = uploadLostAndFoundFileUrl;
	}

	public String getUploadFileUrl() {
		return uploadFileUrl;
	}

	public String getXmlUrl() {
		return xmlUrl;
	}

	public void setXmlUrl(String xmlUrl) {
		this.xmlUrl = xmlUrl;
	}

	public void setUploadFileUrl(String uploadFileUrl) {
		this.uploadFileUrl = uploadFileUrl;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public String getImagecache() {
		return imagecache;
	}

	public void setImagecache(String imagecache) {
		this.imagecache = imagecache;
	}

	public String getSdcard() {
		return sdcard;
	}

	public void setSdcard(String sdcard) {
		this.sdcard = sdcard;
	}

	public String getSdcardtemp() {
		return sdcardtemp;
	}

	public void setSdcardtemp(String sdcardtemp) {
		this.sdcardtemp = sdcardtemp;
	}

	public String getWebHost() {
		return webHost;
	}

	public void setWebHost(String webHost) {
		this.webHost = webHost;
	}

	public String getWsHost() {
		return wsHost;
	}

	public void setWsHost(String wsHost) {
		this.wsHost = wsHost;
	}

}
