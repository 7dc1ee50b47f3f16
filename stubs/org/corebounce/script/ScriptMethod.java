// Stand-in for the host's scripting (org.corebounce.script): names a method for scripts.
package org.corebounce.script;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ScriptMethod {
	String name();

	String description() default "";

	String returnDescription() default "";

	boolean forTesting() default false;
}
