package org.bramenix.annotation.jni;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation which generates a Java to native binding in a native code header
 * file.
 * 这个注解会产生一个Java的native代码头文件中的一个Java到本机代码的绑定
 *
 * This annotation can be applied to either Java methods or constructors.
 * <p>
 * 这个注释可以应用于Java方法或构造方法。
 * </p>
 *
 * <p>
 * The generated binding forwards calls to the annotated function to its native
 * implementation. Java 'int' and fully-qualified class names are replaced with
 * their primitive JNI C++ type. For example, a constructor that takes a single
 * int argument, e.g. "Inflater(int foo)" yields a constructor binding:
 *
 * <pre>
 * Inflater_Inflater(JNIEnv* env, JavaObjectWrapper&lt;Inflater&gt; caller, jint foo) :
 *   caller_(env, caller) { // initialize caller_
 *   Java_Inflater_Inflater(env, caller, foo);
 * }
 * </pre>
 *
 * <p>
 * The term "caller" refers to the object instance that was used to call this
 * function. A JavaObjectWrapper instance is a smart pointer that "wraps" this
 * Java instance and keeps a weak global reference to this instance (so it can
 * be garbage collected). The JavaObjectWrapper instance is stored as a field
 * 'caller_' in a generated "concrete" subclass of the annotated class. This
 * enables calls in native code back into Java for unannotated methods.
 *
 * <p>
 * In the example above, the JNIEnv field is passed in on a per-call basis,
 * per JNI convention. Java primitives and NULL are converted from their object
 * box values to primitives, e.g. a java.lang.Boolean box would be an jboolean
 * and a LinkedList would be jobject.
 *
 * <h3>Explicit Native Method Names</h3>
 *
 * <p>
 * The default behavior is that the generated binding bridge calls a native
 * function whose name identifies the calling function.
 * The format of this function name is:
 *
 * [<ClassName>::]<FunctionName>[:<Signature>
 *
 * 本地名称调用格式: [<ClassName>::]<FunctionName>:[<Signature>]
 * <p>
 * This is not ideal when native implementations are purposed from "foreign"
 * classes or when the naming convention is violated intentionally.
 * <p>
 * <p>
 * The native name can be explicitly set using a parameter, e.g.
 * <p>
 * <pre>
 * {@literal @CalledByNative("nativeMethodName")}
 * public static int callNative() {
 * // ...
 * }
 * </pre>
 * <p>
 * This enables calls to a method declared in JNI somewhere as
 * "nativeMethodName()".
 * <p>
 * When used, options for generating multiplexing calls are disabled.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface CalledByNative {

    /**
     * 要调用的本地方法的明确声明的名称
     *
     * @return the declared name of the native method to invoke
     */
    String value() default "";

}
