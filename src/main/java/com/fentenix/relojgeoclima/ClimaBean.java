/*
 * Holds one weather reading as package-private strings; toString prints only city, temperature
 * unit, code and condition, leaving out the minimum, maximum and date.
 */
package com.fentenix.relojgeoclima;

public class ClimaBean {
	String city;
	String unit_temp;//Celsius Fahrenheit
	String code;//Yahoo code
	String conditiontemp;//Soleado,Paricalmente nuboso
	String MinT;
	String MaxT;
	String fecha;
	
	@Override
	public String toString() {
		return 
		"\n- city: " + city 
		+ "\nunit_temp: " + unit_temp 
		+ "\n\nYahooWcode" + code 
		+ "\nCondition: " + conditiontemp;
	}

}
