/*
 * Runtime-visible annotation for fields and methods, with a required name and an optional tag list
 * that is empty by default.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Tagged {

	String name();

	String[] tags() default {};
}
