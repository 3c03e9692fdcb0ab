/*
 * Concrete list of RouteImageEntity, so Gson can read the element type from its superclass.
 */
package com.melvolin.celebi.models;

import java.util.ArrayList;

public class RouteImageList extends ArrayList<RouteImageEntity> {
}
