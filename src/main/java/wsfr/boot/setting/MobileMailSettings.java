package wsfr.boot.setting;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from "mobileMail.*" properties; unset ints default to 0.
 */
@ConfigurationProperties(prefix = "mobileMail")
public class MobileMailSettings {
    private String environment;

    /**
     * Kept as a raw string; this class does not check it against known strategies.
     */
    private String selectStrategy;

    /**
     * Defaults to 0 when not configured; its meaning is up to the code that reads it.
     */
    private int reliableThreshold;

    /**
     * Relative send weight for each delivery channel; 0 when the property is absent.
     */
    private int chuangMingMobileDeliverWeight;

    private int chuangLanMobileDeliverWeight;

    private int huyiWuxianMobileDeliverWeight;

    public String getSelectStrategy() {
        return selectStrategy;
    }

    public void setSelectStrategy(String selectStrategy) {
        this.selectStrategy = selectStrategy;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public int getChuangMingMobileDeliverWeight() {
        return chuangMingMobileDeliverWeight;
    }

    public void setChuangMingMobileDeliverWeight(int chuangMingMobileDeliverWeight) {
        this.chuangMingMobileDeliverWeight = chuangMingMobileDeliverWeight;
    }

    public int getHuyiWuxianMobileDeliverWeight() {
        return huyiWuxianMobileDeliverWeight;
    }

    public void setHuyiWuxianMobileDeliverWeight(int huyiWuxianMobileDeliverWeight) {
        this.huyiWuxianMobileDeliverWeight = huyiWuxianMobileDeliverWeight;
    }

    public int getReliableThreshold() {
        return reliableThreshold;
    }

    public void setReliableThreshold(int reliableThreshold) {
        this.reliableThreshold = reliableThreshold;
    }

    public int getChuangLanMobileDeliverWeight() {
        return chuangLanMobileDeliverWeight;
    }

    public void setChuangLanMobileDeliverWeight(int chuangLanMobileDeliverWeight) {
        this.chuangLanMobileDeliverWeight = chuangLanMobileDeliverWeight;
    }
}
