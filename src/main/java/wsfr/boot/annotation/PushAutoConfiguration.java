/*
 * Defines the PushSender bean, constructed once from the app key, master secret and server
 * location in PushSettings.
 */
package wsfr.boot.annotation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import wsfr.boot.setting.PushSettings;
import wsfr.push.PushSender;

@Configuration
public class PushAutoConfiguration {

    @Autowired
    private PushSettings pushSettings;

    @Bean
    public PushSender pushSender() {
        return new PushSender(pushSettings.getAppKey(), pushSettings.getMasterSecret(), pushSettings.getServerLocation());
    }
}
