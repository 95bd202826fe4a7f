/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.api.util;

import com.pribenia.modeling.api.MegaCOMObject;
import com.pribenia.modeling.api.MegaObject;
import com.pribenia.standin.Id;
import java.util.HashMap;
import java.util.Map;

/**
 * A wizard. With an id, run() calls the public method run(MegaObject, MegaWizard) of the Java class that the wizard
 * object names (host-system.json); without one, it prints the message box of MessageBoxWizard.Text / .Caption.
 */
public class MegaWizard {
  private final MegaObject object;
  private final String wizardId;
  private final WizardContext context = new WizardContext();

  /** The wizard's context properties; an id key is compared on its 12 characters only. */
  public static class WizardContext {
    private final Map<String, Object> values = new HashMap<>();

    private static String key(String k) {
      String a = Id.abs(k);
      return a == null ? k : a;
    }

    public void property(String key, Object value) {
      values.put(key(key), value);
    }

    public Object property(String key) {
      return values.get(key(key));
    }
  }

  public MegaWizard(MegaObject object) {
    this(object, null);
  }

  public MegaWizard(MegaObject object, String wizardId) {
    this.object = object;
    this.wizardId = wizardId;
  }

  public WizardContext context() {
    return context;
  }

  public Object run() {
    if (wizardId == null) {
      Object caption = context.property("~d5afJWxbA9j0[MessageBoxWizard.Caption]");
      System.out.println("[MessageBox] " + (caption == null || caption.equals("") ? "" : caption + ": ") + context.property("~t4aftYwbAzG0[MessageBoxWizard.Text]"));
      return null;
    }
    return ((MegaCOMObject) object.getRoot().currentEnvironment().getMacro(wizardId)).invokeFunction("run", object, this);
  }
}
