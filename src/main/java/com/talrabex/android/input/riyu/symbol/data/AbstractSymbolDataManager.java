/*
 * Storage helpers shared by the symbol data managers. Word lists and histories are kept as JSON
 * arrays in one SharedPreferences file, symbol sets are parsed from XML resources, and entries are
 * read from text files split by a separator line. Subclasses call loadList, loadHistory and
 * saveHistory with their own keys, and getSymbolXmlfile or getSymbolFromFile for built-in data.
 * Failures are swallowed: the JSON readers return null, the XML reader returns what it parsed so
 * far, and the file readers log the error and return null or a partial array.
 */
package com.talrabex.android.input.riyu.symbol.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.talrabex.android.input.riyu.symbol.SymbolWord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractSymbolDataManager implements ISymbolDataManager {

    protected final static String SIMEJI_SYMBOL_LIST = "simeji_symbol_list";

    @Override
    public int getCorrectPosition(int index) {
        return index;
    }

    protected ArrayList<String> loadList(Context context, String key) {
        SharedPreferences settings;
        String strs;
        ArrayList<String> list;
        // Every list and history lives in this one preferences file, each under its own key as a
        // JSON array string.
        settings = context.getSharedPreferences(SIMEJI_SYMBOL_LIST, Context.MODE_PRIVATE);
        strs = settings.getString(key, "");
        try {
            // A missing key gives an empty string, which is not a valid JSON array, so the method
            // returns null rather than an empty list; any other error also gives null.
            JSONArray ja = new JSONArray(strs);
            int len = ja.length();
            list = new ArrayList<String>(len);
            for (int i = 0; i < len; i++) {
                list.add(ja.getString(i));
            }
            return list;
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * SymbolHistory
     * 处理部分
     */
    //XML tag of a symbol entry
    private static final String XMLTAG_KEY = "string";

    /**
     * Matches on candidate text only and ignores the description; returns -1 for a null argument
     * or when there is no match.
     */
    protected int getListDuplicateItme(ArrayList<SymbolWord> list, SymbolWord itme) {
        if (list == null || itme == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            SymbolWord word = list.get(i);
            if (word.candidate.equals(itme.candidate)) {
                return i;
            }
        }
        return -1;
    }

    protected void saveHistory(Context context, String key, ArrayList<SymbolWord> list){
        // Each word becomes an object with candidate and discription, and list order is kept, so
        // loadHistory returns the words in the same order.
        JSONArray ja = new JSONArray();
        for (SymbolWord word : list){
            JSONObject jsonObject = createWnnWordObject(word);
            ja.put(jsonObject);
        }

        SharedPreferences.Editor c = context.getSharedPreferences(SIMEJI_SYMBOL_LIST, Context.MODE_PRIVATE).edit();
        c.putString(key, ja.toString());
        // commit writes synchronously and replaces any earlier value stored under key.
        c.commit();
    }

    //history save
    private static JSONObject createWnnWordObject(SymbolWord word){
        // If a put fails, the error is logged and the object is returned with whatever keys were
        // already set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("candidate", word.candidate);
            jsonObject.put("discription", word.discription);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //candidate tag job
    protected static ArrayList<SymbolWord> getSymbolXmlfile(Context ctx, int id) {
        // Each <string> start tag becomes one SymbolWord, in document order, and other tags are
        // skipped. A parse or read error ends the loop, and the words gathered so far are
        // returned.
        ArrayList<SymbolWord> list = new ArrayList<SymbolWord>();
        XmlResourceParser xrp = ctx.getResources().getXml(id);
        try {
            while (true) {
                int xmlEventType = xrp.next();
                if (xmlEventType == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (xmlEventType == XmlPullParser.START_TAG) {
                    String tag = xrp.getName();
                    if (XMLTAG_KEY.equals(tag)){
                        SymbolWord word = new SymbolWord();
                        String value = getXmlAttribute(ctx, xrp, "value");
                        // A missing attribute leaves that field at its SymbolWord default.
                        if (value != null){
                            word.candidate = value;
                        }
                        String discription = getXmlAttribute(ctx, xrp, "discription");
                        if (discription != null){
                            word.discription = discription;
                        }
                        list.add(word);
                    }
                }
            }
        } catch (XmlPullParserException e) {

        } catch (IOException e) {

        }finally {
            if (xrp != null) {
                xrp.close();
            }
        }
        return list;
    }

    public static String getXmlAttribute(Context context, XmlResourceParser xrp, String name) {
        // A reference such as @string/name is stored as a resource id and resolved through
        // context. A literal value gives id 0 and is returned as written, or null when the
        // attribute is absent.
        int rid = xrp.getAttributeResourceValue(null, name, 0);
        if (rid == 0) {
            return xrp.getAttributeValue(null, name);
        } else {
            return context.getString(rid);
        }
    }

    //history load
    protected ArrayList<SymbolWord> loadHistory(Context context, String key) {
        SharedPreferences settings;
        String strs;
        ArrayList<SymbolWord> list;
        settings = context.getSharedPreferences(SIMEJI_SYMBOL_LIST, Context.MODE_PRIVATE);
        strs = settings.getString(key, "");
        try {
            // As in loadList, a missing key or bad JSON makes the method return null.
            JSONArray ja = new JSONArray(strs);
            JSONObject jsonObject;
            int len = ja.length();
            list = new ArrayList<SymbolWord>(len);
            for (int i = 0; i < len; i++) {
                // An element that is not a JSON object throws here, and the whole load returns
                // null.
                jsonObject = (JSONObject) ja.get(i);
                SymbolWord word = new SymbolWord();
                // A word missing a key is still added, with any field read before the failure
                // kept.
                try {
                    word.candidate = jsonObject.getString("candidate");
                    word.discription = jsonObject.getString("discription");
                } catch (JSONException e) {
                }
                list.add(word);
            }
            return list;
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * SymbolData
     * 处理部分
     */
    protected static final String SEPARATOR = "====----****----====";

    /**
     * asset chooses between the app's packaged assets and its private files directory. A missing
     * file or a read error is logged and gives null, whereas the stream version returns an empty
     * or partial array.
     */
    protected String[] getSymbolFromFile(Context context, String name, boolean asset) {
        String[] symbols = null;
        InputStream is = null;
        try {
            if (asset){
                is = context.getAssets().open(name);
            }else {
                is = context.openFileInput(name);
            }
            symbols = getSymbolFromFile(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return symbols;
    }

    protected String[] getSymbolFromFile(InputStream is) {
        ArrayList<String> results = new ArrayList<String>();
        InputStreamReader isReader =null;
        BufferedReader br = null;
        try {
            // Decodes with the platform default charset.
            isReader = new InputStreamReader(is);
            br = new BufferedReader(isReader);
            StringBuilder sb = new StringBuilder();
            String temp = null;
            while ((temp = br.readLine()) != null) {
                // A line equal to SEPARATOR closes an entry, and each line before it is kept with
                // a trailing newline. For example, the lines "a", "b", SEPARATOR, "c" give
                // ["a\nb\n"]; "c" has no separator after it and is dropped.
                if (temp.equals(SEPARATOR)) {
                    results.add(sb.toString());
                    sb.setLength(0);
                } else {
                    sb.append(temp).append("\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Closing the BufferedReader also closes the reader and stream beneath it; the file
            // overload still closes is in its own finally.
            if (br != null){
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isReader != null){
                try {
                    isReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return results.toArray(new String[results.size()]);
    }
}
