/*
 * Meta-annotation for a configuration class. It imports ForeverAutoConfiguration and binds
 * ForeverSettings, so the context gets a ForeverRegistryManager. EnableRMIClient and
 * EnableRMIServer both carry it.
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

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(value = ForeverAutoConfiguration.class)
@Documented
@EnableConfigurationProperties(value = {ForeverSettings.class})
public @interface EnableForever {
}
