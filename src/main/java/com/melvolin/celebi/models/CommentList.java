/*
 * Concrete list type so Gson can read a JSON array of CommentEntity directly.
 */
package com.melvolin.celebi.models;

import java.util.ArrayList;

public class CommentList extends ArrayList<CommentEntity> {
}
