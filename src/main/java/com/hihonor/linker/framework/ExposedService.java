/*
 * Runtime-visible annotation for types, carrying a string array impl that is empty unless given.
 */
package com.hihonor.linker.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExposedService {
    String[] impl() default {};
}
