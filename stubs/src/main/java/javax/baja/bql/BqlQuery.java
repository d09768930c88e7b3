// Stand-in for the host framework's javax.baja.bql.BqlQuery (the host is not part of this repository).
package javax.baja.bql;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A "bql:" query over the components below the object it is resolved on (that object included),
 * in depth-first order. The shapes understood:
 *   select [* | column, ...] from type, ... [where condition]
 * where a condition joins terms with "and", "or", "!" / "not" and parentheses; a term is a path
 * of slot names ("persistentId.value", ".value" on a simple being the simple itself), optionally
 * compared with "=" or "!=" to a literal (a number, 'text', true, false, or a type and its encoded
 * text: nE2Link:UInt64 '5'), or a static function "module:Type.method(argument)" called with the
 * row and the argument (with the row only for "module:Type.method()"). A path with no comparison
 * is true when it is a true boolean. The column "slotPath" is the row's slot path ord; any other
 * column is a path on the row.
 */
public final class BqlQuery
  implements OrdQuery
{
  public static BqlQuery make(String query)
  {
    String body = query.trim();
    return new BqlQuery(body.startsWith("bql:") ? body.substring(4).trim() : body);
  }

  private BqlQuery(String body)
  {
    this.body = body;
  }

  @Override
  public String getScheme() { return "bql"; }

  @Override
  public String getBody() { return body; }

  @Override
  public String toString() { return "bql:" + body; }

  /** Runs the query on the components below the base's object; the target is the result table. */
  public OrdTarget resolve(OrdTarget base)
  {
    Parser parser = new Parser(tokenize(body));
    parser.expect("select");
    List<String> columnNames = new ArrayList<>();
    while (!parser.peekIs("from"))
    {
      String token = parser.next();
      if (!token.equals("*") && !token.equals(","))
      {
        columnNames.add(token);
      }
    }
    parser.expect("from");
    List<Type> types = new ArrayList<>();
    types.add(Sys.getType(parser.next()));
    while (parser.peekIs(","))
    {
      parser.next();
      types.add(Sys.getType(parser.next()));
    }
    Condition condition = row -> true;
    if (parser.peekIs("where"))
    {
      parser.next();
      condition = parser.parseOr();
    }
    if (parser.peek() != null)
    {
      throw new IllegalArgumentException("Unexpected '" + parser.peek() + "' in " + this);
    }

    List<BObject> rows = new ArrayList<>();
    collect(base.get(), types, condition, rows);
    List<Column> columns = new ArrayList<>();
    for (String name : columnNames)
    {
      columns.add(new NamedColumn(name));
    }
    return new OrdTarget(new BqlTable(rows, columns));
  }

  private static void collect(BObject object, List<Type> types, Condition condition, List<BObject> rows)
  {
    if (!(object instanceof BComponent))
    {
      return;
    }
    for (Type type : types)
    {
      if (object.getType().is(type))
      {
        if (condition.test(object))
        {
          rows.add(object);
        }
        break;
      }
    }
    for (BComponent child : ((BComponent)object).getChildren(BComponent.class))
    {
      collect(child, types, condition, rows);
    }
  }

////////////////////////////////////////////////////////////////
// Values
////////////////////////////////////////////////////////////////

  /** The value at the dotted path on the object; ".value" of a simple is the simple itself. */
  static Object pathValue(BObject object, String path)
  {
    if (path.equals("slotPath"))
    {
      return object instanceof BComponent ? ((BComponent)object).getSlotPathOrd() : null;
    }
    Object value = object;
    for (String name : path.split("\\."))
    {
      if (value instanceof BComplex)
      {
        value = ((BComplex)value).get(name);
      }
      else if (!(value instanceof BSimple && name.equals("value")))
      {
        return null;
      }
    }
    return value;
  }

  static String text(Object value)
  {
    try
    {
      return value instanceof BSimple ? ((BSimple)value).encodeToString() : String.valueOf(value);
    }
    catch (Exception e)
    {
      return String.valueOf(value);
    }
  }

  static boolean isTrue(Object value)
  {
    return (value instanceof BBoolean && ((BBoolean)value).getBoolean()) || Boolean.TRUE.equals(value);
  }

  static boolean sameValue(Object value, String literal)
  {
    if (value == null)
    {
      return false;
    }
    String valueText = text(value);
    if (valueText.equals(literal))
    {
      return true;
    }
    try
    {
      return Double.parseDouble(valueText) == Double.parseDouble(literal);
    }
    catch (NumberFormatException e)
    {
      return false;
    }
  }

  /**
   * Calls the static method "module:Type.method" with the row and the argument made from text, or
   * with the row only when the parentheses are empty.
   */
  static Object call(String function, BObject row, String argument)
  {
    int dot = function.lastIndexOf('.');
    Class<?> owner = Sys.getType(function.substring(0, dot)).getTypeClass();
    String methodName = function.substring(dot + 1);
    for (Method method : owner.getMethods())
    {
      Class<?>[] parameters = method.getParameterTypes();
      if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
        && parameters.length == (argument.isEmpty() ? 1 : 2))
      {
        try
        {
          if (parameters.length == 1)
          {
            return method.invoke(null, row);
          }
          Object converted = parameters[1] == String.class ? argument
            : parameters[1].getMethod("make", String.class).invoke(null, argument);
          return method.invoke(null, row, converted);
        }
        catch (ReflectiveOperationException e)
        {
          throw new IllegalArgumentException("Cannot call " + function + "(" + argument + ")", e);
        }
      }
    }
    throw new IllegalArgumentException("No function " + function);
  }

////////////////////////////////////////////////////////////////
// Parse
////////////////////////////////////////////////////////////////

  private interface Condition
  {
    boolean test(BObject row);
  }

  private static List<String> tokenize(String text)
  {
    List<String> tokens = new ArrayList<>();
    int i = 0;
    while (i < text.length())
    {
      char c = text.charAt(i);
      if (Character.isWhitespace(c))
      {
        i++;
      }
      else if (c == '\'')
      {
        int end = text.indexOf('\'', i + 1);
        if (end < 0)
        {
          throw new IllegalArgumentException("Unclosed quote in " + text);
        }
        tokens.add(text.substring(i, end + 1));
        i = end + 1;
      }
      else if (c == '!' && i + 1 < text.length() && text.charAt(i + 1) == '=')
      {
        tokens.add("!=");
        i += 2;
      }
      else if ("!=(),*".indexOf(c) >= 0)
      {
        tokens.add(String.valueOf(c));
        i++;
      }
      else
      {
        int start = i;
        while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && "!=(),*'".indexOf(text.charAt(i)) < 0)
        {
          i++;
        }
        tokens.add(text.substring(start, i));
      }
    }
    return tokens;
  }

  private static final class Parser
  {
    Parser(List<String> tokens)
    {
      this.tokens = tokens;
    }

    String peek() { return position < tokens.size() ? tokens.get(position) : null; }

    boolean peekIs(String token) { return token.equalsIgnoreCase(String.valueOf(peek())); }

    String next()
    {
      if (position >= tokens.size())
      {
        throw new IllegalArgumentException("Query ends too early");
      }
      return tokens.get(position++);
    }

    void expect(String token)
    {
      String found = next();
      if (!found.equalsIgnoreCase(token))
      {
        throw new IllegalArgumentException("Expected '" + token + "' but found '" + found + "'");
      }
    }

    Condition parseOr()
    {
      Condition left = parseAnd();
      while (peekIs("or"))
      {
        next();
        Condition first = left;
        Condition second = parseAnd();
        left = row -> first.test(row) || second.test(row);
      }
      return left;
    }

    Condition parseAnd()
    {
      Condition left = parseUnary();
      while (peekIs("and"))
      {
        next();
        Condition first = left;
        Condition second = parseUnary();
        left = row -> first.test(row) && second.test(row);
      }
      return left;
    }

    Condition parseUnary()
    {
      if (peekIs("!") || peekIs("not"))
      {
        next();
        Condition inner = parseUnary();
        return row -> !inner.test(row);
      }
      if (peekIs("("))
      {
        next();
        Condition inner = parseOr();
        expect(")");
        return inner;
      }
      return parseTerm();
    }

    Condition parseTerm()
    {
      String operand = next();
      if (peekIs("("))
      {
        next();
        StringBuilder argument = new StringBuilder();
        while (!peekIs(")"))
        {
          argument.append(next());
        }
        next();
        String argumentText = argument.toString();
        return row -> isTrue(call(operand, row, argumentText));
      }
      // Only = and != are understood here, unlike Niagara's BQL, which also compares with <, >,
      // <=, >= and like; for example "where value < 5" parses "value" as a path term, leaves "<"
      // unread, and resolve then throws IllegalArgumentException for the unexpected token.
      if (peekIs("=") || peekIs("!="))
      {
        boolean equal = next().equals("=");
        String literal = parseLiteral();
        return row -> sameValue(pathValue(row, operand), literal) == equal;
      }
      return row -> isTrue(pathValue(row, operand));
    }

    /** The literal's text: a quoted text without its quotes, a type's encoded text, or a word. */
    String parseLiteral()
    {
      String token = next();
      if (token.startsWith("'"))
      {
        return token.substring(1, token.length() - 1);
      }
      String following = peek();
      if (token.indexOf(':') > 0 && following != null && following.startsWith("'"))
      {
        next();
        return following.substring(1, following.length() - 1);
      }
      return token;
    }

    private final List<String> tokens;
    private int position;
  }

////////////////////////////////////////////////////////////////
// Table
////////////////////////////////////////////////////////////////

  private static final class NamedColumn
    implements Column
  {
    NamedColumn(String name)
    {
      this.name = name;
    }

    @Override
    public String toString() { return name; }

    private final String name;
  }

  /** The rows a query found. */
  private static final class BqlTable
    extends BObject
    implements BITable<BObject>
  {
    BqlTable(List<BObject> rows, List<Column> columns)
    {
      this.rows = rows;
      this.columns = Collections.unmodifiableList(columns);
    }

    @Override
    public TableCursor<BObject> cursor() { return new RowCursor(rows.iterator()); }

    @Override
    public List<Column> getColumns() { return columns; }

    private final List<BObject> rows;
    private final List<Column> columns;
  }

  private static final class RowCursor
    implements TableCursor<BObject>
  {
    RowCursor(Iterator<BObject> rows)
    {
      this.rows = rows;
    }

    @Override
    public boolean next()
    {
      current = rows.hasNext() ? rows.next() : null;
      return current != null;
    }

    @Override
    public BObject get() { return current; }

    @Override
    public BObject cell(Column column)
    {
      Object value = pathValue(current, column.toString());
      return value instanceof BObject ? (BObject)value : null;
    }

    @Override
    public Stream<BObject> stream()
    {
      return StreamSupport.stream(Spliterators.spliteratorUnknownSize(rows, Spliterator.ORDERED), false);
    }

    @Override
    public void close() {}

    private final Iterator<BObject> rows;
    private BObject current;
  }

  private final String body;
}
