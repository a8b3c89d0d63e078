/*
 * Inserts three demonstration entries: a website login, a credit card and a bank account, built
 * from string resources and fixed literal values. Each entry gets its own random UUID, and all
 * three share one modification time taken at the start of addSampleRecord. The context given to
 * the constructor is kept and supplies the resources on each call.
 */
package com.obbemex.passwalletfree;

import android.content.Context;

import com.obbemex.model.BankAcc;
import com.obbemex.model.CreditCard;
import com.obbemex.model.Website;

import java.util.UUID;

public class SampleRecord {

	private Context myCtx;
	private String webName,
	webLoginId, 
	webPass, 
	webUrl, 
	creditName,
	creditNumber, 
	creditNameOnCard, 
	creditExpDate, 
	creditType, 
	creditCcv, 
	creditPin, 
	bankName, 
	bankAccNumber, 
	bankAccName;
	public SampleRecord(Context ctx) {
		myCtx = ctx;
	}
	
    public void addSampleRecord() {
    	// A new UUID is drawn before each insert, so the three records do not share an identifier.
    	String uuid = UUID.randomUUID().toString();
    	// One timestamp is reused for all three records, and the card receives it twice.
    	long modTime = System.currentTimeMillis();
    	webName = myCtx.getResources().getString(R.string.s_web_name);
    	webLoginId = myCtx.getResources().getString(R.string.s_web_login_id);
    	webPass = myCtx.getResources().getString(R.string.s_web_password);
    	webUrl = myCtx.getResources().getString(R.string.s_web_url);
    	creditName = myCtx.getResources().getString(R.string.s_credit_name);
    	creditNumber  = "3700-000000-00002";
    	creditNameOnCard = myCtx.getResources().getString(R.string.s_credit_name_on_card);
    	creditExpDate  = "112018";
    	creditType = "A";
    	creditCcv  = "123";
    	creditPin = "1234";
    	bankName = myCtx.getResources().getString(R.string.s_bank_acc_name);
    	bankAccNumber  = "3238-239457-12";
    	bankAccName = myCtx.getResources().getString(R.string.s_bank_name);
    	
    	
    	// Empty strings and zeros fill the remaining constructor arguments here and in the two
    	// records below.
    	Website web = new Website(webName, webLoginId, webPass, webUrl, "", uuid, 0, modTime, 0);
    	web.insert();
    	uuid = UUID.randomUUID().toString();
    	CreditCard creditcard = new CreditCard(creditName, 
    			creditNumber,  
    			creditNameOnCard,  
    			creditExpDate,
    			creditType,  
    			creditCcv,  
    			creditPin,  
    			"", 
    			"",  
    			uuid, 
    			0,   
    			modTime  ,
    			0,
    			modTime);

    	creditcard.insert();
    	uuid = UUID.randomUUID().toString();
    	BankAcc bank = new BankAcc(bankName, 
    			bankAccNumber,  			 
    			bankAccName,  			
    			"", 
    			"",  
    			"", 
    			"", 
    			"",  
    			"",  
    			uuid, 
    			0,   
    			"" ,
    			modTime,
    			0);
    	bank.insert();
    }
}
