// Stand-in for the PingAn e-social-security-card SDK's Biap (essclib.pingan.ai.request.biap): the
// address of the card service, which a run or test sets with setMainUrl (blank by default).
package essclib.pingan.ai.request.biap;

public class Biap {
    private static final Biap INSTANCE = new Biap();
    private String mainUrl = "";

    public static Biap getInstance() {
        return INSTANCE;
    }

    public void setMainUrl(String url) {
        mainUrl = url;
    }

    public String getMainUrl() {
        return mainUrl;
    }
}
