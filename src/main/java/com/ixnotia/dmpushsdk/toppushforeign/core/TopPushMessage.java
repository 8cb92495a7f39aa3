package com.ixnotia.dmpushsdk.toppushforeign.core;

/**
 * One push event as the listeners receive it. The message type tells them apart: 1 arrived, 2
 * clicked, any other a pass-through message.
 */
public class TopPushMessage {

    private String content;
    private int messageType;
    private String title;
    private String description;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
