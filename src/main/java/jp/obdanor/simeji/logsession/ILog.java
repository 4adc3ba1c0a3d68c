package jp.obdanor.simeji.logsession;

import java.io.File;

/**
 * A data collector whose records LogManager encrypts, stores and uploads.
 */
public interface ILog {

    /** The collected data, as plain text, to be encrypted and stored. */
    String getData();

    /** Adds one observation to the collected data. */
    <D> void updateData(D data);

    /** The file holding the encrypted records not yet uploaded. */
    File getLogFile();

    /** Drops the collected data once it is stored. */
    void clear();

    /** Preference key of the day (of year) of the last upload. */
    String getLastUploadDayKey();

    /** Preference key of the count of upload checks in a row that found no network. */
    String getNetworkErrorTimeKey();

    String getUploadUrl();

    boolean isLogOn();
}
