package com.peldedex.android.salesforce.model;

/**
 * Plain holder of an attachment waiting for upload (a tbldocument row): the random name sent in
 * place of the local file path, and that path.
 */
public class Document {

	private long id;
	private String name;
	private String uID;
	private String filepath;
	private String extension;

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setuID(String uID) {
		this.uID = uID;
	}

	public String getuID() {
		return uID;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getExtension() {
		return extension;
	}

}
