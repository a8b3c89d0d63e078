package com.obbemex.ui.utils;

import android.webkit.URLUtil;

import org.apache.commons.validator.routines.UrlValidator;

public class MyUrlValidator {

	public static Boolean isMyUrlValide(String url) {

		Boolean isMyUrlValide = false;

		// An empty string counts as valid because the field may be blank; url must be non-null.
		if (url.length() < 1) {
			isMyUrlValide = true;// can be empty
		} else {
			UrlValidator urlValidator = new UrlValidator();

			if (URLUtil.isValidUrl(url)) {
				if (urlValidator.isValid(url)) {
					isMyUrlValide = true;
				} else {
					isMyUrlValide = false;
				}

			} else {
				String reFormatUrlUrl = "http" + "://" + url;
				if (urlValidator.isValid(reFormatUrlUrl)) {

					isMyUrlValide = true;
				} else {
					isMyUrlValide = false;
				}

			}

		}

		return isMyUrlValide;

	}

	/**
	 * @param url
	 * @return website, or "required" / "invalid"
	 */

	public static String goWebsiteIntent(String url) {
		String reFormatUrl = "http" + "://" + url;

		UrlValidator urlValidator = new UrlValidator();

		if (URLUtil.isValidUrl(url)) {
			if (urlValidator.isValid(url)) {
				return url;
			} else {
				// Unlike isMyUrlValide, a URL that passes URLUtil but fails UrlValidator gets a
				// second try with the prefix. Empty input yields the marker "required".
				if (urlValidator.isValid(reFormatUrl)) {
					return reFormatUrl;
				} else {
					if (url.length() == 0) {
						return "required";
					} else {
						return "invalid";
					}
				}
			}
		} else {
			if (urlValidator.isValid(reFormatUrl)) {
				return reFormatUrl;
			} else {
				if (url.length() == 0) {
					return "required";
				} else {
					return "invalid";
				}
			}
		}

	}

}
