/*
 * Marker kept at runtime for reflection, placed on fields or methods such as Config's url and
 * feedback.
 */
package ru.mellelia.android.client.beans;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Required {
}
