/*
 * Imports RMIServerAutoConfiguration and binds RmiSettings and ForeverSettings. Through
 * EnableForever it also brings in the ForeverRegistryManager bean that the server configuration
 * looks up when it announces exported services.
 */
package wsfr.boot.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;

import wsfr.boot.setting.ForeverSettings;
import wsfr.boot.setting.RmiSettings;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(value = RMIServerAutoConfiguration.class)
@Documented
@EnableConfigurationProperties(value = {RmiSettings.class, ForeverSettings.class})
@EnableForever
public @interface EnableRMIServer {
}
