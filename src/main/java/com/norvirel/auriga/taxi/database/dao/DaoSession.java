/*
 * Builds one BookingDao and one AddressDao over a shared database and registers each under its
 * entity class, so callers reach both through a single session. Each DAO gets its own copy of its
 * config, and the identity scope is started on that copy, so cached entities belong to this
 * session alone. clear empties both caches without touching the database.
 */
package com.norvirel.auriga.taxi.database.dao;

import android.database.sqlite.SQLiteDatabase;

import com.norvirel.auriga.taxi.database.model.Address;
import com.norvirel.auriga.taxi.database.model.Booking;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bookingDaoConfig;
    private final DaoConfig addressDaoConfig;

    private final BookingDao bookingDao;
    private final AddressDao addressDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from altering the config held in the shared map.
        bookingDaoConfig = daoConfigMap.get(BookingDao.class).clone();
        bookingDaoConfig.initIdentityScope(type);

        addressDaoConfig = daoConfigMap.get(AddressDao.class).clone();
        addressDaoConfig.initIdentityScope(type);

        bookingDao = new BookingDao(bookingDaoConfig, this);
        addressDao = new AddressDao(addressDaoConfig, this);

        registerDao(Booking.class, bookingDao);
        registerDao(Address.class, addressDao);
    }
    
    public void clear() {
        bookingDaoConfig.getIdentityScope().clear();
        addressDaoConfig.getIdentityScope().clear();
    }

    public BookingDao getBookingDao() {
        return bookingDao;
    }

    public AddressDao getAddressDao() {
        return addressDao;
    }

}
