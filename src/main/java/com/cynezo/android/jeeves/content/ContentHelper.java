/*
 * Moves EVE API model objects (characters, corporations, mail, notifications, training queues, the
 * skill tree and images) into and out of the app's content providers through a ContentResolver.
 * Every method is static and self-contained: it builds ContentValues or a selection string, makes
 * one or a few resolver calls on a URI built from an ID, and closes any cursor it opens before it
 * returns. Lists such as skills, roles and required skills are flattened into delimited strings in
 * a single column. The filter methods shrink a caller's map to the IDs not yet stored.
 * getTrainingQueue reads back rows written by updateTraining and adds names from the skill table
 * that recreateSkillTree fills.
 */
package com.cynezo.android.jeeves.content;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cynezo.android.eve.api.EveSkill;
import com.cynezo.android.eve.api.EveSkillTree;
import com.cynezo.android.eve.api.character.AccountStatus;
import com.cynezo.android.eve.api.character.CharacterSkill;
import com.cynezo.android.eve.api.character.EveCharacter;
import com.cynezo.android.eve.api.character.EveCharacterInfo;
import com.cynezo.android.eve.api.character.SkillInTraining;
import com.cynezo.android.eve.api.corporation.CorporationRole;
import com.cynezo.android.eve.api.corporation.CorporationSheet;
import com.cynezo.android.eve.api.corporation.CorporationTitle;
import com.cynezo.android.eve.api.mail.MailMessage;
import com.cynezo.android.eve.api.mail.MailingList;
import com.cynezo.android.eve.api.mail.NotificationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Content provider helper class for database operations
 */
public final class ContentHelper {


	private static final String LOG = "Jeeves.API";


	/**
	 * Private constructor, so the class cannot be instantiated; every member is used statically.
	 */
	private ContentHelper() {}


	/**
	 * Writes the notification header through an update on the per-notification URI; charID must
	 * parse as a long, otherwise Long.parseLong throws NumberFormatException.
	 */
	public static final void createNotification(ContentResolver cr,
			                                    String charID,
			                                    NotificationMessage nm,
			                                    long time,
			                                    long expiry) {

		Validate.notNull(nm, "NotificationMessage");
		Validate.isTrue(StringUtils.isNotBlank(charID), "characterID");

		ContentValues values = new ContentValues();
		values.put("notification_id", Long.valueOf(nm.getNotificationID()));
		values.put("char_id", Long.valueOf(Long.parseLong(charID)));
		values.put("sender_id", Long.valueOf(nm.getSenderID()));
		values.put("type_id", Integer.valueOf(nm.getTypeID()));
		values.put("sent_date", Long.valueOf(nm.getSentDate()));
		values.put("requested", Long.valueOf(time));
		cr.update(ContentUris.withAppendedId(ContentProvider.NOTIFICATION, nm.getNotificationID()),
				  values,
				  null,
				  null);
	}


	/**
	 * Builds one SkillInTraining from the row the cursor is on now, without moving the cursor, so
	 * the caller must position it first.
	 */
	private static final SkillInTraining createTraining(Cursor c) {

		SkillInTraining t = new SkillInTraining();
		t.setTrainingLevel(c.getInt(c.getColumnIndex("skill_level")));
		t.setTrainingID(c.getInt(c.getColumnIndex("skill_id")));
		t.setStartSkillPoints(c.getInt(c.getColumnIndex("start_points")));
		t.setEndSkillPoints(c.getInt(c.getColumnIndex("end_points")));

		// convert back to local time
		TimeZone tz = TimeZone.getDefault();
		long start = c.getLong(c.getColumnIndex("start_time"));
		// A positive time gets the default zone's offset at that instant, including daylight
		// saving; in a zone at UTC+2 that offset is 7200000 ms, so 1000000000000 becomes
		// 1000007200000. Zero or negative times are kept as they are, so an unset start stays
		// non-positive, and findLastTraining relies on that.
		t.setTrainingStartTime(start > 0 ? (start + tz.getOffset(start)) : start);

		long end = c.getLong(c.getColumnIndex("end_time"));
		t.setTrainingEndTime(end > 0 ? (end + tz.getOffset(end)) : end);

		return t;
	}


	/**
	 * Removes all entries from the map that are already present in the database.
	 * @param heads  - the map keyed by mail messageID
	 * @param bodies - true for filtering by body, false for filtering by header
	 */
	public static final void filterMailMessages(ContentResolver cr, final Map/*<Long, ?>*/ heads, boolean bodies) {

		// An empty map returns at once; without this the selection would become "_id in ()".
		if (heads.size() == 0)
			return;

		// Joins the keys into an IN list, for example keys 5 and 9 give "5,9," and then "5,9" once
		// the trailing comma is removed; the keys are Longs, so the text holds only digits, signs
		// and commas.
		String mids = "";
		for(Long id : (Set<Long>) heads.keySet())
			mids = mids + id + ",";
		mids = StringUtils.removeEnd(mids, ",");

		String[] projection;
		String selection = "_id in (" + mids + ")";
		// With bodies true, a message counts as present only if its stored row already has a body,
		// so entries whose header is stored but whose body is missing stay in the map.
		if (bodies) {
			projection = new String[] { "_id", "body" };
			selection += " and body is not null";
		} else {
			projection = new String[] { "_id" };
		}

		// _id is first in the projection, so c.getLong(0) below reads the message ID.
		Cursor c = cr.query(ContentProvider.MAIL, projection, selection, null, null);
		if (c.getCount() != 0) {

			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Long.valueOf gives a value equal to the boxed map key, so the matching entry is
				// removed; keys that are not Long would already fail the cast in the loop above.
				heads.remove(Long.valueOf(c.getLong(0)));
				c.moveToNext();
			}
		}
		c.close();
	}


	/**
	 * Removes all entries from the map that are already present in the database.
	 * @param heads  - the map keyed by notification ID
	 * @param bodies - true for filtering by body, false for filtering by header
	 */
	public static final void filterNotifications(ContentResolver cr,
	                                             String charID,
			                                     final Map/*<Long, ?>*/ heads,
			                                     boolean bodies) {

		// Same filtering as filterMailMessages, but the notification_id column is matched and the
		// query is limited to one character's notifications.
		if (heads.size() == 0)
			return;

		String nids = "";
		for(Long id : (Set<Long>) heads.keySet())
			nids = nids + id + ",";
		nids = StringUtils.removeEnd(nids, ",");

		String[] projection;
		String selection = "notification_id in (" + nids + ")";
		if (bodies) {
			projection = new String[] { "notification_id", "body" };
			selection += " and body is not null";
		} else {
			projection = new String[] { "notification_id" };
		}

		// The character ID appended to the URI scopes the query; a non-numeric charID throws
		// NumberFormatException here.
		Cursor c = cr.query(ContentUris.withAppendedId(ContentProvider.NOTIFICATIONS, Long.parseLong(charID)),
				            projection,
				            selection,
				            null,
				            null);
		if (c.getCount() != 0) {

			c.moveToFirst();
			while (!c.isAfterLast()) {
				heads.remove(Long.valueOf(c.getLong(0)));
				c.moveToNext();
			}
		}
		c.close();
	}


	/**
	 * Returns the queue entry with the latest end time among those with a positive start time;
	 * null if the queue is empty or no entry has started. On equal end times the strict comparison
	 * keeps the entry seen first.
	 */
	public static final SkillInTraining findLastTraining(ContentResolver cr, String characterID) {

		List queue = getTrainingQueue(cr, characterID);
		if (queue.size() == 0)
			return null;

		SkillInTraining last = null;
		for(SkillInTraining skill : (List<SkillInTraining>) queue) {
			long time = skill.getTrainingStartTime();
			if (time > 0) {
				if (last == null)
					last = skill;
				else if (skill.getTrainingEndTime() > last.getTrainingEndTime())
					last = skill;
			}
		}
		return last;
	}


	public static EveCharacter getCharacter(ContentResolver cr, String charID) {

		// A non-numeric charID throws NumberFormatException before any query is made.
		Long id = Long.parseLong(charID);
		Cursor c = cr.query(ContentUris.withAppendedId(ContentProvider.CHARACTER, id.longValue()),
						    null,
						    null,
						    null,
						    null);
		EveCharacter ec = null;
		// Returns null when no row exists for the ID; only the ID and name are filled in
		// otherwise.
		if (c.getCount() == 0) {
			c.close();
		} else {
			c.moveToFirst();
			ec = new EveCharacter();
			ec.setCharacterID(id);
			ec.setCharacterName(c.getString(c.getColumnIndex("char_name")));
			c.close();
		}
		return ec;
	}


	/**
	 * Returns the character IDs as Longs sorted by name, or an immutable empty list when there are
	 * none.
	 */
	public static List getCharacters(ContentResolver cr) {

		Cursor c = cr.query(ContentProvider.CHARACTER,
				            new String[] { "_id" },
				            null,
				            null,
				            "char_name");
		if (c.getCount() == 0) {

			c.close();
			return Collections.emptyList();
		} else {

			List cids = new ArrayList(c.getCount());
			c.moveToFirst();
			while (!c.isAfterLast()) {
				cids.add(Long.valueOf(c.getLong(0)));
				c.moveToNext();
			}
			c.close();
			return cids;
		}
	}


	/**
	 * LIMIT 1 is carried in the sort-order argument, so at most one row, the alphabetically first,
	 * is read; an empty table gives -1.
	 */
	public static long getFirstCharacter(ContentResolver cr) {

		long id;
		String[] p = { "_id", "char_name"};
		Cursor c = cr.query(ContentProvider.CHARACTER,
				            p,
				            null,
				            null,
				            "char_name ASC LIMIT 1");
		if (c.getCount() == 0) {
			id = -1;
			c.close();
		} else {
			c.moveToFirst();
			id = c.getLong(0);
			c.close();
		}
		return id;
	}


	/**
	 * Same as getFirstCharacter, but on the corporation table ordered by corp_name.
	 */
	public static long getFirstCorporation(ContentResolver cr) {

		long id;
		Uri uri = ContentProvider.CORPORATION;
		String[] p = { "_id", "corp_name"};
		Cursor c = cr.query(uri, p, null, null, "corp_name ASC LIMIT 1");
		if (c.getCount() == 0) {
			id = -1;
			c.close();
		} else {
			c.moveToFirst();
			id = c.getLong(0);
			c.close();
		}
		return id;
	}


	/**
	 * Reverse of getFirstCharacter: descending order with LIMIT 1 gives the alphabetically last
	 * character, or -1.
	 */
	public static long getLastCharacter(ContentResolver cr) {

		long id;
		String[] p = { "_id", "char_name"};
		Cursor c = cr.query(ContentProvider.CHARACTER,
				            p,
				            null,
				            null,
				            "char_name DESC LIMIT 1");
		if (c.getCount() == 0) {
			id = -1;
			c.close();
		} else {
			c.moveToFirst();
			id = c.getLong(0);
			c.close();
		}
		return id;
	}


	public static long getLastCorporation(ContentResolver cr) {

		long id;
		Uri uri = ContentProvider.CORPORATION;
		String[] p = { "_id", "corp_name"};
		Cursor c = cr.query(uri, p, null, null, "corp_name DESC LIMIT 1");
		if (c.getCount() == 0) {
			id = -1;
			c.close();
		} else {
			c.moveToFirst();
			id = c.getLong(0);
			c.close();
		}
		return id;
	}


	/**
	 * Steps to the next character by name: the subquery finds the current name, and the first
	 * greater name in ascending order wins. With names Alpha, Bravo and Charlie, Bravo gives
	 * Charlie and Charlie gives -1, so there is no wraparound. An unknown charID makes the
	 * subquery NULL, no row matches, and -1 is returned.
	 */
	public static long getNextCharacter(ContentResolver cr, long charID) {

		long id;
		String[] p = { "_id", "char_name"};
		// The subquery names the chars table directly and takes the ID as a bound argument.
		String where = "char_name > (SELECT char_name FROM chars WHERE _id = ?)";
		Cursor c = cr.query(ContentProvider.CHARACTER,
				            p,
				            where,
				            new String[] { Long.toString(charID) },
				            "char_name ASC LIMIT 1");
		if (c.getCount() == 0) {
			id = -1;
			c.close();
		} else {
			c.moveToFirst();
			id = c.getLong(0);
			c.close();
		}
		return id;
	}


	/**
	 * Corporation version of getNextCharacter, comparing corp_name against the corps table; the
	 * last corporation or an unknown ID gives -1.
	 */
	public static long getNextCorporation(ContentResolver cr, long corpID) {

		long id;
		Uri uri = ContentProvider.CORPORATION;
		String[] p = { "_id", "corp_name"};
		String where = "corp_name > (SELECT corp_name FROM corps WHERE _id = ?)";
		Cursor c = cr.query(uri, p, where, new String[] { Long.toString(corpID) }, "corp_name ASC LIMIT 1");
		if (c.getCount() == 0) {
			id = -1;
			c.close();
		} else {

			c.moveToFirst();
			id = c.getLong(0);
			c.close();
		}
		return id;
	}


	/**
	 * Mirror of getNextCharacter: smaller names in descending order, so the nearest preceding name
	 * is returned, and the first character gives -1.
	 */
	public static long getPreviousCharacter(ContentResolver cr, long charID) {

		long id;
		String[] p = { "_id", "char_name"};
		String where = "char_name < (SELECT char_name FROM chars WHERE _id = ?)";
		Cursor c = cr.query(ContentProvider.CHARACTER,
				            p,
				            where,
				            new String[] { Long.toString(charID) },
				            "char_name DESC LIMIT 1");
		if (c.getCount() == 0) {
			id = -1;
			c.close();
		} else {
			c.moveToFirst();
			id = c.getLong(0);
			c.close();
		}
		return id;
	}


	/**
	 * Corporation version of getPreviousCharacter.
	 */
	public static long getPreviousCorporation(ContentResolver cr, long corpID) {

		long id;
		Uri uri = ContentProvider.CORPORATION;
		String[] p = { "_id", "corp_name"};
		String where = "corp_name < (SELECT corp_name FROM corps WHERE _id = ?)";
		Cursor c = cr.query(uri, p, where, new String[] { Long.toString(corpID) }, "corp_name DESC LIMIT 1");
		if (c.getCount() == 0) {
			id = -1;
			c.close();
		} else {
			c.moveToFirst();
			id = c.getLong(0);
			c.close();
		}
		return id;
	}


	/**
	 * Reads a character's queue in two passes: training rows ordered by end_time, then skill names
	 * from EveProvider.SKILLS matched by skill ID; returns an immutable empty list when no rows
	 * exist.
	 */
	public static List getTrainingQueue(ContentResolver cr, String charID) {

		Validate.notNull(cr, "ContentResolver is null.");
		Validate.isTrue(StringUtils.isNotBlank(charID), "charID");

		// The character is given both in the URI and in the char_id selection; updateTraining
		// stores char_id as a string, which matches the string argument here.
		Uri uri = ContentUris.withAppendedId(ContentProvider.CHARACTER_TRAINING, Long.parseLong(charID));
		String sel = "char_id = ?";
		Cursor c = cr.query(uri, null, sel, new String[] { charID }, "end_time");
		if (c.getCount() == 0) {

			c.close();
			return Collections.emptyList();
		} else {

			List list = new ArrayList(c.getCount());
			// Collects the skill IDs into an IN list, for example "3300,3301"; the same ID may
			// appear more than once, which the IN clause tolerates.
			String inSkillStr = "";
			c.moveToFirst();
			while (!c.isAfterLast()) {
				SkillInTraining sit = createTraining(c);
				list.add(sit);
				inSkillStr += sit.getTrainingID() + ",";
				c.moveToNext();
			}
			inSkillStr = StringUtils.removeEnd(inSkillStr, ",");
			c.close();

			// look up the skill names in the EveProvider
			uri = EveProvider.SKILLS;
			String[] proj = { "_id", "skill_name"};
			String selection = "_id in (" + inSkillStr + ")";
			c = cr.query(uri, proj, selection, null, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// rows come back in skill order, not queue order: match them by skill ID
				long skillID = c.getLong(0);
				// Each skill row sets the name on every queue entry with that ID, because one
				// skill can be queued at several levels; entries whose skill is missing from the
				// skill table keep no name.
				for (Object o : list) {
					SkillInTraining sit = (SkillInTraining) o;
					if (sit.getTrainingID() == skillID)
						sit.setTrainingName(c.getString(1));
				}
				c.moveToNext();
			}
			c.close();
			return list;
		}
	}


	/**
	 * Replaces the whole TYPES table with the map's entries: one delete of all rows, then one
	 * insert per key.
	 */
	public static final void recreateJournalReferences(ContentResolver cr, Map/*<Long, String>*/ map) {

		// clear the table first
		cr.delete(EveProvider.TYPES, null, null);

		// A single ContentValues is reused and cleared after each insert, so no column carries
		// over from the previous row.
		ContentValues values = new ContentValues();
		for(Long l : (Set<Long>) map.keySet()) {

			long id = l.longValue();
			values.put("_id", Long.valueOf(id));
			values.put("name", (String) map.get(Long.valueOf(id)));
			cr.insert(EveProvider.TYPES, values);
			values.clear();
		}
	}


	/**
	 * Rebuilds the skill table from the tree; the skills are gathered from all groups before the
	 * delete, so a failure while reading the tree leaves the table untouched.
	 */
	public static final void recreateSkillTree(ContentResolver cr, EveSkillTree st) {

		// collect the skills of all groups
		List skills = new LinkedList();
		for(EveSkillTree.SkillGroup group : (List<EveSkillTree.SkillGroup>) st.getGroups())
			skills.addAll(group.getSkills());

		// clear the table first
		cr.delete(EveProvider.SKILLS, null, null);

		ContentValues values = new ContentValues();
		for(EveSkill skill : (List<EveSkill>) skills) {

			values.put("_id", Long.valueOf(skill.getSkillID()));
			// The boolean is stored as 1 or 0.
			values.put("published", Integer.valueOf(skill.getPublished() ? 1 : 0));
			values.put("rank", Integer.valueOf(skill.getRank()));

			values.put("group_id", Long.valueOf(skill.getGroupID()));

			values.put("skill_name", skill.getSkillName());
			values.put("skill_description", skill.getDescription());
			values.put("primary_attribute", skill.getPrimaryAttribute());
			values.put("secondary_attribute", skill.getSecondaryAttribute());
			values.put("group_name", skill.getGroupName());

			// keep the skill's required skills as a key-value string
			// "skillID=requiredLevel;...;skillID=requiredLevel"
			String rs = "";
			// Example: required skills {3300=4, 3301=2} become "3300=4;3301=2", in the map's key
			// order; a skill with none gets an empty string.
			Map/*<Long, Integer>*/ required = skill.getRequiredSkills();
			for(Long l : (Set<Long>) required.keySet()) {

				int level = ((Integer) required.get(l)).intValue();
				rs += ("" + l + "=" + level + ";");
			}
			rs = StringUtils.removeEnd(rs, ";");
			values.put("required_skills", rs);

			cr.insert(EveProvider.SKILLS, values);
			values.clear();
		}
	}


	/**
	 * Writes the image to the same per-corporation LOGO URI as updateLogo, differing only by the
	 * query parameter c=1.
	 */
	public static final void updateCEOPortrait(ContentResolver cr, String corpID, byte[] data) {

		Validate.notNull(cr, "ContentResolver is null.");
		Validate.isTrue(StringUtils.isNotBlank(corpID), "CorpID is blank.");

		Uri uri = ContentUris.withAppendedId(ContentProvider.LOGO, Long.parseLong(corpID)).buildUpon().appendQueryParameter("c", "1").build();
		ContentValues values = new ContentValues();
		values.put("data", data);
		cr.update(uri, values, null, null);
	}


	/**
	 * Overwrites the character's row, found by its ID, with the full sheet plus the request and
	 * expiry times.
	 */
	public static final void updateCharacter(ContentResolver cr, EveCharacter ec, long time, long expiry) {

		String s;

		ContentValues values = new ContentValues();
		values.put("requested", Long.valueOf(time));
		values.put("expires", Long.valueOf(expiry));

		values.put("char_name", ec.getCharacterName());

		values.put("corp_id", Long.valueOf(ec.getCorporationID()));
		values.put("corp_name", ec.getCorporationName());
		values.put("balance", Double.valueOf(ec.getBalance()));

		values.put("race", ec.getRace());
		values.put("gender", ec.getGender());
		values.put("bloodline", ec.getBloodLine());
		values.put("cloneName", ec.getCloneName());
		values.put("clonePoints", Long.valueOf(ec.getCloneSkillPoints()));
		values.put("skillPoints", Long.valueOf(ec.getSkillPoints()));

		values.put("intelligence", Integer.valueOf(ec.getIntelligence()));
		values.put("intelligence_enh", ec.getIntelligenceEnhancerValue());
		values.put("intelligence_enh_name", ec.getIntelligenceEnhancerName());
		values.put("charisma", Integer.valueOf(ec.getCharisma()));
		values.put("charisma_enh", ec.getCharismaEnhancerValue());
		values.put("charisma_enh_name", ec.getCharismaEnhancerName());
		values.put("memory", Integer.valueOf(ec.getMemory()));
		values.put("memory_enh", ec.getMemoryEnhancerValue());
		values.put("memory_enh_name", ec.getMemoryEnhancerName());
		values.put("perception", Integer.valueOf(ec.getPerception()));
		values.put("perception_enh", ec.getPerceptionEnhancerValue());
		values.put("perception_enh_name", ec.getPerceptionEnhancerName());
		values.put("willpower", Integer.valueOf(ec.getWillpower()));
		values.put("willpower_enh", ec.getWillpowerEnhancerValue());
		values.put("willpower_enh_name", ec.getWillpowerEnhancerName());

		// Skills are flattened as "id:level:points" joined by ';', for example
		// "3300:5:256000;3301:3:8000"; an empty skill list gives an empty string.
		s = "";
		List<CharacterSkill> skills = ec.getSkills();
		for(CharacterSkill skill : skills)
			s = s + skill.getSkillID() + ":" + skill.getSkillLevel() + ":" + skill.getSkillPoints() + ";";
		s = StringUtils.removeEnd(s, ";");
		values.put("skills", s);

		s = "";
		// Roles are stored as "id:name" pairs joined by ';', and titles below as "id:title" pairs
		// in the same format.
		List/*<CorporationRole>*/ roles = ec.getRoles();
		for(Object obj : roles) {
			CorporationRole role = (CorporationRole) obj;
			s = s + role.getRoleID() + ":" + role.getRoleName() + ";";
		}
		s = StringUtils.removeEnd(s, ";");
		values.put("corp_roles", s);

		s = "";
		List/*<CorporationTitle>*/ titles = ec.getTitles();
		for(Object obj : titles) {
			CorporationTitle title = (CorporationTitle) obj;
			s = s + title.getTitleID() + ":" + title.getTitle() + ";";
		}
		s = StringUtils.removeEnd(s, ";");
		values.put("corp_titles", s);

		s = "";
		// Certificates are stored as bare IDs joined by ';'.
		List/*<Long>*/ certs = ec.getCertificates();
		for(Object obj : certs) {
			Long l = (Long) obj;
			s = s + Long.toString(l.longValue()) + ";";
		}
		s = StringUtils.removeEnd(s, ";");
		values.put("certificates", s);
		cr.update(ContentUris.withAppendedId(ContentProvider.CHARACTER, ec.getCharacterID()), values, null, null);
	}


	/**
	 * Updates only the location, ship, security and skill-point columns of an existing character
	 * row; other columns are left as they are.
	 */
	public static final void updateCharacterInfo(ContentResolver cr, EveCharacterInfo eci, long requested, long expires) {

        ContentValues values = new ContentValues();
        values.put("skillPoints", Long.valueOf(eci.getSkillPoints()));
        values.put("location", eci.getLastKnownLocation());
        values.put("security", Float.valueOf(eci.getSecurityStatus()));
        values.put("ship_name", eci.getShipName());
        values.put("ship_type_id", Long.valueOf(eci.getShipTypeID()));
        values.put("ship_type_name", eci.getShipTypeName());
        cr.update(ContentUris.withAppendedId(ContentProvider.CHARACTER, eci.getCharacterID()), values, null, null);

	}


	/**
	 * Upserts a corporation row: a count query decides between insert and update on the same
	 * per-ID URI.
	 */
	public static final void updateCorporationInfo(ContentResolver cr,
                                                   CorporationSheet corpInfo,
                                                   long requested,
                                                   long expires) {

		Validate.notNull(cr, "ContentResolver is null.");
		Validate.notNull(corpInfo, "corpInfo");
		// A zero corporation ID is rejected because the ID is the row key in the URI.
		Validate.isTrue(corpInfo.getCorporationID() != 0, "corporationID == 0");

		ContentValues values = new ContentValues();

		values.put("requested", Long.valueOf(requested));
		values.put("expires", Long.valueOf(expires));
		values.put("corp_name", corpInfo.getCorporationName());
		values.put("description", corpInfo.getDescription());
		values.put("url", corpInfo.getUrl());
		values.put("ticker", corpInfo.getTicker());
		values.put("ceo_id", Long.valueOf(corpInfo.getCeoID()));
		values.put("ceo_name", corpInfo.getCeoName());

		values.put("station_id", Long.valueOf(corpInfo.getStationID()));
		values.put("station_name", corpInfo.getStationName());

		values.put("alliance_id", Long.valueOf(corpInfo.getAllianceID()));
		values.put("alliance_name", corpInfo.getAllianceName());
		values.put("members_count", Integer.valueOf(corpInfo.getMemberCount()));
		values.put("tax_rate", Float.valueOf(corpInfo.getTaxRate()));
		values.put("shares", Float.valueOf(corpInfo.getShares()));

		Uri uri = ContentUris.withAppendedId(ContentProvider.CORPORATION, corpInfo.getCorporationID());
		// The cursor is used only for its row count and is closed before the write.
		Cursor c = cr.query(uri,
				            new String[] { "_id" },
						    "_id = ?",
						    new String[] { Long.toString(corpInfo.getCorporationID()) },
						    null);
		int count = c.getCount();
		c.close();
		if (count == 0)
			cr.insert(uri, values);
		else
			cr.update(uri, values, null, null);
	}


	/**
	 * Replaces the stored logo bytes for a corporation through an update on its LOGO URI.
	 */
	public static final void updateLogo(ContentResolver cr, String corpID, byte[] data) {

		Validate.notNull(cr, "ContentResolver is null.");
		Validate.isTrue(StringUtils.isNotBlank(corpID), "corpID");

		Uri uri = ContentUris.withAppendedId(ContentProvider.LOGO, Long.parseLong(corpID));
		ContentValues values = new ContentValues();
		values.put("data", data);
		cr.update(uri, values, null, null);
	}


	/**
	 * Stores a mail header; the owner query parameter carries the character ID along with the
	 * message URI.
	 */
	public static final void updateMail(ContentResolver cr, String characterID, MailMessage mm, long time, long expiry) {

		Validate.notNull(mm, "MailMessage");
		Validate.isTrue(StringUtils.isNotBlank(characterID), "characterID");

		ContentValues values = new ContentValues();

		values.put("requested", Long.valueOf(time));
		values.put("sender_id", Long.valueOf(mm.getSenderID()));
		values.put("sent_date", Long.valueOf(mm.getSentDate()));
		values.put("title", mm.getTitle());
		values.put("corp_recipients", mm.getToCorpOrAllianceID());
		values.put("list_recipients", mm.getToListID());
		values.put("char_recipients", mm.getToCharacterIDs());
		cr.update(ContentUris.withAppendedId(ContentProvider.MAIL, mm.getMessageID()).buildUpon().appendQueryParameter("owner", characterID).build(),
				  values,
				  null,
				  null);
	}


	/**
	 * The body must not be null, and a stored non-null body is what filterMailMessages checks when
	 * bodies is true.
	 */
	public static final void updateMailBody(ContentResolver cr,
			                                String cid,
			                                String sender,
			                                long msgID,
			                                String body,
			                                long time,
			                                long expiry) {
		Validate.notNull(body, "messageBody");

		ContentValues values = new ContentValues();
		values.put("requested", Long.valueOf(time));
		values.put("body", body);
		values.put("sender_name", sender);
		cr.update(ContentUris.withAppendedId(ContentProvider.MAIL, msgID).buildUpon().appendQueryParameter("owner", cid).build(),
				  values,
				  null,
				  null);
	}


	/**
	 * Inserts one row per mailing list at MAILBOX/characterID/listID; an empty list inserts
	 * nothing.
	 */
	public static final void updateMailingLists(ContentResolver cr,
			                                    String characterID,
			                                    List models,
			                                    long requested,
			                                    long expires) {

		Validate.isTrue(StringUtils.isNotBlank(characterID), "characterID");

		ContentValues values = new ContentValues();

		Uri uri = ContentProvider.MAILBOX;
		Iterator it = models.iterator();
		while (it.hasNext()) {
			MailingList m = (MailingList) it.next();
			values.put("name", m.getDisplayName());
			values.put("requested", Long.valueOf(requested));
			values.put("list_id", Long.valueOf(m.getListID()));
			cr.insert(ContentUris.withAppendedId(ContentUris.withAppendedId(uri, Long.parseLong(characterID)),m.getListID()), values);
			values.clear();
		}
	}


	/**
	 * Stores a notification body; a non-null body is what filterNotifications checks when bodies
	 * is true.
	 */
	public static final void updateNotification(ContentResolver cr,
			                                    String charID,
			                                    long nid,
			                                    String body,
			                                    long time,
			                                    long expires) {

		Validate.notNull(body, "messageBody");

		ContentValues values = new ContentValues();
		values.put("requested", Long.valueOf(time));
		values.put("body", body);
		values.put("notification_id", Long.valueOf(nid));
		values.put("char_id", Long.valueOf(Long.parseLong(charID)));
		cr.update(ContentUris.withAppendedId(ContentProvider.NOTIFICATION, nid), values, null, null);
	}


	/**
	 * Replaces a character's portrait bytes through an update on its PORTRAIT URI.
	 */
	public static final void updatePortrait(ContentResolver cr, String charID, byte[] data) {

		Validate.notNull(cr, "ContentResolver is null.");
		Validate.isTrue(StringUtils.isNotBlank(charID), "CharacterID is blank.");

		Uri uri = ContentUris.withAppendedId(ContentProvider.PORTRAIT, Long.parseLong(charID));
		ContentValues values = new ContentValues();
		values.put("data", data);
		cr.update(uri, values, null, null);
	}


	/**
	 * Replaces a character's whole queue: all of its rows are deleted, then one row is inserted
	 * per entry, so an empty queue leaves none and getTrainingQueue then returns an empty list.
	 */
	public static final void updateTraining(ContentResolver cr, String charID, List queue, long time, long expiry) {

		Validate.notNull(cr, "ContentResolver is null.");
		Validate.isTrue(StringUtils.isNotBlank(charID), "CharacterID is blank.");

		Uri uri = ContentUris.withAppendedId(ContentProvider.CHARACTER_TRAINING, Long.parseLong(charID));
		cr.delete(uri, null, null);

		ContentValues values = new ContentValues();
		for(Object o : queue) {

			SkillInTraining t = (SkillInTraining) o;
			values.put("requested", Long.valueOf(time));
			values.put("expires", Long.valueOf(expiry));
			values.put("char_id", charID);
			values.put("skill_id", Long.valueOf(t.getTrainingID()));
			values.put("skill_level", Integer.valueOf(t.getTrainingLevel()));
			values.put("queue_position", Integer.valueOf(t.getQueuePosition()));

			// Times are stored as given; createTraining adds the local zone offset when it reads
			// them back.
			long start = t.getTrainingStartTime();
			values.put("start_time", Long.valueOf(start));
			long end = t.getTrainingEndTime();
			values.put("end_time", Long.valueOf(end));

			values.put("start_points", Long.valueOf(t.getStartSkillPoints()));
			values.put("end_points", Long.valueOf(t.getEndSkillPoints()));
			cr.insert(uri, values);
			values.clear();
		}
	}


	/**
	 * Values depend on the arguments: a null login gives an empty update, a login without status
	 * sets l_api, and a login with status sets f_api plus the account details.
	 */
	@Deprecated
	public static final void updateV1Account(ContentResolver cr,
                                             String userID,
                                             String login,
                                             AccountStatus lac) {

		Validate.notNull(cr, "ContentResolver");
		Validate.isTrue(StringUtils.isNotBlank(userID), "userID");

		long uid = Long.parseLong(userID);
		ContentValues update = new ContentValues();
		if (login != null) {
			if (lac == null) {
				update.put("l_api", login);
			} else {
				update.put("f_api", login);
				update.put("created", Long.valueOf(lac.getCreationDate()));
				update.put("paid_until", Long.valueOf(lac.getPaidUntil()));
				update.put("logon_count", Integer.valueOf(lac.getLogonCount()));
				update.put("logon_minutes", Long.valueOf(lac.getLogonMinutes()));
			}
		}

		Uri uri = ContentUris.withAppendedId(ContentProvider.USER, uid);
		Cursor c = cr.query(uri, null, null, null, null);
		// A missing user row is inserted with _id and username taken from userID; an existing one
		// is updated with the values built above.
		boolean insert = c.getCount() == 0;
		c.close();
		if (insert) {

			update.put("_id", Long.valueOf(uid));
			update.put("username", userID);
			cr.insert(uri, update); // with login key or not

		} else {
			cr.update(uri, update, null, null);
		}

		// remove the user's keys with no mask, unknown type and non-zero status
		uri = ContentProvider.KEYS.buildUpon().appendPath("key").appendPath(userID).build();
		// Deletes rows under KEYS/key/userID that have mask 0, type -1 and a non-zero status.
		cr.delete(uri, "mask = 0 and type = -1 and status != 0",
				         null);
	}
}
