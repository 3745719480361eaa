/*
 * Runs the whole add-a-widget flow once and prints what a user would see: the toast after opening
 * the setup screen, the geocoded place, the toast, dialog and result after accept, and every text
 * of the drawn widget. No weather service is started here, so downloads go to Utils.servidor's
 * address, where ServidorClima must already be listening.
 */
package com.fentenix.relojgeoclima;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (see README): runs the app in its host, Robolectric, doing only the home screen's and
 * the device's part. The place comes from -Dlugar="Localidad, País".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderSombra.class)
public class Lanzador {

	@Test
	public void iniciar() {
		// The value is split at the first ", " only, so "Madrid, España" gives locality and
		// country; a value without ", " leaves no second element for lugar[1].
		String[] lugar = System.getProperty("lugar", "Madrid, España").split(", ", 2);
		Context context = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int widget = shadowOf(manager).createWidget(RelojClimaWidget.class, R.layout.inicial_widget);
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
		Configuracion pantalla = Robolectric.buildActivity(Configuracion.class, intent).setup().get();
		// Reports any toast the screen showed on opening, such as the no-connection notice.
		System.out.println("Aviso: " + ShadowToast.getTextOfLatestToast());

		GeocoderSombra.responder(lugar[0], lugar[1]);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Ubicación: " + ((TextView) pantalla.findViewById(R.id.labelCity)).getText());

		pantalla.findViewById(R.id.aceptar).performClick();
		// Runs any work the click posted to the main thread before the results are read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Aviso: " + ShadowToast.getTextOfLatestToast());
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog exists only if one was shown.
		if (dialogo != null) System.out.println("Diálogo: " + shadowOf(dialogo).getMessage());
		System.out.println("Resultado: " + (shadowOf(pantalla).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "ninguno")
				+ (pantalla.isFinishing() ? ", pantalla cerrada" : ""));
		System.out.print("Widget:");
		mostrar(shadowOf(manager).getViewFor(widget));
		System.out.println();
	}

	private static void mostrar(View vista) {
		// Walks the views depth-first in child order, printing each TextView's text after " | ",
		// so the widget prints as one line.
		if (vista instanceof TextView) System.out.print(" | " + ((TextView) vista).getText());
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) mostrar(((ViewGroup) vista).getChildAt(i));
	}
}
