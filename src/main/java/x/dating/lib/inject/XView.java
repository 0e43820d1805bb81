/*
 * Field annotation giving the view id, which defaults to the field name, and the parent id that
 * XInject passes to its ViewFinder.
 */
package x.dating.lib.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface XView {

    String id() default "";
    String parentId() default "";
}
