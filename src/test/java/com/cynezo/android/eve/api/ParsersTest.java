package com.cynezo.android.eve.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynezo.android.eve.api.character.*;
import com.cynezo.android.eve.api.corporation.*;
import com.cynezo.android.eve.api.mail.*;
import com.cynezo.android.eve.api.server.*;

import java.io.FileReader;
import java.io.StringReader;
import java.util.List;

import org.junit.Test;

/**
 * Each parser on the stand-in's data files (stubs/data), through EveAPI.parse as the app calls it.
 */
public class ParsersTest {

	private static EveResponse parse(EveRequest req, String file) throws Exception {
		EveResponse resp = EveAPI.parse(req, new FileReader("stubs/data/" + file));
		assertFalse(file, resp.hasError());
		return resp;
	}

	@Test
	public void eachRequestGetsItsOwnResponse() throws Exception {
		Object[][] cases = { { new JournalReferenceTypeRequest(), "eve/RefTypes.xml", JournalReferenceTypeResponse.class },
				{ new MailingListsRequest("90000001"), "char/mailinglists-90000001.xml", MailingListsResponse.class },
				{ new MessageOfTheDayRequest(), "motd.txt", MessageOfTheDayResponse.class } };
		for (Object[] c : cases)
			assertEquals(c[2], parse((EveRequest) c[0], (String) c[1]).getClass());
		assertEquals(PortraitResponse.class, EveAPI.parse(new PortraitRequest("1", PortraitRequest.Size.S64), new StringReader("")).getClass());
		assertEquals(CorporationLogoResponse.class, EveAPI.parse(new CorporationLogoRequest("1"), new StringReader("")).getClass());
	}

	@Test
	public void keyAndPilotScreens() throws Exception {
		AccessInfoResponse info = (AccessInfoResponse) parse(new AccessInfoRequest("1000002", "v"), "account/APIKeyInfo-1000002.xml");
		assertEquals(1, info.getType());
		assertEquals(67108863, info.getAccessMask());
		assertEquals(EveAPI.parseDateTime("2013-06-01 00:00:00"), info.getExpires());
		assertEquals("Bren Kallos", ((EveCharacter) info.getCharacters().get(0)).getCharacterName());
		AccountStatus status = ((AccountStatusResponse) parse(new AccountStatusRequest("1000001", "v", false),
				"account/AccountStatus-1000001.xml")).getAccountStatus();
		assertEquals(412, status.getLogonCount());

		EveCharacter pilot = ((CharacterSheetResponse) parse(new CharacterSheetRequest("90000001"), "char/CharacterSheet-90000001.xml"))
				.getCharacter();
		assertEquals("Aria Tenvar", pilot.getCharacterName());
		assertEquals(1167037.5, pilot.getBalance(), 0);
		assertEquals(9, pilot.getPerception());
		assertEquals("Ocular Filter - Basic", pilot.getPerceptionEnhancerName());
		assertEquals(3, pilot.getPerceptionEnhancerValue());
		assertEquals(14, pilot.getSkills().size());
		assertEquals(95909, pilot.getSkillPoints());
		assertEquals("Member", ((CorporationTitle) pilot.getTitles().get(0)).getTitle());
		assertEquals(5L, pilot.getCertificates().get(1));
		CorporationRole role = (CorporationRole) ((CharacterSheetResponse) parse(new CharacterSheetRequest("90000002"),
				"char/CharacterSheet-90000002.xml")).getCharacter().getRoles().get(0);
		assertEquals("roleDirector", role.getRoleName());
		assertEquals(CorporationRole.AT_CORP, role.getType());

		EveCharacterInfo ci = ((CharacterInfoResponse) parse(new CharacterInfoRequest("90000001"), "eve/CharacterInfo-90000001.xml"))
				.getCharacterInfo();
		assertEquals("Aria's Rifter", ci.getShipName());
		assertEquals("Rens", ci.getLastKnownLocation());
		List queue = ((CharacterTrainingQueueResponse) parse(new CharacterTrainingQueueRequest("90000001"), "char/SkillQueue-90000001.xml"))
				.getTrainingQueue();
		SkillInTraining first = (SkillInTraining) queue.get(0);
		assertEquals(3, queue.size());
		assertEquals(3329, first.getTrainingID());
		assertEquals(90510, first.getEndSkillPoints());
		assertEquals(EveAPI.parseDateTime("2012-06-01 02:00:00"), first.getTrainingStartTime());
		assertEquals(EveAPI.parseDateTime("2012-06-04 07:36:53"), first.getTrainingEndTime());
	}

	@Test
	public void skillTreeTakesOnlyRequiredSkillRows() throws Exception {
		EveSkillTree.SkillGroup gunnery = (EveSkillTree.SkillGroup) ((SkillTreeResponse) parse(new SkillTreeRequest(), "eve/SkillTree.xml"))
				.getSkillTree().getGroups().get(0);
		EveSkill basic = (EveSkill) gunnery.getSkills().get(0);
		EveSkill small = (EveSkill) gunnery.getSkills().get(1);
		assertEquals(255, small.getGroupID());
		assertEquals("Gunnery", small.getGroupName());
		assertEquals("perception", small.getPrimaryAttribute());
		assertEquals(1, small.getRank());
		assertTrue(small.getPublished());
		// The bonus row of the first skill is no requirement.
		assertEquals(0, basic.getRequiredSkills().size());
		assertEquals(Integer.valueOf(1), small.getRequiredSkills().get(Long.valueOf(3300)));
	}

	@Test
	public void assetsOrdersAndWallet() throws Exception {
		List assets = ((AssetListResponse) parse(new AssetListRequest("90000001"), "char/AssetList-90000001.xml")).getAssets();
		assertEquals(5, assets.size());
		assertEquals(3, ((EveAsset) assets.get(0)).getContents().size());
		MarketOrderResponse orders = (MarketOrderResponse) parse(new CharacterMarketOrderRequest("90000001"), "char/MarketOrders-90000001.xml");
		assertEquals(587, ((MarketOrder) orders.getBuyOrders().get(0)).getTypeID());
		assertEquals(5.5, ((MarketOrder) orders.getSellOrders().get(0)).getPrice(), 0);
		WalletJournalEntry entry = (WalletJournalEntry) ((WalletJournalResponse) parse(new CharacterWalletJournalRequest("90000001"),
				"char/WalletJournal-90000001.xml")).getTransactions().get(0);
		assertEquals(5000000008L, entry.getId());
		assertEquals(-3800, entry.getAmount(), 0);
		assertEquals("Secure Commerce Commission", entry.getOwnerName2());
		List transactions = ((WalletTransactionsResponse) parse(new CharacterWalletTransactionsRequest("90000001"),
				"char/WalletTransactions-90000001.xml")).getTransactions();
		assertEquals("sell", ((WalletTransaction) transactions.get(0)).getType());
		assertEquals("Dario Quill", ((WalletTransaction) transactions.get(1)).getClientName());
	}

	@Test
	public void mailNotificationsCorporationAndServer() throws Exception {
		MailMessage header = (MailMessage) ((MailMessagesResponse) parse(new MailMessagesRequest("90000001"), "char/MailMessages-90000001.xml"))
				.getMessages().get(1);
		assertEquals("Tritanium prices", header.getTitle());
		assertEquals(90000003, header.getSenderID());
		assertEquals("145000001", header.getToListID());
		MailMessage body = (MailMessage) ((MailBodiesResponse) parse(new MailBodiesRequest("90000001", new long[] { 300000001 }),
				"char/MailBodies-90000001.xml")).getMessages().get(0);
		assertEquals(300000001, body.getMessageID());
		assertTrue(body.getBody().startsWith("Aria,<br>"));
		List notes = ((NotificationsResponse) parse(new NotificationsRequest("90000001"), "char/Notifications-90000001.xml")).getMessages();
		assertFalse(((NotificationMessage) notes.get(0)).isRead());
		assertTrue(((NotificationMessage) notes.get(1)).isRead());
		NotificationMessage text = (NotificationMessage) ((NotificationTextResponse) parse(new NotificationTextRequest("90000001",
				new long[] { 400000001 }), "char/NotificationTexts-90000001.xml")).getMessages().get(0);
		assertEquals(400000001, text.getNotificationID());
		assertTrue(text.getBody().contains("shipTypeID: 587"));
		assertEquals("Aria Tenvar", ((CharacterNamesResponse) parse(new CharacterNamesRequest(new long[] { 90000001 }),
				"eve/CharacterName.xml")).getName(90000001));

		CorporationSheet corp = ((CorporationSheetResponse) parse(new CorporationSheetRequest("98000001"), "corp/CorporationSheet-98000001.xml"))
				.getCorporationInfo();
		assertEquals(98000001, corp.getCorporationID());
		assertEquals("STUB", corp.getTicker());
		assertEquals("Bren Kallos", corp.getCeoName());
		assertEquals(10, corp.getTaxRate(), 0);
		ServerStatusResponse server = (ServerStatusResponse) parse(new ServerStatusRequest(), "server/ServerStatus.xml");
		assertTrue(server.getServerOpen());
		assertEquals(38102, server.getOnlinePlayers());
	}
}
