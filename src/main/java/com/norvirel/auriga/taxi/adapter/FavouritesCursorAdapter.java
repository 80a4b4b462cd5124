/*
 * Shows saved addresses in a list split by sticky headers into a favourite group and a
 * non-favourite group, with each row showing the address fields and a label when the address is a
 * default from or to address. The two header texts are computed once in the constructor by
 * counting matching active addresses through a short-lived AddressDao, then kept in fields that
 * bindHeaderView chooses between. getHeaderId and bindHeaderView both read the FAVOURITE column,
 * which AddressDao stores as INTEGER 1 or 0, so every row grouped under one id gets the same
 * header text. Rows flagged hidden stay in the cursor and are collapsed in bindView.
 */
package com.norvirel.auriga.taxi.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.emilsjolander.components.StickyListHeaders.StickyListHeadersCursorAdapter;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.dao.AddressDao;
import com.norvirel.auriga.taxi.database.dao.AddressDao.Properties;
import com.norvirel.auriga.taxi.database.model.Address;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;

import de.greenrobot.dao.query.QueryBuilder;

public class FavouritesCursorAdapter extends StickyListHeadersCursorAdapter {

    private LayoutInflater inflater;
    private String favouriteHeaderString;
    private String nonFavouriteHeaderString;

    public FavouritesCursorAdapter(Context context, Cursor c) {

        super(context, c, false);
        inflater = LayoutInflater.from(context);
        // Runs in the constructor, so the header texts reflect the database as it stood when the
        // adapter was built and do not change if addresses are added later.
        produceHeaderTexts(context);
    }

    /**
     * Opens its own DAO through a new provider and closes that database when done, so both counts
     * must finish before closeDb.
     */
    private void produceHeaderTexts(Context context) {
        AddressDaoProvider addressDaoProvider = new AddressDaoProvider();
        AddressDao addressDao = addressDaoProvider.getAddressDao(context);

        String favouriteHeaderString = produceFavouriteHeaderString(context, addressDao);
        String nonFavouriteHeaderString = produceRecentHeaderString(context, addressDao);
        setFavouriteHeaderString(favouriteHeaderString);
        setNonFavouriteHeaderString(nonFavouriteHeaderString);

        addressDaoProvider.closeDb();
    }

    private String produceRecentHeaderString(Context context, AddressDao addressDao) {
        QueryBuilder<Address> qb = addressDao.queryBuilder();
        // Both conditions are joined with AND, so only active non-favourite addresses count.
        qb.where(Properties.Favourite.eq(false), Properties.Active.eq(true));
        
        String nonFavouriteHeaderString = context.getString(R.string.recentAddresses);
        // Example: with three active favourites and no active non-favourites, this header reads
        // recentAddressesNone while the favourite header keeps favouriteAddresses.
        if(qb.count() == 0l){
        	nonFavouriteHeaderString = context.getString(R.string.recentAddressesNone);
        }
		return nonFavouriteHeaderString;
	}

	private String produceFavouriteHeaderString(Context context, AddressDao addressDao) {
    	String favouriteHeaderString = context.getString(R.string.favouriteAddresses);
    	QueryBuilder<Address> qb = addressDao.queryBuilder();
        qb.where(Properties.Favourite.eq(true), Properties.Active.eq(true));
        if(qb.count() == 0l){
        	favouriteHeaderString = context.getString(R.string.favouriteAddressesNone);
        }
		return favouriteHeaderString;
	}

	@Override
    protected View newHeaderView(Context context, Cursor cursor) {
        final HeaderViewHolder holder = new HeaderViewHolder();
        View v = inflater.inflate(R.layout.header_sticky_list_favourites, null);

        holder.text = (TextView) v.findViewById(R.id.text);

        v.setTag(holder);

        return v;
    }

    @Override
    protected void bindHeaderView(View view, Context context, Cursor cursor) {
        String favouriteString = cursor.getString(cursor.getColumnIndex(Properties.Favourite.columnName));
        String headerText;
        // The column is read as text, so a stored 1 arrives as "1"; a 0 or a NULL favourite gets
        // the non-favourite header.
        if ("1".equals(favouriteString)) {
            headerText = favouriteHeaderString;
        } else {
            headerText = nonFavouriteHeaderString;
        }

        HeaderViewHolder holder = (HeaderViewHolder) view.getTag();

        holder.text.setText(headerText);
    }

    @Override
    protected long getHeaderId(Context context, Cursor cursor) {
        String favourite = cursor.getString(cursor.getColumnIndex(Properties.Favourite.columnName));
        // '0' widens to the long 48, the same id that a stored "0" produces, while a "1" row gets
        // 49.
        long headerId = '0'; // rows without a value share the non-favourite header
        try {
            // A null FAVOURITE value makes charAt throw, and the catch leaves headerId at its
            // default.
            headerId = favourite.charAt(0);
        } catch(NullPointerException e){}


        return headerId;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        try{
            // A null HIDDEN value makes equals throw; the catch then lets the row fall through and
            // be shown like any other row that isn't hidden.
            boolean isHidden =  cursor.getString(cursor.getColumnIndex(Properties.Hidden.columnName)).equals("1");
            if(isHidden){
                // The return also skips filling the fields of a hidden row.
                view.setVisibility(View.GONE);
                return;
            }
        }catch(NullPointerException e){}
            // Visibility is reset because row views are reused, and a view last used for a hidden
            // row would otherwise stay GONE.
            view.setVisibility(View.VISIBLE);
        String streetName = cursor.getString(cursor.getColumnIndex(Properties.StreetName
                .columnName));
        String houseNo = cursor.getString(cursor.getColumnIndex(Properties.HouseNo.columnName));
        String town = cursor.getString(cursor.getColumnIndex(Properties.TownOrDistrict
                .columnName));
        String postcode = cursor.getString(cursor.getColumnIndex(Properties.PostCode.columnName));
        Long addressId = cursor.getLong(cursor.getColumnIndex(Properties.Id.columnName));
        String favourtiteFrom = cursor.getString(cursor.getColumnIndex(Properties.FavouriteFrom
                .columnName));
        String favourtiteTo = cursor.getString(cursor.getColumnIndex(Properties.FavouriteTo
                .columnName));

        TextView tvHouseNo = (TextView) view.findViewById(R.id.tvHouseNo);
        TextView tvStreetName = (TextView) view.findViewById(R.id.tvStreetName);
        TextView tvTown = (TextView) view.findViewById(R.id.tvTownOrDistrict);
        TextView tvPostcode = (TextView) view.findViewById(R.id.tvPostcode);
        TextView tvAddressId = (TextView) view.findViewById(R.id.tvAddressId);
        TextView tvIsFavourite = (TextView) view.findViewById(R.id.tvIsFavourite);

        setupDefaultAddressHint(favourtiteFrom,favourtiteTo,tvIsFavourite);

        tvHouseNo.setText(houseNo);
        tvStreetName.setText(streetName);
        tvTown.setText(town);
        tvPostcode.setText(postcode);
        // The id is read from the _id column and shown as text in its own view.
        tvAddressId.setText(Long.toString(addressId));
    }

    /**
     * Only "1" counts as set: both flags set gives defaultBoth, one gives defaultFrom or
     * defaultTo, and neither hides the label. Every branch sets visibility, since a reused view
     * may still carry the previous row's state.
     */
    private void setupDefaultAddressHint(String favourtiteFrom, String favourtiteTo, TextView tvIsFavourite) {
        boolean isDefaultFrom = "1".equals(favourtiteFrom);
        boolean isDefaultTo = "1".equals(favourtiteTo);


        if (isDefaultFrom && isDefaultTo) {
            tvIsFavourite.setText(R.string.defaultBoth);
            tvIsFavourite.setVisibility(View.VISIBLE);
        } else if (isDefaultFrom) {
            tvIsFavourite.setText(R.string.defaultFrom);
            tvIsFavourite.setVisibility(View.VISIBLE);
        } else if (isDefaultTo) {
            tvIsFavourite.setText(R.string.defaultTo);
            tvIsFavourite.setVisibility(View.VISIBLE);
        } else {
            tvIsFavourite.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View v = inflater.inflate(R.layout.item_sticky_list_favourites, null);

        holder.text = (TextView) v.findViewById(R.id.text);
        v.setTag(holder);

        return v;
    }

    /**
     * Keeps the header's text view in the tag so bindHeaderView reaches it without another
     * findViewById.
     */
    class HeaderViewHolder {
        TextView text;
    }

    class ViewHolder {
        TextView text;

    }

    /**
     * produceHeaderTexts stores its results through the setters below, and bindHeaderView reads
     * the fields directly.
     */
    public String getFavouriteHeaderString() {
        return favouriteHeaderString;
    }

    public void setFavouriteHeaderString(String favouriteHeaderString) {
        this.favouriteHeaderString = favouriteHeaderString;
    }

    public String getNonFavouriteHeaderString() {
        return nonFavouriteHeaderString;
    }

    public void setNonFavouriteHeaderString(String nonFavouriteHeaderString) {
        this.nonFavouriteHeaderString = nonFavouriteHeaderString;
    }
}
