package fakecall.fakecall.com.fakecall.model;

/**
 * One logged call: the caller's name, number and avatar uri (null when there is none). Stored
 * with Hawk under "callLogList".
 */
public class Call {
    private String name;
    private String number;
    private String urlAvatar;

    public Call(String name, String number, String urlAvatar) {
        this.name = name;
        this.number = number;
        this.urlAvatar = urlAvatar;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getUrlAvatar() {
        return urlAvatar;
    }
}
