package com.prirara.nE2Link.utils.rpc.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Configures how the {@link Serializer} handles a POJO class.
 * {@link Serializer#fromJson(Object)} builds only classes that carry this annotation.
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SerializableClass
{
  /**
   * Enable this flag explicitly if you want the fields inherited from
   * superclasses (public or not) to be serialized too.
   *
   * <p>The default is false: only the fields declared in the class itself are used.</p>
   * @return true if the fields of all superclasses should be taken into account for
   * serialization and deserialization
   * @see Serializer#fromJson(Object object)
   */
public boolean includeSuperclass() default false;
}
