/*
 * Method annotation that carries a free-text description; RUNTIME retention keeps it readable by
 * reflection, and @Documented puts it in generated docs.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tags a method with a description.
 */
@Documented												//use in documentation
		@Retention(RetentionPolicy.RUNTIME)			//kept at runtime
		@Target(value = {ElementType.METHOD})	//use annotation on methods
public @interface MethodDescription
{
	String description() default "";
}
