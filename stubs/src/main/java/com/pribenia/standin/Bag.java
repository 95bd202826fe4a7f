/* Stand-in for the host platform's API (see stubs/README.md): the property bag made by createMegaObject("MegaPropBag"). */
package com.pribenia.standin;

import java.util.HashMap;
import java.util.Map;

/** Dim(name) declares a property, invokePropertyPut(name, v) sets it, invokeFunction(name) reads it (Java objects come back bridged). */
final class Bag extends Com {
  private final Map<String, Object> values = new HashMap<>();
  private final Repository r;

  Bag(Repository r) {
    this.r = r;
  }

  @Override
  protected Object call(String name, Object[] args) {
    if (name.equalsIgnoreCase("Dim")) {
      values.putIfAbsent(String.valueOf(args[0]), null);
      return null;
    }
    if (!values.containsKey(name)) throw new IllegalArgumentException("property bag has no " + name + " (use Dim first)");
    return Bridge.wrap(values.get(name), r);
  }

  @Override
  public void invokePropertyPut(String name, Object... args) {
    if (!values.containsKey(name)) throw new IllegalArgumentException("property bag has no " + name + " (use Dim first)");
    values.put(name, args[0]);
  }

  @Override
  public boolean isMemberName(String name) {
    return values.containsKey(name);
  }
}
