/*
 * Carries a file command over the control link: an int command code, a directory and a filename,
 * and optionally a FileTypes name and an options string. The path constructor strips two fixed
 * jar-internal prefixes from the directory, and getType rebuilds the enum from the stored name.
 */
package com.quavelin.hyveclient.SimpleAppControl;

import com.quavelin.hyve3d.hyve.FileTypes;
import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializable;

@Serializable
public class FileMessage extends AbstractMessage {

	private int commandCode;
	private String directory;
	private String filename;
	private String typeEnumString;
	private String optionsString;
	
	//needed for serialization
	public FileMessage() {
	}
	
	public FileMessage(int cmdCode, String directory,	String filename, String typeEnumString, String options) {
		this(cmdCode, directory, filename);
		this.typeEnumString = typeEnumString;
		this.optionsString = options;
	}

	public FileMessage(int cmdCode, String directory, String filename) { 
		this.commandCode = cmdCode;
		this.directory = directory;
		// The directory must not be null, since replace is called on it here.
		cleanDirectoryQuickHack();
		this.filename = filename;
	}
	
	/**
	 * replace removes every occurrence of each literal prefix; the second swaps its prefix for
	 * "hyveassets/".
	 */
	private void cleanDirectoryQuickHack() {
		directory = directory.replace("hyve3di-1.0.jar!/com/quavelin/hyveclient/HyveClientApplication.class/Contents/app/", "");
		directory = directory.replace("hyve3di-1.0.jar!/com/quavelin/hyveclient/HyveClientApplication.class/Contents/Resources/Java/", "hyveassets/");
	}
	
	public CommandCode getCommandCode(){
		return CommandCode.valueOfCode(commandCode);
	}
	public int getCommandCodeNumber(){
		return commandCode;
	}
	
	public static FileMessage createWith(CommandCode c, String directory, String filename,
			FileTypes fileType, String options) {
		return new FileMessage(c.code,directory,filename, fileType.toString(), options);
		
	}

	public static FileMessage createWith(CommandCode c, String directory, String filename) {
		return new FileMessage(c.code,directory,filename);
		
	}
	
	public String getFilename() {
		return filename;
	}

	public String getDirectory() {
		return directory;
	}

	/**
	 * Valid only for messages built with a file type: valueOf throws for a null or unmatched name.
	 */
	public FileTypes getType() {

		FileTypes ft =  FileTypes.valueOf(this.typeEnumString);
		return ft;
	}

	 public String getOptionsString() {
		return optionsString;
	}
	
	
}
