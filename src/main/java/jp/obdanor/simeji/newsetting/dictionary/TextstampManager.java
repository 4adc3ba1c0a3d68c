/*
 * Keeps the user's text stamps, which are strings that may span several lines, as an in-memory
 * list backed by the private file textstamp.dat. Each entry is stored as its lines followed by a
 * line holding only SEPARATOR. The constructor loads the file through refresh. Callers change the
 * list with addAa, setAa and remove, then call save to write it back. Adding or replacing an entry
 * with text equal to an existing one is refused and a toast is shown. The list stays null when no
 * file could be opened and nothing has been added yet.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.content.Context;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

public class TextstampManager {
    /**
     * Entries must not contain a line equal to this text, because loading treats every such line
     * as the end of an entry.
     */
    private static final String SEPARATOR = "====----****----====";
    public static final String TEXTSTAMP_USER_DICTIONARY_FILE = "textstamp.dat";
    private final Context mContext;
    /**
     * Null until a file is loaded or addAa creates it; getAa, setAa, remove and save all check for
     * null.
     */
    private LinkedList<String> mAAs;

    public TextstampManager(Context context) {
        mContext = context;
        refresh();
    }

    /**
     * When the file is missing, the assignment is skipped and the previous list, or null, is kept.
     */
    public void refresh() {
        FileInputStream fi = null;
        try {
            fi = mContext.openFileInput(TEXTSTAMP_USER_DICTIONARY_FILE);
            mAAs = loadAas(fi);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally  {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getAa(int id) {
        // An index that is negative or past the end, or a null list, gives null rather than an
        // exception.
        return mAAs != null && id < mAAs.size() && id >= 0 ? mAAs.get(id) : null;
    }

    public LinkedList<String> getAaList() {
        // Returns the live list, so a caller's changes to it are written by the next save.
        return mAAs;
    }

    public void addAa(String aa) {
        if (mAAs == null) {
            mAAs = new LinkedList<String>();
        }
        // One trailing newline is cut, matching loadAas, which returns entries without their final
        // newline; for example "ab\n\n" becomes "ab\n".
        if (aa.endsWith("\n")) {
            aa = aa.substring(0, aa.length() - "\n".length());
        }
        boolean result = true;
        for (String old : mAAs) {
            if (old.equals(aa)) {
                result = false;
                break;
            }
        }

        if (result) {
            mAAs.add(aa);
        } else {
            Toast.makeText(mContext, R.string.dictionary_ascii_art_same_exist, Toast.LENGTH_SHORT).show();
        }
    }

    public void setAa(int id, String aa) {
        boolean result = true;
        // The old entry is taken out before the duplicate scan so it does not match itself, and it
        // is put back at the same index if a duplicate is found; an out-of-range id changes
        // nothing and shows no toast.
        if (mAAs != null && id < mAAs.size() && id >= 0) {
            String current = mAAs.remove(id);
            for (String old : mAAs) {
                if (old.equals(aa)) {
                    result = false;
                    break;
                }
            }
            if (result) {
                mAAs.add(id, aa);
            } else {
                mAAs.add(id, current);
                Toast.makeText(mContext, R.string.dictionary_ascii_art_same_exist, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns -1 when the list is null or empty and otherwise the number of entries written; for
     * example 3 entries give 3, and an IOException partway leaves the count of entries written
     * before it.
     */
    public int save() {
        int saved = -1;
        if (mAAs != null) {
            if (mAAs.size() == 0) {
                // An empty list deletes the file instead of writing it. A later refresh then finds
                // no file and keeps the list it already holds.
                File f = mContext.getFileStreamPath(TEXTSTAMP_USER_DICTIONARY_FILE);
                if (f.exists()) {
                    f.delete();
                }
            } else {
                saved = 0;
                FileOutputStream fo = null;
                OutputStreamWriter osw = null;
                BufferedWriter bw = null;
                try {
                    fo = mContext.openFileOutput(TEXTSTAMP_USER_DICTIONARY_FILE, Context.MODE_PRIVATE);
                    osw = new OutputStreamWriter(fo);
                    bw = new BufferedWriter(osw);
                    for (String aa : mAAs) {
                        bw.write(aa);
                        // A newline is added only when missing, so the separator always starts on
                        // its own line.
                        if (!aa.endsWith("\n")) {
                            bw.write("\n");
                        }
                        bw.write(SEPARATOR);
                        bw.write("\n");
                        saved++;
                    }
                    bw.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Writers are closed outermost first, and each close has its own try so a
                    // failure does not skip the others.
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (osw != null) {
                        try {
                            osw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fo != null) {
                        try {
                            fo.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return saved;
    }

    private LinkedList<String> loadAas(InputStream is) {
        LinkedList<String> results = new LinkedList<String>();
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            StringBuilder buffer = new StringBuilder();
            String nextLine;
            // readLine strips line endings, so each line is stored again with "\n". At a separator
            // the buffer is emitted without its last character; for example "a", "b", SEPARATOR
            // gives "a\nb".
            while ((nextLine = br.readLine()) != null) {
                if (nextLine.equals(SEPARATOR)) {
                    String result = buffer.toString();
                    result = result.substring(0, result.length() - 1);
                    results.add(result);
                    buffer.setLength(0);
                } else {
                    buffer.append(nextLine).append("\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return results;
    }

    public void remove(int position) {
        // An index below the size removes that entry; otherwise nothing changes.
        if (mAAs != null && position < mAAs.size()) {
            mAAs.remove(position);
        }

    }

}
