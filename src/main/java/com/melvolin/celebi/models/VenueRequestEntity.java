package com.melvolin.celebi.models;

import java.io.Serializable;

/**
 * Venue as sent back when a route's venues are updated; filled from a VenueEntity by Copier.
 */
public class VenueRequestEntity implements Serializable {


}
