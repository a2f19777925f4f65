package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a parameter with a label and a format.
 */
@Documented												//use in documentation
		@Retention(RetentionPolicy.RUNTIME)			//kept at runtime
		@Target(value = {ElementType.PARAMETER})	//use annotation on parameters
public @interface FormatAnnotation
{
	String label() default "";
	
	String format() default "binary";
}
