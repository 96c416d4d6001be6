/*
 * Runs an information screen that puts a button menu fragment in the list container and an
 * InformationTab in the main container, with the menu's clicks routed through ButtonListener into
 * calls that switch the tab's page. A VIEW intent whose data string is a numeric item id opens
 * that item, both when the activity is created (onPostCreate) and when a new intent arrives. The
 * back key first steps back inside the item browser before normal back handling. The options menu
 * offers search and server reload, enabled according to the tab's displayed page and network
 * state.
 */
package com.cynezo.android.jeeves.activity.large;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SearchView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Environment;
import com.cynezo.android.jeeves.activity.small.AboutActivity;

import org.apache.commons.lang.StringUtils;

public class InformationActivity extends DashboardActivity {

	/**
	 * Menu panel that forwards each button click to a single ButtonListener and opens the app's
	 * web page when its footer is clicked.
	 */
	public static class MenuFragment extends Fragment {

		public interface ButtonListener {

			public void onItemsButtonClicked();
			public void onNoOpButtonClicked();
			public void onServerStatusButtonClicked();
			public void onAboutHelpButtonClicked();
			public void onAboutKeysButtonClicked();
			public void onSkillsButtonClicked();

		}

		/**
		 * Stays null until setListener is called; clicks made before then are ignored.
		 */
		ButtonListener listener = null;

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.f_evanopedia_menu, container, false);
			WebView webView = (WebView)v.findViewById(R.id.menuWebView);
			if (webView != null) {
				// Shows a bundled HTML footer from the assets folder; clicking it starts an
				// ACTION_VIEW intent for the app_url string, normally handled by a browser.
				webView.loadUrl("file:///android_asset/help/footer.html");
				webView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(getResources().getString(R.string.app_url)));
						getActivity().startActivity(intent);
					}

				});
			}
			// Each button is looked up and null-checked, so a layout variant without some of these
			// buttons still inflates and wires the rest.
			Button skillButton = (Button)v.findViewById(R.id.tabMenuButtonSkills);
			if (skillButton != null) {
				skillButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onSkillsButtonClicked();
						}
					}

				});
			}
			Button itemButton = (Button)v.findViewById(R.id.tabMenuButtonItems);
			if (itemButton != null) {
				itemButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemsButtonClicked();
						}
					}

				});
			}
			Button serverButton = (Button)v.findViewById(R.id.tabMenuButtonServerStatus);
			if (serverButton != null) {
				serverButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onServerStatusButtonClicked();
						}
					}

				});
			}
			Button nopButton = (Button)v.findViewById(R.id.tabMenuButtonNop);
			if (nopButton != null) {
				nopButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onNoOpButtonClicked();
						}
					}

				});
			}
			Button helpButton = (Button)v.findViewById(R.id.tabMenuButtonHelp);
			if (helpButton != null) {
				helpButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onAboutHelpButtonClicked();
						}
					}

				});
			}
			Button keysHelpButton = (Button)v.findViewById(R.id.tabMenuButtonKeysHelp);
			if (keysHelpButton != null) {
				keysHelpButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onAboutKeysButtonClicked();
						}
					}

				});
			}
			return v;
		}

		public final void setListener(ButtonListener lst) {
			listener = lst;
		}

	}

	/**
	 * Created in onCreateInTransaction, so every method below that uses it depends on that having
	 * run first.
	 */
	InformationTab fMain;
	private MenuFragment fMenu;

	/**
	 * Only ACTION_VIEW intents with a non-blank data string are acted on; the data must be a
	 * decimal id, e.g. "587" opens item 587, while a non-numeric string makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			String searchKey = intent.getDataString();
			if (!StringUtils.isBlank(searchKey)) {
				long itemId = Long.parseLong(searchKey);
				fMain.setDisplayItem(itemId);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The tab returns true when it moved back one level in the item browser; otherwise the
		// activity's own back handling runs.
		if (!fMain.setDisplayPreviousItem()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreateInTransaction(Bundle savedInstanceState, FragmentTransaction ft) {
		fMain = new InformationTab();
		fMenu = new MenuFragment();
		// The listener is attached before the fragments are added, so its clicks reach the tab as
		// soon as the menu is shown.
		fMenu.setListener(new MenuFragment.ButtonListener() {
			// consecutive presses of the no-op button; any other button resets it
			private int noOp = 0;

			@Override
			public void onItemsButtonClicked() {
				fMain.setDisplayItems();
				noOp = 0;
			}

			@Override
			public void onNoOpButtonClicked() {
				// The tab picks the text from the current count and returns the next count, or 0
				// after it has finished the activity.
				noOp = fMain.setDisplayNoHope(noOp);
			}

			@Override
			public void onServerStatusButtonClicked() {
				fMain.setDisplayServerStatus();
				noOp = 0;
			}

			@Override
			public void onAboutHelpButtonClicked() {
				fMain.setDisplayHelp("intro.html");
				noOp = 0;
			}

			@Override
			public void onAboutKeysButtonClicked() {
				fMain.setDisplayHelp("keys.html");
				noOp = 0;
			}

			@Override
			public void onSkillsButtonClicked() {
				fMain.setDisplaySkills();
				noOp = 0;
			}
		});
		// Tags let the fragment manager find these fragments again by name.
		ft.add(R.id.activityListContainer, fMenu, "fEvanopediaMenu");
		ft.add(R.id.activityMainContainer, fMain, "fMainEvanopedia");
		setMenuVisible(false, ft);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.info, menu);
		// Connects the action bar search view to this activity's searchable configuration, so
		// submitted searches come back as intents.
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.menu_search_evanopedia);
		SearchView searchView = (SearchView)searchItem.getActionView();
		SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
		searchView.setSearchableInfo(searchableInfo);
		searchView.setIconifiedByDefault(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent makes later getIntent calls, such as the one in onStart, see
		// this newest intent.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search_evanopedia:
			onSearchRequested();
			return true;
		case R.id.menu_server_reload:
			// Passes true here, while the tab passes false when it merely switches to the server
			// page.
			Content.reloadServerStatus(this, true);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		final Intent intent = getIntent();
		handleIntent(intent);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Reruns whenever the tab calls invalidateOptionsMenu after a page switch, so these states
		// follow the visible page.
		final boolean isNetworkAvailable = Environment.isNetworkAvailable(this);
		enableMenuItem(R.id.menu_server_reload,
				menu,
				isNetworkAvailable,
				fMain.getDisplayedChild() == InformationTab.VIEW_SERVER);
		final boolean isItem = fMain.getDisplayedChild() == InformationTab.VIEW_ITEMS;
		// Search is tied to the items page because search results arrive as item ids for that
		// page.
		enableMenuItem(R.id.menu_search_evanopedia,
				menu,
				isItem,
				isItem);
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start, including a return from the background, resets the tab to the help page
		// LaunchActivity asked for (a name without ".html"), else to the intro.
		final String help = getIntent().getStringExtra(AboutActivity.EXTRA_HELP);
		fMain.setDisplayHelp(StringUtils.isBlank(help) ? "intro.html" : help.trim() + ".html");
	}

}
