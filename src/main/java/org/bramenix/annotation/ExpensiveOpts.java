package org.bramenix.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 昂贵操作声明注解
 * <p>
 * 用于为执行耗时操作的方法内用
 * 表示改方法内有耗时操作
 * </p>
 */
@Retention(RetentionPolicy.CLASS)//定义注解的保留期包括: 源码(source)、类文件(class)、运行时(runtime)
@Target(ElementType.METHOD)//定义注解可以放置在哪些元素上
public @interface ExpensiveOpts {
}
