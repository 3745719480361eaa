/*
 * Configures one home-screen clock and weather widget. On launch it checks for a network, then
 * asks the best enabled low-power, coarse location provider for a fix. MiLocationListener geocodes
 * the first fix into the static localidad and pais and shows them in labelCity. Pressing aceptar
 * resolves a code from "locality, country" through Utils.ObtenerCiudad and saves it with the
 * chosen options to the "ElTiempoConf" preferences. It then calls RelojClimaWidget.primeraCarga
 * and get_data, and returns the widget id as RESULT_OK when get_data reports 0. Two help buttons
 * show information dialogs, and an ad fills the publicidad layout.
 */
package com.fentenix.relojgeoclima;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Configuracion extends Activity {

	// Elementos de la actividad
	private TextView labelCity;
	private Button aceptar;
	private RadioButton am,pm,si,no;
	private Spinner tiempoRefresh;
	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries the widget id; this value
	 * goes back in the result intent.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private Button interrogacion,interrogacion2;
	String resolucion ="";
	private AdView adView;
	/**
	 * Pixel size of the default display, set in onCreate; 240 by 320 is the one size saved as
	 * TAMAÑO "low".
	 */
	int width = 0,height=0;
	private int positionG;
	/**
	 * Static, so a locality geocoded by an earlier instance in the same process still passes the
	 * accept button's non-null check.
	 */
	private static String localidad;
	private static String pais;
	private Double latitud;
	private Double longitud;
	LocationManager milocManager;
	LocationListener milocListener;
	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("Configuracion: ", " " +Configuracion.class.getSimpleName()+ " onCreate");

		
		// The first two dialogs only inform; alerta3 closes the activity from its button and is
		// shown when no provider exists or no code can be saved.
		final AlertDialog.Builder alerta1 = new  AlertDialog.Builder(this);
		alerta1.setTitle(R.string.informacionMensaje);
		alerta1.setMessage(R.string.mensaje);
		alerta1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) { 
		     	}         
		});	
		final AlertDialog.Builder alerta2 = new  AlertDialog.Builder(this);
		alerta2.setTitle(R.string.informacionMensaje);
		alerta2.setMessage(R.string.mensaje2);
		alerta2.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) { 
		     	}         
		});	
		final AlertDialog.Builder alerta3 = new  AlertDialog.Builder(this);
		alerta3.setTitle(R.string.informacionMensaje);
		alerta3.setMessage(R.string.mensaje3);
		alerta3.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) { 
		        	 	finish();
		     	}         
		});
		
		if (!isOnline()) {
			Toast.makeText(this,"Verifique su conexión a internet", Toast.LENGTH_LONG).show();
			finish();
		}else {
			Toast.makeText(this,"Conexión activa, buscando ubicación...", Toast.LENGTH_LONG).show();
			 milocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

	           // getBestProvider with enabledOnly true returns an enabled provider matching these
	           // criteria, or null when none is enabled.
	           Criteria criteria = new Criteria();

	           criteria.setAccuracy(Criteria.ACCURACY_COARSE);

	           criteria.setAltitudeRequired(false);

	           criteria.setBearingRequired(false);

	           criteria.setCostAllowed(true);

	           criteria.setPowerRequirement(Criteria.POWER_LOW);

	            String provider = milocManager.getBestProvider(criteria, true);

	           // With no provider the listener is never created, so milocListener stays null, and
	           // onDestroy checks for that.
	           if (provider == null) {
	        	   alerta3.show();
	       } else {
	   
	           milocListener = new MiLocationListener();

	           // Minimum 60000 ms between updates and 0 m distance; the listener removes itself
	           // after the first fix that it geocodes, and onDestroy removes it otherwise.
	           milocManager.requestLocationUpdates(provider, 60000, 0, milocListener);}
		}

		Bundle parametros = getIntent().getExtras();
		// getExtras returns null when the intent has no extras; the empty catch then keeps the
		// invalid id.
		try {
			mAppWidgetId = parametros.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		} catch (Exception e) {
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		
		aceptar = findViewById(R.id.aceptar);
		interrogacion = findViewById(R.id.interrogacion);
		interrogacion2 = findViewById(R.id.interrogacion2);
		labelCity = findViewById(R.id.labelCity);
		am= findViewById(R.id.am);
		pm= findViewById(R.id.pm);
		si= findViewById(R.id.si);
		no= findViewById(R.id.no);
		tiempoRefresh = findViewById(R.id.tiempo);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.tiempo,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tiempoRefresh.setAdapter(adapter);
		
		// The widget settings are read from and written to this same file.
		SharedPreferences config = getSharedPreferences("ElTiempoConf", MODE_PRIVATE);
		// Before the first save these defaults apply: 12-hour "AM" format, saving "NO", and
		// spinner position 3.
		String formato = config.getString("FORMATO", "AM");//AM - PM
		String ahorro = config.getString("AHORRO", "NO"); //SI - NO
		int seleccionado = config.getInt("SELECCION", 3);
		Log.v("seleccionado: ", " " + seleccionado);
		tiempoRefresh.setSelection(seleccionado);
		
		// Any stored value other than "AM" checks pm, and any other than "SI" checks no.
		if(formato.equals("AM")){
			am.setChecked(true);
		}else pm.setChecked(true);
		if(ahorro.equals("SI")){
			si.setChecked(true);
		}else no.setChecked(true);

		aceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final Context context = Configuracion.this;
				// Until the listener has geocoded a locality, pressing accept does nothing at all.
				if(localidad != null && !localidad.equals("")){
				// The lookup key joins locality and country, for example "Quito, Ecuador"; both
				// toasts show the code and the locality for the user to see.
				String codigo = Utils.ObtenerCiudad(localidad+", "+pais);
				Toast.makeText(Configuracion.this.getApplicationContext(), codigo, Toast.LENGTH_LONG).show();
				Toast.makeText(Configuracion.this.getApplicationContext(), localidad, Toast.LENGTH_LONG).show();

				// Saving also requires that the label no longer shows the loading text, which
				// onLocationChanged replaces.
				if (codigo != null && !codigo.equals("")&&! labelCity.getText().toString().equals("Cargando su ubicación")) {
					SharedPreferences config = context.getSharedPreferences(
							"ElTiempoConf", MODE_PRIVATE);
					SharedPreferences.Editor editor = config.edit();
					editor.putString("CODIGO", codigo);
					editor.putString("RESOLUCION", resolucion);
					editor.putString("TAMAÑO", width+"x"+height);
					if (width==240&&height==320){
						editor.putString("TAMAÑO", "low");
					 }else editor.putString("TAMAÑO", "");
					if (am.isChecked()){
						 editor.putString("FORMATO", "AM");
					}else editor.putString("FORMATO", "PM");
					if (si.isChecked()){
						editor.putString("AHORRO", "SI");
					}else editor.putString("AHORRO", "NO");
					// REFRESH is parsed from the selected item's text, so an entry of "30" stores
					// 30, and a non-numeric entry would throw NumberFormatException. SELECCION
					// keeps the position so onCreate can restore it.
					editor.putInt("REFRESH", Integer.parseInt(tiempoRefresh.getSelectedItem().toString()));
					editor.putInt("SELECCION", tiempoRefresh.getSelectedItemPosition());
					editor.putInt("CONTADOR", -1);
					// Stores the geocoded locality name next to the code resolved from it.
					editor.putString("CIUDAD_GOOGLE", localidad);
					Log.v("tiempoRefresh: ", " " + tiempoRefresh.getSelectedItemPosition());
					// commit writes synchronously, so the new values are stored before the widget
					// calls below run.
					editor.commit();
					AppWidgetManager appWidgetManager = AppWidgetManager
							.getInstance(context);
					RelojClimaWidget.primeraCarga(context, mAppWidgetId);
					int ret = RelojClimaWidget.get_data(context,
							appWidgetManager);
					// Only a return of 0 sets RESULT_OK and closes; any other value leaves this
					// screen open with no result set.
					if (ret == 0) {
						// Refresco correcto
						Intent resultValue = new Intent();
						resultValue
						.putExtra(
								AppWidgetManager.EXTRA_APPWIDGET_ID,
								mAppWidgetId);
						setResult(RESULT_OK, resultValue);
						finish();
					}
				} else {
					
					// Reached when the code is empty or the label still shows the loading text;
					// while loading only a toast appears, otherwise alerta3 offers to close.
					if (labelCity.getText().toString().equals("Cargando su ubicación")) Toast.makeText(Configuracion.this,"Buscando ubicación...", Toast.LENGTH_LONG).show();
					else 	alerta3.show();
					
			}
				}
			}
		});
		
		interrogacion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alerta1.show();
			}
		});
		interrogacion2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alerta2.show();
			}
		});
		
		// Llamada a Admob

		    adView = new AdView(this, AdSize.IAB_MRECT, "YOUR_ADMOB_PUBLISHER_ID");
 		// Config anuncios
			LinearLayout layout = findViewById(R.id.publicidad);
			// The medium-rectangle AdView is attached to the publicidad layout before its request
			// is loaded.
			layout.addView(adView);
			adView.loadAd(new AdRequest());
			
	}
	@Override
	protected void onDestroy() {
		// Stops the location updates if the screen closes before the first fix.
		if (milocListener != null) milocManager.removeUpdates(milocListener);
		super.onDestroy();
	}
	/**
	 * An active network that is connected or connecting counts as online; no active network gives
	 * null and false.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Inner, not static, so it writes the activity's coordinate and place fields and labelCity
	 * directly.
	 */
	public class MiLocationListener implements LocationListener

	{


	       public void onLocationChanged(Location loc) {

	    	   Log.v("Reloj y Clima: ", "Entrando " );
	    	   latitud = loc.getLatitude();
	    	   longitud = loc.getLongitude();
	    	   // Removing updates first means only this fix is geocoded; the IOException path
	    	   // registers the listener again.
	    	   milocManager.removeUpdates(milocListener);
	    	   Log.v("Reloj y Clima: ", " " + latitud);

	    	    //Usamos Geocoding para obtener información sobre donde estamos.
				Geocoder geoCoder = new Geocoder(   getBaseContext(),
	    			Locale.getDefault());

	    	   try {

	    		   // At most one address is requested; its locality and country name feed both the
	    		   // label and the lookup key.
	    		   List<Address> addresses = geoCoder.
	    				   getFromLocation(latitud, longitud, 1);
	    		   
	    		   // A null or empty result leaves localidad, pais and the label as they were.
	    		   if(addresses != null && addresses.size()>0 )

	    		   {
	    			   localidad = addresses.get(0).getLocality();
	    			   pais = addresses.get(0).getCountryName();
	    			   // Replacing the loading text here is what lets the accept button proceed to
	    			   // save.
	    			   labelCity.setText(localidad + ", " + addresses.get(0).
	    				  getCountryName());
	    			   Log.v("Reloj y Clima: ", " " + localidad);
	    		   }

			} catch (IOException e) {
			   // The lookup failed: listen again so that the next fix retries it.
			   milocManager.requestLocationUpdates(loc.getProvider(), 60000, 0, milocListener);
			   e.printStackTrace();}

	       }


	   /**
	    * The same "Gps" text is shown whichever provider changed state.
	    */
	   public void onProviderDisabled(String provider){

	    // El provider ha sido deshabilitado
	    Toast.makeText(getApplicationContext(), "Gps Desactivado",   Toast.LENGTH_SHORT ).show();

	}


	public void onProviderEnabled(String provider){

	// El provider ha sido habilitado

	    Toast.makeText(	getApplicationContext(), "Gps Activo",   Toast.LENGTH_SHORT ).show();

	}


	/**
	 * Status changes are ignored; only fixes and provider enable or disable events are handled.
	 */
	public void onStatusChanged(String provider,int status, Bundle extras){

	// Ha habido un cambio de estado en el proveedor

	}

	}
}
