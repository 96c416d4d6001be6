/*
 * Describes API key permissions for display: five group IDs, a character and a corporation list of
 * headings built from them, and two enums whose constants pair a single-bit mask with a group ID
 * and a description. An enum constant's groupID equals the id of an AccessGroup, which ties each
 * permission to its heading.
 */
package com.cynezo.android.eve.api;

/**
 * The access bits of an API key, grouped the way the key page shows them.
 */
public final class EveAPIAccess {
	/**
	 * Group IDs shared by both heading lists and both enums; they are identifiers, not mask bits.
	 */
	public static final int				ACCOUNT_AND_MARKET	= 1;
	public static final int				COMMUNICATIONS		= 2;
	public static final int				PRIVATE_INFORMATION	= 3;
	public static final int				PUBLIC_INFORMATION	= 4;
	public static final int				CORPORATION_MEMBERS	= 5;

	/**
	 * Character keys use four headings; CORPORATION_MEMBERS appears only in the corporation list.
	 */
	public static final AccessGroup[]	characterGroups		= new AccessGroup[] {
			new AccessGroup(ACCOUNT_AND_MARKET, "Account and Market", "Wallet, assets and market orders"),
			new AccessGroup(COMMUNICATIONS, "Communications", "Mail and notifications"),
			new AccessGroup(PRIVATE_INFORMATION, "Private Information", "Character sheet, skills and kills"),
			new AccessGroup(PUBLIC_INFORMATION, "Public Information", "Public character details") };

	/**
	 * Corporation keys have no COMMUNICATIONS or PRIVATE_INFORMATION heading, and no
	 * CorporationAccess constant uses those IDs.
	 */
	public static final AccessGroup[]	corporationGroups	= new AccessGroup[] {
			new AccessGroup(ACCOUNT_AND_MARKET, "Account and Market", "Wallets, assets and market orders"),
			new AccessGroup(CORPORATION_MEMBERS, "Corporation Members", "Member tracking"),
			new AccessGroup(PUBLIC_INFORMATION, "Public Information", "Corporation sheet") };

	private EveAPIAccess() {
	}

	/**
	 * A heading for the key page; its id matches the groupID of the enum constants listed under
	 * it.
	 */
	public static final class AccessGroup {
		private int		id;
		private String	name;
		private String	description;

		public AccessGroup(int id, String name, String description) {
			this.id = id;
			this.name = name;
			this.description = description;
		}

		public int getID() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}
	}

	/**
	 * Character key bits; each mask is the one its request class sends.
	 */
	public enum CharacterAccess {
		/**
		 * Each mask is one bit, so masks combine by OR, e.g. AccountBalance | AssetList = 3, and a
		 * key's accessMask holds a permission when (accessMask & mask) != 0.
		 */
		AccountBalance(1, ACCOUNT_AND_MARKET, "Current balance of the wallet"),
		AssetList(2, ACCOUNT_AND_MARKET, "Full list of assets"),
		CharacterSheet(8, PRIVATE_INFORMATION, "Attributes, skills, clone and corporation roles"),
		KillLog(256, PRIVATE_INFORMATION, "Kills and losses"),
		MailBodies(512, COMMUNICATIONS, "Text of mail messages"),
		MailingLists(1024, COMMUNICATIONS, "Mailing lists joined"),
		MailMessages(2048, COMMUNICATIONS, "Mail message headers"),
		MarketOrders(4096, ACCOUNT_AND_MARKET, "Open and past market orders"),
		Notifications(16384, COMMUNICATIONS, "Notification headers"),
		NotificationTexts(32768, COMMUNICATIONS, "Text of notifications"),
		SkillInTraining(131072, PRIVATE_INFORMATION, "Skill in training"),
		SkillQueue(262144, PRIVATE_INFORMATION, "Skill queue"),
		/**
		 * Bit 2097152 means WalletJournal here but WalletTransactions in CorporationAccess, so a
		 * mask must be read against the key's type.
		 */
		WalletJournal(2097152, ACCOUNT_AND_MARKET, "Wallet journal"),
		WalletTransactions(4194304, ACCOUNT_AND_MARKET, "Market transactions"),
		CharacterInfo(16777216, PUBLIC_INFORMATION, "Public character information");

		private int		accessMask;
		private int		groupID;
		private String	description;

		private CharacterAccess(int accessMask, int groupID, String description) {
			this.accessMask = accessMask;
			this.groupID = groupID;
			this.description = description;
		}

		public int getAccessMask() {
			return accessMask;
		}

		public int getGroupID() {
			return groupID;
		}

		/**
		 * Returns the constant's identifier, e.g. "AssetList", not the description.
		 */
		public String getName() {
			return name();
		}

		public String getDescription() {
			return description;
		}
	}

	/**
	 * Corporation key bits; each mask is the one its request class sends.
	 */
	public enum CorporationAccess {
		AccountBalance(1, ACCOUNT_AND_MARKET, "Current balance of the wallets"),
		AssetList(2, ACCOUNT_AND_MARKET, "Full list of assets"),
		CorporationSheet(8, PUBLIC_INFORMATION, "Corporation details"),
		/**
		 * 2048 here is the bit that means MailMessages for character keys.
		 */
		MemberTracking(2048, CORPORATION_MEMBERS, "Members, their logons and locations"),
		MarketOrders(4096, ACCOUNT_AND_MARKET, "Open and past market orders"),
		WalletJournal(1048576, ACCOUNT_AND_MARKET, "Wallet journal"),
		WalletTransactions(2097152, ACCOUNT_AND_MARKET, "Market transactions");

		private int		accessMask;
		private int		groupID;
		private String	description;

		private CorporationAccess(int accessMask, int groupID, String description) {
			this.accessMask = accessMask;
			this.groupID = groupID;
			this.description = description;
		}

		public int getAccessMask() {
			return accessMask;
		}

		public int getGroupID() {
			return groupID;
		}

		public String getName() {
			return name();
		}

		public String getDescription() {
			return description;
		}
	}
}
