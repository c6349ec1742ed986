/*
 * Quit callback, told by a Source whether System or Window requested it.
 */
package com.quavelin.ihyve3d.nina;

public interface QuitHandler
{
	public static enum Source{System, Window};
	public void quit(Source source);
}
