/*
 * Concrete list type so Gson can read a JSON array of ActivityEntity without a TypeToken.
 */
package com.melvolin.celebi.models;

import java.util.ArrayList;

public class ActivityList extends ArrayList<ActivityEntity> {
}
