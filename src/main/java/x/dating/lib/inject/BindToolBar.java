/*
 * Class annotation, also found on subclasses, whose hasToolBar value XInject passes to the
 * annotated object's public setHasToolBar(boolean) method.
 */
package x.dating.lib.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindToolBar {

    boolean hasToolBar() default true;
}
