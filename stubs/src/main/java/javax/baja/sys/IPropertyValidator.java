// Stand-in for the host framework's javax.baja.sys.IPropertyValidator (the host is not part of this repository).
package javax.baja.sys;

/** Checks new property values before they are set; throws to refuse them. */
public interface IPropertyValidator
{
  void validateSet(Validatable validatable, Context context);
}
