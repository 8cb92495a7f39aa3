package com.ixnotia.dmpushsdk.toppushforeign.core;

/**
 * The service class that DMPushManager registers with TopPushClient; nothing delivers to it yet.
 */
public class PushIntentService {

}
