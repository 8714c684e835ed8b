/*
 * Package-private interface of one-letter members taking timestamps, a map, text and a collection.
 */
package com.google.b.a.a;

import java.util.Collection;
import java.util.Map;

interface f {
  void a();

  void close();

  void a(long timestamp);

  void a(Map map, long timestamp, String text,
      Collection collection);

  o b();
}
