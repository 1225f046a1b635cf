/*
 * Holds the key strings under which the server host, port, user, password, connection and service
 * settings are looked up in a Properties set.
 */
package ai.config;

public interface CnfgProperties {
	final String CNFG_WM_SERVER				= "wm_server";
	final String CNFG_WM_SERVER_PORT		= "wm_port";
	final String CNFG_WM_SERVER_USER		= "wm_user";
	final String CNFG_WM_SERVER_PWD			= "wm_pws";
	
	final String CNFG_WM_SERVER_CONNECTION	= "wm_server_connection";
	final String CNFG_WM_SERVICE			= "wm_service";
}
