/*
 * Keeps a fixed list of app languages, each a code paired with a number, and answers lookups by
 * number or by code. getLanguages trims the list for older Android versions using AndroidVersion.
 * On API 8 to 15 it removes entries from the member list itself, so every later call and lookup
 * sees the trimmed list. Both lookup methods go through getLanguages and return null when nothing
 * matches.
 */
package com.obbemex.language;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppLanguages {
	
	/**
	 * Codes are the strings setAppLocale accepts: pt_BR, pt_PT, zh_CN and zh_TW get special
	 * handling, and the rest become new Locale(code).
	 */
	private final String EN_LANG = "en";
	/**
	 * Numbers are ids independent of list position; for example, Spanish is second in the list
	 * with number 2 while Danish is third with number 1, so a lookup by number must scan.
	 */
	private final int EN_NUM = 0;
	
	private final String SPAN_LANG = "es";
	private final int SPAN_NUM = 2;
	
	private final String DANISH_LANG = "da";
	private final int DANISH_NUM = 1;
	
	private final String DUTCH_LANG = "nl";
	private final int DUTCH_NUM = 6;
	
	private final String FINNISH_LANG =	"fi";
	private final int FINNISH_NUM = 11;
	
	private final String FRANCE_LANG = "fr";
	private final int FRANCE_NUM = 3;
		
	private final String HUNGARIAN_LANG = "hu";
	private final int HUNGARIAN_NUM = 5;
	
	private final String ITALIAN_LANG = "it";
	private final int ITALIAN_NUM = 4;
	
	private final String POLISH_LANG = "pl";
	private final int POLISH_NUM = 7;
	
	private final String BRAZIL_LANG = "pt_BR";
	private final int BRAZIL_NUM = 8;
	
	private final String PORTUGAL_LANG = "pt_PT";
	private final int PORTUGAL_NUM = 9;
	
	private final String RUSSIAN_LANG = "ru";
	private final int RUSSIAN_NUM = 10;
	
	private final String ARABIC_LANG = "ar";
	private final int ARABIC_NUM = 12;
	
	private final String ZH_CN_LANG = "zh_CN";
	private final int ZH_CN_NUM = 13;
		
	private final String ZH_TW_LANG = "zh_TW";
	private final int ZH_TW_NUM = 14;	
	
	
	/**
	 * <language id="15">Deutsch</language>
	 */
	private final String GERMAN_LANG = "de";
	private final int GERMAN_NUM = 15;	
	
	
	/**
	 * <language id="16">Hindi</language>
	 */
	private final String HINDI_LANG = "hi";
	private final int HINDI_NUM = 16;	
	
	
	/**
	 * <language id="17">Bahasa Indonesia</language>
	 */
	private final String INDONESIAN_LANG = "in";
	private final int INDONESIAN_NUM = 17;
	
	
	/**
	 * <language id="18">日本語</language>
	 */
	private final String JAPAN_LANG = "ja";
	private final int JAPAN_NUM = 18;
	
	
	/**
	 * <language id="19">한국어</language>
	 */
	private final String KOREAN_LANG = "ko";
	private final int KOREAN_NUM = 19;
	
	
	/**
	 * <language id="20">ไทย</language>
	 */
	private final String THAI_LANG = "th";
	private final int THAI_NUM = 20;
	
	
	/**
	 * <language id="21">Türkçe</language>
	 */
	private final String TURKISH_LANG = "tr";
	private final int TURKISH_NUM = 21;
	
	
	/**
	 * <language id="22">Українська</language>
	 */
	private final String UKRAINIAN_LANG	= "uk";
	private final int UKRAINIAN_NUM = 22;
	
	
	/**
	 * <language id="23">Tiếng Việt</language>
	 */
	private final String VIETNAM_LANG = "vi";
	private final int VIETNAM_NUM = 23;
	

	
	
	/**
	 * Built once by the constructor; getLanguages may shrink it in place.
	 */
	private List<LanguageObject> list = null; 
	

	/**
	 * Adds all 24 entries in a fixed order, which is the order getLanguages returns and the order
	 * getLanguageObjectByCode tests.
	 */
	public AppLanguages() {

		list = new ArrayList<LanguageObject>();

		LanguageObject lang1 = new LanguageObject();
		lang1.setLanguage(EN_LANG);
		lang1.setNumber(EN_NUM);
		list.add(lang1);

		LanguageObject lang2 = new LanguageObject();
		lang2.setLanguage(SPAN_LANG);
		lang2.setNumber(SPAN_NUM);
		list.add(lang2);
		
		LanguageObject lang3 = new LanguageObject();
		lang3.setLanguage(DANISH_LANG);
		lang3.setNumber(DANISH_NUM);
		list.add(lang3);

		LanguageObject lang4 = new LanguageObject();
		lang4.setLanguage(DUTCH_LANG);
		lang4.setNumber(DUTCH_NUM);
		list.add(lang4);
		
		LanguageObject lang5 = new LanguageObject();
		lang5.setLanguage(FINNISH_LANG);
		lang5.setNumber(FINNISH_NUM);
		list.add(lang5);
	
		LanguageObject lang6 = new LanguageObject();
		lang6.setLanguage(FRANCE_LANG);
		lang6.setNumber(FRANCE_NUM);
		list.add(lang6);
		
		LanguageObject lang7 = new LanguageObject();
		lang7.setLanguage(HUNGARIAN_LANG);
		lang7.setNumber(HUNGARIAN_NUM);
		list.add(lang7);
		
		LanguageObject lang8 = new LanguageObject();
		lang8.setLanguage(ITALIAN_LANG);
		lang8.setNumber(ITALIAN_NUM);
		list.add(lang8);
		
		LanguageObject lang9 = new LanguageObject();
		lang9.setLanguage(POLISH_LANG);
		lang9.setNumber(POLISH_NUM);
		list.add(lang9);

		LanguageObject lang10 = new LanguageObject();
		lang10.setLanguage(BRAZIL_LANG);
		lang10.setNumber(BRAZIL_NUM);
		list.add(lang10);
		
		LanguageObject lang11 = new LanguageObject();
		lang11.setLanguage(PORTUGAL_LANG);
		lang11.setNumber(PORTUGAL_NUM);
		list.add(lang11);
		
		LanguageObject lang12 = new LanguageObject();
		lang12.setLanguage(RUSSIAN_LANG);
		lang12.setNumber(RUSSIAN_NUM);
		list.add(lang12);
		
		LanguageObject lang13 = new LanguageObject();
		lang13.setLanguage(ARABIC_LANG);
		lang13.setNumber(ARABIC_NUM);
		list.add(lang13);
		
		LanguageObject lang14 = new LanguageObject();
		lang14.setLanguage(ZH_CN_LANG);
		lang14.setNumber(ZH_CN_NUM);
		list.add(lang14);
		
		LanguageObject lang15 = new LanguageObject();
		lang15.setLanguage(ZH_TW_LANG);
		lang15.setNumber(ZH_TW_NUM);
		list.add(lang15);
		
		
		
		LanguageObject lang16 = new LanguageObject();
		lang16.setLanguage(GERMAN_LANG);
		lang16.setNumber(GERMAN_NUM);
		list.add(lang16);
		
		LanguageObject lang17 = new LanguageObject();
		lang17.setLanguage(HINDI_LANG);
		lang17.setNumber(HINDI_NUM);
		list.add(lang17);
		
		LanguageObject lang18 = new LanguageObject();
		lang18.setLanguage(INDONESIAN_LANG);
		lang18.setNumber(INDONESIAN_NUM);
		list.add(lang18);
		
		LanguageObject lang19 = new LanguageObject();
		lang19.setLanguage(JAPAN_LANG);
		lang19.setNumber(JAPAN_NUM);
		list.add(lang19);
		
		LanguageObject lang20 = new LanguageObject();
		lang20.setLanguage(KOREAN_LANG);
		lang20.setNumber(KOREAN_NUM);
		list.add(lang20);
		
		LanguageObject lang21 = new LanguageObject();
		lang21.setLanguage(THAI_LANG);
		lang21.setNumber(THAI_NUM);
		list.add(lang21);
		
		LanguageObject lang22 = new LanguageObject();
		lang22.setLanguage(TURKISH_LANG);
		lang22.setNumber(TURKISH_NUM);
		list.add(lang22);
		
		LanguageObject lang23 = new LanguageObject();
		lang23.setLanguage(UKRAINIAN_LANG);
		lang23.setNumber(UKRAINIAN_NUM);
		list.add(lang23);
		
		LanguageObject lang24 = new LanguageObject();
		lang24.setLanguage(VIETNAM_LANG);
		lang24.setNumber(VIETNAM_NUM);
		list.add(lang24);
	}

	
	
	
	
	/**
	 * For API 8 to 9
	 * remove 2 languages: Arabic, Hindi 
	 */
	private List<Integer> getListNumberApi8To9(){
		// Numbers 12 and 16.
		List<Integer> lstNum = new ArrayList<Integer>();
		lstNum.add(ARABIC_NUM);
		lstNum.add(HINDI_NUM);
		
		return lstNum;
	}
	
	
	// For API 10 to 15
	private List<Integer> getListNumberApi10To15(){
		// Only number 16.
		List<Integer> lstNum = new ArrayList<Integer>();
		lstNum.add(HINDI_NUM);
		
		return lstNum;
	}
	
	
	
	
	
	/**
	 * Checks from the newest level down: SDK 16 or higher returns the full list, 10 to 15 drops
	 * Hindi, 8 to 9 drops Arabic and Hindi, and anything below 8 returns the full list. For
	 * example, on API 14 only isApi10To15 is true, so 23 entries come back.
	 */
	public List<LanguageObject> getLanguages(){
		List<LanguageObject> lstLang = null;
		List<Integer> listNumber = null;
		
		boolean isJellyBean = AndroidVersion.isJellyBean();
		boolean isApi10To15 = AndroidVersion.isApi10To15();
		boolean isApi8To9 = AndroidVersion.isApi8To9();
		
		if(isJellyBean){
			lstLang = list;
		}else if(isApi10To15){
			listNumber = getListNumberApi10To15();
			// filterLanguages removes from list itself and returns list, so lstLang and list are
			// the same object; on repeat calls nothing is left to remove.
			lstLang = filterLanguages(listNumber, list);
			//recreate list
			list = lstLang;
		}else if(isApi8To9){
			listNumber = getListNumberApi8To9();
			lstLang = filterLanguages(listNumber, list);
			//recreate list
			list = lstLang;
		}else{
			lstLang = list;
		}
		
		return lstLang;
	}
	
	
	// Removes the matching languages from the given list, but returns the member list
	public List<LanguageObject> filterLanguages(List<Integer> listNumers, List<LanguageObject> listLanguesObject){
		
		// After a removal, i-- makes the element that shifted into index i get checked next, and
		// break ends the inner scan for the removed entry. Trace with numbers [12, 16] on [ar(12),
		// hi(16), x]: i=0 removes ar, i becomes -1 then 0; hi is now at 0 and is removed; x at 0
		// does not match; i=1 ends the loop.
		for(int  i = 0; i < listLanguesObject.size(); i++){
			for(Iterator<Integer> it = listNumers.iterator(); it.hasNext();){
				int number = it.next();
				
				if(number == listLanguesObject.get(i).getNumber()){
					listLanguesObject.remove(i);
					i--;
					
					break;
				}
			}
		}
		
		return list;
	}
	
	
	/**
	 * Text that cannot be parsed, including null, leaves the number at 0 and so returns English. A
	 * valid number that is not in the current list, such as "16" on API 12 after Hindi has been
	 * removed, returns null.
	 */
	public LanguageObject getLanguageObjectByNum(String changeLan){
		int valueChange = 0;
		
		try{
			valueChange = Integer.valueOf(changeLan);
		}catch(NumberFormatException e){
		}
		
		LanguageObject langObject = null;
		List<LanguageObject> listLanguesObject = this.getLanguages();
		
		for(Iterator<LanguageObject> it = listLanguesObject.iterator(); it.hasNext();){
			LanguageObject lObject = it.next();
			int number = lObject.getNumber();
			
			if(number == valueChange){
				langObject = lObject;
				break;
			}
		}
		
		return langObject;
	}
	
	
	/**
	 * Matches when changeLan contains an entry's code, and the first entry in list order wins. For
	 * example, "en_GB" returns English, while "pt" returns null because it contains neither
	 * "pt_BR" nor "pt_PT". A null changeLan throws NullPointerException once the list has any
	 * entries.
	 */
	public LanguageObject getLanguageObjectByCode(String changeLan){
		LanguageObject langObject = null;
		List<LanguageObject> listLanguesObject = this.getLanguages();
		
		for(Iterator<LanguageObject> it = listLanguesObject.iterator(); it.hasNext();){
			LanguageObject lObject = it.next();
			String langLanguage = lObject.getLanguage();
			
			if(changeLan.contains(langLanguage)){
				langObject = lObject;
				break;
			}
			
		}
		
		return langObject;
	}
}
