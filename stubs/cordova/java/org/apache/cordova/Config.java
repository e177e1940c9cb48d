// Plain stand-in for the Apache Cordova 3 host API (only Cordova 10.x/14.x AARs needing androidx are
// served); written from the app's calls, it is not Cordova.
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/** The project's res/xml/config.xml: the start page named by its content element. */
public class Config {

	private static final String DEFAULT_PAGE = "index.html";

	private static String startPage = DEFAULT_PAGE;

	/** Reads res/xml/config.xml of the activity's package; without one the start page is index.html. */
	public static void init(Activity action) {
		startPage = DEFAULT_PAGE;
		int id = action.getResources().getIdentifier("config", "xml", action.getPackageName());
		if (id == 0) {
			return;
		}
		XmlResourceParser xml = action.getResources().getXml(id);
		try {
			int eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && "content".equals(xml.getName())) {
					String src = xml.getAttributeValue(null, "src");
					if (src != null) {
						startPage = src;
					}
				}
				eventType = xml.next();
			}
		} catch (XmlPullParserException e) {
			throw new IllegalStateException("res/xml/config.xml cannot be read", e);
		} catch (IOException e) {
			throw new IllegalStateException("res/xml/config.xml cannot be read", e);
		} finally {
			xml.close();
		}
	}

	/** The start page under the app's assets/www, e.g. file:///android_asset/www/index.html. */
	public static String getStartUrl() {
		return "file:///android_asset/www/" + startPage;
	}
}
