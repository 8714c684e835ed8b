/*
 * Package-private interface with close, list, string and boolean-returning members.
 */
package com.google.b.a.a;

import java.util.List;

interface o {
  void close();

  int a(List list);

  boolean a();

  void a(String value);
}
