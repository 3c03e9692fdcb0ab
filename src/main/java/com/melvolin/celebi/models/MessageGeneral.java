/*
 * Holds a message's text and two flags read from the JSON keys content, isBlocking and
 * showMessage. Each field is marked @Expose, so a Gson instance that drops unexposed fields still
 * fills it, and has an unchecked getter and setter.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageGeneral {

    @Expose
    @SerializedName("content")
    private String content;
    /**
     * Both flags stay false when the JSON omits them, because Gson leaves absent primitive fields
     * at their Java default.
     */
    @Expose
    @SerializedName("isBlocking")
    private boolean isBlocking;
    @Expose
    @SerializedName("showMessage")
    private boolean showMessage;

    /**
     * @return The content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content The content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return The isBlocking
     */
    public boolean isBlocking() {
        return isBlocking;
    }

    /**
     * @param isBlocking The isBlocking
     */
    public void setIsBlocking(boolean isBlocking) {
        this.isBlocking = isBlocking;
    }

    /**
     * @return The showMessage
     */
    public boolean isShowMessage() {
        return showMessage;
    }

    /**
     * @param showMessage The showMessage
     */
    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

}
