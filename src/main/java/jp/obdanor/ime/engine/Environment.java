package jp.obdanor.ime.engine;

/**
 * The editor the engine works for and the user's switches, see BaiduImeEngine.setEnvironment.
 */
public class Environment {

    /**
     * package name of the target app
     */
    public String app;

    public boolean cloud;

    public boolean log;

    /**
     * bit 1: contact names on; bit 2: kaomoji off
     */
    public int nswitch;
}
