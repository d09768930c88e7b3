/*
 * Runtime-retained marker annotation for methods, with no values, so reflection can find the
 * methods that carry it.
 */
package com.prirara.nE2Link.utils.rpc.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SerializerInit {

}
