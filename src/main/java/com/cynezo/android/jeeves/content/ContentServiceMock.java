/*
 * Serves the ContentService calls from a ContentServiceHelper built on the base context's content
 * resolver, then overwrites names and some figures in the returned records with fixed fictional
 * values. A record's substitute name is picked from a constant array by its ID modulo the array
 * length, so the same ID always gets the same name. Balances, member counts, shares and tax rates
 * are random and change on every call. The delete methods do nothing, getLocationName never
 * consults the helper, and the asset, order and key results pass through unchanged.
 */
package com.cynezo.android.jeeves.content;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import com.cynezo.android.eve.api.EveItem;
import com.cynezo.android.eve.api.EveSkill;
import com.cynezo.android.eve.api.WalletJournalEntry;
import com.cynezo.android.eve.api.WalletTransaction;
import com.cynezo.android.jeeves.content.ContentService.KeyCursor;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class ContentServiceMock extends ContextWrapper implements ContentService {
	
	/**
	 * Source of every stored record, created once in the constructor from the base context's
	 * content resolver.
	 */
	private ContentServiceHelper helper;
	
	public ContentServiceMock(Context base) {
		super(base);
		helper = new ContentServiceHelper(base.getContentResolver());
	}
	
	/**
	 * Indexed by ID modulo length, e.g. character ID 8 gives 8 % 6 = 2, which is G'Kar.
	 */
	private static final String[] NAMES = {
		"Susan Evanova", "Deleen", "G'Kar", "Kosh Naranek", "Jeffrey Sinclair", "John Sheridan"
	};
	
	/**
	 * Indexed by corporation ID modulo length, e.g. corporation ID 5 gives 5 % 4 = 1, which is
	 * First Ones.
	 */
	private static final String[] CORPS = {
		"Babylon V", "First Ones", "Minbar", "Narn"
	};
	
	/**
	 * Kept in the same order as CORPS and indexed by the same corporation ID, so each description
	 * lines up with the substitute name.
	 */
	private static final String[] CORP_DESCS = {
		"Babylon 5 was designed as the 'last, best hope for peace'. It was the last of five stations to be built, with its predecessors either being destroyed by terrorists, or, in the case of Babylon 4, vanishing without a trace. The station is home to 250,000, including about 100,000 humans and 2,000 EarthForce personnel, and includes areas for business, accommodation and recreation.",
		"The Vorlon species is a member of the First Ones, a group made up of the earliest species to gain sentience in the galaxy. When in the presence of other species, Vorlons wear encounter suits.",
		"Although the Minbari are considerably younger than the ancient First Ones, they are among the oldest of the 'younger races'. The Minbari are more advanced in technology than humans, and have had spaceflight capability for over 1,000 years.",
		"Narn is the homeworld of the Narn and the Narn Regime. Prior to the Centauri's first invasion, Narn was a healthy green planet. Now it has the look of a slightly more habitable Mars. The surface temperature can fluctuate by at least 60 degrees Fahrenheit on any given day."
	};
	
	private static final String[] CORP_TICKERS = {
		"B5", "?", "MBR", "NRN"
	};
	
	/**
	 * Also in the same order as CORPS, giving a station that matches the corporation name.
	 */
	private static final String[] CORP_STATIONS = {
		"Babylon V", "Unknown", "Yedor", "Narn"
	};
	
	/**
	 * Shared by getLocationName and the station names of wallet transactions.
	 */
	private static final String[] LOCATIONS = {
		"Babylon V Station", "CAN-31415", "Minbar", "Narn"
	};
	
	private static final String[] LINES = {
		"Human", "Vorlon", "Minbari", "Narn"
	};
	
	/**
	 * Changes the given character in place and returns that same instance, so the helper's object
	 * carries the substitute values.
	 */
	private JeevesCharacter obfuscate(JeevesCharacter c) {
		c.setName(NAMES[(int)(c.getID() % NAMES.length)]);
		c.setCorporationName(CORPS[(int)(c.getCorporationID() % CORPS.length)]);
		// nextDouble lies in [0, 1), so the balance falls in [0, 10,000,000,000) and is new on
		// every call.
		c.setBalance(new Random().nextDouble() * 10000000000d);
		c.addAccessMask(65461771);
		return c;
	}
	
	/**
	 * Changes the corporation in place; name, description and station come from the corporation
	 * ID, and the CEO name comes from the CEO ID.
	 */
	private JeevesCorporation obfuscate(JeevesCorporation c) {
		Random r = new Random();
		c.setName(CORPS[(int)(c.getID() % CORPS.length)]);
		c.setAllianceName("Babylon V");
		c.setCeoName(NAMES[(int)(c.getCeoID() % NAMES.length)]);
		c.setDescription(CORP_DESCS[(int)(c.getID() % CORP_DESCS.length)]);
		// Bounded nextInt, so member count and shares are never negative.
		c.setMemberCount(r.nextInt(Integer.MAX_VALUE));
		c.setShares(r.nextInt(Integer.MAX_VALUE));
		c.setStationName(CORP_STATIONS[(int)(c.getID() % CORP_STATIONS.length)]);
		c.setTicker("CYNEZO");
		// nextFloat lies in [0, 1), so the stored rate stays within that range.
		c.setTaxRate(r.nextFloat() % 20f);
		return c;
	}
	
	/**
	 * Returns the list it was given, unchanged.
	 */
	private static List obfuscateAssets(List l) {
		return l;
	}
	
	/**
	 * Rewrites both owner names on each entry in place and returns the same list object.
	 */
	private static List obfuscateJournal(List l) {
		for (WalletJournalEntry entry : (List<WalletJournalEntry>)l) {
			entry.setOwnerName1(NAMES[(int)(entry.getOwnerID1() % NAMES.length)]);
			entry.setOwnerName2(NAMES[(int)(entry.getOwnerID2() % NAMES.length)]);
		}
		return l;
	}

	/**
	 * Returns the key cursor unchanged.
	 */
	private static KeyCursor obfuscateKeys(KeyCursor keys) {
		return keys;
	}
	
	private static List obfuscateOrders(List l) {
		return l;
	}
	
	/**
	 * Replaces each transaction's client name from NAMES and its station name from LOCATIONS, both
	 * chosen by ID.
	 */
	private static List obfuscateTransactions(List l) {
		for (WalletTransaction tn : (List<WalletTransaction>)l) {
			tn.setClientName(NAMES[(int)(tn.getClientID() % NAMES.length)]);
			tn.setStationName(LOCATIONS[(int)(tn.getStationID() % LOCATIONS.length)]);
		}
		return l;
	}
	
	/*  mocked methods */
	
	public void deleteApiKey(long keyID) {
	}

	/**
	 * Does nothing, like the other delete methods, so stored records stay in place.
	 */
	public void deleteCharacter(long characterID) {
	}

	public void deleteCorporation(long corporationID) {
	}

	public JeevesCharacter getCharacter(long characterID) {
		// A missing character stays null, so getCharacterName reaches its fallback.
		JeevesCharacter c = helper.getCharacter(characterID);
		return c == null ? null : obfuscate(c);
	}

	public List getCharacterAssets(long characterID) {
		return obfuscateAssets(helper.getCharacterAssets(characterID));
	}

	/**
	 * Falls back to the ID written as a decimal string when no character is stored.
	 */
	public String getCharacterName(long characterID) {
		JeevesCharacter c = getCharacter(characterID);
		return c == null ? Long.toString(characterID) : c.getName();
	}

	/**
	 * A missing corporation stays null, which lets getCorporationName fall back to the ID.
	 */
	public JeevesCorporation getCorporation(long corporationID) {
		JeevesCorporation c = helper.getCorporation(corporationID);
		return c == null ? null : obfuscate(c);
	}

	public Bitmap getCorporationLogo(long corporationID, String size) {
		// Logos, portraits, items, skills and reference types come from the helper unaltered.
		return helper.getLogo(corporationID, size);
	}

	public String getCorporationName(long corporationID) {
		JeevesCorporation c = getCorporation(corporationID);
		return c == null ? Long.toString(corporationID) : c.getName();
	}

	public EveItem getItem(long itemID) {
		return helper.getItem(itemID);
	}

	public Bitmap getItemImage(long itemID) {
		return helper.getItemImage(itemID);
	}

	public String getItemName(long itemID) {
		return helper.getItemName(itemID);
	}

	/**
	 * Ignores stored data, e.g. location ID 6 gives 6 % 4 = 2, which is Minbar.
	 */
	public String getLocationName(long locationID) {
		// The modulo applies before the cast, so a location ID beyond the int range stays in bounds.
		return LOCATIONS[(int)(locationID % LOCATIONS.length)];
	}

	public List getMarketOrders(long characterID) {
		return obfuscateOrders(helper.getMarketOrders(characterID));
	}

	public Bitmap getPortrait(long characterID, String size) {
		return helper.getPortrait(characterID, size);
	}

	public String getReferenceTypeName(long typeID) {
		return helper.getReferenceTypeName(typeID);
	}

	public Map getReferenceTypes() {
		return helper.getReferenceTypes();
	}

	public EveSkill getSkill(long skillID) {
		return helper.getSkill(skillID);
	}

	public String getSkillName(long skillID) {
		return helper.getSkillName(skillID);
	}

	public List getWalletJournal(long characterID) {
		return obfuscateJournal(helper.getWalletJournal(characterID));
	}

	/**
	 * Same substitution as the single-argument form, applied to the journal for one account key.
	 */
	public List getWalletJournal(long id, int accountKey) {
		return obfuscateJournal(helper.getWalletJournal(id, accountKey));
	}

	public List getWalletTransactions(long characterID) {
		return obfuscateTransactions(helper.getWalletTransactions(characterID));
	}

	public List getWalletTransactions(long id, int accountKey) {
		return obfuscateTransactions(helper.getWalletTransactions(id, accountKey));
	}

	/**
	 * Every key scan delegates to ContentKeysHelper and returns its cursor as is.
	 */
	public KeyCursor scanApiKeys(Context context, boolean rescan) {
		return obfuscateKeys(ContentKeysHelper.discoverKeys(context, rescan));
	}

	public KeyCursor scanClipboardKeys(Context context) {
		return obfuscateKeys(ContentKeysHelper.scanClipboard(context));
	}

	public KeyCursor scanContentKeys(Context context) {
		return obfuscateKeys(ContentKeysHelper.scanContentKeys(context));
	}

	public KeyCursor scanTextKeys(Context context, String text) {
		return obfuscateKeys(ContentKeysHelper.scanBarcode(context, text));
	}	
}
