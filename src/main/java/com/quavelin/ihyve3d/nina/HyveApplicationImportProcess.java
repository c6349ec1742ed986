/*
 * Wraps one file import as a runnable task. The constructor stores the application, the file
 * scene, the file type and the options, and run turns the options into a string and passes them to
 * the application's importFile.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.LocalFileScene;
import com.quavelin.hyve3d.files.ImportOptions;
import com.quavelin.hyve3d.hyve.FileTypes;
import com.quavelin.hyve3d.hyve.HyveApplication;

public class HyveApplicationImportProcess implements ImportProcess {

	private ImportOptions options;
	private HyveApplication app;
	private FileTypes ftype;
	private LocalFileScene storage;
	
    @Override
    public String describeMe() {
        return "ImportProcess for "+storage.filename;
    }

	public HyveApplicationImportProcess(HyveApplication app, LocalFileScene storage, FileTypes type, ImportOptions options) {
		this.options = options;
		this.app = app;
		this.storage = storage;
		this.ftype = type;
	}
	
	@Override
	public void run() {
		// If any of the four is null, run does nothing.
		if(app != null && storage != null && ftype != null && options != null) {
			System.out.println("Options: "+options.toImportOptionsString());
			app.importFile(storage, ftype, options.toImportOptionsString());
		}
	}

	@Override
	public ImportOptions getOptions() {
		return options;
	}
	
	
}
