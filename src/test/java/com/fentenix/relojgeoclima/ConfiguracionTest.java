/*
 * Drives the widget's setup screen through Robolectric as the home screen and device would: open
 * it with a configure intent, feed a location fix that GeocoderSombra geocodes, then check views,
 * toasts, dialogs, saved preferences and the drawn widget. Every test runs against its own
 * ServidorClima on a free port.
 */
package com.fentenix.relojgeoclima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import servidor.ServidorClima;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderSombra.class)
public class ConfiguracionTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences config = context.getSharedPreferences("ElTiempoConf", Context.MODE_PRIVATE);
	private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
	private HttpServer servicio;

	@Before
	public void iniciarServicio() throws Exception {
		// Port 0 lets the system pick a free port; Utils.servidor is static, so every download in
		// the test reaches this server.
		servicio = ServidorClima.iniciar(0);
		Utils.servidor = "http://localhost:" + servicio.getAddress().getPort();
	}

	@After
	public void pararServicio() {
		servicio.stop(0);
	}

	/** Opens the screen as the home screen does when the widget is added. */
	private Configuracion abrir(int widget) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
		// setup() runs create, start and resume, so any toast, dialog or finishing done on opening
		// has happened by the time this returns.
		return Robolectric.buildActivity(Configuracion.class, intent).setup().get();
	}

	/** The device's part: a fix on the provider that the screen picks, geocoded to the given place. */
	private void ubicar(String localidad, String pais) {
		GeocoderSombra.responder(localidad, pais);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		// Idling delivers the fix to the screen's location listener, so its label changes before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String texto(Activity pantalla, int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}

	private CharSequence mensajeDelDialogo() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void muestraLasOpcionesGuardadasYLaPublicidad() {
		// With empty preferences the screen shows the 12-hour format, saving off, spinner position
		// 3, and the ad view first in its slot.
		Configuracion nueva = abrir(1);
		assertTrue(((RadioButton) nueva.findViewById(R.id.am)).isChecked());
		assertTrue(((RadioButton) nueva.findViewById(R.id.no)).isChecked());
		assertEquals(3, ((Spinner) nueva.findViewById(R.id.tiempo)).getSelectedItemPosition());
		assertTrue(((LinearLayout) nueva.findViewById(R.id.publicidad)).getChildAt(0) instanceof AdView);

		// Saved options must override those defaults when the screen is opened again.
		config.edit().putString("FORMATO", "PM").putString("AHORRO", "SI").putInt("SELECCION", 1).commit();
		Configuracion guardada = abrir(1);
		assertTrue(((RadioButton) guardada.findViewById(R.id.pm)).isChecked());
		assertTrue(((RadioButton) guardada.findViewById(R.id.si)).isChecked());
		assertEquals(1, ((Spinner) guardada.findViewById(R.id.tiempo)).getSelectedItemPosition());
	}

	@Test
	public void sinConexionAvisaYCierra() {
		// A null active network means there is no connection.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Configuracion pantalla = abrir(1);
		assertEquals("Verifique su conexión a internet", ShadowToast.getTextOfLatestToast());
		assertTrue(pantalla.isFinishing());
	}

	@Test
	public void laUbicacionMuestraLaLocalidad() {
		Configuracion pantalla = abrir(1);
		// The label shows the loading text until a fix is geocoded, then locality and country
		// joined by ", ".
		assertEquals("Cargando su ubicación", texto(pantalla, R.id.labelCity));
		ubicar("Madrid", "España");
		assertEquals("Madrid, España", texto(pantalla, R.id.labelCity));
	}

	@Test
	public void siElGeocodificadorFallaLaSiguienteUbicacionLoReintenta() {
		Configuracion pantalla = abrir(1);
		// falla fails only the next lookup and clears itself, so the first fix leaves the label
		// loading and the second must still be geocoded.
		GeocoderSombra.falla = true;
		ubicar("Madrid", "España");
		assertEquals("Cargando su ubicación", texto(pantalla, R.id.labelCity));
		ubicar("Madrid", "España");
		assertEquals("Madrid, España", texto(pantalla, R.id.labelCity));
	}

	@Test
	public void sinProveedorAvisaYCierra() {
		// With location disabled the screen shows the mensaje3 dialog, and its positive button,
		// once the looper runs, closes the screen.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		Configuracion pantalla = abrir(1);
		assertEquals(context.getString(R.string.mensaje3), mensajeDelDialogo());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pantalla.isFinishing());
	}

	@Test
	public void laAyudaExplicaCadaOpcion() {
		Configuracion pantalla = abrir(1);
		pantalla.findViewById(R.id.interrogacion).performClick();
		assertEquals(context.getString(R.string.mensaje), mensajeDelDialogo());
		pantalla.findViewById(R.id.interrogacion2).performClick();
		assertEquals(context.getString(R.string.mensaje2), mensajeDelDialogo());
	}

	@Test
	public void aceptarGuardaLasOpcionesYDibujaElWidget() {
		// createWidget gives a real id bound to RelojClimaWidget, so accept can draw it and
		// getViewFor can read it.
		int widget = shadowOf(manager).createWidget(RelojClimaWidget.class, R.layout.inicial_widget);
		Configuracion pantalla = abrir(widget);
		ubicar("Madrid", "España");
		pantalla.findViewById(R.id.pm).performClick();
		pantalla.findViewById(R.id.si).performClick();
		((Spinner) pantalla.findViewById(R.id.tiempo)).setSelection(1);
		pantalla.findViewById(R.id.aceptar).performClick();

		// Spinner position 1 is saved as SELECCION 1 and a REFRESH of 30 minutes; the code is the
		// service's answer for "Madrid, España".
		assertEquals("766273", config.getString("CODIGO", null));
		assertEquals("PM", config.getString("FORMATO", null));
		assertEquals("SI", config.getString("AHORRO", null));
		assertEquals(30, config.getInt("REFRESH", 0));
		assertEquals(1, config.getInt("SELECCION", 0));
		assertEquals("Madrid", config.getString("CIUDAD_GOOGLE", null));
		View vista = shadowOf(manager).getViewFor(widget);
		assertEquals("Madrid", ((TextView) vista.findViewById(R.id.city)).getText().toString());
		assertEquals("Soleado", ((TextView) vista.findViewById(R.id.temp)).getText().toString());
		// Min and max are drawn as value, degree sign and unit: 12 and C give 12°C.
		assertEquals("12°C", ((TextView) vista.findViewById(R.id.min)).getText().toString());
		assertEquals("24°C", ((TextView) vista.findViewById(R.id.max)).getText().toString());
		// The screen ends as the configure contract requires, with RESULT_OK carrying the same
		// widget id.
		assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
		assertEquals(widget, shadowOf(pantalla).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(pantalla.isFinishing());
	}

	@Test
	public void lugarDesconocidoAvisaSinGuardar() {
		Configuracion pantalla = abrir(1);
		// The service answers 404 for an unknown place, reading that response throws, and
		// Utils.ObtenerCiudad returns an empty string; accept must show mensaje3 and save no code.
		ubicar("Atlántida", "Océano");
		pantalla.findViewById(R.id.aceptar).performClick();
		assertEquals(context.getString(R.string.mensaje3), mensajeDelDialogo());
		assertFalse(config.contains("CODIGO"));
	}

	@Test
	public void aceptarMientrasBuscaLaUbicacionSoloAvisa() {
		abrir(1);
		// The first screen takes this fix; the second opens after it and gets none, so its accept
		// only toasts and saves nothing.
		ubicar("Madrid", "España");
		Configuracion otra = abrir(1);
		otra.findViewById(R.id.aceptar).performClick();
		assertEquals("Buscando ubicación...", ShadowToast.getTextOfLatestToast());
		assertFalse(config.contains("CODIGO"));
	}
}
