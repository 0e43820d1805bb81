package x.dating.lib.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a public method taking one View as the click handler of the views named in ids.
 */
@EventBase
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XClick {

    // View id names, looked up like XView ids.
    String[] ids();

    // Parent id names by position; an id without one is searched in the whole finder.
    String[] parentIds() default {};
}
