/*
 * Plain entity for one ADDRESS row: its id, street parts, coordinates and several Boolean flags.
 * Each field is a wrapper type, so a NULL column stays null rather than becoming 0 or false. The
 * class holds a session set by the DAO layer, but its own code never reads it.
 */
package com.norvirel.auriga.taxi.database.model;

import com.norvirel.auriga.taxi.database.dao.DaoSession;

/**
 * Entity mapped to table ADDRESS.
 */
public class Address {

    /**
     * A null id means the address is not stored yet. Booking.setFromAddress and the other address
     * setters copy this value into the booking's id field, so an address should be stored before
     * it is linked.
     */
    private Long id;
    private String houseNo;
    private String streetName;
    private String townOrDistrict;
    private String postCode;
    /**
     * The full constructor takes longitude before latitude, the reverse of the usual order, so
     * positional calls must pass them that way.
     */
    private Double longitude;
    private Double latitude;
    /**
     * These flags can be null. Unboxing a null Boolean in a condition throws NullPointerException,
     * so null must be handled before the value is tested.
     */
    private Boolean favourite;
    private Boolean favouriteTo;
    private Boolean favouriteFrom;
    private Boolean active;
    private Boolean hidden;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Lets an address be built empty and filled in through the setters.
     */
    public Address() {
    }

    /**
     * Every argument may be null; id is usually null for an address that has not been stored yet.
     */
    public Address(Long id, String houseNo, String streetName, String townOrDistrict, String postCode, Double longitude, Double latitude, Boolean favourite, Boolean favouriteTo, Boolean favouriteFrom, Boolean active, Boolean hidden) {
        this.id = id;
        this.houseNo = houseNo;
        this.streetName = streetName;
        this.townOrDistrict = townOrDistrict;
        this.postCode = postCode;
        this.longitude = longitude;
        this.latitude = latitude;
        this.favourite = favourite;
        this.favouriteTo = favouriteTo;
        this.favouriteFrom = favouriteFrom;
        this.active = active;
        this.hidden = hidden;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Only stores the session and, unlike Booking, looks up no DAO.
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHouseNo() {
        return houseNo;
    }

    public void setHouseNo(String houseNo) {
        this.houseNo = houseNo;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getTownOrDistrict() {
        return townOrDistrict;
    }

    public void setTownOrDistrict(String townOrDistrict) {
        this.townOrDistrict = townOrDistrict;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Boolean getFavourite() {
        return favourite;
    }

    public void setFavourite(Boolean favourite) {
        this.favourite = favourite;
    }

    public Boolean getFavouriteTo() {
        return favouriteTo;
    }

    public void setFavouriteTo(Boolean favouriteTo) {
        this.favouriteTo = favouriteTo;
    }

    public Boolean getFavouriteFrom() {
        return favouriteFrom;
    }

    public void setFavouriteFrom(Boolean favouriteFrom) {
        this.favouriteFrom = favouriteFrom;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

}
