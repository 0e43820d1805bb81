/*
 * Field annotation telling RInject which resource name and type to look up; an empty name means
 * the field's name is used.
 */
package x.dating.lib.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 资源注释
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface XResource {

    String name() default "";

    String type() default "layout";
}
