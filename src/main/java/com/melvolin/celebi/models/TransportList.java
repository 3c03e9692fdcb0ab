package com.melvolin.celebi.models;

import java.util.ArrayList;

/**
 * Concrete list type for an array of transports.
 */
public class TransportList extends ArrayList<TransportEntity> {
}
