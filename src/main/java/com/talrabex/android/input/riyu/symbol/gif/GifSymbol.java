/*
 * Loads a list of image paths from an XML resource. init walks the pull-parser events and
 * remembers the path attribute of the latest list tag as a prefix. Each png tag after it becomes a
 * GifSymbol whose path is that prefix joined to the tag's name attribute. Equality compares only
 * these joined paths.
 */
package com.talrabex.android.input.riyu.symbol.gif;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GifSymbol {
    public String path;

    @Override
    public boolean equals(Object o) {
        // A symbol whose own path is null never equals anything, itself included.
        if (o instanceof GifSymbol) {
            if (this.path != null) {
                return path.equals(((GifSymbol) o).path);
            }
        }

        return false;
    }

    /**
     * 解析出xml文件，并生成ArrayList的实体
     * 
     * @param context
     * @param xmlId res目录下的xml文件的id
     * @return ArrayList
     */
    public static ArrayList<GifSymbol> init(Context context, int xmlId) {
        XmlResourceParser xmlParser = context.getResources().getXml(xmlId);
        ArrayList<GifSymbol> symbols = new ArrayList<GifSymbol>();

        try {
            String path = null;
            int event = xmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        // A later list tag replaces the prefix, so each png tag uses the prefix of
                        // the nearest list tag before it.
                        if ("list".equals(xmlParser.getName())) {
                            // 获取list标签中的path值
                            path = xmlParser.getAttributeValue(null, "path");
                        } else if ("png".equals(xmlParser.getName())) {
                            // A png tag with no list tag before it, or a list tag without a path
                            // attribute, makes the whole load throw.
                            if (path == null) {
                                throw new RuntimeException("xml文件中尚未配置目录信息");
                            }

                            String name = xmlParser.getAttributeValue(null, "name");
                            GifSymbol symbol = new GifSymbol();
                            // This is plain concatenation with no separator: prefix "a/" and name
                            // "b.png" give "a/b.png". A missing name attribute yields the text
                            // "null" after the prefix.
                            symbol.path = path + name;
                            symbols.add(symbol);
                        }
                        break;
                }
                event = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            // Parser and I/O errors are rethrown unchecked, so init declares no checked
            // exceptions.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        xmlParser.close();
        return symbols;
    }
}
