// Stand-in for the framework API: marks a method that answers a library message.
package com.oracle.truffle.api.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface ExportMessage {
}
