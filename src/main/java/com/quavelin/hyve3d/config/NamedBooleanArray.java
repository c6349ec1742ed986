/*
 * Bean pairing a name with a Boolean array; replacements are reported as the property named value.
 */
package com.quavelin.hyve3d.config;

public class NamedBooleanArray extends SimpleBeanSupport {

    private Boolean[] value;
    private String name;

    public NamedBooleanArray(String name, Boolean[] boolarray) {
        this.name = name;
        setValue(boolarray);
    }

    public String getName() {
        return name;
    }

    public void setValue(Boolean[] boolarray) {
        Boolean[] old = value;
        value = boolarray;
        // Arrays compare by identity, so any new array fires an event, even one with equal
        // contents; the array is stored as passed, not copied.
        fireChange("value", old, value);
    }

    public Boolean[] getValue() {
        return value;
    }
}
