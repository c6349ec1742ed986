/*
 * Frame-driven animation lifecycle: update receives the frame time, and start and stop switch
 * running.
 */
package com.quavelin.hyve3d.core.animation;

public interface SimpleAnimation
{
    public void update(float tpf);
    public void start();
    public void stop();
    public boolean isFinished();
    public boolean isRunning();
}
