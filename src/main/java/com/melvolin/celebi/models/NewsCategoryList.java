/*
 * Concrete list of NewsCategoryEntity, so Gson can read the element type from its superclass.
 */
package com.melvolin.celebi.models;

import java.util.ArrayList;

public class NewsCategoryList extends ArrayList<NewsCategoryEntity> {
}
