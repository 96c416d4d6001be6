/*
 * Turns an API reply into a response object by looking up the parser registered for the request's
 * class, and offers the date and skill point helpers that the data classes and parsers call.
 * PARSERS is filled once in the static block and read only by parse, which picks an entry by the
 * request's exact runtime class and hands it the reader. parseDateTime and getEveCalendar both
 * treat EVE times as local wall clock times, so their values compare directly.
 */
package com.cynezo.android.eve.api;

import com.cynezo.android.eve.api.character.AssetListParser;
import com.cynezo.android.eve.api.character.AssetListRequest;
import com.cynezo.android.eve.api.character.CharacterInfoParser;
import com.cynezo.android.eve.api.character.CharacterInfoRequest;
import com.cynezo.android.eve.api.character.CharacterListParser;
import com.cynezo.android.eve.api.character.CharacterListRequest;
import com.cynezo.android.eve.api.character.CharacterMarketOrderRequest;
import com.cynezo.android.eve.api.character.CharacterSheetParser;
import com.cynezo.android.eve.api.character.CharacterSheetRequest;
import com.cynezo.android.eve.api.character.CharacterTrainingQueueParser;
import com.cynezo.android.eve.api.character.CharacterTrainingQueueRequest;
import com.cynezo.android.eve.api.character.CharacterWalletJournalRequest;
import com.cynezo.android.eve.api.character.CharacterWalletTransactionsRequest;
import com.cynezo.android.eve.api.character.PortraitParser;
import com.cynezo.android.eve.api.character.PortraitRequest;
import com.cynezo.android.eve.api.corporation.CorporationLogoParser;
import com.cynezo.android.eve.api.corporation.CorporationLogoRequest;
import com.cynezo.android.eve.api.corporation.CorporationSheetParser;
import com.cynezo.android.eve.api.corporation.CorporationSheetRequest;
import com.cynezo.android.eve.api.corporation.MemberTrackingParser;
import com.cynezo.android.eve.api.corporation.MemberTrackingRequest;
import com.cynezo.android.eve.api.mail.KillLogParser;
import com.cynezo.android.eve.api.mail.KillLogRequest;
import com.cynezo.android.eve.api.mail.MailBodiesParser;
import com.cynezo.android.eve.api.mail.MailBodiesRequest;
import com.cynezo.android.eve.api.mail.MailMessagesParser;
import com.cynezo.android.eve.api.mail.MailMessagesRequest;
import com.cynezo.android.eve.api.mail.MailingListsParser;
import com.cynezo.android.eve.api.mail.MailingListsRequest;
import com.cynezo.android.eve.api.mail.NotificationTextParser;
import com.cynezo.android.eve.api.mail.NotificationTextRequest;
import com.cynezo.android.eve.api.mail.NotificationsParser;
import com.cynezo.android.eve.api.mail.NotificationsRequest;
import com.cynezo.android.eve.api.server.MessageOfTheDayParser;
import com.cynezo.android.eve.api.server.MessageOfTheDayRequest;
import com.cynezo.android.eve.api.server.ServerStatusParser;
import com.cynezo.android.eve.api.server.ServerStatusRequest;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * Entry point of the API client: picks the parser of a request and holds the time helpers.
 * <p>
 * EVE times are read in the device's time zone, so a stored time is the EVE (UTC) wall clock time
 * less the local offset; getEveCalendar follows the same rule.
 */
public final class EveAPI {
	/**
	 * Request class to the parser of its reply; parsers keep no state between calls.
	 */
	private static final Map	PARSERS	= new HashMap();
	static {
		// One parser instance per request class, shared by every call of parse; a request type
		// with no line here makes parse throw.
		PARSERS.put(JournalReferenceTypeRequest.class, new JournalReferenceTypeParser());
		PARSERS.put(SkillTreeRequest.class, new SkillTreeParser());
		PARSERS.put(AccessInfoRequest.class, new AccessInfoParser());
		PARSERS.put(AccountStatusRequest.class, new AccountStatusParser());
		PARSERS.put(CharacterNamesRequest.class, new CharacterNamesParser());
		PARSERS.put(CharacterListRequest.class, new CharacterListParser());
		PARSERS.put(PortraitRequest.class, new PortraitParser());
		PARSERS.put(CharacterSheetRequest.class, new CharacterSheetParser());
		PARSERS.put(CharacterInfoRequest.class, new CharacterInfoParser());
		PARSERS.put(CharacterTrainingQueueRequest.class, new CharacterTrainingQueueParser());
		PARSERS.put(AssetListRequest.class, new AssetListParser());
		PARSERS.put(CharacterMarketOrderRequest.class, new MarketOrderParser());
		PARSERS.put(CharacterWalletJournalRequest.class, new WalletJournalParser());
		PARSERS.put(CharacterWalletTransactionsRequest.class, new WalletTransactionsParser());
		PARSERS.put(MailingListsRequest.class, new MailingListsParser());
		PARSERS.put(MailMessagesRequest.class, new MailMessagesParser());
		PARSERS.put(MailBodiesRequest.class, new MailBodiesParser());
		PARSERS.put(NotificationsRequest.class, new NotificationsParser());
		PARSERS.put(NotificationTextRequest.class, new NotificationTextParser());
		PARSERS.put(CorporationLogoRequest.class, new CorporationLogoParser());
		PARSERS.put(CorporationSheetRequest.class, new CorporationSheetParser());
		PARSERS.put(MemberTrackingRequest.class, new MemberTrackingParser());
		PARSERS.put(KillLogRequest.class, new KillLogParser());
		PARSERS.put(ServerStatusRequest.class, new ServerStatusParser());
		PARSERS.put(MessageOfTheDayRequest.class, new MessageOfTheDayParser());
	}

	private EveAPI() {
	}

	/**
	 * Reads the reply to the request into the response class of that request.
	 */
	public static EveResponse parse(EveRequest req, Reader in) throws IOException {
		// Lookup uses the exact runtime class, so a subclass of a registered request finds no
		// parser.
		EveParser parser = (EveParser) PARSERS.get(req.getClass());
		if (parser == null)
			throw new IOException("No parser for " + req.getClass().getName());
		return parser.parse(in);
	}

	/**
	 * A new calendar set to the current EVE time.
	 */
	public static Calendar getEveCalendar() {
		long now = System.currentTimeMillis();
		// getInstance uses the default time zone, the same zone whose offset is subtracted below.
		Calendar cal = Calendar.getInstance();
		// Shifts the instant back by the zone offset at this moment so the local fields show UTC:
		// at UTC+2, 12:00 UTC is 14:00 local, and subtracting 7,200,000 ms makes the fields read
		// 12:00.
		cal.setTimeInMillis(now - TimeZone.getDefault().getOffset(now));
		return cal;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss"; a blank value gives 0.
	 */
	public static long parseDateTime(String value) {
		// Blank covers null, empty and whitespace-only text, so a missing attribute gives 0 rather
		// than an exception.
		if (StringUtils.isBlank(value))
			return 0;
		try {
			// The formatter uses the default time zone, so a value at 12:00:00 becomes the instant
			// of 12:00 local time on that day; a new formatter per call shares no parse state
			// between callers, and text after the seconds is ignored.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value.trim()).getTime();
		} catch (ParseException e) {
			// The checked ParseException becomes an unchecked IllegalArgumentException, so setters
			// such as setExpires call this without a throws clause; text like "12:00" fails here.
			throw new IllegalArgumentException(e.getLocalizedMessage());
		}
	}

	/**
	 * Skill points needed from nothing to the level: 250 * rank * 2^(2.5 * (level - 1)), rounded up.
	 */
	public static long getRequiredSkillPoints(int rank, int level) {
		// Level 0 or below needs no points; no upper limit on level is applied.
		if (level <= 0)
			return 0;
		// Rank 1, level 5 gives 250 * 2^10 = 256,000; rank 3, level 2 gives 750 * 5.657 = 4242.6,
		// rounded up to 4243 before the cast to long.
		return (long) Math.ceil(250d * rank * Math.pow(2, 2.5 * (level - 1)));
	}
}
