package android.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for RestrictTo of com.android.support:support-annotations. The served one has no default
 * for value(), which the bare uses in the tree need.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD})
public @interface RestrictTo {
    Scope[] value() default {};

    enum Scope {
        /**
         * The library's Scope has more values, such as TESTS.
         */
        LIBRARY
    }
}
