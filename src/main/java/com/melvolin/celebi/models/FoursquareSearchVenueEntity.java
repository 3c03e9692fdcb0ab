/*
 * Mirrors the nesting of the answer so Gson can fill it in one pass: response holds venues, each
 * venue holds its id, name, a location and a list of categories, and each category holds an icon
 * made of a prefix and a suffix. Every class offers only getters, and any key the answer lacks
 * leaves null, or 0.0 for the coordinates.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The parts of a Foursquare v2 venue search answer that the place search reads.
 */
public class FoursquareSearchVenueEntity {

    @Expose
    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * The nested classes are static so Gson can create them without an instance of the outer
     * class.
     */
    public static class Response {

        /**
         * Null when the answer has no venues key; an empty array gives an empty list instead.
         */
        @Expose
        @SerializedName("venues")
        private List<Venue> venues;

        public List<Venue> getVenues() {
            return venues;
        }

    }

    public static class Venue {

        @Expose
        @SerializedName("categories")
        private List<Category> categories;
        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("location")
        private Location location;
        @Expose
        @SerializedName("name")
        private String name;

        public List<Category> getCategories() {
            return categories;
        }

        public String getId() {
            return id;
        }

        public Location getLocation() {
            return location;
        }

        public String getName() {
            return name;
        }

    }

    public static class Category {

        @Expose
        @SerializedName("icon")
        private Icon icon;
        @Expose
        @SerializedName("id")
        private String id;

        public Icon getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

    }

    /**
     * Only the two parts are stored; nothing here joins prefix and suffix into an address.
     */
    public static class Icon {

        @Expose
        @SerializedName("prefix")
        private String prefix;
        @Expose
        @SerializedName("suffix")
        private String suffix;

        public String getPrefix() {
            return prefix;
        }

        public String getSuffix() {
            return suffix;
        }

    }

    public static class Location {

        @Expose
        @SerializedName("city")
        private String city;
        @Expose
        @SerializedName("country")
        private String country;
        /**
         * formattedAddress keeps the address lines in the order the answer lists them.
         */
        @Expose
        @SerializedName("formattedAddress")
        private List<String> formattedAddress;
        /**
         * A missing lat or lng key leaves 0.0, which cannot be told apart from a real coordinate
         * of 0.
         */
        @Expose
        @SerializedName("lat")
        private double lat;
        @Expose
        @SerializedName("lng")
        private double lng;
        @Expose
        @SerializedName("state")
        private String state;

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public List<String> getFormattedAddress() {
            return formattedAddress;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public String getState() {
            return state;
        }

    }

}
