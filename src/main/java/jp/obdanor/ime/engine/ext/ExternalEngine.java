package jp.obdanor.ime.engine.ext;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.cymera.openwnn.WnnWord;

/**
 * support the system to call api path
 */
public class ExternalEngine {

    // Single instance
    private final static ExternalEngine mEngine = new ExternalEngine();
    // Context package: jp.obdanor.simeji.simejikeyboard
    private static String pkgName = "jp.obdanor.simeji.simejikeyboard";

    // Input the current context from the IME
    private Context mContext = null;
    // Is initialized successfully
    private boolean isInit = false;
    // Reflection class engine
    private Object apkEngine = null;
    // jp.obdanor.simeji.simejikeyboard
    private Context pkgContext = null;

    // Private
    private ExternalEngine() {
    }

    // Get the instance
    public static ExternalEngine getInstance() {
        return mEngine;
    }

    /**
     * Initialization engine
     */
    public synchronized boolean initEngine(Context context, String packageName) {
        // Has been initialized, and the package name is consistent
        if (isInit && packageName != null && packageName.equals(pkgName)) {
            return true;
        }

        mContext = context;
        if (packageName != null) {
            pkgName = packageName;
        }

        try {
            // Only load code from a package signed with the same certificate as the host IME
            if (mContext.getPackageManager().checkSignatures(mContext.getPackageName(), pkgName) != PackageManager.SIGNATURE_MATCH) {
                throw new SecurityException("Signature mismatch: " + pkgName);
            }
            // jp.obdanor.simeji.simejikeyboard
            pkgContext = mContext.createPackageContext(pkgName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            // jp.obdanor.ime.engine.ExternalImeEngine
            apkEngine = pkgContext.getClassLoader().loadClass("jp.obdanor.ime.engine.ExternalImeEngine").newInstance();
            // first param is the initialized context of host IME
            // second param is the initialized context of the APK where you call
            Method method = apkEngine.getClass().getMethod("initEngine", Context.class, Context.class);
            isInit = (Boolean) method.invoke(apkEngine, mContext, pkgContext);
        } catch (Exception e) {
            isInit = false;
            e.printStackTrace();
        }

        return isInit;
    }

    /**
     * Get candidate list
     */
    public List<WnnWord> getCandidateList(String input) {
        List<WnnWord> candi = new ArrayList<WnnWord>();
        try {
            Method method = apkEngine.getClass().getMethod("getCandidateList", String.class);
            Object obj = method.invoke(apkEngine, input);
            candi = ConverToWord.converToList(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return candi;
    }

    /**
     * Get prediction candidate list
     */
    public List<WnnWord> getPredictList() {
        List<WnnWord> candi = new ArrayList<WnnWord>();
        try {
            Method method = apkEngine.getClass().getMethod("getPredictCandidateList");
            Object obj = method.invoke(apkEngine, null);
            candi = ConverToWord.converToList(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return candi;
    }

    /**
     * Select a candidate
     */
    public boolean selectWord(WnnWord word) {
        boolean res = false;
        try {
            Method method = apkEngine.getClass().getMethod("select", Object.class);
            Class type = pkgContext.getClassLoader().loadClass("jp.obdanor.ime.engine.Candidate");
            Object obj = ConverToWord.newObjectInstance(type, word);
            res = (Boolean) method.invoke(apkEngine, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Dynamic learning dictionary
     */
    public boolean learnWord(WnnWord word, WnnWord preWord) {
        boolean res = false;
        try {
            Method method = apkEngine.getClass().getMethod("learn", Object.class, Object.class);
            Class type = pkgContext.getClassLoader().loadClass("jp.obdanor.ime.engine.Candidate");
            Object obj = ConverToWord.newObjectInstance(type, word);
            Object obj2 = ConverToWord.newObjectInstance(type, preWord);
            res = (Boolean) method.invoke(apkEngine, obj, obj2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The resources released
     */
    public void release() {
        if (apkEngine != null && pkgContext != null) {
            try {
                Method method = apkEngine.getClass().getMethod("release");
                method.invoke(apkEngine, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        pkgContext = null;
        apkEngine = null;
        isInit = false;
    }
}
