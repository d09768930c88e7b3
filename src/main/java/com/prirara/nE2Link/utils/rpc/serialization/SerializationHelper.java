/*
 * Decides which fields of a class are serialized, which JSON name each field uses, and which
 * accessor methods stand in for direct field access. Listing fields goes through
 * shouldIncludeSuperclass, then getFields, and keeps only SerializableProperty fields whenever any
 * are present. getFieldValue and setFieldValue read and write one field at a time. They use direct
 * access first and fall back to the getter or setter names built here. isNativeType sorts value
 * types into simple values and other objects.
 */
package com.prirara.nE2Link.utils.rpc.serialization;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.stream.Stream;

public class SerializationHelper
  {
    public static String getSerializedPropertyName(Field field)
      {
        // A non-empty serializedName in the SerializableProperty annotation wins; an annotation
        // whose serializedName is empty falls through to the Java field name.
        String serializedName = field.isAnnotationPresent(SerializableProperty.class) &&
            !field.getDeclaredAnnotation(SerializableProperty.class).serializedName().isEmpty()
            ? field.getDeclaredAnnotation(SerializableProperty.class).serializedName()
            : field.getName();

        return serializedName;
      }

    public static String getGetterName(Field field)
      {
        // Without a custom getterName, the name is built from the field name: field "count" gives
        // "getCount". Boolean fields also get the "get" prefix here, never "is".
        String getterName = field.isAnnotationPresent(SerializableProperty.class) &&
            !field.getDeclaredAnnotation(SerializableProperty.class).getterName().isEmpty()
            ? field.getDeclaredAnnotation(SerializableProperty.class).getterName()
            : "get" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);

        return getterName;
      }

    public static String getSetterName(Field field)
      {
        // Built the same way as the getter name: field "count" gives "setCount" unless the
        // annotation supplies a non-empty setterName.
        String setterName = field.isAnnotationPresent(SerializableProperty.class) &&
            !field.getDeclaredAnnotation(SerializableProperty.class).setterName().isEmpty()
            ? field.getDeclaredAnnotation(SerializableProperty.class).setterName()
            : "set" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);

        return setterName;
      }

    public static boolean shouldIncludeSuperclass(Class<?> clazz)
      {
        // Only an annotation placed on this class itself is read, so a SerializableClass on a
        // superclass does not switch the flag on for a subclass; no annotation means false.
        SerializableClass[] serializables = clazz.getDeclaredAnnotationsByType(SerializableClass.class);
        return serializables.length > 0 && serializables[0].includeSuperclass();
      }

    public static Field[] getSerializableFields(Class<?> clazz)
      {
        boolean includeSuperclass = shouldIncludeSuperclass(clazz);
        return getSerializableFields(clazz, includeSuperclass);
      }

    public static Field[] getSerializableFields(Class<?> clazz, boolean includeSuperclass)
      {
        boolean hasPropertyAnnotations = hasSerializablePropertyAnnotations(clazz, includeSuperclass);
        Field[] serializableFields = getFields(clazz, includeSuperclass);
        // If even one field in scope is annotated, the unannotated ones drop out: fields a and b
        // with only b annotated give [b], and with neither annotated both a and b are kept.
        if (hasPropertyAnnotations)
          {
            serializableFields = Arrays.stream(serializableFields)
                .filter(field -> field.isAnnotationPresent(SerializableProperty.class))
                .toArray(Field[]::new);
          }

        return serializableFields;
      }

    private static boolean hasSerializablePropertyAnnotations(Class<?> clazz, boolean checkSupertypes)
      {
        Field[] serializableFields = getFields(clazz, checkSupertypes);
        return Arrays.stream(serializableFields)
                     .anyMatch(field -> field.isAnnotationPresent(SerializableProperty.class));
      }

    private static Field[] getFields(Class<?> clazz, boolean includeSuperclass)
      {
        // the fields declared in the class, then, if asked, those of each superclass, of any access
        Field[] fields = clazz.getDeclaredFields();
        // The walk climbs to the root of the hierarchy, so the result lists this class's fields
        // first, then its direct superclass's, and so on upward.
        for (Class<?> superclass = clazz.getSuperclass(); includeSuperclass && superclass != null; superclass = superclass.getSuperclass())
          {
            fields = Stream.concat(Arrays.stream(fields), Arrays.stream(superclass.getDeclaredFields())).toArray(Field[]::new);
          }
        return fields;
      }
    

    public static Object getFieldValue(Object objectToSerialize, Field field) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
      {
        Object propertyValue = null;
        
        // Public fields are read straight through reflection without changing accessibility.
        if (Modifier.isPublic(field.getModifiers()))
          {
            propertyValue = field.get(objectToSerialize);
          }
        else
          {
            try
              {
                // Other fields are opened inside a privileged block; if that raises a
                // SecurityException, the value comes from a public no-argument getter found on the
                // object's runtime class.
                AccessController.doPrivileged(new PrivilegedAction<Void>() {
                  @Override
                  public Void run() {
                      field.setAccessible(true);
                      return null;
                  }
                });
                  
                propertyValue = field.get(objectToSerialize);
              }
            catch (SecurityException e)
              {
                String getterName = SerializationHelper.getGetterName(field);
                Method getter = objectToSerialize.getClass().getMethod(getterName);
                propertyValue = getter.invoke(objectToSerialize);
              }
          }
        
        return propertyValue;
      }
    
    public static void setFieldValue(Object objectToDeserialize, Field field, Object value) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
      {
        if (Modifier.isPublic(field.getModifiers()))
          {
            field.set(objectToDeserialize, value);
          }
        else
          {
            try
              {
                // Non-public fields are opened the same way as in getFieldValue before being
                // written.
                AccessController.doPrivileged(new PrivilegedAction<Void>() {
                  @Override
                  public Void run() {
                      field.setAccessible(true);
                      return null;
                  }
                });
                  
                field.set(objectToDeserialize, value);
              }
            catch (SecurityException e)
              {
                String setterName = SerializationHelper.getSetterName(field);
                // The setter is looked up by the runtime class of the value, so its parameter type
                // must be exactly that class: an Integer value does not match a setter that takes
                // int.
                Method setter = objectToDeserialize.getClass().getMethod(setterName, value.getClass());
                setter.invoke(objectToDeserialize, value);
              }
          }
      }

    public static boolean isNativeType(Class clazz)
    {
        // isAssignableFrom is called on clazz, so the result is true when clazz is String, a
        // primitive, one of the listed wrappers, or any supertype of these. For example,
        // Number.class and Object.class both return true.
        return  clazz.isAssignableFrom(String.class) ||
                clazz.isPrimitive() ||
                clazz.isAssignableFrom(Integer.class) ||
                clazz.isAssignableFrom(Double.class) ||
                clazz.isAssignableFrom(Long.class) ||
                clazz.isAssignableFrom(Float.class) ||
                clazz.isAssignableFrom(Short.class) ||
                clazz.isAssignableFrom(Byte.class) ||
                clazz.isAssignableFrom(Character.class) ||
                clazz.isAssignableFrom(Boolean.class);
    }
  }
