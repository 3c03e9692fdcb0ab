/*
 * Holds the string fields of a push payload: a title and a message, each in a default and an EN
 * variant, plus an object id, a push type and a timestamp. It is a plain holder with no parsing or
 * checks.
 */
package com.melvolin.celebi.models;

public class PushEntity {

    /**
     * The message and title fields sit beside messageEN and titleEN, and the class gives no
     * fallback from one variant to the other.
     */
    private String message;
    private String messageEN;
    /**
     * The object id and the timestamp are kept as strings, so any numeric use needs parsing by the
     * caller.
     */
    private String objId;
    private String pushType;
    private String timestamp;
    private String title;
    private String titleEN;

    public String getMessage() {
        return message;
    }

    public String getMessageEN() {
        return messageEN;
    }

    public String getObjId() {
        return objId;
    }

    public String getPushType() {
        return pushType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEN() {
        return titleEN;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageEN(String messageEN) {
        this.messageEN = messageEN;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleEN(String titleEN) {
        this.titleEN = titleEN;
    }
}
