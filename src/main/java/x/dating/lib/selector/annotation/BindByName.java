/*
 * Runtime-retained annotation for class, interface or enum declarations, carrying a required data
 * path and a multi-language flag that defaults to false.
 */
package x.dating.lib.selector.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})//注解能够注解类、接口（包括注解类型）或enum声明
public @interface BindByName {
    public String dataPath(); //加载数据路径

    public boolean isMultiLanguage() default false;//是否多语言,默认否
}
