/*
 * Checks an XML upload reply. It expects a response root element, records the number in its size
 * child, skips every other child, and reports success when that size is above zero.
 */
package com.oppo.statistics.net;

import android.text.TextUtils;

import com.oppo.statistics.model.BasicResult;
import com.oppo.statistics.util.FormatUtil;
import com.oppo.statistics.util.LogUtil;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {

	/**
	 * Called while the parser is on a start tag. It advances to the end tag with the same name and
	 * stops there, so the caller's END_TAG check passes.
	 */
	private static void skipUnknownTag(XmlPullParser parser) throws Exception {
		String tagName = parser.getName();
		while (parser.next() > 0) {
			if (parser.getEventType() == XmlPullParser.END_TAG && tagName.equals(parser.getName())) {
				break;
			}
		}
	}
	
	/**
	 * parse operation result
	 */
	public static boolean parseUploadResult(String content){

		BasicResult result = new BasicResult();
		String resultString = "";
		boolean retResult = false;
		
		try {
			if (TextUtils.isEmpty(content)) {
				return retResult;
			}
	

			XmlPullParser xmlPullParser = null;
			xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			xmlPullParser.setInput(new StringReader(content));
			xmlPullParser.nextTag();
			xmlPullParser.require(XmlPullParser.START_TAG, "", "response");

			// nextTag moves to each child's start tag in turn; the loop ends when it lands on the
			// closing response tag instead.
			while (xmlPullParser.nextTag() == XmlPullParser.START_TAG) {

				String tagName = xmlPullParser.getName();
				xmlPullParser.require(XmlPullParser.START_TAG, "", tagName);
				
				if ("size".equals(tagName)) {
					result.setSize(FormatUtil.getInt(xmlPullParser.nextText()));
				} else {
					skipUnknownTag(xmlPullParser);
				}
				
				xmlPullParser.require(XmlPullParser.END_TAG, "", tagName);	
			}
			
			xmlPullParser.require(XmlPullParser.END_TAG, "", "response");
			
		} catch (Exception e) {
			LogUtil.e("NearMeStatistics", e);
		}
		
		// Decided outside the try, so a size parsed before a later error still counts. A reply
		// that has no size child, or a size of 0, gives false.
		if (result.getSize() > 0) {
			retResult = true;
			LogUtil.i("NearMeStatistics", "Parser success! " + retResult);
		} else {
			retResult = false;
			LogUtil.e("NearMeStatistics", "Parser error:" + resultString);
		}
		
		return retResult;
	}
	
}
