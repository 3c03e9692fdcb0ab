/*
 * Concrete list type so Gson can read a JSON array of CountryEntity directly.
 */
package com.melvolin.celebi.models;

import java.util.ArrayList;

public class CountryList extends ArrayList<CountryEntity> {

}
