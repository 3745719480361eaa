package com.fentenix.relojgeoclima;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the device's geocoding service: every Geocoder answers with the place set here.
 */
@Implements(Geocoder.class)
public class GeocoderSombra {

	static List<Address> direcciones = new ArrayList<>();
	/** When set, the next lookup fails as an unavailable service does. */
	static boolean falla;

	static void responder(String localidad, String pais) {
		Address direccion = new Address(Locale.getDefault());
		direccion.setLocality(localidad);
		direccion.setCountryName(pais);
		direcciones = List.of(direccion);
	}

	@Implementation
	protected List<Address> getFromLocation(double latitud, double longitud, int maximo) throws IOException {
		if (falla) {
			falla = false;
			throw new IOException("servicio no disponible");
		}
		return direcciones;
	}
}
