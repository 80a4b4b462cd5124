/*
 * Entity for one BOOKING row, with lazily resolved links to its from, to and via addresses. Each
 * address id field is the stored reference. The matching Address field is a cache, valid while its
 * __resolvedKey equals that id. Changing an id therefore makes the next getter reload through the
 * session's AddressDao. The Address setters update the id and the cache together. The getters and
 * update() need a session from __setDaoSession; without one they throw DaoException.
 */
package com.norvirel.auriga.taxi.database.model;

import com.norvirel.auriga.taxi.database.dao.AddressDao;
import com.norvirel.auriga.taxi.database.dao.BookingDao;
import com.norvirel.auriga.taxi.database.dao.DaoSession;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table BOOKING.
 */
public class Booking {

    /**
     * Null until the insert, when BookingDao sets it to the new rowid.
     */
    private Long id;
    private String serviceId;
    private String job;
    private String status;
    /**
     * Stored as INTEGER milliseconds and rebuilt as a new Date on read.
     */
    private java.util.Date bookingDate;
    private String notes;
    private Integer passengers;
    /**
     * Stored as 1, 0 or NULL.
     */
    private Boolean settingUp;
    /**
     * Setting an id directly leaves the cached Address in place. The next getter sees the key
     * mismatch and reloads.
     */
    private Long fromAddressId;
    private Long toAddressId;
    private Long viaAddressId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BookingDao myDao;

    private Address fromAddress;
    /**
     * The id the cached fromAddress was loaded for. null means not resolved yet.
     */
    private Long fromAddress__resolvedKey;

    private Address toAddress;
    private Long toAddress__resolvedKey;

    private Address viaAddress;
    private Long viaAddress__resolvedKey;


    public Booking() {
    }

    public Booking(Long id, String serviceId, String job, String status, java.util.Date bookingDate, String notes, Integer passengers, Boolean settingUp, Long fromAddressId, Long toAddressId, Long viaAddressId) {
        this.id = id;
        this.serviceId = serviceId;
        this.job = job;
        this.status = status;
        this.bookingDate = bookingDate;
        this.notes = notes;
        this.passengers = passengers;
        this.settingUp = settingUp;
        this.fromAddressId = fromAddressId;
        this.toAddressId = toAddressId;
        this.viaAddressId = viaAddressId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao as well, which detaches the entity for update().
        myDao = daoSession != null ? daoSession.getBookingDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public java.util.Date getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(java.util.Date bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Integer getPassengers() {
        return passengers;
    }

    public void setPassengers(Integer passengers) {
        this.passengers = passengers;
    }

    public Boolean getSettingUp() {
        return settingUp;
    }

    public void setSettingUp(Boolean settingUp) {
        this.settingUp = settingUp;
    }

    public Long getFromAddressId() {
        return fromAddressId;
    }

    public void setFromAddressId(Long fromAddressId) {
        this.fromAddressId = fromAddressId;
    }

    public Long getToAddressId() {
        return toAddressId;
    }

    public void setToAddressId(Long toAddressId) {
        this.toAddressId = toAddressId;
    }

    public Long getViaAddressId() {
        return viaAddressId;
    }

    public void setViaAddressId(Long viaAddressId) {
        this.viaAddressId = viaAddressId;
    }

    /** To-one relationship, resolved on first access. */
    public Address getFromAddress() {
        Long __key = this.fromAddressId;
        // For example, if the cache was resolved for id 5 and fromAddressId is now 7, the keys
        // differ and the address is reloaded. With a null id the resolved key also stays null, so
        // every call loads again.
        if (fromAddress__resolvedKey == null || !fromAddress__resolvedKey.equals(__key)) {
            // The load runs outside the lock. Only the pair of assignments below is synchronized,
            // so the cached address and its key always change together.
            Address fromAddressNew = getAddressDao().load(__key);
            synchronized (this) {
                fromAddress = fromAddressNew;
                fromAddress__resolvedKey = __key;
            }
        }
        return fromAddress;
    }

    public void setFromAddress(Address fromAddress) {
        synchronized (this) {
            this.fromAddress = fromAddress;
            // The id comes from the address. An address that has not been stored has a null id, so
            // the booking's id becomes null.
            fromAddressId = fromAddress == null ? null : fromAddress.getId();
            // Marks the given address as resolved, so the getter returns it without loading.
            fromAddress__resolvedKey = fromAddressId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Address getToAddress() {
        Long __key = this.toAddressId;
        if (toAddress__resolvedKey == null || !toAddress__resolvedKey.equals(__key)) {
            Address toAddressNew = getAddressDao().load(__key);
            synchronized (this) {
                toAddress = toAddressNew;
                toAddress__resolvedKey = __key;
            }
        }
        return toAddress;
    }

    public void setToAddress(Address toAddress) {
        synchronized (this) {
            this.toAddress = toAddress;
            toAddressId = toAddress == null ? null : toAddress.getId();
            toAddress__resolvedKey = toAddressId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Address getViaAddress() {
        Long __key = this.viaAddressId;
        if (viaAddress__resolvedKey == null || !viaAddress__resolvedKey.equals(__key)) {
            Address viaAddressNew = getAddressDao().load(__key);
            synchronized (this) {
                viaAddress = viaAddressNew;
                viaAddress__resolvedKey = __key;
            }
        }
        return viaAddress;
    }

    public void setViaAddress(Address viaAddress) {
        synchronized (this) {
            this.viaAddress = viaAddress;
            viaAddressId = viaAddress == null ? null : viaAddress.getId();
            viaAddress__resolvedKey = viaAddressId;
        }
    }

    private AddressDao getAddressDao() {
        if (daoSession == null) {
            // Reached for a Booking created with new and never attached by the DAO.
            throw new DaoException("Entity is detached from DAO context");
        }
        return daoSession.getAddressDao();
    }

    /** Convenient call for BookingDao.update(entity). The entity must be attached to a DAO session. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes every column through BookingDao.bindValues into the row whose _id equals this id.
        myDao.update(this);
    }

}
