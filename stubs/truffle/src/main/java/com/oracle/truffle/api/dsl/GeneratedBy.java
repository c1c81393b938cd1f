// Stand-in for the framework API: names the class that a generated file was made from.
package com.oracle.truffle.api.dsl;

public @interface GeneratedBy {
    Class<?> value();
}
