/*
 * Contract for a push backend: a name, a message provider, registration and its removal, and alias
 * and tag changes, each taking an Android Context.
 */
package com.ixnotia.dmpushsdk.toppushforeign.core;

import android.content.Context;

public interface PushProvider {

    public String getName();

    public void setMessageProvider(MessageProvider messageProvider);

    public void registerPush(Context context);

    public void unRegisterPush(Context context);

    public void setAlias(Context context, String alias);

    public void unsetAlias(Context context, String alias);

    public void setTags(Context context, String... tags);

    public void unsetTags(Context context, String... tags);

}
