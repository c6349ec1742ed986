/*
 * Carries one pending import of a local file: the constructor captures the file's location, its
 * type and the import options, and run hands them to the MenuActionPerformer in a single call,
 * with the options passed in their string form.
 */
package com.quavelin.hyveclient.ControlUI;

import com.quavelin.hyve3d.LocalFileScene;
import com.quavelin.hyve3d.files.ImportOptions;
import com.quavelin.hyve3d.hyve.FileTypes;
import com.quavelin.ihyve3d.nina.ImportProcess;

public class AppControlImportProcess implements ImportProcess {

    private final ImportOptions options;
    private final MenuActionPerformer performer;
    private final FileTypes ftype;
    private final LocalFileScene storage;
    
    @Override
    public String describeMe() {
        return "AppControlImportProcess for "+this.storage.filename;
    }

    public AppControlImportProcess(MenuActionPerformer performer, LocalFileScene storage,
            FileTypes type, ImportOptions options) {
        this.options = options;
        this.performer = performer;
        this.storage = storage;
        this.ftype = type;
    }

    @Override
    public void run() {
        // If any of the four constructor arguments was null, run returns without importing and
        // without printing anything.
        if ((this.performer!=null) && (this.storage!=null) && (this.ftype!=null) && (this.options!=null)) {
            System.out.println("Options: "+options.toImportOptionsString());
            this.performer.importLocalFile(
                    this.storage.directory, 
                    this.storage.filename, 
                    this.ftype,
                    this.options.toImportOptionsString()
                    );
        } 
    }

    @Override
    public ImportOptions getOptions() {
        return options;
    }

}
