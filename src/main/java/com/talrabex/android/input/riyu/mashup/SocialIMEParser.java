/*
 * Turns a reading into candidate strings by querying a remote conversion API and expanding its
 * tab-separated reply. The public parse builds the URL and opens the stream, the private parse
 * splits the reply into per-segment candidate lists, and buildSentense recurses through those
 * lists. All state is static and reset on each parse, so every call returns the same list object,
 * refilled.
 */
package com.talrabex.android.input.riyu.mashup;

import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.Web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;

public class SocialIMEParser {
	
	private static final String DOMAIN = "https://www.social-ime.com/api/?charset=UTF-8&string=";
   	private static final String META = "&application=simeji&os=android";
   	
   	private static final int ALLOW_SEGMENT = 3;
   	private static final ArrayList<String> list = new ArrayList<String>();
   	private static ArrayList<String>[] segments;
   	private static String endStr = ""; 
   	
   	private static int segmentNum = 0;
   	
   	/**
   	 * A null stream or any other failure is logged and rethrown as an IOException with the
   	 * original message, and the stream is closed either way.
   	 */
   	public static ArrayList<String> parse(final String query) throws IOException {
		if (query == null) {
			throw new IOException("Blank query");
		}
		
		InputStream is = null;
		
		try {
  	        
  	        final String url = DOMAIN + URLEncoder.encode(query, "UTF-8");
  	        is = Web.getHttpInputStream(url);
  	        
  	        if (is == null) {
			Logging.E("cannot connect to:" + url);
  			throw new IOException("Cannot connect to:" + url);
  	        }
		
  	        parse(query, is);
  	        		
		} catch (Exception e) {
			e.printStackTrace();
			Logging.E("getHttpInputStream:" + e);
			throw new IOException(e.getMessage());
		} finally {
			if (is != null) is.close();
		}
   		
   		return list;
   	}

   	private static void parse(final String query, final InputStream is) throws Exception {
   		Logging.I(SocialIMEParser.class, "parse:" + query);
   		endStr = "";
   		list.clear();
   		segments = new ArrayList[ALLOW_SEGMENT];
		final LinkedList<String> lines = new LinkedList<String>();
		final InputStreamReader isr = new InputStreamReader(is);
		final BufferedReader br = new BufferedReader(isr);
		
		String line;
		while ((line = br.readLine()) != null) {
			lines.add(line);
			Logging.D("-- line:" + line);
		}
   		
		// Only the first three lines become segments, and with no lines the list stays empty.
		segmentNum = Math.min(lines.size(), ALLOW_SEGMENT);
   		
   		if (segmentNum > 0) {
   			for (int i = 0;i < segmentNum;i++) {
   				final String[] strs = lines.get(i).split("\t");
   				segments[i] = new ArrayList<String>(strs.length);
   				for (int j = 0; j < strs.length;j++) {
   					segments[i].add(strs[j]);
   					Logging.D("-- head:" + strs[j]);
   				}
   			}
   			
   			// Each further line adds just its first candidate, so lines starting with A and B give
   			// endStr AB.
   			for (int i = segmentNum;i < lines.size();i++) {
   				final String str = lines.get(i);
   				endStr += str.split("\t")[0];
   			}
   			
   			// One segment means a single line, so endStr is empty and up to 100 candidates are
   			// returned as they are.
   			if (segmentNum == 1) {
   				final int len = Math.min(100, segments[0].size());
       			for (int i = 0;i < len;i++) {
       				list.add(segments[0].get(i));
       				Logging.D("-- add:" + segments[0].get(i));
       			}
       			
   			} else {
   				// Otherwise the top four candidates of each segment are combined, so segments with
   				// 5 and 3 candidates give 4 × 3 = 12 results.
   				final int len0 = Math.min(4, segments[0].size());
   				for (int i = 0;i < len0;i++) {
   					buildSentense(0, segments[0].get(i), query, "&commit[0]=" + i);
   				}
   			}
   		}
   		
   	}
   	
   	/**
   	 * Appends each of the next segment's top four candidates and recurses; past the last segment
   	 * it adds string plus endStr. commit accumulates the chosen indices, like
   	 * &commit[0]=2&commit[1]=0, and is only logged.
   	 */
   	private static void buildSentense(final int level, final String string, final String query, final String commit) {
   		Logging.I(SocialIMEParser.class, "buildSentence:" + level + ", " + string + ", " + query + ", " + commit);
   		
		final int newlevel = level + 1;
		if (newlevel >= segmentNum) {
			final String str = string + endStr;
			Logging.D("--:" + str);
			list.add(str);
		} else {
			final int len = Math.min(4, segments[newlevel].size());
			final String newCommit = commit + "&commit[" + newlevel + "]=";
			for (int i = 0; i < len; i++) {  
				final String next = segments[newlevel].get(i);
				final String tmpCommit = newCommit + i;
				
				buildSentense(newlevel, string + next , query, tmpCommit);
			}
		}	
   	}
   	
	
}
