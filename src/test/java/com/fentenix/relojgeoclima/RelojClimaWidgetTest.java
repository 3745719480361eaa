/*
 * Checks RelojClimaWidget against a local ServidorClima: the clock format, how CONTADOR gates
 * downloads against REFRESH, and the minute alarm. Setup seeds Madrid's code with REFRESH 30 and
 * places the widget, whose first update already downloads and draws it, so each test starts with
 * CONTADOR at 0.
 */
package com.fentenix.relojgeoclima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import servidor.ServidorClima;

@RunWith(RobolectricTestRunner.class)
public class RelojClimaWidgetTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences config = context.getSharedPreferences("ElTiempoConf", Context.MODE_PRIVATE);
	private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
	private final ShadowAppWidgetManager home = shadowOf(manager);
	private HttpServer servicio;
	private int widget;

	/** The service is up, Madrid's code is saved and the home screen has placed the widget. */
	@Before
	public void colocarWidget() throws Exception {
		servicio = ServidorClima.iniciar(0);
		Utils.servidor = "http://localhost:" + servicio.getAddress().getPort();
		// CONTADOR -1 forces a download on the first update, whatever the static reading holds.
		config.edit().putString("CODIGO", "766273").putInt("REFRESH", 30).putInt("CONTADOR", -1).commit();
		// createWidget runs the provider's onUpdate, so the widget is drawn before each test
		// starts.
		widget = home.createWidget(RelojClimaWidget.class, R.layout.inicial_widget);
	}

	@After
	public void pararServicio() {
		servicio.stop(0);
	}

	private String texto(int id) {
		return ((TextView) home.getViewFor(widget).findViewById(id)).getText().toString();
	}

	@Test
	public void muestraLaHoraEnElFormatoElegido() {
		// The default "AM" uses h:mm a, for example 9:05 AM, with \D+ taking the space and marker;
		// "PM" switches to HH:mm, for example 21:05.
		assertTrue(texto(R.id.hora), texto(R.id.hora).matches("\\d{1,2}:\\d\\d\\D+"));
		config.edit().putString("FORMATO", "PM").commit();
		RelojClimaWidget.get_data(context, manager);
		assertTrue(texto(R.id.hora), texto(R.id.hora).matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void descargaDeNuevoSoloCadaRefresh() {
		assertEquals(0, config.getInt("CONTADOR", -1));
		// With the service down, CONTADOR 0 is below 30, so nothing is downloaded: the kept
		// reading is drawn and CONTADOR becomes 1.
		servicio.stop(0);
		assertEquals(0, RelojClimaWidget.get_data(context, manager));
		assertEquals(1, config.getInt("CONTADOR", -1));
		assertEquals("Madrid", texto(R.id.city));

		// At 30 a download is due and fails, so the error layout, which has no city view, is drawn
		// and 1 is returned.
		config.edit().putInt("CONTADOR", 30).commit();
		assertEquals(1, RelojClimaWidget.get_data(context, manager));
		assertNull(home.getViewFor(widget).findViewById(R.id.city));
	}

	@Test
	public void elTicDeCadaMinutoSigueElModoAhorro() {
		ShadowAlarmManager alarmas = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		config.edit().putString("AHORRO", "SI").commit();
		RelojClimaWidget.primeraCarga(context, widget);
		// getNextScheduledAlarm also removes that alarm, so the peek below sees the one scheduled
		// next.
		assertEquals(AlarmManager.RTC, alarmas.getNextScheduledAlarm().type);

		config.edit().putString("AHORRO", "NO").commit();
		RelojClimaWidget.primeraCarga(context, widget);
		ShadowAlarmManager.ScheduledAlarm tic = alarmas.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, tic.type);
		assertEquals(60000, tic.interval);
		// Firing broadcasts the update with the widget's id; after idling, get_data has counted
		// one minute without downloading and redrawn over primeraCarga's loading layout.
		alarmas.fireAlarm(tic);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, config.getInt("CONTADOR", -1));
		assertEquals("Madrid", texto(R.id.city));
	}
}
