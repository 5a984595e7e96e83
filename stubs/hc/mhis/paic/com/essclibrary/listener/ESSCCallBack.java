// Stand-in for the PingAn e-social-security-card SDK's ESSCCallBack (hc.mhis.paic.com.essclibrary.listener).
package hc.mhis.paic.com.essclibrary.listener;

public interface ESSCCallBack {
    void onESSCResult(String result);
}
