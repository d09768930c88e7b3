package com.prirara.nE2Link.utils.rpc.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Provide information on how a field should be serialized/deserialized.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializableProperty
{
  /**
   * Explicitly define a serialization property name. This is the name that
   * should be used in JSON. Otherwise
   * the name of the field will be used.
   * @return the name used in the serialized object.
   */
  public String serializedName() default "";

  /**
   * Define a getter to be used for retrieving the
   * field value from an object when the field cannot be accessed directly.
   * Default is the according getXYZ method.
   * Provide a name if you have another method to retrieve the field value than
   * the default one.
   * @return Name of the method to be used as explicit getter.
   */
  public String getterName() default "";

  /**
   * Define a setter to be used for setting the
   * field value on an object when the field cannot be accessed directly.
   * Default is the according setXYZ method.
   * Provide a name if you have another method to set the field value than
   * the default one.
   * @return Name of the method to be used as explicit setter.
   */
  public String setterName() default "";
}
