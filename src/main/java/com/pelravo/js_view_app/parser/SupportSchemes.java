/*
 * Class annotation that holds a list of scheme strings; RUNTIME retention keeps it readable by
 * reflection from a loaded class.
 */
package com.pelravo.js_view_app.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SupportSchemes {
    String[] value();
}
