package com.quavelin.hyve3d.rendering;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Lets callers test whether they run on the render thread and otherwise hand work to it, since jME
 * scene graph changes belong there.
 */
public interface Jme3ThreadingHelper {

    /**
     * determines if a thread is the rendering thread of the application
     * @param thread a thread
     * @return true, if the given thread is the actual render thread, false otherwise
     */
    public boolean isThreadEqualToRenderThread(Thread thread);

    /**
     * enqueues a Callable to be executed by the render thread
     * @param call the callable to execute
     * @return a future for the result of the callable
     */
    public <V> Future<V> enqueue(Callable<V> call);

}
