/*
 * Holds the settings FTPUtil reads: host, port, user and password for a main server, a second set
 * of the same four with NEW in their names, a base directory, image and document subdirectories,
 * and a list of image file extensions. It only stores and returns values and checks nothing, so
 * unset strings stay null and unset ports stay 0. Callers must set every field an FTPUtil method
 * reads before calling it.
 */
package com.mimevan.framework.baselib.util.net;

public class FTPConfiger {

	private String FTP_HOST_NAME;
	private int FTP_HOST_PORT;
	private String FTP_USER_NAME;
	private String FTP_PASSWORD;
	private String FTP_SERVER_DIR;

	private String FTP_SERVER_IMG_DIR;
	private String FTP_SERVER_DOC_DIR;

	/**
	 * FTPUtil.deleteFile compares these without the dot and case-sensitively: "png" matches
	 * "a.png" but not "a.PNG". When the array is null, every delete goes to the document
	 * directory.
	 */
	private String[] FTP_IMAGE_FILE_EXT ;

	/** 供盘  **/
	private String FTP_NEW_HOST_NAME;
	private int FTP_NEW_HOST_PORT;
	private String FTP_NEW_USER_NAME;
	private String FTP_NEW_PASSWORD;
	public String getFTP_NEW_HOST_NAME() {
		return FTP_NEW_HOST_NAME;
	}
	public void setFTP_NEW_HOST_NAME(String fTP_NEW_HOST_NAME) {
		FTP_NEW_HOST_NAME = fTP_NEW_HOST_NAME;
	}
	public int getFTP_NEW_HOST_PORT() {
		return FTP_NEW_HOST_PORT;
	}
	public void setFTP_NEW_HOST_PORT(int fTP_NEW_HOST_PORT) {
		FTP_NEW_HOST_PORT = fTP_NEW_HOST_PORT;
	}
	public String getFTP_NEW_USER_NAME() {
		return FTP_NEW_USER_NAME;
	}
	public void setFTP_NEW_USER_NAME(String fTP_NEW_USER_NAME) {
		FTP_NEW_USER_NAME = fTP_NEW_USER_NAME;
	}
	public String getFTP_NEW_PASSWORD() {
		return FTP_NEW_PASSWORD;
	}
	public void setFTP_NEW_PASSWORD(String fTP_NEW_PASSWORD) {
		FTP_NEW_PASSWORD = fTP_NEW_PASSWORD;
	}

	public String getFTP_HOST_NAME() {
		return FTP_HOST_NAME;
	}

	public void setFTP_HOST_NAME(String fTP_HOST_NAME) {
		FTP_HOST_NAME = fTP_HOST_NAME;
	}

	public int getFTP_HOST_PORT() {
		return FTP_HOST_PORT;
	}

	public void setFTP_HOST_PORT(int fTP_HOST_PORT) {
		FTP_HOST_PORT = fTP_HOST_PORT;
	}

	public String getFTP_USER_NAME() {
		return FTP_USER_NAME;
	}

	public void setFTP_USER_NAME(String fTP_USER_NAME) {
		FTP_USER_NAME = fTP_USER_NAME;
	}

	public String getFTP_PASSWORD() {
		return FTP_PASSWORD;
	}

	public void setFTP_PASSWORD(String fTP_PASSWORD) {
		FTP_PASSWORD = fTP_PASSWORD;
	}

	public String getFTP_SERVER_DIR() {
		return FTP_SERVER_DIR;
	}

	public void setFTP_SERVER_DIR(String fTP_SERVER_DIR) {
		FTP_SERVER_DIR = fTP_SERVER_DIR;
	}


	public String getFTP_SERVER_IMG_DIR() {
		return FTP_SERVER_IMG_DIR;
	}


	public void setFTP_SERVER_IMG_DIR(String fTP_SERVER_IMG_DIR) {
		FTP_SERVER_IMG_DIR = fTP_SERVER_IMG_DIR;
	}


	public String getFTP_SERVER_DOC_DIR() {
		return FTP_SERVER_DOC_DIR;
	}


	public void setFTP_SERVER_DOC_DIR(String fTP_SERVER_DOC_DIR) {
		FTP_SERVER_DOC_DIR = fTP_SERVER_DOC_DIR;
	}

	public String[] getFTP_IMAGE_FILE_EXT() {
		return FTP_IMAGE_FILE_EXT;
	}

	/**
	 * Stores the caller's array itself, so later changes to that array show through the getter.
	 */
	public void setFTP_IMAGE_FILE_EXT(String[] fTP_IMAGE_FILE_EXT) {
		FTP_IMAGE_FILE_EXT = fTP_IMAGE_FILE_EXT;
	}



}
