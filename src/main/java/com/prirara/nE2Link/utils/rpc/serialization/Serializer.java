package com.prirara.nE2Link.utils.rpc.serialization;

import com.tridium.box.json.BsonDecoderPlugin;
import com.tridium.box.json.BsonEncoderPlugin;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.baja.sys.BValue;

/**
 * General serializer for POJO types.
 * Niagara BValue types are encoded in the Niagara BSON format.
 */
public class Serializer
  {
    /**
     * Serialize all POJO properties of the given type into a JSONObject including a class field.
     * @param objectToSerialize the object to serialize
     * @return a JSONObject representing the objectToSerialize
     * @throws SerializerException if the object or one of its properties cannot be serialized
     */
    public static Object toJson(Object objectToSerialize) throws SerializerException
      {
        return toJson(objectToSerialize, true);
      }
    

    public static Object toJson(Object objectToSerialize, boolean forceListToJSONArray) throws SerializerException
      {
        if (objectToSerialize == null)
            return null;
        
        Class<?> clazz = objectToSerialize.getClass();
        try
          {
            if (SerializationHelper.isNativeType(clazz))
              {
                return objectToSerialize;
              }
            
            if (objectToSerialize instanceof JSONObject)
              {
                return objectToSerialize;
              }

            if (objectToSerialize instanceof Collection)
            {
              Collection collection = ((Collection<?>) objectToSerialize);
              if(forceListToJSONArray)
              {
                JSONArray serialized = new JSONArray();
                Iterator<?> iter = ((Collection<?>) objectToSerialize).iterator();
                while (iter.hasNext())
                {
                  Object value = iter.next();
                  Object serializedValue = toJson(value, forceListToJSONArray);
                  serialized.put(serializedValue);
                }
                return serialized;
              }
              else
              {
                List<Object> serialized = new ArrayList<>(collection.size());
                Iterator<?> iter = ((Collection<?>) objectToSerialize).iterator();
                while (iter.hasNext())
                {
                  Object value = iter.next();
                  Object serializedValue = toJson(value, forceListToJSONArray);
                  serialized.add(serializedValue);
                }

                return serialized;
              }
            }

            if (objectToSerialize instanceof JSONArray)
            {
                JSONArray serializedArr = new JSONArray();
                JSONArray inputArray = (JSONArray)objectToSerialize;
                for(int i=0; i<inputArray.length();i++)
                {
                  Object value = inputArray.get(i);
                  Object serializedValue = toJson(value, forceListToJSONArray);
                  serializedArr.put(serializedValue);
                }
                return serializedArr;
            }
            
            if (objectToSerialize instanceof BValue)
              {
                String jsonString = BsonEncoderPlugin.marshal((BValue)objectToSerialize);
                return new JSONObject(jsonString);
              }

            if (objectToSerialize instanceof HashMap)
              {
                return new JSONObject((HashMap)objectToSerialize);
              }

            // From now on:
            // only POJO support
            // create JSONObject directly
            boolean includeSuperclass = SerializationHelper.shouldIncludeSuperclass(clazz);
            initSerialization(objectToSerialize, includeSuperclass);
            Field[] serializableFields = SerializationHelper.getSerializableFields(clazz, includeSuperclass);
            JSONObject serializedObject = new JSONObject();
            serializedObject.put("class", clazz.getName());
            for(Field field : serializableFields)
              {
                Object propertyValue = SerializationHelper.getFieldValue(objectToSerialize, field);
                String propertyName = SerializationHelper.getSerializedPropertyName(field);

                Object serializedValue = toJson(propertyValue, forceListToJSONArray);
                serializedObject.put(propertyName, serializedValue);
              }
            
            return serializedObject;
          }
        catch (Exception e)
          {
            throw new SerializerException(String.format("Serializer serialization failure for %s[%s]", objectToSerialize, clazz), e);
          }
      }
    
    public static Object fromJson(Object source) throws SerializerException
      {
        try
          {
            JSONObject json = new JSONObject();
            if(SerializationHelper.isNativeType(source.getClass()))
              {
                return source;
              }
            if(source instanceof Collection)
              {
                List list = new ArrayList(((Collection<?>) source).size());
                for(Object entry : (Collection) source)
                  {
                    list.add(fromJson(entry));
                  }
                return list;
              }
            if(source instanceof JSONArray)
              {
                JSONArray jsonArray = (JSONArray)source;
                List list = new ArrayList(((JSONArray) source).length());
                for(int  i=0; i<jsonArray.length(); i++)
                  {
                    Object value = jsonArray.get(i);
                    list.add(fromJson(value));
                  }
                return list;
              }
            if(source instanceof HashMap)
              {
                return fromJson(new JSONObject((Map)source));
              }
            if(!(source instanceof JSONObject))
              {
                throw new SerializerException(String.format("Unknown type for deserialization"));
              }
            
            JSONObject jsonObj = (JSONObject)source;
            
            // one json object represents one object containing a class field
            if (isNiagaraType(jsonObj))
              {
                // is niagara format
                BValue value = BsonDecoderPlugin.unmarshal(jsonObj);
                return value;
              }
            
            // not niagara format - POJO
            String typeName = jsonObj.optString("class", null);
            if (typeName == null)
              {
                throw new SerializerException(String.format("Unable to deserialize type because class name is missing in \n%s", jsonObj));
              }
            
            Class<?> clazz = null;
            Object deserializedObject = null;
            try
              {
                // only the classes marked for this serializer are built, and no other class is initialized
                clazz = Class.forName(typeName, false, Serializer.class.getClassLoader());
                if (!clazz.isAnnotationPresent(SerializableClass.class))
                  {
                    throw new SerializerException(String.format("Class '%s' is not marked as SerializableClass", typeName));
                  }
                Constructor<?> ctor = clazz.getConstructor();
                deserializedObject = ctor.newInstance();
              }
            catch (ClassNotFoundException e)
              {
                throw new SerializerException(String.format("Class '%s' not found in module", typeName), e);
              }
            catch (NoSuchMethodException | SecurityException e)
            {
              throw new SerializerException(String.format("No accessible default constructor found for class '%s'", typeName), e);
            }
            catch (Exception e)
              {
                throw new SerializerException(String.format("Unable to create instance of class '%s'", typeName), e);
              }
            
            Field[] fieldsToDeserialize = SerializationHelper.getSerializableFields(clazz);
            for(Field field : fieldsToDeserialize)
              {
                String jsonPropertyName = SerializationHelper.getSerializedPropertyName(field);
                Class<?> propertyType = field.getType();

                Object jsonPropertyValue = jsonObj.opt(jsonPropertyName);
                if (jsonPropertyValue == null)
                  {
                    continue;
                  }
                
                if (jsonPropertyValue instanceof Number && !propertyType.isInstance(jsonPropertyValue))
                  {
                    // JSON keeps no number type: a number reads back as the narrowest type that holds it
                    // (an Integer for a small Long, a Double for a float), so it is read again as the field's type
                    Class<?> numberType = MethodType.methodType(propertyType).wrap().returnType();
                    Object value = numberType.getMethod("valueOf", String.class).invoke(null, jsonPropertyValue.toString());
                    SerializationHelper.setFieldValue(deserializedObject, field, value);
                  }
                else if (SerializationHelper.isNativeType(propertyType))
                  {
                    SerializationHelper.setFieldValue(deserializedObject, field, jsonPropertyValue);
                  } 
                // else if jsonPropertyValue is JSONObject -> is still Serialized type!
                else if (BValue.class.isAssignableFrom(propertyType))
                  {
                    BValue value = BsonDecoderPlugin.unmarshal(jsonPropertyValue.toString());
                    SerializationHelper.setFieldValue(deserializedObject, field, value);
                  }
                else if (jsonPropertyValue instanceof JSONObject || jsonPropertyValue instanceof JSONArray ||
                    jsonPropertyValue instanceof Collection)
                  {
                    Object value = fromJson(jsonPropertyValue);
                    SerializationHelper.setFieldValue(deserializedObject, field, value);
                  }
                  else
                    {
                        throw new SerializerException(String.format("Unknown type for deserialization of property %s", field.getName()));
                    }
                }
            
            return deserializedObject;
          }
        catch (Exception e)
          {
            throw new SerializerException(String.format("JSON serialization failure for %s", source.toString()), e);
          }
      }

      private static boolean isNiagaraType(JSONObject serializedObject)
        {
          return ((serializedObject.opt("t") != null) &&
              (serializedObject.opt("nm") != null));
        }

      
      private static void initSerialization(Object objectToSerialize, boolean includeSuperclass) throws SerializerException
        {
          Class clazz = objectToSerialize.getClass();
          Method[] methods = (includeSuperclass) ? clazz.getMethods() : clazz.getDeclaredMethods();
          for(Method method : methods)
            {
              if (method.isAnnotationPresent(SerializerInit.class))
                {
                  if (method.getParameterCount() > 0)
                    {
                      throw new SerializerException(String.format("[%s.%s]: Only methods with no call parameters can be annotated with SerializerInit",
                          clazz.getSimpleName(),
                          method.getName()));
                    }
                  
                  if (!Modifier.isPublic(method.getModifiers()))
                    {
                      throw new SerializerException(String.format("[%s.%s]: Only public methods can be annotated with SerializerInit",
                          clazz.getSimpleName(),
                          method.getName()));
                    }

                  try
                    {
                      method.invoke(objectToSerialize);
                    }
                  catch (IllegalAccessException | InvocationTargetException e)
                    {
                      throw new SerializerException("Failed to invoke method", e);
                    }
                }
            }
        }
  }
