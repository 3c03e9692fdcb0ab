package com.melvolin.celebi.models;

import java.util.ArrayList;

/**
 * Concrete list type for an array of venue request items.
 */
public class VenueRequestList extends ArrayList<VenueRequestEntity> {
}
