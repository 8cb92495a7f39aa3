/*
 * Empty marker type passed to PushProvider.setMessageProvider.
 */
package com.ixnotia.dmpushsdk.toppushforeign.core;

public interface MessageProvider {

}
