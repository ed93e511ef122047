/*
 * Holds SMS delivery settings bound from configuration properties with the "mobileMail" prefix: an
 * environment name, a provider selection strategy name, a reliable threshold, one delivery weight
 * per gateway, and each of the three gateways' server location, account and password. Spring Boot
 * fills each field through its setter by matching the property name, for example
 * mobileMail.chuangLanAccount sets chuangLanAccount. The class only stores values; it checks none
 * of them, and how they are used is decided by whatever reads the getters.
 */
package wsfr.boot.setting;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "mobileMail")
public class MobileMailSettings {
    /**
     * Null when the property is absent, like every String field here.
     */
    private String environment;

    /**
     * Kept as a free-form string; nothing here limits it to a set of names.
     */
    private String selectStrategy;

    /**
     * A primitive int, so it reads as 0 when the property is absent rather than null.
     */
    private int reliableThreshold;

    /**
     * The three weight fields are separate ints, each 0 when unset; nothing here requires them to
     * be positive or to add up to any total.
     */
    private int chuangMingMobileDeliverWeight;

    private int chuangLanMobileDeliverWeight;

    private int huyiWuxianMobileDeliverWeight;

    /**
     * Host and optional port of the ChuangMing gateway's HTTP API, with its account and password.
     */
    private String chuangMingServerLocation;

    /**
     * Pairs with chuangMingServerLocation and chuangMingPassword to form the ChuangMing gateway's
     * settings.
     */
    private String chuangMingAccount;

    /**
     * Stored and returned as given, with no encoding applied here.
     */
    private String chuangMingPassword;

    /**
     * Host and optional port of the HuyiWuxian gateway's HTTP API, with its account and password.
     */
    private String huyiWuxianServerLocation;

    /**
     * Pairs with huyiWuxianServerLocation and huyiWuxianPassword to form the HuyiWuxian gateway's
     * settings.
     */
    private String huyiWuxianAccount;

    private String huyiWuxianPassword;

    /**
     * Host and optional port of the ChuangLan gateway's HTTP API, with its account and password.
     */
    private String chuangLanServerLocation;

    /**
     * Pairs with chuangLanServerLocation and chuangLanPassword to form the ChuangLan gateway's
     * settings.
     */
    private String chuangLanAccount;

    private String chuangLanPassword;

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

    public String getChuangMingServerLocation() {
        return chuangMingServerLocation;
    }

    public void setChuangMingServerLocation(String chuangMingServerLocation) {
        this.chuangMingServerLocation = chuangMingServerLocation;
    }

    public String getChuangMingAccount() {
        return chuangMingAccount;
    }

    public void setChuangMingAccount(String chuangMingAccount) {
        this.chuangMingAccount = chuangMingAccount;
    }

    public String getChuangMingPassword() {
        return chuangMingPassword;
    }

    public void setChuangMingPassword(String chuangMingPassword) {
        this.chuangMingPassword = chuangMingPassword;
    }

    public String getHuyiWuxianServerLocation() {
        return huyiWuxianServerLocation;
    }

    public void setHuyiWuxianServerLocation(String huyiWuxianServerLocation) {
        this.huyiWuxianServerLocation = huyiWuxianServerLocation;
    }

    public String getHuyiWuxianAccount() {
        return huyiWuxianAccount;
    }

    public void setHuyiWuxianAccount(String huyiWuxianAccount) {
        this.huyiWuxianAccount = huyiWuxianAccount;
    }

    public String getHuyiWuxianPassword() {
        return huyiWuxianPassword;
    }

    public void setHuyiWuxianPassword(String huyiWuxianPassword) {
        this.huyiWuxianPassword = huyiWuxianPassword;
    }

    public String getChuangLanServerLocation() {
        return chuangLanServerLocation;
    }

    public void setChuangLanServerLocation(String chuangLanServerLocation) {
        this.chuangLanServerLocation = chuangLanServerLocation;
    }

    public String getChuangLanAccount() {
        return chuangLanAccount;
    }

    public void setChuangLanAccount(String chuangLanAccount) {
        this.chuangLanAccount = chuangLanAccount;
    }

    public String getChuangLanPassword() {
        return chuangLanPassword;
    }

    public void setChuangLanPassword(String chuangLanPassword) {
        this.chuangLanPassword = chuangLanPassword;
    }
}
