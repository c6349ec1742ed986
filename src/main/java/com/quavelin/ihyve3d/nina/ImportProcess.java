package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.files.ImportOptions;

/**
 * A runnable import that can describe itself and expose its import options.
 */
public interface ImportProcess extends Runnable {
    public String describeMe();
    /**
     * Redeclares Runnable.run. Implementations perform the actual import here.
     */
    public void run();
    public ImportOptions getOptions();
}
