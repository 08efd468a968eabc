/*
 * Module contract: a priority, a tag, and an init step that receives the Application.
 */
package com.zennora.mask.comm;

import android.app.Application;

public interface IModuleLoader {
    int getPriority();

    String getTag();

    void init(Application application);
}
