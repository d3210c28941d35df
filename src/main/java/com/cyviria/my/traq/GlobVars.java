/*
 * Application subclass holding one shared, mutable list of ParcelableRoute items for the whole
 * process.
 */
package com.cyviria.my.traq;

import android.app.Application;

import java.util.ArrayList;

import unnamed.ParcelableRoute;

// Globale Variablen innerhalb einer Applikation
public class GlobVars extends Application {
	public ArrayList<ParcelableRoute> items = new ArrayList<ParcelableRoute>();
}
