// Stand-in for the host framework's validation of a set (the host is not part of this repository).
package javax.baja.sys;

/** One property about to be set. */
final class SetValidatable
  implements Validatable
{
  SetValidatable(BComplex complex, Property property, BValue proposedValue)
  {
    this.complex = complex;
    this.property = property;
    this.proposedValue = proposedValue;
  }

  @Override
  public BComplex getExistingComplex() { return complex; }

  @Override
  public Property[] getModifiedProperties() { return new Property[] { property }; }

  @Override
  public BValue getExistingValue(Property p) { return complex.get(p); }

  @Override
  public BValue getProposedValue(Property p) { return p == property ? proposedValue : complex.get(p); }

  private final BComplex complex;
  private final Property property;
  private final BValue proposedValue;
}
