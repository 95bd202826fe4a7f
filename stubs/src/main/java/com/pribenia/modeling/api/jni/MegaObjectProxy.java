/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.modeling.api.jni;

import com.pribenia.modeling.api.MegaObject;

public abstract class MegaObjectProxy implements MegaObject {
}
