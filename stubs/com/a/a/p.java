// Stand-in for the shrunk network-library response type (com.a.a.p), holding its error listener.
package com.a.a;

public class p {
  public interface a_2 { void a(u error); }
}
