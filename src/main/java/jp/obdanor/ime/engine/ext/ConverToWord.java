/*
 * Maps foreign objects to WnnWord and back purely by reflection on fields named word, reading and
 * property declared by the object's own class, and on a public (String, String, int) constructor.
 * converToList passes each array element through converToWord and keeps only words with a
 * candidate; newObjectInstance and coverToObject build or fill a foreign object from a WnnWord.
 * Reflection errors are printed and yield null.
 */
package jp.obdanor.ime.engine.ext;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;

import jp.co.cymera.openwnn.WnnWord;

public class ConverToWord {

    /**
     * Change the Object type of the object to WnnWord
     */
    public static WnnWord converToWord(Object obj) {
        if (obj == null) {
            return null;
        }
        Class cz = obj.getClass();
        Field[] fields = cz.getFields();
        if (fields == null) {
            return null;
        }
        WnnWord word = new WnnWord("", "");
        try {
            // A missing field makes getDeclaredField throw, so the catch is reached with candidate
            // still empty and the method returns null.
            Field field_word = cz.getDeclaredField("word");
            if (null != field_word) {
                word.candidate = (String) field_word.get(obj);
            }

            Field field_read = cz.getDeclaredField("reading");
            if (null != field_read) {
                word.stroke = (String) field_read.get(obj);
            }

            Field field_prop = cz.getDeclaredField("property");
            if (null != field_prop) {
                word.prop = field_prop.getInt(obj);
                // Negative properties are clamped: -5 becomes 1, while 0 stays 0.
                if (word.prop < 0) {
                    word.prop = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (word.candidate == null || word.candidate.equals("")) {
            word = null;
        }

        return word;
    }

    /**
     * convet list
     */
    public static ArrayList<WnnWord> converToList(Object obj) {
        ArrayList<WnnWord> wordlist = new ArrayList<WnnWord>();
        if (obj == null) {
            return wordlist;
        }
        // A non-array argument throws ClassCastException out of this method, since no try
        // surrounds the cast.
        Object[] objs = (Object[]) obj;
        if (objs == null || objs.length <= 0) {
            return wordlist;
        }
        for (Object t : objs) {
            WnnWord word = converToWord(t);
            if (word != null) {
                wordlist.add(word);
            }
        }
        return wordlist;
    }

    /**
     * create the an object instance
     */
    public static Object newObjectInstance(Class type, WnnWord word) {
        try {
            Class[] argTypes = new Class[]{String.class, String.class, int.class};
            // getConstructor finds only public constructors, so the target class must declare a
            // public one taking candidate, stroke and prop in that order.
            Constructor cons = type.getConstructor(argTypes);
            cons.setAccessible(true);
            // The int prop is boxed here and unboxed by newInstance for the int parameter.
            Object[] args = new Object[]{word.candidate, word.stroke, word.prop};
            return cons.newInstance(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * WnnWord cover an object
     */
    public static Object coverToObject(Object objinstance, WnnWord word) {
        if (objinstance == null) {
            return null;
        }
        Class cz = objinstance.getClass();
        Field[] fields = cz.getFields();
        if (fields == null) {
            return null;
        }
        try {
            // Fields are written one by one; if a later lookup fails, earlier writes stay on the
            // instance and null is returned.
            Field field_word = cz.getDeclaredField("word");
            if (null != field_word) {
                field_word.set(objinstance, word.candidate);
            }

            Field field_read = cz.getDeclaredField("reading");
            if (null != field_read) {
                field_read.set(objinstance, word.stroke);
            }

            Field field_prop = cz.getDeclaredField("property");
            if (null != field_prop) {
                field_prop.set(objinstance, word.prop);
            }
            return objinstance;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
