// Stand-in for ActivityRouter's @Router annotation, which no registry serves: marks an activity
// with the link patterns (e.g. "category/:categoryId") that Routers matches against app links.
package com.github.mzule.activityrouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Router {
    /** Patterns: path segments separated by '/', a segment ":name" captures that segment as extra "name". */
    String[] value();
}
