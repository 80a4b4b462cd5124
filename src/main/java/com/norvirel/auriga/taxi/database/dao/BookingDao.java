/*
 * Maps Booking entities to the SQLite BOOKING table through greenDAO's AbstractDao. bindValues
 * writes an entity's eleven fields into a prepared statement in column order, and the readEntity
 * methods read them back from a cursor starting at a given column offset. Properties, createTable,
 * bindValues and readEntity must keep the same column order, because only positions link them. The
 * deep load runs one SELECT that joins ADDRESS three times and splits each row into a booking and
 * its from, to and via addresses. Attached entities receive the DaoSession so they can resolve
 * their addresses lazily and update themselves.
 */
package com.norvirel.auriga.taxi.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norvirel.auriga.taxi.database.model.Address;
import com.norvirel.auriga.taxi.database.model.Booking;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

/**
 * DAO for table BOOKING.
 */
public class BookingDao extends AbstractDao<Booking, Long> {

    /**
     * createTable, dropTable and getSelectDeep repeat this name as a literal, so renaming the
     * table means changing all of them.
     */
    public static final String TABLENAME = "BOOKING";

    /**
     * Properties of entity Booking.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is a column position. bindValues binds at ordinal plus one, because
         * statement bindings start at 1, and readEntity reads at offset plus ordinal. Id is the
         * only primary key and maps to the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServiceId = new Property(1, String.class, "serviceId", false, "SERVICE_ID");
        public final static Property Job = new Property(2, String.class, "job", false, "JOB");
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
        /**
         * Stored as an INTEGER holding the Date's milliseconds, as produced by getTime in
         * bindValues.
         */
        public final static Property BookingDate = new Property(4, java.util.Date.class, "bookingDate", false, "BOOKING_DATE");
        public final static Property Notes = new Property(5, String.class, "notes", false, "NOTES");
        public final static Property Passengers = new Property(6, Integer.class, "passengers", false, "PASSENGERS");
        /**
         * Stored as INTEGER 1 or 0, with NULL kept for an unset value.
         */
        public final static Property SettingUp = new Property(7, Boolean.class, "settingUp", false, "SETTING_UP");
        /**
         * The three address ids refer to ADDRESS _id values. createTable declares no foreign key,
         * and getSelectDeep uses LEFT JOIN, so a booking row is returned even when an id is null
         * or matches no address.
         */
        public final static Property FromAddressId = new Property(8, Long.class, "fromAddressId", false, "FROM_ADDRESS_ID");
        public final static Property ToAddressId = new Property(9, Long.class, "toAddressId", false, "TO_ADDRESS_ID");
        public final static Property ViaAddressId = new Property(10, Long.class, "viaAddressId", false, "VIA_ADDRESS_ID");
    };

    /**
     * Kept both to hand to attached entities and to reach AddressDao for the deep select.
     */
    private DaoSession daoSession;

    public BookingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without IF NOT EXISTS, creating a table that already exists makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so an insert with a NULL _id
        // gets a new key assigned; updateKeyAfterInsert copies it back to the entity.
        db.execSQL("CREATE TABLE " + constraint + "'BOOKING' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SERVICE_ID' TEXT," + // 1: serviceId
                "'JOB' TEXT," + // 2: job
                "'STATUS' TEXT," + // 3: status
                "'BOOKING_DATE' INTEGER," + // 4: bookingDate
                "'NOTES' TEXT," + // 5: notes
                "'PASSENGERS' INTEGER," + // 6: passengers
                "'SETTING_UP' INTEGER," + // 7: settingUp
                "'FROM_ADDRESS_ID' INTEGER," + // 8: fromAddressId
                "'TO_ADDRESS_ID' INTEGER," + // 9: toAddressId
                "'VIA_ADDRESS_ID' INTEGER);"); // 10: viaAddressId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BOOKING'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Booking entity) {
        // The statement is reused across entities, and null fields are skipped rather than bound.
        // Clearing first makes each skipped parameter NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so the insert writes NULL and SQLite assigns the key.
            stmt.bindLong(1, id);
        }
 
        String serviceId = entity.getServiceId();
        if (serviceId != null) {
            stmt.bindString(2, serviceId);
        }
 
        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(3, job);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }
 
        java.util.Date bookingDate = entity.getBookingDate();
        if (bookingDate != null) {
            // The Date is written as milliseconds since the epoch; readEntity rebuilds it with new
            // Date(long).
            stmt.bindLong(5, bookingDate.getTime());
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(6, notes);
        }
 
        Integer passengers = entity.getPassengers();
        if (passengers != null) {
            stmt.bindLong(7, passengers);
        }
 
        Boolean settingUp = entity.getSettingUp();
        if (settingUp != null) {
            // true binds 1 and false binds 0. null stays unbound, so the three states survive a
            // round trip.
            stmt.bindLong(8, settingUp ? 1L: 0L);
        }
 
        Long fromAddressId = entity.getFromAddressId();
        if (fromAddressId != null) {
            stmt.bindLong(9, fromAddressId);
        }
 
        Long toAddressId = entity.getToAddressId();
        if (toAddressId != null) {
            stmt.bindLong(10, toAddressId);
        }
 
        Long viaAddressId = entity.getViaAddressId();
        if (viaAddressId != null) {
            stmt.bindLong(11, viaAddressId);
        }
    }

    @Override
    protected void attachEntity(Booking entity) {
        super.attachEntity(entity);
        // Once the base class has attached the entity, the entity gets the session. Its address
        // getters and update() need it; without it they throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column, at the start of this entity's column block.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Booking readEntity(Cursor cursor, int offset) {
        // The offset lets this read a booking whose columns start anywhere in the row. The deep
        // select puts them first, at offset 0.
        Booking entity = new Booking( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serviceId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // job
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // status
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // bookingDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // notes
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // passengers
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // settingUp
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // fromAddressId
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // toAddressId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // viaAddressId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Booking entity, int offset) {
        // Overwrites every field of an existing instance, in the same column order as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServiceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setJob(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBookingDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setNotes(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPassengers(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        // Any non-zero stored value reads as true; for example, 2 becomes true.
        entity.setSettingUp(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setFromAddressId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setToAddressId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setViaAddressId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Booking entity, long rowId) {
        // The rowid from the insert becomes the id, which is the INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Booking entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows the base class to run updates on booking rows, which Booking.update relies on.
        return true;
    }
    
    /**
     * Cache for the deep SELECT text. It is built on first use and then reused unchanged.
     */
    private String selectDeep;

    /** SELECT of the booking columns followed by the columns of its from, to and via addresses. */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The column lists are appended in the order T (booking), then T0 (from), T1 (to) and
            // T2 (via). loadCurrentDeep reads the blocks in exactly this order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getAddressDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getAddressDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getAddressDao().getAllColumns());
            builder.append(" FROM BOOKING T");
            builder.append(" LEFT JOIN ADDRESS T0 ON T.'FROM_ADDRESS_ID'=T0.'_id'");
            builder.append(" LEFT JOIN ADDRESS T1 ON T.'TO_ADDRESS_ID'=T1.'_id'");
            builder.append(" LEFT JOIN ADDRESS T2 ON T.'VIA_ADDRESS_ID'=T2.'_id'");
            // The trailing space lets loadDeep append "WHERE " directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Walks one cursor row block by block. The booking's 11 columns start at 0. If AddressDao has
     * n columns, the from address starts at 11, the to address at 11 + n and the via address at 11
     * + 2n.
     */
    protected Booking loadCurrentDeep(Cursor cursor, boolean lock) {
        Booking entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Address fromAddress = loadCurrentOther(daoSession.getAddressDao(), cursor, offset);
        // setFromAddress also rewrites fromAddressId from the loaded address and marks it
        // resolved, so getFromAddress does not query again.
        entity.setFromAddress(fromAddress);
        offset += daoSession.getAddressDao().getAllColumns().length;

        Address toAddress = loadCurrentOther(daoSession.getAddressDao(), cursor, offset);
        entity.setToAddress(toAddress);
        offset += daoSession.getAddressDao().getAllColumns().length;

        Address viaAddress = loadCurrentOther(daoSession.getAddressDao(), cursor, offset);
        entity.setViaAddress(viaAddress);

        return entity;    
    }

    /** Loads the booking with the given key together with its from, to and via addresses. */
    public Booking loadDeep(Long key) {
        // The base class checks the primary key setup before the key is used in the WHERE clause.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T._id=? so the key is matched on the booking's own _id and not on a joined
        // address's _id.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes only string arguments, so the key is passed as its decimal text.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row returns null. More than one row throws and reports the count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the exception for a non-unique result.
            cursor.close();
        }
    }

}
