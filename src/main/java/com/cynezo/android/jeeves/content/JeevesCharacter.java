package com.cynezo.android.jeeves.content;

import android.graphics.Bitmap;

import com.cynezo.android.eve.api.EveAPI;
import com.cynezo.android.eve.api.EveAPIAccess;
import com.cynezo.android.eve.api.EveSkill;
import com.cynezo.android.eve.api.character.CharacterSkill;
import com.cynezo.android.eve.api.character.SkillInTraining;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * In-memory model of one character. It holds skills keyed by skill ID, five named attributes, the
 * pending training queue and the API access masks.
 */
public class JeevesCharacter {
	private static final String LOG = "Jeeves";
	private long characterID;
	private String name;
	private String race;
	private String bloodline;
	private String gender;
	private String cloneName;
	private long cloneSkillPoints;
	private double balance;
	private long skillPoints;
	private long corporationID;
	private String corporationName;
	private List accessMasks = new LinkedList();
	private List training = new LinkedList();
	private List mailboxes = new LinkedList();
	private List notificationBoxes = new LinkedList();
	private Bitmap corporationLogo;
	private Bitmap portrait;
	
	private long trainingEndTime = 0;
	
	private HashMap skills = new HashMap();
	private HashMap attributes = new HashMap();
	
	
	/**
	 * Seeds all five attributes so that setAttribute and the getters always find an entry for
	 * these names.
	 */
	private JeevesCharacter() {
		attributes.put("charisma", new Attribute("charisma"));
		attributes.put("memory", new Attribute("memory"));
		attributes.put("intelligence", new Attribute("intelligence"));
		attributes.put("willpower", new Attribute("willpower"));
		attributes.put("perception", new Attribute("perception"));
	}
	
	/**
	 * Constructor. 
	 * 
	 * @param characterID The character's ID.
	 */
	public JeevesCharacter(long characterID) {
		this();
		// Rejects zero and negative IDs. setID does not repeat this check.
		Validate.isTrue(characterID>0, "characterID");
		this.characterID = characterID;
	}

	private void setAttribute(String attributeName, int baseValue, int enhancerValue, String enhancerName) {
		Attribute attribute = (Attribute)attributes.get(attributeName);
		attribute.setBaseValue(baseValue);
		attribute.setEnhancerValue(enhancerValue);
		attribute.setEnhancerName(enhancerName);
	}
	
	void addAccessMask(Integer accessMask) {
		// Duplicate masks are skipped. The mailbox and notification lists keep duplicates.
		if (!this.accessMasks.contains(accessMask))
			this.accessMasks.add(accessMask);
	}
	
	public void addMailbox(Long mailbox) {
		this.mailboxes.add(mailbox);
	}
	
	public void addNotificationBox(Long notificationBox) {
		this.notificationBoxes.add(notificationBox);
	}
	
	public void addSkill(CharacterSkill skill) {
		// A second skill with the same ID replaces the first.
		skills.put(skill.getSkillID(), skill);
	}
	
	@SuppressWarnings("boxing")
	synchronized void addTraining(SkillInTraining skill) {
		long currentTime = System.currentTimeMillis();
		
		
		// A training that has started and whose end time is already past counts as finished. It is
		// folded into the skills map at the trained level and end skill points instead of being
		// queued. Entries with start time 0 are always queued.
		if (skill.getTrainingStartTime()!=0 && skill.getTrainingEndTime()<currentTime) {
			final long skillID = skill.getTrainingID();
			CharacterSkill cskill = (CharacterSkill)this.skills.get(skillID);
			
			// no current level of this skill
			if (cskill==null) {
				cskill = new CharacterSkill();
				cskill.setSkillID(skillID);
				cskill.setSkillLevel(skill.getTrainingLevel());
				cskill.setSkillPoints(skill.getEndSkillPoints());
				this.skills.put(skillID, cskill);
			} 
			
			// skill already exists, update it with the trained level
			else {
				cskill.setSkillLevel(skill.getTrainingLevel());
				cskill.setSkillPoints(skill.getEndSkillPoints());
			}
		  // else we have a 'real' queued skill which is still waiting in the queue	
		} else {
			this.training.add(skill);
			// Keeps the latest end time seen. It is never lowered, even when a queued entry later
			// ends.
			this.trainingEndTime = Math.max(this.trainingEndTime, skill.getTrainingEndTime());
		}
		
	}
	
	public double getBalance() {
		return this.balance;
	}
	
	public String getBloodline() {
		return this.bloodline;
	}
	
	public Attribute getCharisma() {
		return (Attribute)this.attributes.get("charisma");
	}

	public String getCloneName() {
		return this.cloneName;
	}
	
	public long getCloneSkillPoints() {
		return this.cloneSkillPoints;
	}
	
	public long getCorporationID() {
		return this.corporationID;
	}
	
	public Bitmap getCorporationLogo() {
		return this.corporationLogo;
	}
		
	public String getCorporationName() {
		return this.corporationName;
	}
	
	/**
	 * Answers the current running training, if any given.
	 * 
	 * @return The {@link SkillInTraining} skill data object.
	 */
	@SuppressWarnings("boxing")
	public final SkillInTraining getCurrentTraining() {
		long currentTime = System.currentTimeMillis();
		
		// Fast exit when the whole queue has already ended. This also covers an empty queue, whose
		// end time is 0.
		if (this.trainingEndTime < currentTime) {
			return null;
		}
		
		for (Iterator iter=this.training.iterator(); iter.hasNext();) {
			SkillInTraining siq = (SkillInTraining)iter.next();
			// Both bounds are inclusive. The first entry in insertion order that spans the current
			// time wins.
			if (siq.getTrainingStartTime()<=currentTime && siq.getTrainingEndTime()>=currentTime) {
				return siq;
			}
		}
		
		return null;
	}
	
	/**
	 * Answers the character's current gender.
	 * 
	 * @return The gender as string.
	 */
	public String getGender() {
		return this.gender;
	}
	
	/**
	 * Answers the character ID.
	 * 
	 * @return The ID for this character.
	 */
	public long getID() {
		return this.characterID;
	}

	public Attribute getIntelligence() {
		return (Attribute)this.attributes.get("intelligence");
	}
	
	/**
	 * Answers all available mail boxes (IDs).
	 * 
	 * @return A list of mailbox IDs (or an empty list).
	 */
	public List getMailboxes() {
		return this.mailboxes;
	}
	
	public Attribute getMemory() {
		return (Attribute)this.attributes.get("memory");
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * Answers the notification boxes.
	 * @return A list of notification box IDs (or an empty list).
	 */
	public List getNotificationBoxes() {
		return this.notificationBoxes;
	}
	
	public Attribute getPerception() {
		return (Attribute)this.attributes.get("perception");
	}
	
	/**
	 * Answers this character's portrait (bitmap).
	 * 
	 * @return The portrait.
	 * @see {@link #setPortrait(Bitmap)}
	 */
	public Bitmap getPortrait() {
		return this.portrait;
	}
	
	/**
	 * Answers a description for the race.
	 * 
	 * @return The race description.
	 */
	public String getRace() {
		return this.race;
	}
	
	public CharacterSkill getSkill(long skillID) {
		return (CharacterSkill)this.skills.get(Long.valueOf(skillID));
	}
	
	public SkillInTraining getSkillInTrainingQueue(long skillID) {
		// Checks levels 1 through 5 in order and returns the lowest queued level for the skill.
		for (int index=1; index<6; index++) {
			SkillInTraining siq = getSkillInTrainingQueue(skillID, index);
			if (siq!=null) {
				return siq;
			}
		}
		return null;
	}
	
	/**
	 * Scans the training queue for the specified skill.
	 * 
	 * @param skillID The skill ID to look for.
	 * @param level The skill level.
	 * @return The training (queue) or null if not available (or not matching criterias).
	 */
	@SuppressWarnings("boxing")
	public SkillInTraining getSkillInTrainingQueue(long skillID, int level) {
		if (this.training.size()==0) {
			return null;
		}
		final long currentTime = System.currentTimeMillis();
		
		for (Iterator iter=this.training.iterator(); iter.hasNext();) {
			SkillInTraining siq = (SkillInTraining)iter.next();
			if (siq.getTrainingID()==skillID && siq.getTrainingLevel()==level) {
				// An end time of 0 is treated as still pending, the same as one in the future.
				if (siq.getTrainingEndTime()==0 || siq.getTrainingEndTime()>=currentTime) {
					return siq;
				}
			}
		}
		return null;
	}

	public long getSkillPoints() {
		return this.skillPoints;
	}
	
	/**
	 * Answers the skill points per millisecond based on this
	 * character's attributes.
	 * 
	 * @param skill The {@link EveSkill} object to use.
	 * @return Skill points per millisecond for this character and the given skill.
	 */
	public float getSkillPointsPerMillis(EveSkill skill) {
		// Attribute names from the skill are looked up as keys. An unknown name gives a rate of 0.
		Attribute primary = (Attribute)this.attributes.get(skill.getPrimaryAttribute());
		if (primary==null) {
			return 0;
		}
		Attribute secondary = (Attribute)this.attributes.get(skill.getSecondaryAttribute());
		if (secondary==null) {
			return 0;
		}
		// The primary attribute counts fully and the secondary counts half, per minute, converted
		// to milliseconds. For example, primary 20 and secondary 9 give (20 + 4.5) / 60000 ≈
		// 0.000408 points per ms. The 2f avoids integer division.
		return (primary.getValue() + secondary.getValue() / 2f) / 60000f;
	}
	
	public Map getSkills() {
		return this.skills;
	}
	
	public long getTimeToLevelInMillis(EveSkill skill, int level) {
		Validate.notNull(skill, "EveSkill param.");
		// Accepts levels 0 to 5.
		Validate.isTrue(level>=0 && level<6, "Level param out of bounds: '"+ level+"'.");

		// current training, calculate end time minus current time in ms
		SkillInTraining training;
		// Order matters. Active training gives the remaining time, a queued entry gives its full
		// duration, and only then is a projection made from skill points.
		if ((training = getCurrentTraining())!=null && training.getTrainingID()==skill.getSkillID() && training.getTrainingLevel()==level) {
			return training.getTrainingEndTime() - System.currentTimeMillis();
		}
		
		// else if found in queue we already know the time
		if ((training = getSkillInTrainingQueue(skill.getSkillID(), level))!=null) {
			// This is the entry's whole duration, not the time left from now.
			return training.getTrainingEndTime() - training.getTrainingStartTime();
		}
		
		// else projection
		final CharacterSkill cskill = (CharacterSkill)this.skills.get(skill.getSkillID());
		
		final float skillPointsPerMillis = getSkillPointsPerMillis(skill);
		
		double time;
		if (cskill==null) {
			// full cost incurred
			time =  EveAPI.getRequiredSkillPoints(skill.getRank(), level) / skillPointsPerMillis;
		} else {
			// current skill already at or beyond target lvl, so return 0
			if (cskill.getSkillLevel()>=level) {
				return 0;
			}
	
			// else delta from desired level to current level/sp
			time = ( EveAPI.getRequiredSkillPoints(skill.getRank(), level) - cskill.getSkillPoints() ) / skillPointsPerMillis;
		}
		// Truncates toward zero, discarding fractional milliseconds.
		return (long) time;
	}
	
	/** 
	 * Answers the currently queued skills (which have not yet been trained).
	 * The returned object is unmodifiable.
	 * 
	 * @return The queue.
	 */
	@SuppressWarnings("boxing")
	public final List getTrainingQueue() {
		return Collections.unmodifiableList(this.training);
	}
	
	/**
	 * Get the timestamp of when this character's finish training will done.
	 * If there are no skills queued, zero is returned.
	 * 
	 * @return TImestamp or zero (0).
	 */
	public final long getTrainingQueueEndTime() {
		return this.trainingEndTime;
	}
	
	public Attribute getWillpower() {
		return (Attribute)this.attributes.get("willpower");
	}
	
	/**
	 * (Utility) Tests if this character's API CharacterAccess mask provides all requested access rights.
	 * 
	 * @param forCharacter The {@link EveAPIAccess.CharacterAccess} list, use the special identifiers for list,
	 * 	or individual ids.
	 * @return True, if this character's mask is "complete".
	 */
	public final boolean hasAllAccess(EveAPIAccess.CharacterAccess... forCharacter) {
		// An empty or null request always passes.
		if (forCharacter==null || forCharacter.length==0) {
			return true;
		}
		for (EveAPIAccess.CharacterAccess request : forCharacter) {
			boolean match = false;
			for (Iterator iter=this.accessMasks.iterator(); iter.hasNext();) {
				final Integer mask = (Integer)iter.next();
				// Each requested right must be fully covered by a single stored mask. Bits spread
				// across two masks do not combine.
				if ((request.getAccessMask() & mask.intValue()) == request.getAccessMask()) {
					match = true;
					break;
				}
			}
			if (!match) return false;
		}
		return true;
	}
	
	public final boolean hasAnyAccess(EveAPIAccess.CharacterAccess... forCharacter) {
		if (forCharacter==null || forCharacter.length==0) {
			// An empty or null request returns true here as well, not false.
			return true;
		}
		for (EveAPIAccess.CharacterAccess request : forCharacter) {
			// loop over one requested right(s)
			boolean match = false;
			for (Iterator iter=this.accessMasks.iterator(); iter.hasNext();) {
				final Integer mask = (Integer)iter.next();
				if ((request.getAccessMask() & mask.intValue()) == request.getAccessMask()) {
					match = true;
					break;
				}
			}
			// if even on access right/mask matches, we're good to return right away
			if (match) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Tests if this character provides all (or outnumbers all) required skill dependencies
	 * for the given {@link EveSkill}. 
	 * 
	 * @param characterSkill The skill the character wants to learn.
	 * @return True if requirements are met.
	 */
	@SuppressWarnings("boxing")
	public boolean hasSkillRequirements(EveSkill characterSkill) {
		// A character with no skills fails even a skill that has no requirements, because this
		// check comes first.
		if (this.skills.size()==0) {
			return false;
		}
		Map requiredSkills = characterSkill.getRequiredSkills();
		
		// no skill requirements
		if (requiredSkills.size()==0) {
			return true;
		}
		for (Iterator iter = requiredSkills.keySet().iterator(); iter.hasNext();) {
			Long skillID = (Long)iter.next();
			
			final CharacterSkill skill = (CharacterSkill)this.skills.get(skillID);
			
			// doesn't have the skill
			if (skill==null) {
				return false;
			}
			
			// Required levels are expected as Integer values keyed by Long skill IDs.
			final Integer requiredLevel = (Integer)requiredSkills.get(skillID);
			
			// not high enough level
			if (skill.getSkillLevel()<requiredLevel.intValue()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Utility method to test if this character has a skill, and has it trained
	 * to the given skill level.
	 * 
	 * @param skill The skill.
	 * @param level The level of training required.
	 * @return True if the current character has the skill and the level.
	 */
	public boolean hasSkillRequirements(EveSkill skill, int level) {
		CharacterSkill skill2 = (CharacterSkill)this.skills.get(skill.getSkillID());
		if (skill2==null) {
			return false;
		}
		// Level 0 is satisfied by any skill the character already has.
		return skill2.getSkillLevel()>=level;
	}
	
	public void setBalance(double balance) {
		this.balance = balance;
	}
	
	public void setBloodline(String bloodline) {
		this.bloodline = bloodline;
	}
	
	public void setCharisma(int baseValue, int enhancerValue, String enhancerName) {
		setAttribute("charisma", baseValue, enhancerValue, enhancerName);
	}
	
	public void setCloneName(String cloneName) {
		this.cloneName = cloneName;
	}
	
	public void setCloneSkillPoints(long cloneSkillPoints) {
		this.cloneSkillPoints = cloneSkillPoints;
	}
	
	public void setCorporationID(int id) {
		this.corporationID = id;
	}
	
	public void setCorporationLogo(Bitmap bitmap) {
		this.corporationLogo = bitmap;
	}
	
	public void setCorporationName(String corporationName) {
		this.corporationName = corporationName;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public void setID(long id) { 
		this.characterID = id;
	}
	
	public void setIntelligence(int baseValue, int enhancerValue, String enhancerName) {
		setAttribute("intelligence", baseValue, enhancerValue, enhancerName);
	}
	
	public void setMemory(int baseValue, int enhancerValue, String enhancerName) {
		setAttribute("memory", baseValue, enhancerValue, enhancerName);
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPerception(int baseValue, int enhancerValue, String enhancerName) {
		setAttribute("perception", baseValue, enhancerValue, enhancerName);
	}
	
	/**
	 * Stores the character portrait, see {@link #getPortrait()};
	 * 
	 * @param portrait The portrait.
	 */
	public void setPortrait(Bitmap portrait) {
		this.portrait = portrait;
	}
	
	public void setRace(String race) {
		this.race = race;
	}
	
	public void setSkillPoints(long skillPoints) {
		this.skillPoints = skillPoints;
	}
	
	public void setWillpower(int baseValue, int enhancerValue, String enhancerName) {
		setAttribute("willpower", baseValue, enhancerValue, enhancerName);
	}

	public static final class Attribute {
		private String name;
		private String enhancerName = null;
		private int enhancerValue = 0;
		private int baseValue = 0;
		
		Attribute(String name) {
			super();
			this.name = name;
		}

		public final int getBaseValue() {
			return this.baseValue;
		}
		
		public final String getEnhancerName() {
			return this.enhancerName;
		}
		
		public final int getEnhancerValue() {
			return this.enhancerValue;
		}
		
		public final String getName() {
			return this.name;
		}
		
		public final int getValue() {
			// Effective value is the base plus the enhancer, so base 20 and enhancer 3 give 23.
			// This is what the training rate uses.
			return this.baseValue + this.enhancerValue;
		}
		
		public final void setBaseValue(int baseValue) {
			this.baseValue = baseValue;
		}
		
		public final void setEnhancerName(String enhancerName) {
			this.enhancerName = enhancerName;
		}
		
		public final void setEnhancerValue(int enhancerValue) {
			this.enhancerValue = enhancerValue;
		}
	}
}
