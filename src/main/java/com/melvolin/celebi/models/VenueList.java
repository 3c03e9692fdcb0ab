package com.melvolin.celebi.models;

import java.util.ArrayList;

/**
 * Concrete list type for an array of venues.
 */
public class VenueList extends ArrayList<VenueEntity> {
}
