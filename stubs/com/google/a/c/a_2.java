// Stand-in for Gson's shrunk TypeToken (com.google.a.c.a_2): reads T from a direct anonymous subclass,
// e.g. new a_2<Settings>(){}.getType() gives Settings.class.
package com.google.a.c;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a_2<T> {
  protected a_2() {}

  public Type getType() {
    Type sup = getClass().getGenericSuperclass();
    if (sup instanceof ParameterizedType) return ((ParameterizedType) sup).getActualTypeArguments()[0];
    throw new IllegalStateException("type token needs a type argument");
  }
}
