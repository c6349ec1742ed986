/*
 * Exposes one public, non-final static String, initially "bar", that any class may read or
 * reassign.
 */
package com.quavelin.test;

public class SomeClassInSharedLib {
    
    public static String Foo = "bar";
    
}
