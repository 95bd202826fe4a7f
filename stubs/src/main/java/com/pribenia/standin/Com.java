/* Stand-in for the host platform's API (see stubs/README.md): base of the stand-in's COM-style objects. */
package com.pribenia.standin;

import com.pribenia.modeling.api.MegaCOMObject;
import java.util.function.BiFunction;

/** A COM-style object: every invoke* goes to call(name, args). */
public abstract class Com implements MegaCOMObject {
  protected abstract Object call(String name, Object[] args);

  /** A COM object answering with f. */
  public static Com of(BiFunction<String, Object[], Object> f) {
    return new Com() {
      @Override
      protected Object call(String name, Object[] args) {
        return f.apply(name, args);
      }
    };
  }

  /** The failure for a host function that the stand-in does not give. */
  public static UnsupportedOperationException unsupported(String what) {
    return new UnsupportedOperationException("host function not available in the stand-in: " + what);
  }

  @Override
  public Object invokeFunction(String name, Object... args) {
    return call(name, args);
  }

  @Override
  public Object invokePropertyGet(String name, Object... args) {
    return call(name, args);
  }

  @Override
  public void invokePropertyPut(String name, Object... args) {
    call(name, args);
  }

  @Override
  public void invokeMethod(String name, Object... args) {
    call(name, args);
  }

  @Override
  public boolean isMemberName(String name) {
    return false;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  public void release() {
  }
}
