// Stand-in for the host's scripting (org.corebounce.script): names a script method's argument.
package org.corebounce.script;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ScriptArgument {
	String name();

	String description() default "";
}
