// Stand-in for the framework API: marks a library parameter that the generated export supplies.
package com.oracle.truffle.api.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
public @interface CachedLibrary {
    String value() default "";

    String limit() default "";
}
