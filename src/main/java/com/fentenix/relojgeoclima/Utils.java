package com.fentenix.relojgeoclima;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the weather service: the code of a place, and the reading for a code.
 */
public class Utils {

	// Dirección del servicio del tiempo; por defecto esta máquina (-Dservidor=... la cambia).
	public static String servidor = System.getProperty("servidor", "http://localhost:8080");

	/** The service's code for a place ("Localidad, País"); "" when it has none or can't be reached. */
	public static String ObtenerCiudad(String lugar) {
		try {
			return descargar("/codigo/" + Uri.encode(lugar));
		} catch (IOException e) {
			Log.v("Utils: ", "ObtenerCiudad " + e);
			return "";
		}
	}

	/** The reading for a code; null when there is none or the service can't be reached. */
	public static ClimaBean ObtenerClima(String codigo) {
		try {
			String[] datos = descargar("/clima/" + Uri.encode(codigo)).split(";");
			ClimaBean clima = new ClimaBean();
			clima.city = datos[0];
			clima.unit_temp = datos[1];
			clima.code = datos[2];
			clima.conditiontemp = datos[3];
			clima.MinT = datos[4];
			clima.MaxT = datos[5];
			clima.fecha = datos[6];
			Log.v("Utils: ", "ObtenerClima " + clima);
			return clima;
		} catch (IOException e) {
			Log.v("Utils: ", "ObtenerClima " + e);
			return null;
		}
	}

	private static String descargar(String ruta) throws IOException {
		HttpURLConnection conexion = (HttpURLConnection) new URL(servidor + ruta).openConnection();
		try (BufferedReader lector = new BufferedReader(new InputStreamReader(conexion.getInputStream(), "UTF-8"))) {
			String linea = lector.readLine();
			return linea == null ? "" : linea;
		} finally {
			conexion.disconnect();
		}
	}
}
