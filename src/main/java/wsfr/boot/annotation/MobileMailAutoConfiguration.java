/*
 * Builds the MobileMailSender bean from MobileMailSettings. Its selector is a
 * MobileMailDeliverManager that holds a selection strategy with a reliability threshold and three
 * delivery channels. Each channel is given its own weight, server location, account and password.
 * A develop-mode flag is taken from the configured environment name.
 */
package wsfr.boot.annotation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import wsfr.boot.setting.MobileMailSettings;
import wsfr.mobilemail.MobileMailDeliverManager;
import wsfr.mobilemail.MobileMailSender;

@Configuration
public class MobileMailAutoConfiguration {


    @Autowired
    private MobileMailSettings mobileMailSettings;

    @Bean
    public MobileMailSender mobileMailSender() {
        MobileMailSender mobileMailSender = new MobileMailSender();
        mobileMailSender.setSelector(buildMobileMailSelector());

        // Only the exact string "develop" turns develop mode on. A null environment, or any other
        // value including a different letter case, leaves it off.
        boolean isDevelopEnvironment = "develop".equals(mobileMailSettings.getEnvironment());
        mobileMailSender.setIsDevelopMode(isDevelopEnvironment);

        return mobileMailSender;
    }


    /**
     * Builds a fresh manager on each call. The strategy and threshold are set first, and then the
     * three channels are added in a fixed order, each with the weight read from settings.
     */
    private MobileMailDeliverManager buildMobileMailSelector() {
        MobileMailDeliverManager deliverManager = new MobileMailDeliverManager();

        deliverManager.setSelectStrategy(mobileMailSettings.getSelectStrategy(), mobileMailSettings.getReliableThreshold());
        deliverManager.addChuangMingDeliver(mobileMailSettings.getChuangMingMobileDeliverWeight(),
                mobileMailSettings.getChuangMingServerLocation(), mobileMailSettings.getChuangMingAccount(), mobileMailSettings.getChuangMingPassword());
        deliverManager.addHuyiWuxianDeliver(mobileMailSettings.getHuyiWuxianMobileDeliverWeight(),
                mobileMailSettings.getHuyiWuxianServerLocation(), mobileMailSettings.getHuyiWuxianAccount(), mobileMailSettings.getHuyiWuxianPassword());
        deliverManager.addChuangLanDeliver(mobileMailSettings.getChuangLanMobileDeliverWeight(),
                mobileMailSettings.getChuangLanServerLocation(), mobileMailSettings.getChuangLanAccount(), mobileMailSettings.getChuangLanPassword());

        return deliverManager;
    }
}
