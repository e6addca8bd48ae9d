/*
 * Plain holder of text values for one SIM: identifiers, operator name and code, network type,
 * country, roaming state and signal strength.
 */
package com.syvivel.auto.network.refresher.classes;

public class Sim2Data {

    public String sim_imei = "";
    public String sim_serial_no = "";
    public String sim_operator_name = "";
    public String sim_network_operator_code = "";
    public String sim_network_type = "";
    public String sim_country_iso = "";
    public String data_roaming = "";
    public String sim_signal_strength = "";

    /**
     * Resets every field to an empty string again, so a new object never holds null in any of
     * them.
     */
    public Sim2Data() {

        sim_imei = "";
        sim_serial_no = "";
        sim_operator_name = "";
        sim_network_operator_code = "";
        sim_network_type = "";
        sim_country_iso = "";
        data_roaming = "";
        sim_signal_strength = "";
    }
}
