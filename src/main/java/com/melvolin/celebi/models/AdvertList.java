/*
 * Concrete list type letting Gson deserialize a JSON array of AdvertEntity directly.
 */
package com.melvolin.celebi.models;

import java.util.ArrayList;

public class AdvertList extends ArrayList<AdvertEntity> {
}
