// Stand-in for the host framework's javax.baja.sys.Validatable (the host is not part of this repository).
package javax.baja.sys;

/** The properties about to be set on a complex, with their current and proposed values. */
public interface Validatable
{
  BComplex getExistingComplex();

  Property[] getModifiedProperties();

  BValue getExistingValue(Property property);

  BValue getProposedValue(Property property);
}
