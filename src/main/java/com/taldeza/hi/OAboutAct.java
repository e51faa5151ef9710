/*
 * Shows the about screen in a GreenDroid action-bar activity and makes links inside the about text
 * clickable by giving it LinkMovementMethod.
 */
package com.taldeza.hi;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import greendroid.app.GDActivity;

public class OAboutAct  extends GDActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.o_about);
        
        TextView aboutText = (TextView) findViewById(R.id.about);
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
