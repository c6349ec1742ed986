/*
 * Empty class with no members; MenuApplication.getOSXApplicationAdapter returns this type.
 */
package com.quavelin.hyveclient.ControlUI;

public class OSXApplicationAdapter {
}
