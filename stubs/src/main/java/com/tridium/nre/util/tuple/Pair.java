// Stand-in for the host framework's com.tridium.nre.util.tuple.Pair (the host is not part of this repository).
package com.tridium.nre.util.tuple;

/** Two values. */
public class Pair<A, B>
{
  public Pair(A first, B second)
  {
    this.first = first;
    this.second = second;
  }

  public A getFirst() { return first; }

  public B getSecond() { return second; }

  private final A first;
  private final B second;
}
