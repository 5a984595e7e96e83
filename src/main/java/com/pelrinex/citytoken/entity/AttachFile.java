/*
 * Describes one attached file by a random id, its file name and a local path; each field starts as
 * "" so the getters return an empty string rather than null until set.
 */
package com.pelrinex.citytoken.entity;

public  class AttachFile {
   private String randomId="";
   private String fileName="";
   private String localpach="";
public String getRandomId() {
	return randomId;
}
public void setRandomId(String randomId) {
	this.randomId = randomId;
}
public String getFileName() {
	return fileName;
}
public void setFileName(String fileName) {
	this.fileName = fileName;
}
public String getLocalpach() {
	return localpach;
}
public void setLocalpach(String localpach) {
	this.localpach = localpach;
}

}
