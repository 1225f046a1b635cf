/*
 * Checks that ConfigManager keeps the properties from its first initialize call, so a later call
 * with a different server value changes nothing, and that each of the six listed keys reads back
 * as the value set for it.
 */
package ai.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;
import org.junit.jupiter.api.Test;

public class ConfigManagerTest {

	@Test
	public void firstInitializeWinsAndEveryKeyIsRead() {
		Properties first = new Properties();
		String[] keys = { CnfgProperties.CNFG_WM_SERVER, CnfgProperties.CNFG_WM_SERVER_PORT,
				CnfgProperties.CNFG_WM_SERVER_USER, CnfgProperties.CNFG_WM_SERVER_PWD,
				CnfgProperties.CNFG_WM_SERVER_CONNECTION, CnfgProperties.CNFG_WM_SERVICE };
		for (int i = 0; i < keys.length; i++) {
			first.setProperty(keys[i], "value" + i);
		}
		ConfigManager.initialize(first);
		Properties second = new Properties();
		second.setProperty(CnfgProperties.CNFG_WM_SERVER, "other");
		ConfigManager.initialize(second);
		for (int i = 0; i < keys.length; i++) {
			assertEquals("value" + i, ConfigManager.getProperty(keys[i]));
		}
	}
}
