/*
 * Downloads a fixed RSS feed and turns each item into an Element holding its title and description
 * text. getYahooBurstRank opens the stream, hands it to parse and closes it. parse walks the
 * pull-parser events with a small state value that records whether the cursor is inside an item,
 * or just after its title or description tag.
 */
package com.talrabex.android.input.riyu.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Rss {

    /**
     * An inner, non-static class, so each instance needs an Rss instance; parse creates them.
     */
    public class Element {
        public String title;
        public String desc;
    }

    private static final String ITEM = "item";
    private static final String TITLE = "title";
    private static final String DESC = "description";

    enum TAG {
        ITEM, TITLE, DESC, NO
    };

    /**
     * Returns null instead of an empty list when the feed has no items or when reading or parsing
     * fails, so callers only need a null check.
     */
    public ArrayList<Element> getYahooBurstRank() {
        final String RANK_URL = "http://searchranking.yahoo.co.jp/rss/burst_ranking-rss.xml";
        ArrayList<Element> rank = null;
        InputStream is = null;
        try {
            is = Web.getHttpInputStream(RANK_URL);
            rank = parse(is);
            if (rank.size() <= 0) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return rank;
    }

    private ArrayList<Element> parse(InputStream is) throws XmlPullParserException, IOException {
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XmlPullParser xpp = parserFactory.newPullParser();
        xpp.setInput(is, "UTF-8");
        int type = xpp.getEventType();
        ArrayList<Element> els = new ArrayList<Element>();
        Element el = null;
        // NO outside items and ITEM inside one; TITLE or DESC holds from those start tags until
        // their first text event. Channel-level title and description are ignored because the
        // state is NO there.
        TAG tagStatus = TAG.NO;
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    String tag = xpp.getName();
                    if (tagStatus == TAG.ITEM) {
                        if (tag.equals(TITLE)) {
                            tagStatus = TAG.TITLE;
                        } else if (tag.equals(DESC)) {
                            tagStatus = TAG.DESC;
                        }
                    }
                    // Checked after the inner-tag test, so each <item> starts a fresh Element and
                    // resets the state.
                    if (tag.equals(ITEM)) {
                        el = new Element();
                        tagStatus = TAG.ITEM;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The Element is added only at </item>, so an item without a title or
                    // description is still added with that field null.
                    if (xpp.getName().equals(ITEM)) {
                        tagStatus = TAG.NO;
                        els.add(el);
                    }
                    break;
                case XmlPullParser.TEXT:
                    if (tagStatus == TAG.TITLE) {
                        el.title = xpp.getText();
                        // Only the first text event after the tag is taken; the state returns to
                        // ITEM so later text inside the item is skipped.
                        tagStatus = TAG.ITEM;
                    } else if (tagStatus == TAG.DESC) {
                        if (el != null) {
                            el.desc = xpp.getText();
                        }
                        tagStatus = TAG.ITEM;
                    }
                    break;
            }

            type = xpp.next();
        }

        return els;
    }
}
