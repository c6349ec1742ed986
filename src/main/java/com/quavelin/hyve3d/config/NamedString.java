/*
 * Bean pairing a name with a string, reported as the property named string; setting null fires an
 * event even when the old value was also null.
 */
package com.quavelin.hyve3d.config;

public class NamedString extends SimpleBeanSupport {

    private String string;
    private String name;

    public NamedString(String name, String value) {
        this.name = name;
        setString(value);
    }

    public String getName() {
        return name;
    }

    public void setString(String value) {
        String old = string;
        string = value;
        fireChange("string", old, string);
    }

    public String getString() {
        return string;
    }
}
