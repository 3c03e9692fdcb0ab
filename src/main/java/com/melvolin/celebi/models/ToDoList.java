package com.melvolin.celebi.models;

import java.util.ArrayList;

/**
 * Concrete list type for an array of to-do items.
 */
public class ToDoList extends ArrayList<ToDoEntity> {
}
