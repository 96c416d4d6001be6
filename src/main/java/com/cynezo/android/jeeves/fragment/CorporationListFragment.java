/*
 * Lists stored corporations, sorted by name in locale order, showing logo, name with ticker,
 * member count and alliance name, and offers view, reload and delete actions from a long-press
 * context menu. onCreateView builds the ListView and the loader callbacks. onActivityCreated then
 * restarts the loader, and its onLoadFinished creates the CorporationAdapter on the first load and
 * swaps cursors on later loads. Row taps and the view menu item pass the row id to the
 * CorporationListListener when one is set. The adapter lives in a field, so a rebuilt view reuses
 * it.
 */
package com.cynezo.android.jeeves.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Content.LogoSize;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.content.JeevesCorporation;
import com.cynezo.android.jeeves.util.Dialogs;

import java.util.ArrayList;
import java.util.List;

public final class CorporationListFragment extends AbstractFragment
{
  /**
   * Public interface to listen to corporation list events
   */
  public interface CorporationListListener
  {
    public void onCorporationSelected(long corporationId);
  }

  /**
   * Binds rows of the corporation cursor into the character row layout; CursorAdapter takes each
   * row id from the cursor's "_id" column.
   */
  static final class CorporationAdapter extends CursorAdapter
  {
    private Activity activity;

    public CorporationAdapter(final Activity activity, Cursor c) {
      // The third argument turns on automatic requery when the underlying data changes.
      super(activity, c, true);
      this.activity = activity;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

      final ImageView portrait = (ImageView) view.findViewById(R.id.rowCharacterPortrait);
      // The logo is looked up by the row's "_id", read as an int; a null bitmap shows the
      // placeholder image.
      Bitmap bitmap = Content.getCorporationLogo(activity, cursor.getInt(cursor.getColumnIndex("_id")), LogoSize.Logo72);
      if( bitmap == null ) portrait.setImageResource(R.drawable.unknown_pilot);
      else portrait.setImageBitmap(bitmap);

      ((TextView)view.findViewById(R.id.characterName)).setText(
          cursor.getString(cursor.getColumnIndex("corp_name")) +
          " (" + cursor.getString(cursor.getColumnIndex("ticker")) + ")");
      ((TextView) view.findViewById(R.id.rowCharacterTitle)).setText(cursor.getString(cursor
          .getColumnIndex("members_count")) + " members");
      ((TextView) view.findViewById(R.id.rowISKText)).setText(cursor.getString(cursor
          .getColumnIndex("alliance_name")));
    }

    /**
     * @return list of corporation ids this adapter holds
     */
    public List getCorporations() {
      // getItemId(i) is the "_id" of row i, so the ids come out in list order, sorted by name;
      // with an empty or null cursor the count is 0 and the list is empty.
      int count = getCount();
      List corporations = new ArrayList();
      for( int i = 0; i < count; i++ ) {
        corporations.add(Long.valueOf(getItemId(i)));
      }

      return corporations;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // Training rows do not apply to corporations, so both training text views are removed from
      // the layout.
      View v = inflater.inflate(R.layout.row_character, null);

      // hide training information: not relevant
      v.findViewById(R.id.rowTrainingText).setVisibility(ViewGroup.GONE);
      v.findViewById(R.id.rowTrainingTimeText).setVisibility(ViewGroup.GONE);

      bindView(v, context, cursor);
      return v;
    }
  }

  /**
   * Cursor adapter for the corporation list
   */
  CorporationAdapter listAdapter = null;

  /**
   * Loader callbacks
   */
  private LoaderManager.LoaderCallbacks<Cursor>     loaderCallback;

  ListView              listView;

  /**
   * Listener to corporation list events
   */
  CorporationListListener listener = null;

  /**
   * @return current corporations the list holds
   */
  public List getCorporations() {
    // Needs a finished load, because listAdapter is null until onLoadFinished first runs.
    return listAdapter.getCorporations();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // listView was set in onCreateView, which runs before this method.
    registerForContextMenu(listView);

    // restartLoader runs a fresh query each time the activity is created; onCreateLoader ignores
    // the bundle passed here.
    getActivity().getSupportLoaderManager().restartLoader(R.id.loaderCorporationList, savedInstanceState, loaderCallback);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {

    // Only menus built from adapter rows carry a row id; any other menu goes to the superclass.
    if (!(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)) {
      return super.onContextItemSelected(item);
    }

    // get id of the corporation 
    final long id = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).id;

    switch (item.getItemId()) {
      case R.id.menu_corporation_view:
        if (listener != null) {
          listener.onCorporationSelected(id);
        }
        return true;

      case R.id.menu_corporation_reload:
        Content.reloadCorporation(getActivity(), id);
        return true;

      case R.id.menu_corporation_delete:

        // build the confirmation listener ...
        final DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Content.deleteCorporation(getActivity(), id);
          }
        };

        // deleteListener is attached to the OK button of the confirmation dialog.
        Dialogs.buildConfirmation(getActivity(), R.string.dialog_delete_corporation, R.string.ok, deleteListener).show();
        return true;

      default:
    }

    // Returning false lets other handlers process items this fragment does not know.
    return false;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    super.onCreateContextMenu(menu, v, menuInfo);
    if (!(menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
      return;
    }

    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

    // If the corporation can't be loaded, no header and no items are added.
    JeevesCorporation corporation = Content.getCorporation(getActivity(), adapterMenuInfo.id);
    if (corporation == null) {
      return;
    }

    // set menu header
    menu.setHeaderTitle(corporation.getName());
    Bitmap bitmap = Content.getCorporationLogo(getActivity(), adapterMenuInfo.id, LogoSize.Logo72);
    // The header icon uses the same logo and placeholder fallback as the list rows.
    if (bitmap == null) menu.setHeaderIcon(R.drawable.unknown_pilot);
    else menu.setHeaderIcon(new BitmapDrawable(bitmap));

    // inflate menu
    MenuInflater menuInflater = getActivity().getMenuInflater();
    menuInflater.inflate(R.menu.context_corporation, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.f_corporation_list, container, false);

    listView = (ListView) v.findViewById(R.id.corporationListView);
    // A view made again (the fragment back from the back stack) takes the adapter it had.
    listView.setAdapter(listAdapter);
    // The id passed to the click handler is the row's "_id", so listeners receive corporation ids.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView parent, View view, int position, long id){

        if( listener != null ){
          listener.onCorporationSelected(id);
        }

      }
    });

    // loader callbacks for the corporation list
    loaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

      public Loader onCreateLoader(int id, Bundle args) {

        // The projection holds exactly the columns bindView reads; the rows are sorted by name
        // with localized collation.
        return new CursorLoader(getActivity(), ContentProvider.CORPORATION, new String[] {
            "_id", "corp_name",
            "alliance_id", "alliance_name",
            "ticker", "members_count"
        }, null, null, "corp_name COLLATE LOCALIZED ASC");
      }

      public void onLoadFinished(Loader loader, Cursor cursor) {

        // The first load creates and attaches the adapter; later loads call changeCursor, which
        // swaps in the new cursor and closes the old one.
        if( listAdapter == null ){
          listAdapter = new CorporationAdapter(getActivity(), cursor);
          listView.setAdapter(listAdapter);
        } else {
          listAdapter.changeCursor(cursor);
        }

        // The title is refreshed after each load.
        TitleFragmentHelper.setTitle(CorporationListFragment.this);
      }

      public void onLoaderReset(Loader loader) {

        if( listAdapter != null ){
          // Drops the adapter's reference before the loader closes the cursor.
          listAdapter.changeCursor(null);
        }
      }
    };

    return v;
  }

  /**
   * Sets list listener to listen to list events such as corporation selected
   * 
   * @param listener listener to corporation list events
   */
  public void setListListener(final CorporationListListener listener) {
    // Handlers read this field on each event, so the listener may be set or replaced at any time;
    // null turns events off.
    this.listener = listener;
  }
}
