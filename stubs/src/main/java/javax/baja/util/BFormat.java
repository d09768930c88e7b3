// Stand-in for the host framework's javax.baja.util.BFormat (the host is not part of this repository).
package javax.baja.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A text pattern with scripts between percent signs, filled in from a target object.
 * A script is a dot-separated path walked from the target: each step is a property of a complex
 * or else a public method named like the step, or "get" plus the step capitalized, taking no
 * argument or a Context ("%parent.units.value.ordinal%", "%navOrd%", "%out.valueToString%").
 * "%lexicon(module:key)%" is the text of a lexicon key and "%%" a percent sign. A script that
 * cannot be resolved is written as "%err:script%".
 */
public final class BFormat
  extends BSimple
{
  public static BFormat make(String format)
  {
    return format.isEmpty() ? DEFAULT : new BFormat(format);
  }

  private BFormat(String format)
  {
    this.format = format;
  }

  public String getFormat()
  {
    return format;
  }

  public String format(Object target)
  {
    return format(target, null);
  }

  public String format(Object target, Context context)
  {
    StringBuilder text = new StringBuilder();
    int index = 0;
    while (index < format.length())
    {
      char c = format.charAt(index);
      int end = c == '%' ? format.indexOf('%', index + 1) : -1;
      if (end < 0)
      {
        text.append(c);
        index++;
        continue;
      }
      String script = format.substring(index + 1, end);
      text.append(script.isEmpty() ? "%" : evaluate(script, target, context));
      index = end + 1;
    }
    return text.toString();
  }

  private static String evaluate(String script, Object target, Context context)
  {
    try
    {
      if (script.startsWith("lexicon(") && script.endsWith(")"))
      {
        String entry = script.substring("lexicon(".length(), script.length() - 1);
        int colon = entry.indexOf(':');
        return Lexicon.make(Sys.getModule(entry.substring(0, colon)), context).get(entry.substring(colon + 1));
      }
      Object value = target;
      for (String step : script.split("\\."))
      {
        value = step(value, step, context);
      }
      if (value == null)
      {
        return "null";
      }
      return value instanceof BObject ? ((BObject)value).toString(context) : String.valueOf(value);
    }
    catch (Exception e)
    {
      return "%err:" + script + "%";
    }
  }

  private static Object step(Object value, String step, Context context)
    throws Exception
  {
    if (value instanceof BComplex)
    {
      Slot slot = ((BComplex)value).getSlot(step);
      if (slot != null && slot.isProperty())
      {
        return ((BComplex)value).get(slot.asProperty());
      }
    }
    String getter = "get" + Character.toUpperCase(step.charAt(0)) + step.substring(1);
    for (String name : new String[] { step, getter })
    {
      Method withContext = null;
      Method withoutArgument = null;
      for (Method method : value.getClass().getMethods())
      {
        if (!method.getName().equals(name) || Modifier.isStatic(method.getModifiers()))
        {
          continue;
        }
        Class<?>[] parameters = method.getParameterTypes();
        if (parameters.length == 1 && parameters[0] == Context.class)
        {
          withContext = method;
        }
        else if (parameters.length == 0)
        {
          withoutArgument = method;
        }
      }
      if (withContext != null)
      {
        return withContext.invoke(value, context);
      }
      if (withoutArgument != null)
      {
        return withoutArgument.invoke(value);
      }
    }
    throw new NoSuchFieldException(step);
  }

  @Override
  public String encodeToString()
  {
    return format;
  }

  @Override
  public BObject decodeFromString(String text)
  {
    return make(text);
  }

  @Override
  public int hashCode()
  {
    return format.hashCode();
  }

  @Override
  public boolean equals(Object other)
  {
    return other instanceof BFormat && ((BFormat)other).format.equals(format);
  }

  @Override
  public String toString()
  {
    return format;
  }

  private final String format;

  public static final BFormat DEFAULT = new BFormat("");

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFormat.class);
}
