/*
 * Takes Runnable tasks through addTodo; when and where they run is left to implementations.
 */
package com.quavelin.hyve3d.hyve;

public interface QueuedRunner {

    public void addTodo(Runnable todo);

}
