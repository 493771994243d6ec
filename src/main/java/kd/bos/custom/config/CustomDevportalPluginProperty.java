/*
 * Settings of the custom-development plug-ins, shipped with them in custom_devportal_plugin.properties
 * (for example help_url, the designer's help page). The file is read once; a missing key gives null.
 */
package kd.bos.custom.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 开发平台插件配置
 */
public class CustomDevportalPluginProperty {

    private static final String PROPERTY_FILE = "/custom_devportal_plugin.properties";

    private static Properties properties;

    /**
     * 读取配置项
     */
    public static synchronized String get(String key) {
        if (properties == null) {
            Properties loaded = new Properties();
            try (InputStream in = CustomDevportalPluginProperty.class.getResourceAsStream(PROPERTY_FILE)) {
                if (in != null) {
                    loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            properties = loaded;
        }
        return properties.getProperty(key);
    }
}
