/*
 * Maps Address entities to the ADDRESS SQLite table for greenDAO: it creates and drops the table,
 * writes an entity's fields into a prepared statement and rebuilds entities from cursor rows. One
 * column order, set by the Properties ordinals, is relied on by createTable, by bindValues
 * (ordinal plus one, since statement parameters start at 1) and by both readEntity methods (cursor
 * offset plus ordinal). Booleans are stored as INTEGER 1 or 0 and read back with a nonzero test,
 * and a null field is stored as SQL NULL and read back as null. When the DAO is built with a
 * DaoSession, attachEntity gives each attached entity that session.
 */
package com.norvirel.auriga.taxi.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norvirel.auriga.taxi.database.model.Address;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table ADDRESS.
 */
public class AddressDao extends AbstractDao<Address, Long> {

    private DaoSession daoSession;

    public static final String TABLENAME = "ADDRESS";

    /**
     * Properties of entity Address.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id, which Android's CursorAdapter requires, so cursors over
         * this table can feed list adapters directly.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HouseNo = new Property(1, String.class, "houseNo", false, "HOUSE_NO");
        public final static Property StreetName = new Property(2, String.class, "streetName", false, "STREET_NAME");
        public final static Property TownOrDistrict = new Property(3, String.class, "townOrDistrict", false, "TOWN_OR_DISTRICT");
        public final static Property PostCode = new Property(4, String.class, "postCode", false, "POST_CODE");
        public final static Property Longitude = new Property(5, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(6, Double.class, "latitude", false, "LATITUDE");
        /**
         * Favourite, FavouriteTo, FavouriteFrom, Active and Hidden are Boolean in Java but INTEGER
         * in SQL, which is why the adapters compare their text form with "1".
         */
        public final static Property Favourite = new Property(7, Boolean.class, "favourite", false, "FAVOURITE");
        public final static Property FavouriteTo = new Property(8, Boolean.class, "favouriteTo", false, "FAVOURITE_TO");
        public final static Property FavouriteFrom = new Property(9, Boolean.class, "favouriteFrom", false, "FAVOURITE_FROM");
        public final static Property Active = new Property(10, Boolean.class, "active", false, "ACTIVE");
        public final static Property Hidden = new Property(11, Boolean.class, "hidden", false, "HIDDEN");
    };


    public AddressDao(DaoConfig config) {
        super(config);
    }
    
    public AddressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'ADDRESS' (...),
        // which does nothing when the table already exists; with false, a second call fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ADDRESS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'HOUSE_NO' TEXT," + // 1: houseNo
                "'STREET_NAME' TEXT," + // 2: streetName
                "'TOWN_OR_DISTRICT' TEXT," + // 3: townOrDistrict
                "'POST_CODE' TEXT," + // 4: postCode
                "'LONGITUDE' REAL," + // 5: longitude
                "'LATITUDE' REAL," + // 6: latitude
                "'FAVOURITE' INTEGER," + // 7: favourite
                "'FAVOURITE_TO' INTEGER," + // 8: favouriteTo
                "'FAVOURITE_FROM' INTEGER," + // 9: favouriteFrom
                "'ACTIVE' INTEGER," + // 10: active
                "'HIDDEN' INTEGER);"); // 11: hidden
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true gives DROP TABLE IF EXISTS 'ADDRESS'; false makes the drop fail when the
        // table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ADDRESS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Address entity) {
        // Bindings are cleared first because a statement can be reused across entities; a field
        // skipped below for being null then binds as SQL NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, and SQLite assigns a new rowid when NULL is
            // inserted into an INTEGER PRIMARY KEY.
            stmt.bindLong(1, id);
        }
 
        String houseNo = entity.getHouseNo();
        if (houseNo != null) {
            stmt.bindString(2, houseNo);
        }
 
        String streetName = entity.getStreetName();
        if (streetName != null) {
            stmt.bindString(3, streetName);
        }
 
        String townOrDistrict = entity.getTownOrDistrict();
        if (townOrDistrict != null) {
            stmt.bindString(4, townOrDistrict);
        }
 
        String postCode = entity.getPostCode();
        if (postCode != null) {
            stmt.bindString(5, postCode);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(6, longitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(7, latitude);
        }
 
        Boolean favourite = entity.getFavourite();
        if (favourite != null) {
            // Example: favourite true binds 1 at parameter 8, the FAVOURITE column; favourite null
            // leaves it NULL, so it reads back as null, not false.
            stmt.bindLong(8, favourite ? 1L: 0L);
        }
 
        Boolean favouriteTo = entity.getFavouriteTo();
        if (favouriteTo != null) {
            stmt.bindLong(9, favouriteTo ? 1L: 0L);
        }
 
        Boolean favouriteFrom = entity.getFavouriteFrom();
        if (favouriteFrom != null) {
            stmt.bindLong(10, favouriteFrom ? 1L: 0L);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            stmt.bindLong(11, active ? 1L: 0L);
        }
 
        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            stmt.bindLong(12, hidden ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(Address entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity and gives it the session; with the
        // one-argument constructor daoSession is null, and the entity receives null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where the ADDRESS columns begin in the cursor row, and the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Address readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, since getLong, getDouble and getShort return
        // plain numbers and cannot express a missing value. Booleans are true for any nonzero
        // stored value, so a stored 2 also reads as true.
        Address entity = new Address( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // houseNo
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // streetName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // townOrDistrict
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // postCode
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // longitude
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // latitude
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // favourite
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // favouriteTo
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // favouriteFrom
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // active
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0 // hidden
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Address entity, int offset) {
        // Overwrites every field of an existing entity, setting null where the column is NULL, so
        // nothing of its earlier state remains.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHouseNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStreetName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTownOrDistrict(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPostCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLongitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setLatitude(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setFavourite(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setFavouriteTo(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setFavouriteFrom(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setActive(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setHidden(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Address entity, long rowId) {
        // The new rowid is written into the entity, so after an insert its id equals that row's
        // _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Address entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Marks entities of this table as updateable for the base DAO.
        return true;
    }
}
