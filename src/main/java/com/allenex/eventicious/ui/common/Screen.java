/*
 * Marker annotation for types; runtime retention keeps it readable through reflection while the
 * app runs.
 */
package com.allenex.eventicious.ui.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Screen {}
