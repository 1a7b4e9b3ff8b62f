// Stand-in for the shrunk network-library error type (com.a.a.u).
package com.a.a;

public class u extends Exception {
  public u() { super(); }
  public u(String message) { super(message); }
  public u(Throwable cause) { super(cause); }
}
