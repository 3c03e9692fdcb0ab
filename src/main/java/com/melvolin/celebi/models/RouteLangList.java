/*
 * Concrete list of RouteLangEntity, so Gson can read the element type from its superclass.
 */
package com.melvolin.celebi.models;

import java.util.ArrayList;

public class RouteLangList extends ArrayList<RouteLangEntity> {
}
