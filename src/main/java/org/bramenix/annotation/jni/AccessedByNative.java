package org.bramenix.annotation.jni;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 这个注解会生成一个java字段的声明到对应的本机代码头文件中。
 * 这个字段还可以使用GetFieldId()的本机代码。
 * <p>
 * Annotation which generates a Java field declaration in a native code header file.
 * The field can then be accessed with GetFieldId() in native code.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface AccessedByNative {

}
