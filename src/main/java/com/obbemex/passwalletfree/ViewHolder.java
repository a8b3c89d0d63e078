/*
 * Groups the text and image views of one list row in package-visible fields.
 */
package com.obbemex.passwalletfree;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder{
	TextView tileName;
	TextView loginID;
	TextView loginPass;
	TextView groupName;
	
	ImageView imgWebsite_layout;
	ImageView imgEyes;
	ImageView imgWebsite;
}
