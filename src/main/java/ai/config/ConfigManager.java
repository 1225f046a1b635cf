/*
 * Keeps one process-wide Properties set: the first initialize call stores it, later calls are
 * ignored, and getProperty reads from it.
 */
package ai.config;

import java.util.Properties;

public class ConfigManager {
	private static Properties properties;
	private static boolean isInitialized = false ;
	
	public static final synchronized void initialize(Properties prop) {
		
		if (!isInitialized) {
			properties = prop ;
			isInitialized = true ;
		}
	}
	/**
	 * Before initialize has run, properties is null and this call throws NullPointerException.
	 */
	public static final String getProperty(String property) {
		return properties.getProperty(property);
	}
}
