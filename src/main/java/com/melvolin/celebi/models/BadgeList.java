/*
 * Concrete list type so Gson can read a JSON array of BadgeEntity directly.
 */
package com.melvolin.celebi.models;

import java.util.ArrayList;

public class BadgeList extends ArrayList<BadgeEntity> {
}
