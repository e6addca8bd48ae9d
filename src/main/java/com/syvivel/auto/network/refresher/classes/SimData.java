/*
 * Plain holder of text values for a SIM, with two IMEI slots in place of one, plus operator,
 * network type, country, serial, roaming and signal strength.
 */
package com.syvivel.auto.network.refresher.classes;

public class SimData {

    public String sim_signal_strength = "";
    public String sim_operator_name = "";
    public String sim_country_iso = "";
    public String sim_serial_no = "";
    public String sim_network_operator_code = "";
    public String sim_network_type = "";
    public String data_roaming = "OFF";
    public String sim_imei_1 = "";
    public String sim_imei_2 = "";

    public SimData() {

        sim_signal_strength = "";
        sim_operator_name = "";
        sim_country_iso = "";
        sim_serial_no = "";
        sim_network_operator_code = "";
        sim_network_type = "";
        // Overrides the "OFF" initializer, so a freshly built object reports data_roaming as an
        // empty string.
        data_roaming = "";
        sim_imei_1 = "";
        sim_imei_2 = "";
    }
}
