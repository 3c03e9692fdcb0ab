/*
 * Concrete list type so Gson can read a JSON array of CityEntity directly.
 */
package com.melvolin.celebi.models;

import java.util.ArrayList;

public class CityList extends ArrayList<CityEntity> {
}
