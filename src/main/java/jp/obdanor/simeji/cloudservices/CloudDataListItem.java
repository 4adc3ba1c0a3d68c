package jp.obdanor.simeji.cloudservices;

/**
 * One cloud dictionary: its id, texts, word count and status (1 on, 0 off).
 */
public class CloudDataListItem {
    public String id;
    public String name;
    public String desc;
    public String example;
    public int count;
    public int status;

    public void setStatus(int status) {
        this.status = status;
    }
}
