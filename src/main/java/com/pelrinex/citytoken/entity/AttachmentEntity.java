/*
 * Serializable record of one attachment slot: identifying strings, a status, and two AttachFile
 * lists (fileList and zzKeyFiles) that start empty and can be replaced through their setters. The
 * two constants name the open and closed status values, and the remaining flags (isMe, isShow,
 * hasDzzz) are kept as strings. The class holds no logic beyond getters and setters.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;
import java.util.ArrayList;

public  class AttachmentEntity implements Serializable{
   /**
    * id, name, appAttId, fileNumber, fileStatus, appAttName and isMe start null, while the lists
    * and the later string fields start filled, so null checks are needed only on the first group.
    */
   private String id;
   private String name;
   private String appAttId;
   private String fileNumber;
   private String fileStatus;
   /**
    * The two status values named here are "1" for open and "2" for closed; setFileStatus does not
    * check its argument against them.
    */
   public static final String FILE_STATIC_OPEN="1";
   public static final String FILE_STATIC_CLOSE="2";
   private ArrayList<AttachFile> fileList=new ArrayList<AttachFile>();
   private String appAttName;
   private String isMe;
   private ArrayList<AttachFile> zzKeyFiles=new ArrayList<AttachFile>();
   /**
    * Defaults to "0", the only flag here given a non-empty starting value; hasDzzz and zzKey start
    * as "".
    */
   private String isShow="0";
   private String hasDzzz="";
   private String zzKey="";
   public String getZzKey() {
	return zzKey;
}
public void setZzKey(String zzKey) {
	this.zzKey = zzKey;
}
public String getId() {
	return id;
}
public void setId(String id) {
	this.id = id;
}
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
public String getAppAttId() {
	return appAttId;
}
public void setAppAttId(String appAttId) {
	this.appAttId = appAttId;
}
public String getFileNumber() {
	return fileNumber;
}
public void setFileNumber(String fileNumber) {
	this.fileNumber = fileNumber;
}
public String getFileStatus() {
	return fileStatus;
}
public void setFileStatus(String fileStatus) {
	this.fileStatus = fileStatus;
}
public ArrayList<AttachFile> getFileList() {
	return fileList;
}
public void setFileList(ArrayList<AttachFile> fileList) {
	this.fileList = fileList;
}
public String getAppAttName() {
	return appAttName;
}
public void setAppAttName(String appAttName) {
	this.appAttName = appAttName;
}
public String getIsMe() {
	return isMe;
}
public void setIsMe(String isMe) {
	this.isMe = isMe;
}
public ArrayList<AttachFile> getZzKeyFiles() {
	return zzKeyFiles;
}
public void setZzKeyFiles(ArrayList<AttachFile> zzKeyFiles) {
	this.zzKeyFiles = zzKeyFiles;
}
public String getIsShow() {
	return isShow;
}
public void setIsShow(String isShow) {
	this.isShow = isShow;
}
public String getHasDzzz() {
	return hasDzzz;
}
public void setHasDzzz(String hasDzzz) {
	this.hasDzzz = hasDzzz;
}
}
