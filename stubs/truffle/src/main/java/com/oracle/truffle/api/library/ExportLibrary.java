// Stand-in for the framework API: marks a class whose <Name>Gen class registers its export.
package com.oracle.truffle.api.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExportLibrary {
    Class<? extends Library> value();

    String delegateTo() default "";
}
