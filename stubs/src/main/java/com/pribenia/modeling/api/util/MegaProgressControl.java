/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.api.util;

import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.standin.Com;

/** A progress display: prints each status and text; nothing is ever cancelled unless setAbortFlag(true) is called. */
public class MegaProgressControl {
  /** invokeMethod("IsCancelable", Boolean) records whether the run may be cancelled. */
  public MegaCOMObject basedObj;
  private String status = "", text = "";
  private boolean abort, cancelable;

  public MegaProgressControl(MegaRoot root) {
    basedObj = Com.of((name, a) -> {
      if (!name.equals("IsCancelable")) throw Com.unsupported(name + " on a progress control");
      cancelable = (Boolean) a[0];
      return null;
    });
  }

  public void create() {
  }

  public void destroy() {
  }

  public boolean abort() {
    return abort;
  }

  public void setAbortFlag(boolean flag) {
    abort = flag;
  }

  public void status(String text) {
    status = text;
    System.out.println("[progress] " + text);
  }

  public String status() {
    return status;
  }

  public void text(String text) {
    this.text = text;
    System.out.println("[progress] " + text);
  }

  public String text() {
    return text;
  }

  public void setRange(int first, int last) {
  }

  public void setGauge(int value) {
  }

  public void incrementRange(int range) {
  }
}
