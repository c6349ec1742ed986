/*
 * Runtime-retained annotation, readable by reflection, whose single flag defaults to true.
 */
package com.quavelin.hyve3d.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ExportToXMLConfiguration {

    boolean value() default true;
}
