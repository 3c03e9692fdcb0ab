package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Route as sent by the server. Missing numbers default to 0, missing booleans to false, and
 * missing objects and lists to null.
 */
public class RouteEntity implements Serializable {

    @Expose
    @SerializedName("active")
    private boolean active;
    @Expose
    @SerializedName("budget")
    private int budget;
    /**
     * Comments embedded in the route. This can differ from totalCommentCount, which is a separate
     * server value.
     */
    @Expose
    @SerializedName("comment")
    private CommentList comment;
    @Expose
    @SerializedName("completedVenueCount")
    private int completedVenueCount;
    @Expose
    @SerializedName("countries")
    private CountryList countries;
    @Expose
    @SerializedName("duration")
    private int duration;
    @Expose
    @SerializedName("estimatedTime")
    private int estimatedTime;
    @Expose
    @SerializedName("favouriteCount")
    private int favouriteCount;
    @Expose
    @SerializedName("finishDate")
    private String finishDate;
    @Expose
    @SerializedName("followCount")
    private int followCount;
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("image")
    private RouteImageEntity image;
    @Expose
    @SerializedName("mustSeeCount")
    private int mustSeeCount;
    @Expose
    @SerializedName("photoCount")
    private int photoCount;
    @Expose
    @SerializedName("point")
    private int point;
    /**
     * Double, unlike the int point fields. It is 0.0 when absent, which cannot be told apart from
     * a real zero average.
     */
    @Expose
    @SerializedName("pointAverage")
    private double pointAverage;
    @Expose
    @SerializedName("pointUserCount")
    private int pointUserCount;
    @Expose
    @SerializedName("pointed")
    private boolean pointed;
    @Expose
    @SerializedName("privateRoute")
    private boolean privateRoute;
    @Expose
    @SerializedName("routeDateDisplay")
    private String routeDateDisplay;
    /**
     * Null when the key is absent. photoCount, totalImageCount and totalPhotoCount are separate
     * server values and are not derived from this list's size.
     */
    @Expose
    @SerializedName("routeImages")
    private RouteImageList routeImages;
    @Expose
    @SerializedName("routeLang")
    private RouteLangList routeLang;
    @Expose
    @SerializedName("routeTypes")
    private RouteTypeList routeType;
    @Expose
    @SerializedName("saved")
    private boolean saved;
    @Expose
    @SerializedName("startDate")
    private String startDate;
    @Expose
    @SerializedName("started")
    private boolean started;
    @Expose
    @SerializedName("tags")
    private String tags;
    @Expose
    @SerializedName("mustSeeList")
    private ToDoList toDoList;
    @Expose
    @SerializedName("totalCommentCount")
    private int totalCommentCount;
    /**
     * Integer as sent. Its unit is not defined here.
     */
    @Expose
    @SerializedName("totalDistance")
    private int totalDistance;
    @Expose
    @SerializedName("totalImageCount")
    private int totalImageCount;
    @Expose
    @SerializedName("totalPhotoCount")
    private int totalPhotoCount;
    @Expose
    @SerializedName("totalVenueCount")
    private int totalVenueCount;
    @Expose
    @SerializedName("transports")
    private TransportList transports;
    @Expose
    @SerializedName("travelId")
    private int travelId;
    @Expose
    @SerializedName("user")
    private UserEntity user;
    @Expose
    @SerializedName("userId")
    private int userId;
    /**
     * 0 when absent. Read it together with "pointed" to tell whether a value was given.
     */
    @Expose
    @SerializedName("userPointedValue")
    private int userPointedValue;
    /**
     * venueCount and totalVenueCount are separate server fields. Neither is computed from
     * venueList.
     */
    @Expose
    @SerializedName("venueCount")
    private int venueCount;
    @Expose
    @SerializedName("venueList")
    private VenueList venueList;

    /**
     * @return The active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * @param active The active
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @return The budget
     */
    public int getBudget() {
        return budget;
    }

    /**
     * @param budget The budget
     */
    public void setBudget(int budget) {
        this.budget = budget;
    }

    /**
     * @return The comment
     */
    public CommentList getComment() {
        return comment;
    }

    /**
     * @param comment The comment
     */
    public void setComment(CommentList comment) {
        this.comment = comment;
    }

    /**
     * @return The completedVenueCount
     */
    public int getCompletedVenueCount() {
        return completedVenueCount;
    }

    /**
     * @param completedVenueCount The completedVenueCount
     */
    public void setCompletedVenueCount(int completedVenueCount) {
        this.completedVenueCount = completedVenueCount;
    }

    /**
     * @return The countries
     */
    public CountryList getCountries() {
        return countries;
    }

    /**
     * @param countries The countries
     */
    public void setCountries(CountryList countries) {
        this.countries = countries;
    }

    /**
     * @return The duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * @param duration The duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * @return The estimatedTime
     */
    public int getEstimatedTime() {
        return estimatedTime;
    }

    /**
     * @param estimatedTime The estimatedTime
     */
    public void setEstimatedTime(int estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    /**
     * @return The favouriteCount
     */
    public int getFavouriteCount() {
        return favouriteCount;
    }

    /**
     * @param favouriteCount The favouriteCount
     */
    public void setFavouriteCount(int favouriteCount) {
        this.favouriteCount = favouriteCount;
    }

    /**
     * @return The finishDate
     */
    public String getFinishDate() {
        return finishDate;
    }

    /**
     * @param finishDate The finishDate
     */
    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    /**
     * @return The followCount
     */
    public int getFollowCount() {
        return followCount;
    }

    /**
     * @param followCount The followCount
     */
    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    /**
     * @return The id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return The image
     */
    public RouteImageEntity getImage() {
        return image;
    }

    /**
     * @param image The image
     */
    public void setImage(RouteImageEntity image) {
        this.image = image;
    }

    /**
     * @return The mustSeeCount
     */
    public int getMustSeeCount() {
        return mustSeeCount;
    }

    /**
     * @param mustSeeCount The mustSeeCount
     */
    public void setMustSeeCount(int mustSeeCount) {
        this.mustSeeCount = mustSeeCount;
    }

    /**
     * @return The photoCount
     */
    public int getPhotoCount() {
        return photoCount;
    }

    /**
     * @param photoCount The photoCount
     */
    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    /**
     * @return The point
     */
    public int getPoint() {
        return point;
    }

    /**
     * @param point The point
     */
    public void setPoint(int point) {
        this.point = point;
    }

    /**
     * @return The pointAverage
     */
    public double getPointAverage() {
        return pointAverage;
    }

    /**
     * @param pointAverage The pointAverage
     */
    public void setPointAverage(double pointAverage) {
        this.pointAverage = pointAverage;
    }

    /**
     * @return The pointUserCount
     */
    public int getPointUserCount() {
        return pointUserCount;
    }

    /**
     * @param pointUserCount The pointUserCount
     */
    public void setPointUserCount(int pointUserCount) {
        this.pointUserCount = pointUserCount;
    }

    /**
     * @return The pointed
     */
    public boolean isPointed() {
        return pointed;
    }

    /**
     * @param pointed The pointed
     */
    public void setPointed(boolean pointed) {
        this.pointed = pointed;
    }

    /**
     * @return The privateRoute
     */
    public boolean isPrivateRoute() {
        return privateRoute;
    }

    /**
     * @param privateRoute The privateRoute
     */
    public void setPrivateRoute(boolean privateRoute) {
        this.privateRoute = privateRoute;
    }

    /**
     * @return The routeDateDisplay
     */
    public String getRouteDateDisplay() {
        return routeDateDisplay;
    }

    /**
     * @param routeDateDisplay The routeDateDisplay
     */
    public void setRouteDateDisplay(String routeDateDisplay) {
        this.routeDateDisplay = routeDateDisplay;
    }

    /**
     * @return The routeImages
     */
    public RouteImageList getRouteImages() {
        return routeImages;
    }

    /**
     * @param routeImages The routeImages
     */
    public void setRouteImages(RouteImageList routeImages) {
        this.routeImages = routeImages;
    }

    /**
     * @return The routeLang
     */
    public RouteLangList getRouteLang() {
        return routeLang;
    }

    /**
     * @param routeLang The routeLang
     */
    public void setRouteLang(RouteLangList routeLang) {
        this.routeLang = routeLang;
    }

    /**
     * @return The routeType
     */
    public RouteTypeList getRouteType() {
        return routeType;
    }

    /**
     * @param routeType The routeType
     */
    public void setRouteType(RouteTypeList routeType) {
        this.routeType = routeType;
    }

    /**
     * @return The saved
     */
    public boolean isSaved() {
        return saved;
    }

    /**
     * @param saved The saved
     */
    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * @return The startDate
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * @param startDate The startDate
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * @return The started
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * @param started The started
     */
    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * @return The tags
     */
    public String getTags() {
        return tags;
    }

    /**
     * @param tags The tags
     */
    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * @return The toDoList
     */
    public ToDoList getToDoList() {
        return toDoList;
    }

    /**
     * @param toDoList The toDoList
     */
    public void setToDoList(ToDoList toDoList) {
        this.toDoList = toDoList;
    }

    /**
     * @return The totalCommentCount
     */
    public int getTotalCommentCount() {
        return totalCommentCount;
    }

    /**
     * @param totalCommentCount The totalCommentCount
     */
    public void setTotalCommentCount(int totalCommentCount) {
        this.totalCommentCount = totalCommentCount;
    }

    /**
     * @return The totalDistance
     */
    public int getTotalDistance() {
        return totalDistance;
    }

    /**
     * @param totalDistance The totalDistance
     */
    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    /**
     * @return The totalImageCount
     */
    public int getTotalImageCount() {
        return totalImageCount;
    }

    /**
     * @param totalImageCount The totalImageCount
     */
    public void setTotalImageCount(int totalImageCount) {
        this.totalImageCount = totalImageCount;
    }

    /**
     * @return The totalPhotoCount
     */
    public int getTotalPhotoCount() {
        return totalPhotoCount;
    }

    /**
     * @param totalPhotoCount The totalPhotoCount
     */
    public void setTotalPhotoCount(int totalPhotoCount) {
        this.totalPhotoCount = totalPhotoCount;
    }

    /**
     * @return The totalVenueCount
     */
    public int getTotalVenueCount() {
        return totalVenueCount;
    }

    /**
     * @param totalVenueCount The totalVenueCount
     */
    public void setTotalVenueCount(int totalVenueCount) {
        this.totalVenueCount = totalVenueCount;
    }

    /**
     * @return The transports
     */
    public TransportList getTransports() {
        return transports;
    }

    /**
     * @param transports The transports
     */
    public void setTransports(TransportList transports) {
        this.transports = transports;
    }

    /**
     * @return The travelId
     */
    public int getTravelId() {
        return travelId;
    }

    /**
     * @param travelId The travelId
     */
    public void setTravelId(int travelId) {
        this.travelId = travelId;
    }

    /**
     * @return The user
     */
    public UserEntity getUser() {
        return user;
    }

    /**
     * @param user The user
     */
    public void setUser(UserEntity user) {
        this.user = user;
    }

    /**
     * @return The userId
     */
    public int getUserId() {
        return userId;
    }

    /**
     * @param userId The userId
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * @return The userPointedValue
     */
    public int getUserPointedValue() {
        return userPointedValue;
    }

    /**
     * @param userPointedValue The userPointedValue
     */
    public void setUserPointedValue(int userPointedValue) {
        this.userPointedValue = userPointedValue;
    }

    /**
     * @return The venueCount
     */
    public int getVenueCount() {
        return venueCount;
    }

    /**
     * @param venueCount The venueCount
     */
    public void setVenueCount(int venueCount) {
        this.venueCount = venueCount;
    }

    /**
     * @return The venueList
     */
    public VenueList getVenueList() {
        return venueList;
    }

    /**
     * @param venueList The venueList
     */
    public void setVenueList(VenueList venueList) {
        this.venueList = venueList;
    }

}
