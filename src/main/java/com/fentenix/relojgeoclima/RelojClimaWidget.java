package com.fentenix.relojgeoclima;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The clock and weather widget. A repeating alarm sends APPWIDGET_UPDATE every minute; each
 * update redraws the time and downloads the reading again every REFRESH minutes.
 */
public class RelojClimaWidget extends AppWidgetProvider {

	// Última lectura descargada; null hasta la primera descarga.
	private static ClimaBean clima;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		get_data(context, appWidgetManager);
	}

	/** Shows the loading layout on the new widget and starts the minute tick. */
	public static void primeraCarga(Context context, int appWidgetId) {
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId,
				new RemoteViews(context.getPackageName(), R.layout.inicial_widget));
		SharedPreferences config = context.getSharedPreferences("ElTiempoConf", Context.MODE_PRIVATE);
		// En modo ahorro el tic no despierta al dispositivo.
		int tipo = config.getString("AHORRO", "NO").equals("SI") ? AlarmManager.RTC : AlarmManager.RTC_WAKEUP;
		Intent intent = new Intent(context, RelojClimaWidget.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// AppWidgetProvider only calls onUpdate when the update names its widgets.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
		PendingIntent tic = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarma = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarma.setRepeating(tipo, System.currentTimeMillis(), 60000, tic);
	}

	/** Draws every widget of the provider; 0 when it shows a reading, 1 when the service can't be had. */
	public static int get_data(Context context, AppWidgetManager appWidgetManager) {
		SharedPreferences config = context.getSharedPreferences("ElTiempoConf", Context.MODE_PRIVATE);
		int contador = config.getInt("CONTADOR", -1);
		if (contador == -1 || contador >= config.getInt("REFRESH", 60) || clima == null) {
			clima = Utils.ObtenerClima(config.getString("CODIGO", ""));
			contador = clima == null ? -1 : 0;
		} else contador++;
		config.edit().putInt("CONTADOR", contador).commit();
		Log.v("RelojClimaWidget: ", "contador " + contador);

		RemoteViews vistas;
		if (clima == null) {
			vistas = new RemoteViews(context.getPackageName(), R.layout.error_widget);
		} else {
			vistas = new RemoteViews(context.getPackageName(), R.layout.widget_layout_reloj);
			String formato = config.getString("FORMATO", "AM").equals("AM") ? "h:mm a" : "HH:mm";
			Date ahora = new Date();
			vistas.setTextViewText(R.id.hora, new SimpleDateFormat(formato).format(ahora));
			vistas.setTextViewText(R.id.fecha, DateFormat.getDateInstance(DateFormat.FULL).format(ahora));
			vistas.setTextViewText(R.id.city, clima.city);
			vistas.setTextViewText(R.id.temp, clima.conditiontemp);
			vistas.setTextViewText(R.id.min, clima.MinT + "°" + clima.unit_temp);
			vistas.setTextViewText(R.id.max, clima.MaxT + "°" + clima.unit_temp);
		}
		appWidgetManager.updateAppWidget(
				appWidgetManager.getAppWidgetIds(new ComponentName(context, RelojClimaWidget.class)), vistas);
		return clima == null ? 1 : 0;
	}
}
