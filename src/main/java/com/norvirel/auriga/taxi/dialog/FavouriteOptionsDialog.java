/*
 * Offers actions on an address: add it to favourites, set or unset it as the default "from" or
 * "to", delete it, or do nothing. The constructor hides options that don't apply given the three
 * flags. Each click dismisses the dialog and reports one FavouriteOptionsItemId code to the
 * inherited selection listener.
 */
package com.norvirel.auriga.taxi.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.norvirel.auriga.taxi.R;

public class FavouriteOptionsDialog extends TwoOptionDialog implements View.OnClickListener {

	private Button btnNothing;
	private Button btnAdd;
	private Button btnSetFrom;
	private Button btnUnsetFrom;
	private Button btnSetTo;
	private Button btnUnsetTo;
	private Button btnDelete;

	/**
	 * By the time this body runs, the super constructor has already called the overridden
	 * setButtons, so every button field is assigned.
	 */
	public FavouriteOptionsDialog(Context context, boolean isFavouriteAddress, boolean isDefaultFrom,
																boolean isDefaultTo) 
	{
		super(context, R.layout.dialog_favourite_options);
		dispalyAddToFavouriteOption(isFavouriteAddress);
		displayOrHideSetAndUnsetOptions(isDefaultFrom, isDefaultTo);
	}

	/**
	 * Add is offered only when the address is not yet a favourite.
	 */
	private void dispalyAddToFavouriteOption(boolean isFavourite) {
		if (!isFavourite) {
			btnAdd.setVisibility(View.VISIBLE);
		} else {
			btnAdd.setVisibility(View.GONE);
		}	
	}

	/**
	 * Of each set/unset pair exactly one stays visible: Unset when the address already is that
	 * default, Set otherwise.
	 */
	private void displayOrHideSetAndUnsetOptions(boolean isDefaultFrom, boolean isDefaultTo) {
		if (isDefaultFrom) {
			btnUnsetFrom.setVisibility(View.VISIBLE);
			btnSetFrom.setVisibility(View.GONE);
		} else {
			btnSetFrom.setVisibility(View.VISIBLE);
			btnUnsetFrom.setVisibility(View.GONE);
		}
		
		if (isDefaultTo) {
			btnUnsetTo.setVisibility(View.VISIBLE);
			btnSetTo.setVisibility(View.GONE);
		} else {
			btnSetTo.setVisibility(View.VISIBLE);
			btnUnsetTo.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs inside the ErrorDialog constructor. The fields it fills have no initializers, so
	 * nothing resets them afterwards. The base OK wiring is replaced, so the layout needs no ok
	 * view.
	 */
	@Override
	protected void setButtons() {
		initButtons();
		btnAdd.setOnClickListener(this);
		btnSetFrom.setOnClickListener(this);
		btnUnsetFrom.setOnClickListener(this);
		btnSetTo.setOnClickListener(this);
		btnUnsetTo.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnNothing.setOnClickListener(this);
  }

	private void initButtons() {
		btnAdd = findViewById(R.id.btn_add_as_favourite);
		btnSetFrom = findViewById(R.id.btn_set_from_as_default);
		btnUnsetFrom = findViewById(R.id.btn_unset_from_as_default);
		btnSetTo = findViewById(R.id.btn_set_to_as_default);
		btnUnsetTo = findViewById(R.id.btn_unset_to_as_default);
		btnDelete = findViewById(R.id.btn_delete);
		btnNothing = findViewById(R.id.btn_do_nothing);
	}

	/**
	 * Codes passed to selectedOption. They start at 0, so they overlap TwoOptionDialog's
	 * OPTION_ONE and OPTION_TWO values.
	 */
	public interface FavouriteOptionsItemId {
		public static final int SET_FROM_DEFAULT = 0;
		public static final int UNSET_FROM_DEFAULT = 1;
		public static final int SET_TO_DEFAULT = 2;
		public static final int UNSET_TO_DEFAULT = 3;
		public static final int ADD_AS_FAVOURITE = 4;
		public static final int DELETED = 5;
		public static final int NOTHING = 6;
	}

	@Override
	public void onClick(View view) {
		// Stays -1, and is reported as such, if the clicked view matches none of the buttons.
		int selectedViewNumber = -1;
		int viewId = view.getId();
		if (viewId == R.id.btn_set_from_as_default) {
			selectedViewNumber = FavouriteOptionsItemId.SET_FROM_DEFAULT;
		}
		else if (viewId == R.id.btn_unset_from_as_default) {
			selectedViewNumber = FavouriteOptionsItemId.UNSET_FROM_DEFAULT;
		}
		else if (viewId == R.id.btn_set_to_as_default) {
			selectedViewNumber = FavouriteOptionsItemId.SET_TO_DEFAULT;
		}
		else if (viewId == R.id.btn_unset_to_as_default) {
			selectedViewNumber = FavouriteOptionsItemId.UNSET_TO_DEFAULT;
		}
		else if (viewId == R.id.btn_add_as_favourite) {
			selectedViewNumber = FavouriteOptionsItemId.ADD_AS_FAVOURITE;
		}
		else if (viewId == R.id.btn_delete) {
			selectedViewNumber = FavouriteOptionsItemId.DELETED;
		}
		else if(viewId == R.id.btn_do_nothing){
			selectedViewNumber = FavouriteOptionsItemId.NOTHING;
		}
		dismiss();
		notifySafely(selectionListener, selectedViewNumber);
	}

	/**
	 * Unlike TwoOptionDialog, back only dismisses, and the listener is not notified.
	 */
	@Override
	public void onBackPressed() {
		dismiss();
		
	}
}
