/*
 * Builds a list of alert messages for stored records whose expiry falls inside a look-ahead window
 * and that have not been reminded recently. The constructor reads the look-ahead and
 * reminder-frequency settings from the system settings object. startRecordExpiryDateCheck then
 * loads credit cards, passports, ID documents, memberships and gift cards, and tests each record
 * against the window and the frequency. A record that passes gets a message appended to alertList,
 * and its last-reminder and modification times are set to now and saved through update(). Every
 * date helper measures against System.currentTimeMillis() at the moment it runs.
 */
package com.obbemex.passwalletfree;

import android.content.Context;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.CreditCard;
import com.obbemex.model.DBObject;
import com.obbemex.model.GiftCard;
import com.obbemex.model.IDDocument;
import com.obbemex.model.Membership;
import com.obbemex.model.Passport;
import com.obbemex.model.SystemObject;
import com.obbemex.ui.utils.MyDateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExpiryDateReminder 	{
	
	private Context 	myCtx;
	private boolean 	isReminderOn;
	private List<DBObject> creditList;
	private List<DBObject> passportList;
	private List<DBObject> idDocumentList;
	private List<DBObject> membershipList;
	private List<DBObject> giftCardList;
	/**
	 * Look-ahead setting as read. The text "0" switches reminders off, and any other text must
	 * parse as a long when startRecordExpiryDateCheck runs.
	 */
	private String 		  expiryReminderLookAhead;
	/**
	 * Number of whole days that must be exceeded since a record's last reminder before it is
	 * reminded again.
	 */
	private int   		  intervalDay;
	/**
	 * Look-ahead span that is added straight to the current millisecond time, so it acts as
	 * milliseconds. It is null until startRecordExpiryDateCheck sets it, and isBeforeDueDateCheck
	 * unboxes it.
	 */
	private Long 		  dueTime;
	private String	 	 expiryRemainderFrequency;
	/**
	 * Messages accumulate here across calls and the list is never cleared, so a second check also
	 * returns the messages from earlier runs.
	 */
	private ArrayList<String> alertList;
	private SystemObject sysObj;
	/**
	 * Localised text placed between the record name and the day count. dialogMessageAppend_2
	 * follows the count and has "!" added.
	 */
	private final String dialogMessageAppend_1;
	private final String dialogMessageAppend_2;
	
	public ExpiryDateReminder( Context ctx ) {
		this.myCtx = ctx;
		sysObj = DbAdapter.getSingleInstance().getSystemObject();
		isReminderOn = false;
		expiryReminderLookAhead = sysObj.getRemLookAhead();
		expiryRemainderFrequency = sysObj.getRemFreq();
		// Integer.valueOf throws NumberFormatException when the stored frequency is not a plain
		// integer, so construction fails on such a setting.
		intervalDay = Integer.valueOf( expiryRemainderFrequency );
		alertList = new ArrayList<String>();
		dialogMessageAppend_1 = myCtx.getString( R.string.is_expiring_in );
		dialogMessageAppend_2 = myCtx.getString( R.string.days ) + "!";
		// Sets isReminderOn before any check runs, because startRecordExpiryDateCheck reads the
		// field rather than calling this method.
		isReminderOn();
	}
	
	public boolean isReminderOn() {
		// Only the exact text "0", case ignored, disables reminders.
		if( expiryReminderLookAhead.equalsIgnoreCase( "0" )) {
			isReminderOn = false;
			return isReminderOn;
		} else
			isReminderOn = true;
		return isReminderOn;
	}

	/**
	 * Returns the same alertList instance whether or not reminders are on. When they are off,
	 * nothing is loaded and the list keeps whatever earlier calls added.
	 */
	public ArrayList<String> startRecordExpiryDateCheck() {
		if( isReminderOn ) {
			dueTime = Long.valueOf( expiryReminderLookAhead );
			getAllRecordWithExpiryDate();
			return alertList;
		} else 
			return alertList;
	}
	
	/**
	 * Loads all five lists first, then runs the per-type checks in a fixed order, and that order
	 * is the order of the messages in alertList.
	 */
	private void getAllRecordWithExpiryDate() {
		getAllTypeList();
		creditCardRecordSetup();
		passportRecordSetup();
		idDocumentRecordSetup();
		membershipRecordSetup();
		giftCardRecordSetup();
	}

	
	private void getAllTypeList() {
		creditList = DbAdapter.getSingleInstance().getCreditCards();
		passportList = DbAdapter.getSingleInstance().getPassport();
		idDocumentList = DbAdapter.getSingleInstance().getIDDocument();
		membershipList = DbAdapter.getSingleInstance().getMembership();
		giftCardList = DbAdapter.getSingleInstance().getGiftCard();
	}
	
	/**
	 * All five setup methods follow the same steps. Records with no expiry date are skipped. A
	 * record is reported only if its expiry falls in the look-ahead window and its last reminder
	 * is old enough; then a message is added and the new reminder time is saved.
	 */
	private void giftCardRecordSetup() {
		if(giftCardList.size() > 0 ) {
			for( DBObject d : giftCardList ) {
				GiftCard giftCard = new GiftCard();
				giftCard = (GiftCard) d;
				if( giftCard.getExpiryDate() != null ) {
					Calendar cal = Calendar.getInstance();
					// Expiry is stored as a YYYYMMDD string. The Calendar from getInstance is
					// discarded and replaced by the converted one.
					cal = MyDateFormat.convertYYYYMMDDToCalendar( giftCard.getExpiryDate() );
					long expiryTime = cal.getTimeInMillis();
					boolean isBeforeDueDate = isBeforeDueDateCheck( expiryTime );
					// isNeedToRemind stays false when lastReminder is 0, so a record with no
					// stored reminder time is never reported.
					boolean isNeedToRemind = false;
					// check if user has set remind me option
					if( giftCard.getLastReminder() != 0L )
						isNeedToRemind = isNeedToRemindCheck( giftCard.getLastReminder() );
					// Both conditions must hold. For example, an expiry five days ahead is
					// reported only if more than intervalDay whole days have passed since the last
					// reminder.
					if( isBeforeDueDate && isNeedToRemind )  {
						int leftDays = beforeExpiryLeftDay( expiryTime );
						String name = giftCard.getName();
						addToAertDialogList( name, leftDays );
						// update last reminder date
						giftCard.setLastReminder( System.currentTimeMillis() );
						giftCard.setModTime( System.currentTimeMillis() );
						// update() saves the new last-reminder time, so later runs skip this
						// record until more than intervalDay whole days have gone by.
						giftCard.update();
					} // end of if
				} // checking null
			} // end of for loop
		}
	}

	/**
	 * Same steps as the gift card check, applied to memberships.
	 */
	private void membershipRecordSetup() {
		if(membershipList.size() > 0 ) {
			for( DBObject d : membershipList ) {
				Membership memb = new Membership();
				memb = (Membership) d;
				if( memb.getExpiryDate() != null ) {
					Calendar cal = Calendar.getInstance();
					cal = MyDateFormat.convertYYYYMMDDToCalendar( memb.getExpiryDate() );
					long expiryTime = cal.getTimeInMillis();
					boolean isBeforeDueDate = isBeforeDueDateCheck( expiryTime );
					boolean isNeedToRemind = false;
					// check if user has set remind me option
					if( memb.getLastReminder() != 0L )
						isNeedToRemind = isNeedToRemindCheck( memb.getLastReminder() );
					if( isBeforeDueDate && isNeedToRemind )  {
						int leftDays = beforeExpiryLeftDay( expiryTime );
						String name = memb.getName();
						addToAertDialogList( name, leftDays );
						// update last reminder date
						memb.setLastReminder( System.currentTimeMillis() );
						memb.setModTime( System.currentTimeMillis() );
						memb.update();
					} // end of if
				} // checking null
			} // end of for loop
		}
	}

	private void idDocumentRecordSetup() {
		if(idDocumentList.size() > 0 ) {
			for( DBObject d : idDocumentList ) {
				IDDocument idDoc = new IDDocument();
				idDoc = (IDDocument) d;
				if( idDoc.getExpiryDate() != null ) {
					Calendar cal = Calendar.getInstance();
					cal = MyDateFormat.convertYYYYMMDDToCalendar( idDoc.getExpiryDate() );
					long expiryTime = cal.getTimeInMillis();
					boolean isBeforeDueDate = isBeforeDueDateCheck( expiryTime );
					boolean isNeedToRemind = false;
					// check if user has set remind me option
					if( idDoc.getLastReminder() != 0L )
						isNeedToRemind = isNeedToRemindCheck( idDoc.getLastReminder() );
					if( isBeforeDueDate && isNeedToRemind )  {
						int leftDays = beforeExpiryLeftDay( expiryTime );
						String name = idDoc.getName();
						addToAertDialogList( name, leftDays );
						// update last reminder date
						idDoc.setLastReminder( System.currentTimeMillis() );
						idDoc.setModTime( System.currentTimeMillis() );
						idDoc.update();
					} // end of if
				} // checking null
			} // end of for loop
		}
	}

	private void passportRecordSetup() {
		if(passportList.size() > 0 ) {
			for( DBObject d : passportList ) {
				Passport passport = new Passport();
				passport = (Passport) d;
				if( passport.getExpiryDate() != null ) {
					Calendar cal = Calendar.getInstance();
					cal = MyDateFormat.convertYYYYMMDDToCalendar( passport.getExpiryDate() );
					long expiryTime = cal.getTimeInMillis();
					boolean isBeforeDueDate = isBeforeDueDateCheck( expiryTime );
					boolean isNeedToRemind = false;
					// check if user has set remind me option
					if( passport.getLastReminder() != 0L )
						isNeedToRemind = isNeedToRemindCheck( passport.getLastReminder() );
					if( isBeforeDueDate && isNeedToRemind )  {
						int leftDays = beforeExpiryLeftDay( expiryTime );
						String name = passport.getName();
						addToAertDialogList( name, leftDays );
						// update last reminder date
						passport.setLastReminder( System.currentTimeMillis() );
						passport.setModTime( System.currentTimeMillis() );
						passport.update();
					} // end of if
				} // checking null
			} // end of for loop
		}
	}

	/**
	 * Credit cards store their expiry as MMYYYY rather than YYYYMMDD, so this check builds the
	 * Calendar by hand.
	 */
	private void creditCardRecordSetup() {
		if( creditList.size() > 0 ) {
			for( DBObject d : creditList ) {
				CreditCard creditCard = new CreditCard();
				creditCard = (CreditCard) d;
				if( creditCard.getExpDate() != null ) {
					String expDate = creditCard.getExpDate();
					// substring(0, 2) is the month and substring(2, 6) the four-digit year. A
					// string shorter than six characters throws StringIndexOutOfBoundsException.
					int month = Integer.valueOf( expDate.substring( 0, 2 ) );
					int year = Integer.valueOf( expDate.substring( 2, 6 ) );
					Calendar cal = Calendar.getInstance();
					// Calendar months start at 0, so "07" becomes 6. The expiry instant is the
					// first day of that month at midnight, with the millisecond field left at its
					// current value.
					cal.set(year, month - 1, 1, 0, 0, 0);
					long expiryTime = cal.getTimeInMillis();
					boolean isBeforeDueDate = isBeforeDueDateCheck( expiryTime );
					boolean isNeedToRemind = false;
					// check if user has set remind me option
					if( creditCard.getLastReminder() != 0L )
						isNeedToRemind = isNeedToRemindCheck( creditCard.getLastReminder() );
					if( isBeforeDueDate && isNeedToRemind )  {
						int leftDays = beforeExpiryLeftDay( expiryTime );
						String name = creditCard.getName();
						addToAertDialogList( name, leftDays );
						// update last reminder date
						creditCard.setLastReminder( System.currentTimeMillis() );
						creditCard.setModTime( System.currentTimeMillis() );
						creditCard.update();
					} // end of if
				} // checking null
			} // end of for loop
		} // end if checking size > 0
	}
	
	private void addToAertDialogList( String name, int leftDays ) {
		alertList.add( name + " " + dialogMessageAppend_1 + " " + leftDays + " " + dialogMessageAppend_2 );
	}

	/**
	 * True only when the expiry is strictly after now and strictly before now plus dueTime. An
	 * expiry that has already passed, or one exactly on either bound, is not reported.
	 */
	private boolean isBeforeDueDateCheck( long expiryTime ) {
		long now = System.currentTimeMillis();
		long afterNow = now + dueTime;
		if ((expiryTime > now) && (expiryTime < afterNow)) 
			return true;
		else
			return false;
	}
	
	private int beforeExpiryLeftDay( long expiryTime ) {
		// Whole days left, rounded toward zero by integer division: 36 hours left gives 1. The
		// divisor 86,400,000 fits in an int.
		int beforeExpiryleftDays = (int) ((expiryTime - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
		return beforeExpiryleftDays;
	}	
	
	private boolean isNeedToRemindCheck( long lastRemindTime ) {
		long now = System.currentTimeMillis();
		// Whole days since the last reminder, truncated. With intervalDay 7, a gap of 7.9 days
		// gives 7, which is not greater than 7, so a repeat needs at least 8 full days.
		int leftDays = (int) ((now - lastRemindTime) / (1000 * 60 * 60 * 24));
		if( leftDays > intervalDay )
			return true;
		else
			return false;
	}
	
}
