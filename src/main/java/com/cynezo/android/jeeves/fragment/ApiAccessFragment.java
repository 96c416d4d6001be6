package com.cynezo.android.jeeves.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cynezo.android.eve.api.EveAPIAccess;
import com.cynezo.android.eve.api.EveAPIAccess.AccessGroup;
import com.cynezo.android.eve.api.EveAPIAccess.CharacterAccess;
import com.cynezo.android.eve.api.EveAPIAccess.CorporationAccess;
import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.ui.FormatHelper.Date;
import com.cynezo.android.jeeves.ui.FormatHelper.Duration;
import com.cynezo.android.jeeves.ui.SingleListGroupDisplayAdapter;
import com.cynezo.android.jeeves.util.Log;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the groups and checkboxes of one API key's access mask as an expandable list, and can show
 * the account details that come with a stored key.
 */
public final class ApiAccessFragment extends AbstractFragment {

	/**
	 * Group row columns: "count" is the number of access entries in the group and "match_count" is
	 * how many of them the mask fully grants.
	 */
	static final String[] COLUMNS = new String[] { "_id", "name",
			"type", "description", "count", "match_count" };

	/**
	 * Child row columns: "_id" and "mask" both hold the entry's access mask bit, and "enabled" is
	 * always written as 0 because the checkbox state comes from the adapter's mask.
	 */
	static final String[] CHILD_COLUMNS = new String[] { "_id", "group_id", "name",
			"type", "mask", "enabled", "description" };

	/**
	 * The cursor definition for the adapter.
	 */
	static final class AccessGroupCursor extends MatrixCursor {

		/** When the key expires. */
		private long expires = 0;

		/** Account Created On */
		private long createdOn = 0;

		/** Account Paid Until */
		private long paidUntil = 0;

		/** Account Logon Count */
		private int logonCount = 0;

		/** Account Logon Time in milliseconds */
		private long logonTime = 0;

		/** The access mask. */
		private int accessMask;

		/** The access type. */
		private int accessType;

		/** The access name */
		private String accessName;

		/** The Map Access Group ID to a Cursor (child cursor). */
		private Map children = new HashMap();

		/**
		 * Initializes the cursor.
		 */
		public AccessGroupCursor(int type, int mask, String name) {
			// The group columns must be fixed before populate() calls addRow, because each row
			// must match COLUMNS in length and order.
			super(ApiAccessFragment.COLUMNS);

			// Kept so that AccessListAdapter.changeCursor can copy them. populate itself uses only
			// its parameters.
			this.accessMask = mask;
			this.accessType = type;
			this.accessName = name;
			this.populate(type, mask);
		}

		/**
		 * Initializes a cursor from an AccessApi cursor.
		 */
		public AccessGroupCursor(Cursor cursor) {
			// Delegates to the type/mask/name constructor so the group and child rows are built
			// before the account fields are read from the same cursor row; the caller must already
			// have moved the cursor onto that row.
			this(cursor.getInt(cursor.getColumnIndex("type")), cursor.getInt(cursor.getColumnIndex("mask")), cursor
					.getString(cursor.getColumnIndex("keyName")));

			this.expires = cursor.getLong(cursor.getColumnIndex("expires"));

			this.createdOn = cursor.getLong(cursor.getColumnIndex("created"));
			this.paidUntil = cursor.getLong(cursor.getColumnIndex("paid_until"));
			this.logonCount = cursor.getInt(cursor.getColumnIndex("logon_count"));
			// The source column holds minutes; for example 90 minutes becomes 90 * 60 * 1000 =
			// 5,400,000 ms. The L suffixes keep the multiplication in long arithmetic.
			this.logonTime = cursor.getLong(cursor.getColumnIndex("logon_minutes")) * 60L
					* 1000L;
		}

		/**
		 * Builds one child cursor per access group for the key type, then one group row per group
		 * in the order of the groups array.
		 */
		private void populate(int type, int mask) {
			Map enabled = new HashMap();
			AccessGroup[] groups;

			// Clearing first means children only ever holds cursors for the groups of the current
			// type.
			this.children.clear();
			// type 1 is a corporation key
			if (type == 1) {
				// The order of this array sets the order of the group rows.
				groups = EveAPIAccess.corporationGroups;
			} else {
				groups = EveAPIAccess.characterGroups;
			}
			for (AccessGroup group : groups) {
				// Every group gets a child cursor, even an empty one, so the lookups below return
				// null only for an access whose group ID is not in the array.
				this.children.put(group.getID(), new MatrixCursor(ApiAccessFragment.CHILD_COLUMNS));
				enabled.put(group.getID(), 0);
			}

			boolean isMatch;
			MatrixCursor groupChild;
			int old;

			// Any type other than 1 is treated as a character key, including the 0 used for an
			// empty or default view.
			if (type == 1) {
				for (CorporationAccess access : EnumSet.allOf(CorporationAccess.class)) {
					groupChild = (MatrixCursor) this.children.get(access.getGroupID());

					if (groupChild == null) {
						if (Log.w(LOG)) {
							Log.w(LOG,
									"APIAccessFragment: unknown groupID "
											+ access.getGroupID());
						}
						// An access entry whose group is unknown is skipped, so it never shows up
						// in any row or count.
						continue;
					}

					// A mask of -1 means no key, so nothing matches. Otherwise every bit of the
					// entry must be set; for example, entry 0x6 against mask 0x4 does not match.
					isMatch = (mask != -1 && (access.getAccessMask() & mask) == access
							.getAccessMask());

					if (isMatch) {
						// The count never starts as null here, because every group ID that has a
						// child cursor was seeded with 0 above.
						old = ((Integer) enabled.get(access.getGroupID())).intValue();
						enabled.put(access.getGroupID(), old + 1);
					}

					// Every known entry gets a row, matched or not. Its checkbox is decided at
					// bind time from the adapter's mask.
					groupChild.addRow(new Object[] { access.getAccessMask(),
							access.getGroupID(), access.getName(), type,
							access.getAccessMask(), 0, access.getDescription() });
				}
			} else {
				// Same steps as the corporation branch, over the character access entries.
				for (CharacterAccess access : EnumSet.allOf(CharacterAccess.class)) {
					groupChild = (MatrixCursor) this.children.get(access.getGroupID());

					if (groupChild == null) {
						if (Log.w(LOG)) {
							Log.w(LOG,
									"APIAccessFragment: unknown groupID "
											+ access.getGroupID());
						}
						continue;
					}

					isMatch = (mask != -1 && (access.getAccessMask() & mask) == access
							.getAccessMask());

					if (isMatch) {
						old = ((Integer) enabled.get(access.getGroupID())).intValue();
						enabled.put(access.getGroupID(), old + 1);
					}

					groupChild.addRow(new Object[] { access.getAccessMask(),
							access.getGroupID(), access.getName(), type,
							access.getAccessMask(), 0, access.getDescription() });
				}
			}

			MatrixCursor child;
			// This must run after both loops so that child.getCount() and the enabled counts are
			// final; those values become "count" and "match_count".
			for (AccessGroup group : groups) {
				child = (MatrixCursor) this.children.get(group.getID());

				// Values follow the COLUMNS order. For example, a group of 5 entries with 3
				// matched gives count 5 and match_count 3.
				this.addRow(new Object[] { group.getID(), group.getName(), type,
						group.getDescription(), child.getCount(),
						enabled.get(group.getID()) });
			}

			enabled.clear();
		}

		public final int getAccessMask() {
			return this.accessMask;
		}

		public final String getAccessName() {
			return this.accessName;
		}

		public final int getAccessType() {
			return this.accessType;
		}

		/**
		 * Returns null for a group ID that is not in the current key type's array.
		 */
		public final Cursor getChildCursor(Integer groupID) {
			return (Cursor) this.children.get(groupID);
		}

		public final long getCreatedOn() {
			return this.createdOn;
		}

		public final int getLogonCount() {
			return this.logonCount;
		}

		public final long getLogonTime() {
			return this.logonTime;
		}

		public final long getPaidUntil() {
			return this.paidUntil;
		}
	}

	/**
	 * Caches the text views of a group row so binding does not have to look them up again.
	 */
	static final class AccessGroupHolder {

		public final static int LAYOUT = R.layout.row_access_group;

	    /** The access group name */
	    private TextView accessGroupName;

	    /** The access group count */
	    private TextView accessGroupCount;

	    /** The access group description */
	    private TextView accessGroupDescription;

	    /**
	     * Creates the holders and attaches them to the given view.
	     * @param row The row, <code>not null</code>.
	     */
	    public AccessGroupHolder(View row) {
	        this.accessGroupName = (TextView) row.findViewById(R.id.accessGroupName);
	        this.accessGroupCount = (TextView) row.findViewById(R.id.accessGroupCount);
	        this.accessGroupDescription = (TextView) row.findViewById(R.id.accessGroupDescription);
	    }

	    public final void render(Cursor cursor) {
	    	this.accessGroupName.setText(cursor.getString(cursor.getColumnIndex("name")));
	    	this.accessGroupDescription.setText(cursor.getString(cursor.getColumnIndex("description")));
	    	// Shows the counts as "matched / total", for example "3 / 5".
	    	this.accessGroupCount.setText(
	    			(cursor.getString(cursor.getColumnIndex("match_count")))
	    			+ " / " +
	    			(cursor.getString(cursor.getColumnIndex("count"))));
	    }
	}

	/**
	 * Caches the checkbox and text views of a child row.
	 */
	static final class AccessInfoChildHolder {

		public final static int LAYOUT = R.layout.row_access_child;

		/** The access member CheckBox. */
		private CheckBox accessCheck;

		/** The Access member name */
		private TextView accessName;

		/** The Access member description */
		private TextView accessDescription;

		public AccessInfoChildHolder(View row) {
			this.accessCheck = (CheckBox) row.findViewById(R.id.accessCheckBox);
			this.accessName = (TextView) row.findViewById(R.id.accessName);
			this.accessDescription = (TextView) row.findViewById(R.id.accessDescription);
		}

		/**
		 * Render the row into the views.
		 * @param cursor The column cursor.
		 * @param mask The current access mask, <code>-1</code> implies <b>none</b>.
		 */
		public final void render(Cursor cursor, int mask) {
			// A mask of -1 clears every checkbox. Without this check, -1 has all bits set and
			// every entry would appear granted.
			if (mask == -1) {
				this.accessCheck.setChecked(false);
			} else {
				int val = cursor.getInt(cursor.getColumnIndex("mask"));
				// Checked only when all of the entry's bits are in the mask, the same test
				// populate() uses for match_count.
				boolean checked = (val & mask) == val;
				this.accessCheck.setChecked(checked);
			}

			this.accessName.setText(cursor.getString(cursor.getColumnIndex("name")));
	    	this.accessDescription.setText(cursor.getString(cursor.getColumnIndex("description")));
		}
	}

	/**
	 * The expandable list adapter for the access fragment.
	 *
	 */
	static final class AccessListAdapter extends CursorTreeAdapter {

	    /** The access mask. */
	    private int accessMask = -1;

	    /** The access type. */
	    private int accessType = -1;

	    /** The access name */
	    private String accessName = null;

	    /** Account Created On */
		private long createdOn = 0;

		/** Account Paid Until */
		private long paidUntil = 0;

		/** Account Logon Count */
		private int logonCount = 0;

		/** Account Logon Time in milliseconds */
		private long logonTime = 0;

		/** The activity */
	    private Activity activity;

	    /**
	     * Creates the TreeView adapter for the given Activity. The underlying data
	     * model is initialized with a valid cursor.
	     * @param a The activity, <code>not null</code>.
	     */
	    public AccessListAdapter(Activity a) {
	        // Starts with a real group cursor built with mask -1, so the groups are listed with
	        // nothing checked before any key is set.
	        super(new AccessGroupCursor(0, -1, "Hell's Gate"), a, false);
	        this.activity = a;
	    }

	    /* (non-Javadoc)
	     * @see android.widget.CursorTreeAdapter#bindChildView(android.view.View, android.content.Context, android.database.Cursor, boolean)
	     */
	    @Override
	    protected final void bindChildView(View v, Context c, Cursor cursor, boolean isLastChild) {
	    	// The holder is the tag that newChildView set on the view.
	    	AccessInfoChildHolder holder = (AccessInfoChildHolder) v.getTag();
	    	
	    	holder.render(cursor, this.accessMask);
	    }

	    /* (non-Javadoc)
	     * @see android.widget.CursorTreeAdapter#bindGroupView(android.view.View, android.content.Context, android.database.Cursor, boolean)
	     */
	    @Override
	    protected final void bindGroupView(View v, Context c, Cursor cursor, boolean isExpanded) {
	    	AccessGroupHolder holder = (AccessGroupHolder) v.getTag();
	    	
	    	holder.render(cursor);
	    }

	    /*
	     * (non-Javadoc)
	     * @see android.widget.CursorTreeAdapter#changeCursor(android.database.Cursor)
	     */
	    @Override
	    public final void changeCursor(Cursor cursor) {
	    	// The key fields are copied before super.changeCursor, so when the list rebinds the
	    	// child views they already read the new mask. Any cursor that is not an
	    	// AccessGroupCursor resets them to the "no key" values.
	    	if (cursor instanceof AccessGroupCursor) {
	    		AccessGroupCursor agCursor = (AccessGroupCursor) cursor;
	    		this.accessMask = agCursor.getAccessMask();
	    		this.accessType = agCursor.getAccessType();
	    		this.accessName = agCursor.getAccessName();
	    		this.createdOn = agCursor.getCreatedOn();
	    		this.paidUntil = agCursor.getPaidUntil();
	    		this.logonCount = agCursor.getLogonCount();
	    		this.logonTime = agCursor.getLogonTime();
	    	} else {
	    		this.accessMask = -1;
	    		this.accessType = -1;
	    		this.accessName = null;
	    		this.createdOn = 0;
	    		this.paidUntil = 0;
	    		this.logonCount = 0;
	    		this.logonTime = 0;
	    	}
	    	super.changeCursor(cursor);
	    }

	    /**
	     * Get the access mask.
	     * @return The access mask value, <code>-1</code> if N/A.
	     */
	    public final int getAccessMask() {
	    	return this.accessMask;
	    }

	    /**
	     * Get the access name.
	     * @return The access name, <code>null</code> if N/A.
	     */
	    public final String getAccessName() {
	    	return this.accessName;
	    }

	    /**
	     * Get the access type.
	     * @return The type, <code>-1</code> if no access type.
	     */
	    public final int getAccessType() {
	    	return this.accessType;
	    }

	    /* (non-Javadoc)
	     * @see android.widget.CursorTreeAdapter#getChildrenCursor(android.database.Cursor)
	     */
	    @Override
	    protected final Cursor getChildrenCursor(Cursor groupCursor) {
	    	Cursor childCursor;
	    	// An empty group cursor cannot be read at a row, so it gets an empty child cursor
	    	// instead.
	    	if (groupCursor.getCount() == 0) {
	    		childCursor = new MatrixCursor(ApiAccessFragment.CHILD_COLUMNS);
	    	} else {
	    		// This cast assumes the group cursor is an AccessGroupCursor, which holds for the
	    		// cursors this fragment sets.
	    		childCursor = ((AccessGroupCursor) groupCursor)
	    				.getChildCursor(groupCursor.getInt(groupCursor.getColumnIndex("_id")));
	    		// Falls back to an empty cursor so the adapter is never given null.
	    		if (childCursor == null) {
	    			childCursor = new MatrixCursor(ApiAccessFragment.CHILD_COLUMNS);
	    		}
	    	}

	        return childCursor;
	    }

	    public final long getCreatedOn() {
			return this.createdOn;
		}

	    public final int getLogonCount() {
			return this.logonCount;
		}

	    public final long getLogonTime() {
			return this.logonTime;
		}

	    public final long getPaidUntil() {
			return this.paidUntil;
		}

	    /*
	     * (non-Javadoc)
	     * @see android.widget.CursorTreeAdapter#newChildView(android.content.Context, android.database.Cursor, boolean, android.view.ViewGroup)
	     */
	    @Override
	    protected final View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // The view is inflated without a parent and is then bound right away, so the new row
	        // already shows data when it is returned.
	        View v = inflater.inflate(R.layout.row_access_child, null);
	        v.setTag(new AccessInfoChildHolder(v));

	        this.bindChildView(v, context, cursor, isLastChild);
	        return v;
	    }

	    /*
	     * (non-Javadoc)
	     * @see android.widget.CursorTreeAdapter#newGroupView(android.content.Context, android.database.Cursor, boolean, android.view.ViewGroup)
	     */
	    @Override
	    protected final View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View v = inflater.inflate(R.layout.row_access_group, null);
	        v.setTag(new AccessGroupHolder(v));

	        this.bindGroupView(v, context, cursor, isExpanded);
	        return v;
	    }
	}

	/**
	 * Sets the account info view with the API Key attributes.
	 * 
	 * @param adapter
	 *            the access list adapter.
	 * @param show
	 *            whether the view should be shown.
	 */
	private final void setAccountView(AccessListAdapter adapter, boolean show) {
		// Looked up among the activity's views. When the layout has no account panel, nothing
		// happens.
		View view = this.getActivity().findViewById(R.id.accessKeyAccountView);
		if (view != null) {
			if (!show) {
				view.setVisibility(View.GONE);
			} else {
				long created = adapter.getCreatedOn();
				// A creation time of 0 means the cursor carried no account data, as with the
				// type/mask constructor, so the account panel is hidden.
				if (0 == created) {
					view.setVisibility(View.GONE);
				} else {
					((TextView) view.findViewById(R.id.accessKeyAccountCreatedText))
							.setText("Created on " + Date.LONG(adapter.getCreatedOn()));
					((TextView) view.findViewById(R.id.accessKeyAccountLogonText))
							.setText(adapter.getLogonCount()
									+ " logins - "
									+ Duration.SHORT(adapter.getLogonTime())
									+ " online.");
					((TextView) view.findViewById(R.id.accessKeyAccountPaidText))
							.setText("Paid until " + Date.LONG(adapter.getPaidUntil()));
					view.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Set in onCreateView; the accessors below fail before that.
	 */
	private ExpandableListView accessInfoListView;

	/**
	 * Get the API Key access mask.
	 * 
	 * @return The access mask.
	 */
	public final int getAccessMask() {
		// These accessors need onCreateView to have run, and they assume the list adapter is an
		// AccessListAdapter.
		return ((AccessListAdapter) this.accessInfoListView.getExpandableListAdapter())
				.getAccessMask();
	}

	/**
	 * Get the API Key Name.
	 * 
	 * @return The key name, null if no key selected.
	 */
	public final String getAccessName() {
		return ((AccessListAdapter) this.accessInfoListView.getExpandableListAdapter())
				.getAccessName();
	}

	/**
	 * Get the API key type.
	 * 
	 * @return The type.
	 */
	public final int getAccessType() {
		return ((AccessListAdapter) this.accessInfoListView.getExpandableListAdapter())
				.getAccessType();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FragmentActivity activity = this.getActivity();

		// The adapter is attached here rather than in onCreateView, so until then setApiKey sees a
		// null adapter and does nothing.
		this.accessInfoListView.setAdapter(new AccessListAdapter(activity));
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_access, container, false);

		this.accessInfoListView = (ExpandableListView) view.findViewById(R.id.accessKeyDetailsListView);
        // Removes the expand and collapse indicator from group rows.
        this.accessInfoListView.setGroupIndicator(null);

        // Returning true consumes child clicks so tapping a row does nothing, which leaves the
        // checkboxes for display only.
        accessInfoListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {
                return true;
            }
        });
        // The expand listener is given the list view itself.
        accessInfoListView.setOnGroupExpandListener(new SingleListGroupDisplayAdapter(this.accessInfoListView));
		return view;
	}

	/**
	 * Sets the Access View to the given API key values. The mask and type is employed to select
	 * appropriate CheckBoxes and no specifically selected key is used.
	 */
	public final void setApiKey(int type, int mask, String name) {
		AccessListAdapter adapter = (AccessListAdapter) this.accessInfoListView
				.getExpandableListAdapter();

		// Does nothing before the adapter exists or when the fragment is detached.
		if (adapter != null && this.getActivity() != null) {
			adapter.changeCursor(new AccessGroupCursor(type, mask, name));
			// Redraws the rows with the mask that changeCursor has just copied.
			adapter.notifyDataSetChanged();
			// This cursor carries no account data, so the account panel is always hidden.
			this.setAccountView(adapter, false);
		}
	}

	/**
	 * Sets the Access View to the API key with the given UID.
	 *
	 * @param uid
	 *            The Internal UID of the API key record.
	 */
	public final void setApiKey(long uid) {
		AccessListAdapter adapter = (AccessListAdapter) this.accessInfoListView
				.getExpandableListAdapter();
		Activity activity;

		if (adapter != null && (activity = this.getActivity()) != null) {
			// A uid of -1 clears the view: no mask and no name.
			if (uid == -1) {
				// Type 0 falls to the character branch, so the character groups are listed with
				// nothing checked.
				adapter.changeCursor(new AccessGroupCursor(0, -1, null));
				adapter.notifyDataSetChanged();
				this.setAccountView(adapter, false);
			} else {
				// Reads the single key record at keys/key/<uid>.
				Cursor query = activity.getContentResolver().query(ContentProvider.KEYS.buildUpon().appendPath("key")
						.appendPath(Long.toString(uid)).build(),
						null, null, null, null);

				// A missing key record leaves an unchecked list with an empty name. The account
				// panel then hides itself because the creation time is 0.
				if (query.getCount() == 0) {
					adapter.changeCursor(new AccessGroupCursor(0, -1, ""));
				} else {
					// Moves onto the row that the AccessGroupCursor(Cursor) constructor reads
					// from.
					query.moveToFirst();
					adapter.changeCursor(new AccessGroupCursor(query));
				}
				// The cursor is closed right away because all the values were copied into the
				// AccessGroupCursor.
				query.close();
			}
			adapter.notifyDataSetChanged();
			// Asked to show, but the panel stays hidden when the new cursor has no creation time,
			// as after uid -1 or a missing key.
			this.setAccountView(adapter, true);
		}
	}
}
