package com.obbemex.language;

/**
 * One selectable UI language: its code ("en", "pt_BR", "zh_TW") and the numeric id that is stored
 * in the "sp_key_language" preference.
 */
public class LanguageObject {

	private String language;
	private int number;

	public LanguageObject() {
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
