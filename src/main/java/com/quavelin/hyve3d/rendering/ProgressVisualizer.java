package com.quavelin.hyve3d.rendering;

/**
 * Receives a two-line status text and notices of completed steps.
 */
public interface ProgressVisualizer {

    /** sets the text shown by the progress visualizer
     * @param titletext is the string shown (1st line)
     * @param messagetext is a string shown (2nd line)
     */
    public void setProgressText(String titletext, String messagetext);

    /** indicates that a step of progress is complete
     * @param string describes the completed step
     */
    public void setProgressComplete(String string);

}
