package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Complaint with a subject and text; the subclasses name what is reported.
 */
public class ComplaintRequest {

    /**
     * Subclasses add the id of what is reported; Gson also writes these superclass fields into
     * their JSON.
     */
    @Expose
    @SerializedName("subject")
    private String subject;
    @Expose
    @SerializedName("text")
    private String text;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setText(String text) {
        this.text = text;
    }

}
