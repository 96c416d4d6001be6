package com.cynezo.android.jeeves.content;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.cynezo.android.eve.api.EveAPI;
import com.cynezo.android.eve.api.EveHandler.CacheKey;
import com.cynezo.android.eve.api.EveItem;
import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.EveSkill;
import com.cynezo.android.eve.api.MarketOrderResponse;
import com.cynezo.android.eve.api.WalletJournalResponse;
import com.cynezo.android.eve.api.WalletTransactionsResponse;
import com.cynezo.android.eve.api.character.AssetListRequest;
import com.cynezo.android.eve.api.character.AssetListResponse;
import com.cynezo.android.eve.api.character.CharacterMarketOrderRequest;
import com.cynezo.android.eve.api.character.CharacterSkill;
import com.cynezo.android.eve.api.character.CharacterWalletJournalRequest;
import com.cynezo.android.eve.api.character.CharacterWalletTransactionsRequest;
import com.cynezo.android.eve.api.character.SkillInTraining;
import com.cynezo.android.jeeves.eveapi.EveAPIKeyHelper;
import com.cynezo.android.jeeves.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Loads characters, corporations, items, skills, names, images and cached API responses through a
 * ContentResolver and keeps the results in per-id maps of soft references. Every map is a plain
 * HashMap, and only lazyLoadReferenceTypes is synchronized, so all other access needs a single
 * thread or outside locking.
 */
final class ContentServiceHelper {

    /**
     * Relative to external storage; %s is filled with the item id as a Long. Item 886 gives
     * "evanova/imgs_Types/Types/886_32.png".
     */
    private static final String ITEM_IMAGES_32 = "evanova/imgs_Types/Types/%s_32.png";

    private static final String ITEM_IMAGES_64 = "evanova/imgs_Types/Types/%s_64.png";

    private static final String LOG = "Jeeves.Content";
    
    /**
     * Closure which clears a soft reference.
     */
    private static final Closure referencesClosure = new SoftReferenceClearer();
    
    /**
     * Converts a db row to a {@link JeevesCharacter}.
     * 
     * @param characterID
     *        The character id to create.
     * 
     * @param cursor
     *        The cursor.
     * 
     * @return A {@link JeevesCharacter}.
     */
    private static final JeevesCharacter createCharacter(long characterID,
                                                         Cursor cursor) {
        // getColumnIndex returns -1 for a column the row lacks, so every name read below must
        // exist in the provider's character projection.
        JeevesCharacter character = new JeevesCharacter(characterID);

        character.setBalance(cursor.getDouble(cursor.getColumnIndex("balance")));
        character.setBloodline(cursor.getString(cursor.getColumnIndex("bloodline")));
        character.setCloneName(cursor.getString(cursor.getColumnIndex("cloneName")));
        character.setCloneSkillPoints(cursor.getInt(cursor.getColumnIndex("clonePoints")));
        character.setCorporationID(cursor.getInt(cursor.getColumnIndex("corp_id")));
        character.setCorporationName(cursor.getString(cursor.getColumnIndex("corp_name")));
        character.setGender(cursor.getString(cursor.getColumnIndex("gender")));
        character.setName(cursor.getString(cursor.getColumnIndex("char_name")));
        character.setRace(cursor.getString(cursor.getColumnIndex("race")));
        character.setSkillPoints(cursor.getInt(cursor.getColumnIndex("skillPoints")));
        character.setIntelligence(cursor.getInt(cursor.getColumnIndex("intelligence")),
                                  cursor.getInt(cursor.getColumnIndex("intelligence_enh")),
                                  cursor.getString(cursor.getColumnIndex("intelligence_enh_name")));
        character.setMemory(cursor.getInt(cursor.getColumnIndex("memory")),
                            cursor.getInt(cursor.getColumnIndex("memory_enh")),
                            cursor.getString(cursor.getColumnIndex("memory_enh_name")));
        character.setPerception(cursor.getInt(cursor.getColumnIndex("perception")),
                                cursor.getInt(cursor.getColumnIndex("perception_enh")),
                                cursor.getString(cursor.getColumnIndex("perception_enh_name")));
        character.setCharisma(cursor.getInt(cursor.getColumnIndex("charisma")),
                              cursor.getInt(cursor.getColumnIndex("charisma_enh")),
                              cursor.getString(cursor.getColumnIndex("charisma_enh_name")));
        character.setWillpower(cursor.getInt(cursor.getColumnIndex("willpower")),
                               cursor.getInt(cursor.getColumnIndex("willpower_enh")),
                               cursor.getString(cursor.getColumnIndex("willpower_enh_name")));

        // The skills column holds a semicolon list of "id:level:points" entries.
        // "3300:5:256000;3301:2:1415" adds two skills.
        String skillData = cursor.getString(cursor.getColumnIndex("skills"));

        // Load the skills.
        if (StringUtils.isNotBlank(skillData)) {
            // Entries are "id:level:points" separated by semicolons.
            final String[] skills = StringUtils.split(skillData.trim(), ";"); //$NON-NLS-1$
            
            String[] skillData2;
            CharacterSkill characterSkill;
            // An entry that does not split into exactly three parts is skipped. A part that is not
            // numeric throws NumberFormatException and aborts the whole character load.
            for (String skill : skills) {
                skillData2 = StringUtils.split(skill, ":"); //$NON-NLS-1$
                
                if (skillData2.length == 3) {
                    characterSkill = new CharacterSkill();
                    characterSkill.setSkillID(Long.parseLong(skillData2[0]));
                    characterSkill.setSkillLevel(Integer.parseInt(skillData2[1]));
                    characterSkill.setSkillPoints(Long.parseLong(skillData2[2]));
                    character.addSkill(characterSkill);
                }
            }
        }

        return character;
    }

    /**
     * Converts a db row to a {@link JeevesCorporation}.
     * 
     * @param corporationID
     *        The corporation id.
     * 
     * @param cursor
     *        The cursor.
     * 
     * @return A {@link JeevesCorporation}.
     */
    private static final JeevesCorporation createCorporation(long corporationID,
                                                             Cursor cursor) {
        // The column names read here must match the corporation projection, because getColumnIndex
        // returns -1 for a missing column.
        JeevesCorporation corporation = new JeevesCorporation(corporationID);

        corporation.setMemberCount(cursor.getInt(cursor.getColumnIndex("members_count")));
        corporation.setName(cursor.getString(cursor.getColumnIndex("corp_name")));
        corporation.setTicker(cursor.getString(cursor.getColumnIndex("ticker")));
        corporation.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        corporation.setCeoID(cursor.getInt(cursor.getColumnIndex("ceo_id")));
        corporation.setCeoName(cursor.getString(cursor.getColumnIndex("ceo_name")));
        corporation.setStationID(cursor.getInt(cursor.getColumnIndex("station_id")));
        corporation.setStationName(cursor.getString(cursor.getColumnIndex("station_name")));
        corporation.setAllianceID(cursor.getInt(cursor.getColumnIndex("alliance_id")));
        corporation.setAllianceName(cursor.getString(cursor.getColumnIndex("alliance_name")));
        corporation.setShares(cursor.getInt(cursor.getColumnIndex("shares")));
        corporation.setTaxRate(cursor.getFloat(cursor.getColumnIndex("tax_rate")));

        return corporation;
    }

    /**
     * Converts a db row to an {@link EveItem}.
     * 
     * @param cursor
     *        The cursor.
     * 
     * @return A {@link EveItem}.
     */
    private static final EveItem createItem(Cursor cursor) {
        // The item id comes from the "_id" column and the item name from "type_name".
        EveItem item = new EveItem();

        item.setBasePrice(cursor.getDouble(cursor.getColumnIndex("base_price")));
        item.setCapacity(cursor.getDouble(cursor.getColumnIndex("capacity")));
        item.setCategoryID(cursor.getInt(cursor.getColumnIndex("category_id")));
        item.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
        item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        item.setDuplicateChange(cursor.getInt(cursor.getColumnIndex("duplicate_chance")));
        item.setGraphicID(cursor.getLong(cursor.getColumnIndex("graphic_id")));
        item.setGroupID(cursor.getInt(cursor.getColumnIndex("group_id")));
        item.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
        item.setIconID(cursor.getLong(cursor.getColumnIndex("icon_id")));
        item.setItemID(cursor.getLong(cursor.getColumnIndex("_id")));
        item.setMarketGroupID(cursor.getInt(cursor.getColumnIndex("market_group_id")));
        item.setMass(cursor.getDouble(cursor.getColumnIndex("mass")));
        item.setMetaGroupID(cursor.getLong(cursor.getColumnIndex("meta_group_id")));
        item.setMetaGroupName(cursor.getString(cursor.getColumnIndex("meta_group_name")));
        item.setName(cursor.getString(cursor.getColumnIndex("type_name")));
        item.setPortion(cursor.getLong(cursor.getColumnIndex("portion_size")));
        item.setPublished(cursor.getInt(cursor.getColumnIndex("published")));
        item.setRaceID(cursor.getInt(cursor.getColumnIndex("race_id")));
        item.setRadius(cursor.getDouble(cursor.getColumnIndex("radius")));
        item.setVolume(cursor.getDouble(cursor.getColumnIndex("volume")));

        return item;
    }

    /**
     * Creates a skill in training from a cursor.
     * 
     * @param cursor
     *        The cursor.
     * 
     * @return A ${@link SkillInTraining}.
     */
    private static final SkillInTraining createTraining(Cursor cursor) {
        SkillInTraining training = new SkillInTraining();

        //@formatter:off
		training.setTrainingLevel(cursor.getInt(cursor.getColumnIndex("skill_level")));
		training.setTrainingID(cursor.getInt(cursor.getColumnIndex("skill_id")));
		training.setStartSkillPoints(cursor.getInt(cursor.getColumnIndex("start_points")));
		training.setEndSkillPoints(cursor.getInt(cursor.getColumnIndex("end_points")));

		// The default zone is read on every call, so the shift follows the device's current zone
		// setting.
		TimeZone tz = TimeZone.getDefault();

		// Only positive times are shifted by the local zone offset.
		long stime = cursor.getLong(cursor.getColumnIndex("start_time"));
		// A zero or negative time is passed through unchanged, so 0 keeps meaning "no time". For a
		// positive UTC millisecond value the zone offset at that instant is added. With a +02:00
		// zone this adds 7,200,000 ms.
		training.setTrainingStartTime(stime > 0 ? stime + tz.getOffset(stime) : stime);
		stime = cursor.getLong(cursor.getColumnIndex("end_time"));
		training.setTrainingEndTime(stime > 0 ? stime + tz.getOffset(stime) : stime);
		//@formatter:on

        return training;
    }

    /**
     * Tries to retrieve a response from the cache table.
     */
    private static EveResponse getCacheResponse(ContentResolver contentResolver,
                                                EveRequest request) {
        // Authenticate the request if possible.
        EveAPIKeyHelper.authenticate(contentResolver, request);

        // The cache row is found by the key built from the request after authentication, so the
        // authentication step has to run first.
        final String key = CacheKey.create(request);

        //@formatter:off
		Cursor cursor = contentResolver.query(ContentProvider.CACHE,
				new String[] {"data", "expires"},
				"key = ?",
				new String[] {key},
				null);
		//@formatter:on

        final EveResponse response;

        // Only the first matching row is used. The "expires" column is fetched but not checked
        // here, so an out-of-date blob is still parsed.
        if (cursor.getCount() == 0) {
            cursor.close();
            response = null;
        }
        else {
            cursor.moveToFirst();

            try {
                // Column 0 is "data", which is the first entry in the projection above.
                byte[] data = cursor.getBlob(0);
                // parseResponse turns parse failures into error responses, so a non-null result
                // can still be an error response.
                response = parseResponse(request, data);
            } finally {
                cursor.close();
            }

        }

        return response;
    }
    
    /**
     * The {@link ContentResolver} used by this helper.
     */
    private ContentResolver contentResolver;
    
    /**
     * Creates a new {@link ContentServiceHelper} which will use the input {@link ContentResolver}
     * param to retrieve data.
     * 
     * @param aContentResolver
     *        The ContentResolver.
     */
    ContentServiceHelper(ContentResolver aContentResolver) {
        // Each size key gets its own id-to-SoftReference map. getPortrait and getLogo cast the map
        // for the requested size without a null check, so a size not listed here throws
        // NullPointerException. Portraits accept 38, 48, 72 and 512. Logos accept 38, 48, 72 and
        // 256.
        Validate.notNull(aContentResolver, "ContentResolver param"); //$NON-NLS-1$
        
        // Create the maps.
        portraits.put("38", new HashMap()); //$NON-NLS-1$
        portraits.put("48", new HashMap()); //$NON-NLS-1$
        portraits.put("72", new HashMap()); //$NON-NLS-1$
        portraits.put("512", new HashMap()); //$NON-NLS-1$
        
        logos.put("38", new HashMap()); //$NON-NLS-1$
        logos.put("48", new HashMap()); //$NON-NLS-1$
        logos.put("72", new HashMap()); //$NON-NLS-1$
        logos.put("256", new HashMap()); //$NON-NLS-1$

        contentResolver = aContentResolver;
    }

    /**
     * Reads the character's asset list from the cached API response.
     */
    private List getCharacterAssetsImpl(long characterID) {
        final EveRequest assetRequest = new AssetListRequest(Long.toString(characterID));

        final EveResponse response = getCacheResponse(contentResolver, assetRequest);

        // A missing or error cache entry becomes an immutable empty list, and the callers still
        // cache that list.
        return response instanceof AssetListResponse
                ? ((AssetListResponse) response).getAssets()
                : Collections.emptyList();
    }

    /**
     * Attempts to retrieve a {@link JeevesCharacter} object for the given
     * character id. This method will load information about skills, skills
     * in training, key access masks, mailboxes and other character information.
     * 
     * @param characterID
     *        The character id.
     * 
     * @return The {@link JeevesCharacter} or <code>null</code> if the
     *         character does not exist.
     */
    private JeevesCharacter getCharacterImpl(long characterID) {
        // Returns null when there is no character row. Otherwise, after the base row, it loads
        // access masks, the 72 px portrait and logo, skills in training, mailbox ids and
        // notification box ids.
        final Cursor cursor = contentResolver.query(ContentUris.withAppendedId(
                                                            ContentProvider.CHARACTER,
                                                            characterID),
                                                    null,
                                                    null,
                                                    null,
                                                    null);

        final JeevesCharacter character;

        if (cursor.getCount() == 0) {
            cursor.close();
            character = null;
        }
        else {
            cursor.moveToFirst();
            character = createCharacter(characterID, cursor);
            cursor.close();

            // Load key information.
            final Cursor keys = contentResolver.query(ContentProvider.KEYS.buildUpon()
                    .appendPath("character")
                    .appendPath(Long.toString(characterID))
                    .build(),
                    null,
                    null,
                    null,
                    null);

            // Legacy keys are read only when the key table has no mask rows for this character.
            boolean hasMask = false;

            if (keys.getCount() > 0) {
                hasMask = true;

                keys.moveToFirst();

                while (!keys.isAfterLast()) {
                    int accessMask = keys.getInt(keys.getColumnIndex("mask"));
                    character.addAccessMask(accessMask);
                    keys.moveToNext();
                }
            }

            keys.close();

            if (!hasMask) { // Fall back to legacy keys.
                final Cursor legacyKeys = contentResolver.query(ContentProvider.KEYS.buildUpon()
                        .appendPath("character")
                        .appendPath(Long.toString(characterID))
                        .appendQueryParameter("l", "true")
                        .build(),
                        null,
                        null,
                        null,
                        null);
                
                if (legacyKeys.getCount() > 0) {
                    legacyKeys.moveToFirst();
                    String fKey = legacyKeys.getString(legacyKeys.getColumnIndex("f_api"));
                    String lKey = legacyKeys.getString(legacyKeys.getColumnIndex("l_api"));

                    // A non-blank "f_api" wins and gives the full mask. A non-blank "l_api" alone
                    // gives the limited mask. If both are blank, no mask is added.
                    if (StringUtils.isBlank(fKey)) {
                        if (StringUtils.isNotBlank(lKey)) { // Limited.
                            character.addAccessMask(8781833);
                        }
                    }
                    else {
                        // Full access
                        character.addAccessMask(65461771);
                    }
                }

                legacyKeys.close();
            }

            // Obtain portrait and corporation logo.
            character.setPortrait(getPortrait(characterID, "72"));
            // This needs the corporation id, so it must run after createCharacter has filled the
            // row.
            character.setCorporationLogo(getLogo(character.getCorporationID(), "72"));

            // Obtain characters training for display.
            final Cursor training = contentResolver.query(ContentUris.withAppendedId(
                                                                  ContentProvider.CHARACTER_TRAINING,
                                                                  characterID),
                                                          null,
                                                          null,
                                                          null,
                                                          null);

            if (training.getCount() != 0) {
                training.moveToFirst();

                while (!training.isAfterLast()) {
                    final SkillInTraining st = createTraining(training);
                    // getSkillName never returns null for a missing skill. It falls back to the
                    // numeric id through getSkill's placeholder.
                    st.setTrainingName(getSkillName(st.getTrainingID()));
                    character.addTraining(st);
                    training.moveToNext();
                }
            }
            
            training.close();

            // Obtain character mailbox listing.
            final Cursor mailbox = contentResolver.query(ContentUris.withAppendedId(
                    ContentProvider.MAILBOX,
                    characterID),
                    new String[] {"_id"},
                    null,
                    null,
                    "_id ASC");

            if (mailbox.getCount() != 0) {
                mailbox.moveToFirst();

                while (!mailbox.isAfterLast()) {
                    character.addMailbox(mailbox.getLong(0));
                    mailbox.moveToNext();
                }

            }

            mailbox.close();

            // Obtain character notification boxes.
            final Cursor notifications = contentResolver.query(ContentUris.withAppendedId(
                    ContentProvider.NOTIFICATIONS,
                    characterID)
                    .buildUpon()
                    .appendQueryParameter("g", "true")
                    .build(),
                    new String[] {"_id"},
                    null,
                    null,
                    "_id ASC");

            if (notifications.getCount() != 0) {
                notifications.moveToFirst();

                while (!notifications.isAfterLast()) {
                    character.addNotificationBox(notifications.getLong(0));
                    notifications.moveToNext();
                }
            }

            notifications.close();
        }

        return character;
    }

    /**
     * Retrieve the character name for the id supplied.
     * 
     * @param characterID
     *        The character id.
     * 
     * @return The character name if found, otherwise if a matching db record
     *         was not found the character id is returnd as a string.
     */
    private String getCharacterNameImpl(long characterID) {
        final Uri uri = ContentUris.withAppendedId(ContentProvider.CHARACTER, characterID);

        final Cursor cursor = contentResolver.query(uri,
                new String[] {"char_name"},
                null,
                null,
                null);

        final String name;

        // An unknown id returns the id as text instead of null, so callers cannot use the result
        // to tell whether the character exists.
        if (cursor.getCount() == 0) {
            cursor.close();
            name = Long.toString(characterID); // Default to the string value of the id.
        }
        else {
            cursor.moveToFirst();
            name = cursor.getString(0);
            cursor.close();
        }

        return name;
    }

    /**
     * Attempts to retrieve a {@link JeevesCorporation} object for the given
     * corporation id.
     * 
     * @param corporationID
     *        The corporation id.
     * 
     * @return The {@link JeevesCorporation} object loaded or <code>null</code>
     *         if the corporation does not exist in the db.
     */
    private JeevesCorporation getCorporationImpl(long corporationID) {
        final Cursor cursor = contentResolver.query(ContentUris.withAppendedId(
                                                            ContentProvider.CORPORATION,
                                                            corporationID),
                                                    null,
                                                    null,
                                                    null,
                                                    null);

        final JeevesCorporation corporation;

        if (cursor.getCount() == 0) {
            cursor.close();
            corporation = null;
        }
        else {
            cursor.moveToFirst();
            corporation = createCorporation(corporationID, cursor);
            cursor.close();

            // Load key information.
            final Uri uri = ContentProvider.KEYS.buildUpon()
                    .appendPath("corporation")
                    .appendPath(Long.toString(corporationID))
                    .build();

            final Cursor keys = contentResolver.query(uri, null, null, null, null);

            // Same legacy fallback as for characters, but the limited mask is 8 and the full mask
            // is a different constant.
            boolean hasMask = false;

            if (keys.getCount() > 0) {
                hasMask = true;

                keys.moveToFirst();

                while (!keys.isAfterLast()) {
                    int accessMask = keys.getInt(keys.getColumnIndex("mask")); //$NON-NLS-1$
                    corporation.addAccessMask(accessMask);
                    keys.moveToNext();
                }
            }

            keys.close();

            if (!hasMask) { // Fall back to legacy keys.
                final Cursor legacyKeys = contentResolver.query(uri.buildUpon()
                        .appendQueryParameter("l", "true") //$NON-NLS-1$ //$NON-NLS-2$
                        .build(),
                        null,
                        null,
                        null,
                        null);

                if (legacyKeys.getCount() > 0) {
                    legacyKeys.moveToFirst();
                    String fKey = legacyKeys.getString(legacyKeys.getColumnIndex("f_api")); //$NON-NLS-1$
                    String lKey = legacyKeys.getString(legacyKeys.getColumnIndex("l_api")); //$NON-NLS-1$

                    if (StringUtils.isBlank(fKey)) {
                        if (StringUtils.isNotBlank(lKey)) { // Limited.
                            corporation.addAccessMask(8);
                        }
                    }
                    else {
                        // Full access
                        corporation.addAccessMask(65461775);
                    }
                }

                legacyKeys.close();
            }

            // The logo is fetched at the fixed size 72 and is served from the logo cache when
            // present.
            corporation.setLogo(getLogo(corporation.getID(), "72"));
        }

        return corporation;
    }

    /**
     * Retrieve the corporation name for the id supplied.
     * 
     * @param corporationID
     *        The corporation id.
     * 
     * @return The corporation name if found, otherwise if a matching db record
     *         was not found the corporation id is returnd as a string.
     */
    private String getCorporationNameImpl(long corporationID) {
        final Uri uri = ContentUris.withAppendedId(ContentProvider.CORPORATION, corporationID);

        final Cursor cursor = contentResolver.query(uri, new String[] {"corp_name"}, null, null, null);

        final String name;

        if (cursor.getCount() == 0) {
            cursor.close();
            name = Long.toString(corporationID); // Default to the string value of the id.
        }
        else {
            cursor.moveToFirst();
            name = cursor.getString(0);
            cursor.close();
        }

        return name;
    }

    /**
     * Returns null when external storage is not mounted, when the file is missing, or when it
     * cannot be decoded or read. A path that is present but cannot be decoded also yields null,
     * from BitmapFactory.
     */
    private static Bitmap getImageFromFile(String path) {
        final String state = Environment.getExternalStorageState();
        Bitmap bitmap;

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File main = Environment.getExternalStorageDirectory();
            File image = new File(main, path);

            bitmap = null;

            if (image.exists()) {
                FileInputStream fis = null;

                try {
                    fis = new FileInputStream(image);
                    bitmap = BitmapFactory.decodeStream(fis);
                } catch (IOException e) {
                    // Returning here from inside try still runs the finally block, so the stream
                    // is closed.
                    return null;
                } finally {
                    IOUtils.closeQuietly(fis);
                }
            }
        }
        else {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Retrieve an {@link EveItem} for a given item id.
     * 
     * @param contentResolver
     *        The {@link ContentResolver} to query.
     * 
     * @param itemID
     *        The item id (ie 886).
     * 
     * @return The {@link EveItem} or else null if none was found for the given
     *         item id.
     */
    private static EveItem getItemImpl(ContentResolver contentResolver, long itemID) {
        Uri items = ContentUris.withAppendedId(EveProvider.ITEMS, itemID);
        // The id is given both in the URI and as a selection. It is concatenated into the
        // selection as a long, so it can only ever be a number.
        Cursor cursor = contentResolver.query(items, null, "_id = " + itemID, null, null);
        final EveItem item;

        if (cursor.getCount() == 0) {
            cursor.close();
            item = null;
        }
        else {
            cursor.moveToFirst();
            item = createItem(cursor);
            cursor.close();
        }

        return item;
    }

    /**
     * Retrieve the name of an {@link EveItem}.
     * 
     * @param contentResolver
     *        The {@link ContentResolver} to query.
     * 
     * @param itemID
     *        The item id (ie 886).
     * 
     * @return The item name or else null if none was found for the given
     *         item id.
     */
    private static String getItemNameImpl(ContentResolver contentResolver, long itemID) {
        // The path is NAMES/0/<itemID>. Item 886 gives ".../0/886".
        Uri uri = EveProvider.NAMES.buildUpon().appendPath(Integer.toString(EveDatabase.NAME_TYPE_ITEM)).appendPath(
                Long.toString(itemID)).build();

        Cursor cursor = contentResolver.query(uri, new String[] {"name"}, null, null, null);

        final String itemName;

        if (cursor.getCount() == 0) {
            cursor.close();
            itemName = null;
        }
        else {
            cursor.moveToFirst();
            itemName = cursor.getString(0);
            cursor.close();
        }

        return itemName;
    }

    private static String getLocationImpl(ContentResolver contentResolver, long stationID) {
        final Uri uri = ContentUris.withAppendedId(EveProvider.LOCATIONS, stationID);
        final Cursor cursor = contentResolver.query(uri, new String[] {"item_name"}, null, null,
                null);
        final String location;

        if (cursor.getCount() == 0) {
            cursor.close();
            location = null;
        }
        else {
            cursor.moveToFirst();
            location = cursor.getString(0);
            cursor.close();
        }

        return location;
    }

    private static Bitmap getLogoImpl(ContentResolver contentResolver,
                                      long corporationID,
                                      String size) {
        final Uri uri = ContentUris.withAppendedId(ContentProvider.LOGO, corporationID)
                .buildUpon()
                .appendQueryParameter("s", size)
                .build();

        final Bitmap bitmap;

        final Cursor cursor = contentResolver.query(uri, null, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            bitmap = null;
        }
        else {
            cursor.moveToFirst();
            // Column 0 of the provider row holds the image URI as a string. A blank value means no
            // image.
            final String logoURI = cursor.getString(0);
            cursor.close();

            if (StringUtils.isNotBlank(logoURI)) {
                bitmap = MediaProvider.getBitmap(contentResolver, Uri.parse(logoURI));
            }
            else {
                bitmap = null;
            }

        }

        return bitmap;
    }

    private List getMarketOrdersImpl(long characterId) {
        {
            final EveRequest request = new CharacterMarketOrderRequest(Long.toString(characterId));
            final EveResponse response = getCacheResponse(contentResolver, request);

            if (response instanceof MarketOrderResponse) {
                MarketOrderResponse mor = ((MarketOrderResponse) response);
                // Buy orders come first, then sell orders. The result is a new mutable list,
                // unlike the empty fallback.
                List aggregate = new LinkedList();
                aggregate.addAll(mor.getBuyOrders());
                aggregate.addAll(mor.getSellOrders());
                return aggregate;
            }
        }

        return Collections.emptyList();
    }

    private static Bitmap getPortraitImpl(ContentResolver contentResolver,
                                          long characterId,
                                          String size) {
        final Uri uri = ContentUris.withAppendedId(ContentProvider.PORTRAIT, characterId)
                .buildUpon()
                .appendQueryParameter("s", size)
                .build();

        final Bitmap bitmap;

        final Cursor cursor = contentResolver.query(uri, null, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            bitmap = null;
        }
        else {
            cursor.moveToFirst();
            final String portraitURI = cursor.getString(0);
            cursor.close();

            if (StringUtils.isNotBlank(portraitURI)) {
                bitmap = MediaProvider.getBitmap(contentResolver, Uri.parse(portraitURI));
            }
            else {
                bitmap = null;
            }

        }

        return bitmap;
    }

    private static EveSkill getSkillImpl(ContentResolver contentResolver, long skillID) {
        final Uri uri = ContentUris.withAppendedId(EveProvider.SKILLS, skillID);

        final Cursor cursor = contentResolver.query(uri, null, null, null, null);
        final EveSkill skill;

        if (cursor.getCount() == 0) {
            cursor.close();
            skill = null;
        }
        else {
            cursor.moveToFirst();
            skill = new EveSkill();
            // The cursor stays open until required_skills has been read, so every column read must
            // come before the close below.
            skill.setDescription(cursor.getString(cursor.getColumnIndex("skill_description")));
            skill.setGroupID(cursor.getLong(cursor.getColumnIndex("group_id")));
            skill.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
            skill.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
            skill.setSkillID(cursor.getLong(cursor.getColumnIndex("_id")));
            skill.setSkillName(cursor.getString(cursor.getColumnIndex("skill_name")));
            skill.setPrimaryAttribute(cursor.getString(cursor.getColumnIndex("primary_attribute")));
            skill.setSecondaryAttribute(cursor.getString(cursor.getColumnIndex("secondary_attribute")));

            String requiredSkills = cursor.getString(cursor.getColumnIndex("required_skills"));
            cursor.close();

            // The format is "skillID=level" pairs separated by semicolons. "3300=3;3327=1" adds
            // two requirements. An entry without "=" throws ArrayIndexOutOfBoundsException.
            if (StringUtils.isNotBlank(requiredSkills)) {
                String[] raw = StringUtils.split(requiredSkills, ";"); //$NON-NLS-1$
                String[] parsed;

                for (String s : raw) {
                    parsed = StringUtils.split(s, "="); //$NON-NLS-1$
                    skill.addRequiredSkill(Integer.parseInt(parsed[0]), Integer.parseInt(parsed[1]));
                }
            }
        }

        return skill;
    }

    private List getWalletJournalImpl(long characterId) {
        final EveRequest request = new CharacterWalletJournalRequest(Long.toString(characterId));

        final EveResponse response = getCacheResponse(contentResolver, request);

        return (response instanceof WalletJournalResponse) ? ((WalletJournalResponse) response).getTransactions()
                : Collections.emptyList();
    }

    private List getWalletTransactionsImpl(long characterId) {
        final EveRequest request = new CharacterWalletTransactionsRequest(Long.toString(characterId));

        final EveResponse response = getCacheResponse(contentResolver, request);

        return (response instanceof WalletTransactionsResponse) ? ((WalletTransactionsResponse) response).getTransactions()
                : Collections.emptyList();
    }

    private List getWalletTransactionsImpl(long characterId, int startRecord) {
        return Collections.emptyList();
    }

    /**
     * Determines if an API key is a legacy API key.
     * 
     * @param contentResolver
     *        The ContentResolver.
     * 
     * @param keyID
     *        The api key id.
     * 
     * @return <code>true</code> if it is a legacy API key.
     */
    private static boolean isLegacyApiKey(ContentResolver contentResolver, long keyID) {
        Validate.notNull(contentResolver, "ContentResolver"); //$NON-NLS-1$
        // A negative id fails here with IllegalArgumentException.
        Validate.isTrue(keyID >= 0, "keyID");

        boolean isLegacy = false;

        Cursor key = contentResolver.query(ContentProvider.KEYS.buildUpon()
                .appendPath("key") //$NON-NLS-1$
                .appendPath(Long.toString(keyID))
                .appendQueryParameter("l", "true") //$NON-NLS-1$1$
                .build(),
                new String[] {"_id"},
                null,
                null,
                null);

        // The key counts as legacy if any row matches in the legacy table.
        if (key.getCount() > 0) {
            isLegacy = true;
        }

        key.close();

        return isLegacy;
    }
    
    /**
     * The map of character ids to soft refs of characters.
     */
    private Map characters = new HashMap();
    
    /**
     * Maps character ids to soft references of asset lists.
     */
    private Map characterAssets = new HashMap();
    
    /**
     * The map of character journals (transactions) to soft references of 
     * their contained journal entries.
     */
    private Map characterJournal = new HashMap();
    
    /**
     * The map of character ids to soft refs of market orders.
     */
    private Map characterOrders = new HashMap();
    
    /**
     * The map of character transactions to soft refs.
     */
    private Map characterTransactions = new HashMap();
    
    /**
     * The map of corporation transactions to soft references of 
     * their contained transaction entries.
     */
    private Map corporationTransactions = new HashMap();
    
    /**
     * The map of corporation journal transactions to soft references of 
     * their contained journal entries.
     */
    private Map corporationWallet = new HashMap();
    
    /**
     * The map of item ids to soft refs.
     */
    private Map itemImages = new HashMap();
    
    /**
     * The map of item ids to soft refs.
     */
    private Map itemNames = new HashMap();
    
    /**
     * The map of item ids to soft refs.
     */
    private Map items = new HashMap();
    
    /**
     * The map of location ids to soft refs of location names.
     */
    private Map locations = new HashMap();
    
    /**
     * The map of a size to another map of ids to soft refs.
     */
    private Map logos = new HashMap();
    
    /**
     * The map of ids to soft refs of names.
     */
    private Map names = new HashMap();
    
    /**
     * The portraits map, which maps a size to another map of ids to soft refs.
     */
    private Map portraits = new HashMap();
    
    /**
     * The map of reference types.
     */
    private Map referenceTypes = new HashMap();
    
    /**
     * The skills map.
     */
    private Map skills = new HashMap();
    
    /**
     * Deletes an API key.
     * 
     * @param keyID
     *        The key id.
     */
    final void deleteApiKey(long keyID) {
        // The legacy check has to run before the delete, because the legacy flag changes which
        // table the URI addresses.
        Uri uri = ContentProvider.KEYS.buildUpon().appendPath("key").appendPath(Long.toString(keyID)).build();

        // If the API key is legacy then we need to append the legacy flag.
        if (isLegacyApiKey(contentResolver, keyID)) {
            uri = uri.buildUpon().appendQueryParameter("l", "true").build();
        }

        // Delete
        contentResolver.delete(uri, null, null);
    }

    /**
     * Deletes a character from the db.
     * 
     * @param characterID
     *        The character id.
     */
    final void deleteCharacter(long characterID) {
        // Only the character object is removed from the cache. Its assets, orders, journal and
        // transactions remain cached.
        characters.remove(Long.valueOf(characterID));
        final Uri uri = ContentUris.withAppendedId(ContentProvider.CHARACTER, characterID);
             
        // Deletes the character from the db.
        contentResolver.delete(uri, null, null);
    }

    /**
     * Deletes a corporation from the db.
     * 
     * @param corporationID
     *        The corporation id.
     */
    final void deleteCorporation(long corporationID) {
        final Uri uri = ContentUris.withAppendedId(ContentProvider.CORPORATION, corporationID);
             
        // Deletes the corporation from the db.
        contentResolver.delete(uri, null, null);
    }

    /**
     * Flushes all memory caches.
     */
    final void flush() {
        if (Log.w(LOG)) {
            Log.w(LOG, "Flushing ContentServiceHelper (Mem Cache).");
        }

        flushCharacters();
        flushCorporations();
        
        // Clear portraits.
        Map map;
        
        for (Object s : portraits.values()) {
            map = (Map) s;
            // Each reference is cleared before its map is cleared, so any caller still holding a
            // reference sees null.
            CollectionUtils.forAllDo(map.values(), referencesClosure);
            map.clear();
        }

        for (Object l : logos.values()) {
            map = (Map) l;
            CollectionUtils.forAllDo(map.values(), referencesClosure);
            map.clear();
        }
        
        CollectionUtils.forAllDo(itemImages.values(), referencesClosure);
        itemImages.clear();
        
        CollectionUtils.forAllDo(locations.values(), referencesClosure);
        locations.clear();
        
        CollectionUtils.forAllDo(itemNames.values(), referencesClosure);
        itemNames.clear();
        
        CollectionUtils.forAllDo(items.values(), referencesClosure);
        items.clear();
        
        CollectionUtils.forAllDo(skills.values(), referencesClosure);
        skills.clear();
        
        CollectionUtils.forAllDo(names.values(), referencesClosure);
        names.clear();

        referenceTypes.clear();
    }

    /**
     * Flushes or removes a character from the char cache.
     * 
     * @param characterID
     *        The character id.
     */
    final void flushCharacter(long characterID) {
        // An id with no cache entry is a no-op. The character's cached lists go with it.
        for (Map map : new Map[] {characters, characterAssets, characterJournal, characterOrders, characterTransactions}) {
            SoftReference ref = (SoftReference) map.remove(Long.valueOf(characterID));

            if (ref != null) {
                ref.clear();
            }
        }
    }
    
    /**
     * Flushes or removes all the characters from the char cache.
     */
    final void flushCharacters() {
        CollectionUtils.forAllDo(characters.values(), referencesClosure);
        characters.clear();       

        CollectionUtils.forAllDo(characterAssets.values(), referencesClosure);
        characterAssets.clear();
        
        CollectionUtils.forAllDo(characterJournal.values(), referencesClosure);
        characterJournal.clear();

        CollectionUtils.forAllDo(characterOrders.values(), referencesClosure);
        characterOrders.clear();

        CollectionUtils.forAllDo(characterTransactions.values(), referencesClosure);
        characterTransactions.clear();

        // Corporation wallet caches are cleared here too, the same as in flushCorporations.
        CollectionUtils.forAllDo(corporationTransactions.values(), referencesClosure);
        corporationTransactions.clear();

        CollectionUtils.forAllDo(corporationWallet.values(), referencesClosure);
        corporationWallet.clear();
    }

    /**
     * Flushes a corporation.
     */
    final void flushCorporation(long corporationID) {
       
    }
    
    /**
     * Flushes all corporations.
     */
    final void flushCorporations() {
        CollectionUtils.forAllDo(corporationTransactions.values(), referencesClosure);
        corporationTransactions.clear();

        CollectionUtils.forAllDo(corporationWallet.values(), referencesClosure);
        corporationWallet.clear();
    }
    
    /**
     * Retrieves the character associated with the id.
     * 
     * @param characterID
     *        The id.
     * 
     * @return The {@link JeevesCharacter} or <code>null</code> if not found.
     */
    public final JeevesCharacter getCharacter(long characterID) {
        SoftReference ref = (SoftReference) characters.get(Long.valueOf(characterID));
        // A collected referent behaves like a cache miss and triggers a reload from the provider.
        JeevesCharacter character = (ref != null ? (JeevesCharacter) ref.get() : null);

        if (character == null) { // Load the character.
            character = getCharacterImpl(characterID);

            // A missing character is not cached, so each call for an unknown id queries the
            // provider again.
            if (character != null) { // Add to cache.
                ref = new SoftReference(character);
                characters.put(Long.valueOf(characterID), ref);
            }
        }

        return character;
    }

    /**
     * Retrieves a list of {@link CharacterAsset} objects for a given character
     * id.
     * 
     * @param characterID
     *        The character id.
     * 
     * @return A List of {@link CharacterAsset} objects.
     */
    public final List getCharacterAssets(long characterID) {
        SoftReference ref = (SoftReference) characterAssets.get(Long.valueOf(characterID));
        List assets = ref == null ? null : (List) ref.get();

        if (assets == null) {
            assets = getCharacterAssetsImpl(characterID);
            // Empty results are cached too, so a later cache row will not be seen until flush or
            // collection.
            ref = new SoftReference(assets);
            characterAssets.put(Long.valueOf(characterID), ref);
        }

        return assets;
    }
    
    /**
     * Retrieves a character name for the input id.
     * 
     * @param characterID
     *        The char id.
     * 
     * @return The name or else a string representation of the id param.
     */
    public final String getCharacterName(long characterID) { 
        // Only the character cache is checked. A miss queries just the name column and does not
        // load or cache the full character.
        SoftReference ref = (SoftReference) characters.get(Long.valueOf(characterID));
        JeevesCharacter character = ref==null?null:(JeevesCharacter) ref.get();
        
        return character == null? getCharacterNameImpl(characterID) : character.getName();
    }

    /**
     * Retrieves the corporation associated with the id.
     * 
     * @param corporationID
     *        The id.
     * 
     * @return The {@link JeevesCorporation} or <code>null</code> if not found.
     */
    public final JeevesCorporation getCorporation(long corporationID) {
        // Not cached. Every call queries the provider again and reloads the logo through the logo
        // cache.
        return getCorporationImpl(corporationID);
    }
    
    /**
     * Retrieves a corporation name for the input id.
     * 
     * @param corporationID
     *        The corporation id.
     * 
     * @return The name or else a string representation of the id param.
     */
    public final String getCorporationName(long corporationID) { 
        return getCorporationNameImpl(corporationID);
    }

    /**
     * Retrieves an item from the cache or the provider based upon the item id.
     * 
     * @param itemID
     *        The item id.
     * 
     * @return The {@link EveItem}, or a placeholder item if not found.
     */
    public final EveItem getItem(long itemID) {
        final SoftReference ref = (SoftReference) items.get(Long.valueOf(itemID));
        final EveItem item = ref==null? null : (EveItem) ref.get();
        
        if (item == null) {
            EveItem eveItem = getItemImpl(contentResolver, itemID);
            
            // A placeholder is cached in place of null, so an unknown id is not looked up again
            // until flush or collection.
            if (eveItem == null) { // Couldn't find.
                // Create dummy.
                eveItem = new EveItem();
                eveItem.setBasePrice(0d);
                eveItem.setCapacity(0d);
                eveItem.setCategoryID(-1);
                eveItem.setCategoryName("Unknown"); //$NON-NLS-1$
                eveItem.setDescription("Unknown item "+itemID); //$NON-NLS-1$
                eveItem.setGraphicID(-1);
                eveItem.setGroupID(-1);
                eveItem.setGroupName("Unknown"); //$NON-NLS-1$
                eveItem.setItemID(itemID);
                eveItem.setName(""+itemID); //$NON-NLS-1$
            }
            
            // itemID autoboxes to Long here, which matches the Long.valueOf keys used for lookup.
            items.put(itemID, new SoftReference(eveItem));
            
            return eveItem;
        } 
        else {
            return item;
        }
    }

    /**
     * Retrieves the image for an item.
     * 
     * @param itemID
     *        The item id.
     * 
     * @return The image that was loaded or <code>null</code> if no image could
     *         be loaded.
     */
    public final Bitmap getItemImage(long itemID) {
        SoftReference ref = (SoftReference) itemImages.get(Long.valueOf(itemID));
        Bitmap bitmap = ref==null? null : (Bitmap) ref.get();
        
        if (bitmap == null) {
            // Try loading the 64 version first.
            bitmap = getImageFromFile(String.format(ITEM_IMAGES_64, Long.valueOf(itemID)));
            
            if ( bitmap == null ) {
                // Try loading the 32 version.
                bitmap = getImageFromFile(String.format(ITEM_IMAGES_32, Long.valueOf(itemID)));          
            }
            
            if ( bitmap != null ) {
                ref = new SoftReference(bitmap);
                itemImages.put(Long.valueOf(itemID), ref);
            }
        }
        
        return bitmap;
    }

    /**
     * Gets the item name.
     * 
     * @param itemID
     *        The item id.
     * 
     * @return The item name.
     */
    public final String getItemName(long itemID) {
        final SoftReference itemRef = (SoftReference) items.get(Long.valueOf(itemID));
        final EveItem eveItem = itemRef == null ? null : (EveItem) itemRef.get();
        
        // An item already cached supplies the name without a provider query, including a
        // placeholder's numeric name.
        if (eveItem!=null) {
            final String itemName = eveItem.getName();
            // Also cache by name.
            itemNames.put(Long.valueOf(itemID), new SoftReference(itemName));
            return itemName;
        } 

        SoftReference ref = (SoftReference) itemNames.get(Long.valueOf(itemID));
        String name = ref == null ? null : (String) ref.get();

        if (name == null) {
            name = getItemNameImpl(contentResolver, itemID) ;
            // An unknown item's name becomes its id as text, and that fallback is cached.
            name = name==null ? ""+itemID : name; //$NON-NLS-1$

            ref = new SoftReference(name);
            itemNames.put(Long.valueOf(itemID), ref);
        }

        return name;
    }

    /**
     * Retrieves an asset or station name.
     * 
     * @param stationID
     *        The station id.
     * 
     * @return The station name.
     */
    public final String getLocationName(long stationID) {
        SoftReference ref = (SoftReference) locations.get(Long.valueOf(stationID));
        String name = ref==null?null : (String) ref.get();

        if (name == null) {
            name = getLocationImpl(contentResolver, stationID);
            // An unknown location gets the id as text, and that fallback is cached.
            name = name==null?""+stationID:name; //$NON-NLS-1$

            ref = new SoftReference(name);
            locations.put(Long.valueOf(stationID), ref);
        }

        return name;
    }

    /**
     * Retrieves a logo from the internal cache or the content provider for the
     * given corporationID.
     * 
     * @param corporationID
     *        The id of the corporation.
     * 
     * @param size
     *        The logo size.
     * 
     * @return The {@link Bitmap}.
     */
    public final Bitmap getLogo(long corporationID, String size) {
        // size must be one of the logo keys set in the constructor, otherwise the inner map is
        // null.
        SoftReference ref = (SoftReference) ((Map) logos.get(size)).get(Long.valueOf(corporationID));
        Bitmap logo = ref==null? null : (Bitmap) ref.get();

        if (logo == null) {
            logo = getLogoImpl(contentResolver, corporationID, size);

            // Null results are not cached, so a missing logo is queried every time.
            if (logo != null) { // Add to cache.
                ref = new SoftReference(logo);
                ((Map) logos.get(size)).put(Long.valueOf(corporationID), ref);
            }
        }

        return logo;
    }

    /**
     * Returns a list of {@link MarketOrder} objects filed by the {@link JeevesCharacter}.
     * 
     * @param characterID
     *        The character id.
     * 
     * @return A list containing {@link MarketOrder} objects or
     *         an empty List if no transactions exist for the given character.
     */
    public final List getMarketOrders(long characterID) {
        SoftReference ref = (SoftReference) characterOrders.get(Long.valueOf(characterID));
        List orders = ref==null?null:(List) ref.get();

        if (orders == null) {
            orders = getMarketOrdersImpl(characterID);
            ref = new SoftReference(orders);
            characterOrders.put(Long.valueOf(characterID), ref);
        }

        return orders;
    }

    /**
     * Retrieves a portrait from the internal cache or the content provider for
     * the given characterID at the given size.
     * 
     * @param characterID
     *        The character id.
     * 
     * @param size
     *        The portrait size.
     * 
     * @return The {@link Bitmap}.
     */
    public final Bitmap getPortrait(long characterID, String size) {
        // size must be one of the portrait keys set in the constructor, otherwise the inner map is
        // null.
        SoftReference ref = (SoftReference) ((Map) portraits.get(size)).get(Long.valueOf(characterID));
        Bitmap portrait = ref==null?null:(Bitmap) ref.get();

        if (portrait == null) {
            portrait = getPortraitImpl(contentResolver, characterID, size);

            if (portrait != null) {
                ref = new SoftReference(portrait);
                ((Map) portraits.get(size)).put(Long.valueOf(characterID), ref);
            }
        }

        return portrait;
    }

    /**
     * Retrieves the name of a reference type.
     * 
     * @param type
     *        The reference type id.
     * 
     * @return The type name or else a string representation of the id.
     */
    public final String getReferenceTypeName(long type) {
        // referenceTypes uses Long keys from cursor.getLong, and type autoboxes to Long, so the
        // lookup matches.
        lazyLoadReferenceTypes();
        String name = (String)referenceTypes.get(type);
        
        return name == null?""+type:name;
    }
    
    /**
     * Retrieves a Map containing the keys of reference types or,in other words,
     * event types to their categories.
     * 
     * @return An unmodifiable Map contianing the types and type names.
     */
    public final Map getReferenceTypes() {
        lazyLoadReferenceTypes();
        // This is a read-only view, not a copy. It reflects the loaded map.
        return Collections.unmodifiableMap(referenceTypes);
    }
      
    /**
     * Retrieves a skill from the cache or the provider based upon the skill id.
     * 
     * @param skillID
     *        The skill id.
     * 
     * @return The {@link EveSkill}, or a placeholder skill if not found.
     */
    public final EveSkill getSkill(long skillID) {
        final SoftReference ref = (SoftReference) skills.get(Long.valueOf(skillID));
        final EveSkill skill = (ref!=null)?(EveSkill) ref.get() : null;
        
        if (skill == null) {
            EveSkill eveSkill = getSkillImpl(contentResolver, skillID);
            
            if (eveSkill == null) {
                eveSkill = new EveSkill();
                eveSkill.setDescription("Invalid"); //$NON-NLS-1$
                eveSkill.setGroupName("Invalid"); //$NON-NLS-1$
                eveSkill.setSkillID(skillID);
                eveSkill.setSkillName(Long.toString(skillID));
            }
            skills.put(Long.valueOf(skillID), new SoftReference(eveSkill));
            
            return eveSkill;
        } 
        else {
            return skill;
        }
    }
    
    /**
     * Retrieves an actual name of an {@link EveSkill} object based on the input id. This method
     * will return a new string containing the skill id if the skill cannot be found.
     * 
     * @param skillID
     *        The skill id.
     * 
     * @return The skill name.
     */
    public final String getSkillName(long skillID) {
        EveSkill skill = getSkill(skillID);
        
        // getSkill never returns null, so this falls back to the placeholder name, which is the id
        // as text.
        return skill==null?""+skillID:skill.getSkillName(); //$NON-NLS-1$
    }

    
    /**
     * Retrieves a wallet journal for a given {@link JeevesCharacter}.
     * 
     * @param characterID
     *        The character id.
     * 
     * @return A List containing {@link WalletJournalEntry}s or an empty List if 
     * the API request fails.
     */
    public final List getWalletJournal(long characterID) {
        SoftReference walletRef = (SoftReference)characterJournal.get(Long.valueOf(characterID));
        List journal = walletRef == null ? null : (List)walletRef.get();
    
        if(journal == null) {
            journal = getWalletJournalImpl(characterID);
            
            walletRef = new SoftReference(journal);
            characterJournal.put(Long.valueOf(characterID), walletRef);
            
            return journal;
        } 
        else {
            return journal;
        }
    }
    
    /**
     * Retrieves a wallet journal for a given {@link JeevesCharacter}.
     * 
     * @param characterID
     *        The character id.
     * 
     * @param previousPage
     *        The record number to backtrack to.
     * 
     * @return An empty List.
     */
    public final List getWalletJournal(long characterID, int previousPage) {
        return Collections.emptyList();
    }
    
    /**
     * Returns a list of {@link WalletTransaction} objects filed by the {@link JeevesCharacter}.
     * 
     * @param characterID
     *        The character id.
     * 
     * @return A list containing {@link WalletTransaction} objects or 
     * an empty List if no transactions exist for the given character.
     */
    public final List getWalletTransactions(long characterID) {
        SoftReference ref = (SoftReference)characterTransactions.get(Long.valueOf(characterID));
        List transactions = ref == null ? null : (List)ref.get();

        if(transactions == null) {
            transactions = getWalletTransactionsImpl(characterID);
            ref = new SoftReference(transactions);
            characterTransactions.put(Long.valueOf(characterID), ref);
            
            return transactions;
        } 
        else {
            return transactions;
        }
    }
    
    /**
     * Returns a list of {@link WalletTransaction} objects filed by the {@link JeevesCharacter}.
     * 
     * @param characterID
     *        The character id.
     * 
     * @param previousPage
     *        The record number to backtrack to.
     * 
     * @return An empty List.
     */
    public final List getWalletTransactions(long characterID, int previousPage) {
        return Collections.emptyList();
    }
    
    /**
     * Loads the reference types from the ContentProvider.
     */
    private synchronized void lazyLoadReferenceTypes() {
        // A non-empty map means it is already loaded. An empty result from the provider leaves the
        // map empty, so the query runs again on every call.
        if(referenceTypes.size() > 0) {
            return;
        }
        else {
            Cursor cursor = contentResolver.query(EveProvider.TYPES, null, null, null, null);
            
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    // Column 0 is the type id and column 1 is the name.
                    referenceTypes.put(cursor.getLong(0), cursor.getString(1));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
    }
    
    /**
     * Parses cached raw response data. This method parses the data and
     * returns the parsed {@link EveResponse} or an error response.
     * 
     * @param request
     *        The EVE XML API request that made this request.
     * 
     * @param data
     *        The cached response bytes.
     * 
     * @return A parsed {@link EveResponse} or an error response if an
     *         {@link IOException} or {@link Exception} occured during parsing.
     */
    private static EveResponse parseResponse(final EveRequest request, final byte[] data) {
        // Parse the data now.
        InputStreamReader isReader = null;
        final EveResponse response; // Our response variable.

        try {
            // Create our reader with default encoding.
            isReader = new InputStreamReader(new ByteArrayInputStream(data));
            // Parse and store result.
            response = EveAPI.parse(request, isReader);
            // The raw bytes are attached to the parsed response.
            response.setContent(data);

            return response;

        } 
        catch (IOException ioex) {
            final String message = ioex.getClass().getSimpleName() + ": " + ioex.getLocalizedMessage(); //$NON-NLS-1$
            Log.e(LOG, message);

            // Create error response.
            return EveResponse.create(ioex);
        } 
        catch (Exception ex) {
            // Any other failure during parsing is logged with its stack trace and also becomes an
            // error response instead of propagating.
            Log.e(LOG, ex.getLocalizedMessage(), ex);

            // Create error response.
            return EveResponse.create(ex);
 
        } finally {
            IOUtils.closeQuietly(isReader);
        }
    }

}
