/*
 * Concrete list type so Gson can read a JSON array of CheckInEntity directly.
 */
package com.melvolin.celebi.models;

import java.util.ArrayList;

public class CheckInList extends ArrayList<CheckInEntity> {
}
