package wsfr.boot.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;

import wsfr.boot.setting.PushSettings;

/**
 *
 * @fileName : EnablePush.java
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(value = PushAutoConfiguration.class)
@Documented
@EnableConfigurationProperties(value = {PushSettings.class})
public @interface EnablePush {
}
