/*
 * Holds a mix of field shapes: public and private fields, fields with and without accessors, one
 * field marked ExportToXMLConfiguration(false), lists of strings and of TestClass, and a
 * package-private map of TestClass keyed by string.
 */
package com.quavelin.hyve3d.config;

import com.jme3.math.Quaternion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TestClass {

    private String nixZuSpeichern = "test";

    public String VariableA;

    public String VariableB;

    private Quaternion xyz = null;

    public ArrayList<String> VariableC;

    public ArrayList<TestClass> VariableD;

    public int VariableE;

    /**
     * Annotated with value false, the only field here whose flag differs from the default.
     */
    @ExportToXMLConfiguration(value = false)
    public String VariableF;

    public double VariableG;

    public Quaternion getXyz() {
        return xyz;
    }

    public void setXyz(Quaternion quaternion) {
        xyz = quaternion;
    }

    private String var01 = "private with getter & setter";

    public String getVar01() {
        return var01;
    }

    public void setVar01(String value) {
        var01 = value;
    }

    public String var02 = "private with getter & setter";

    public String getVar02() {
        return "test";
    }

    public void setVar02(String value) {
        var02 = value;
    }

    Map<String, TestClass> maptest = new HashMap<>();
}
