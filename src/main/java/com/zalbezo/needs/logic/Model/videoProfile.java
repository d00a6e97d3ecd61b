/*
 * Carries connection settings as mutable strings: a provider, a URL, read and write tokens, a
 * private key, and user and download identifiers. A second group of fields, prefixed im_ and ms_,
 * holds server, credential and key values. Each accessor reads or writes its field directly, with
 * no validation or default, so any field that is not set stays null. No logic ties the values
 * together, so the code that fills the object decides which fields go with which provider.
 */
package com.zalbezo.needs.logic.Model;

public class videoProfile {
	private String provider;
	private String url;
	private String writetoken;
	private String readtoken;
	private String privatekey;
	private String userId;
	private String downloadId;
	private String downloadSecretkey;
	
	/**
	 * The im_ group starts here, and its other fields are declared further down, after the
	 * accessors. Java allows this because field order inside a class does not affect access.
	 */
	private String im_userId;
	
	public String getIm_userId() {
		return im_userId;
	}

	public void setIm_userId(String im_userId) {
		this.im_userId = im_userId;
	}

	public String getIm_password() {
		return im_password;
	}

	public void setIm_password(String im_password) {
		this.im_password = im_password;
	}

	public String getIm_serverIp() {
		return im_serverIp;
	}

	public void setIm_serverIp(String im_serverIp) {
		this.im_serverIp = im_serverIp;
	}

	public String getIm_appKey() {
		return im_appKey;
	}

	public void setIm_appKey(String im_appKey) {
		this.im_appKey = im_appKey;
	}

	public String getMs_serverIp() {
		return ms_serverIp;
	}

	public void setMs_serverIp(String ms_serverIp) {
		this.ms_serverIp = ms_serverIp;
	}

	public String getMs_accessToken() {
		return ms_accessToken;
	}

	public void setMs_accessToken(String ms_accessToken) {
		this.ms_accessToken = ms_accessToken;
	}

	private String im_password;
	private String im_serverIp;
	private String im_appKey;
	private String ms_serverIp;
	private String ms_accessToken;

	
	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getWritetoken() {
		return writetoken;
	}

	public void setWritetoken(String writetoken) {
		this.writetoken = writetoken;
	}

	public String getReadtoken() {
		return readtoken;
	}

	public void setReadtoken(String readtoken) {
		this.readtoken = readtoken;
	}

	public String getPrivatekey() {
		return privatekey;
	}

	public void setPrivatekey(String privatekey) {
		this.privatekey = privatekey;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public String getDownloadSecretkey() {
		return downloadSecretkey;
	}

	public void setDownloadSecretkey(String downloadSecretkey) {
		this.downloadSecretkey = downloadSecretkey;
	}
}
