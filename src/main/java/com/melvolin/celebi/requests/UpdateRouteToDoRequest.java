package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melvolin.celebi.models.ToDoList;

/**
 * Replaces the to-do items of a route.
 */
public class UpdateRouteToDoRequest {

    @Expose
    @SerializedName("routeId")
    private int routeId;
    /**
     * The list is stored by reference, so changes made after setToDoList still appear when it is
     * serialized.
     */
    @Expose
    @SerializedName("toDoList")
    private ToDoList toDoList;

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setToDoList(ToDoList toDoList) {
        this.toDoList = toDoList;
    }

}
