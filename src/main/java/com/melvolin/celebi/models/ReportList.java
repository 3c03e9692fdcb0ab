/*
 * Concrete list of ReportEntity, so Gson can read the element type from its superclass.
 */
package com.melvolin.celebi.models;

import java.util.ArrayList;

public class ReportList extends ArrayList<ReportEntity> {
}
