/*
 * Keeps one extended dictionary's server listing and local flags as a plain bean. Every field is
 * set and read through accessors that store and return the value unchanged, with no checks or
 * conversion, so the callers decide what the text fields mean.
 */
package jp.obdanor.simeji.extdic;

import java.io.Serializable;

/**
 * An extended dictionary as the server lists it (names, example, file, MD5, word count, size,
 * times, version, key), with its local state: downloaded, selected for loading, due for
 * download. Stored Java-serialized in the preferences.
 */
public class ExtendDictionary implements Serializable {

    /**
     * Fixed at 1, so objects already stored in the preferences still deserialize after fields are
     * added; any field missing from the stored form comes back as null or false.
     */
    private static final long serialVersionUID = 1L;

    private String enName;
    private String jpName;
    private String example;
    private String filepath;
    private String md5;
    /**
     * The word count stays text as listed; nothing here parses it into a number, so a caller that
     * needs one must handle text that is not numeric.
     */
    private String num;
    private String size;
    private String time;
    private String releaseTime;
    private String version;
    private String key;
    /**
     * These three local flags start false on a new object and are serialized along with the server
     * fields, so they survive a reload from the preferences.
     */
    private boolean download;
    private boolean selected;
    private boolean needDown;

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getJpName() {
        return jpName;
    }

    public void setJpName(String jpName) {
        this.jpName = jpName;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isNeedDown() {
        return needDown;
    }

    public void setNeedDown(boolean needDown) {
        this.needDown = needDown;
    }
}
