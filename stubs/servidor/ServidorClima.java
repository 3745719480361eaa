/*
 * Stand-in for the online weather service, which can't be had here: a small HTTP server on the
 * JDK's com.sun.net.httpserver over the places in stubs/clima.txt (place;code;reading fields).
 *   GET /codigo/<place>  -> the place's code
 *   GET /clima/<code>    -> city;unit;condition code;condition;min;max;date
 * What it doesn't hold gets 404 and no body.
 * Start: java stubs/servidor/ServidorClima.java PORT
 */
package servidor;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class ServidorClima {

	public static void main(String[] args) throws IOException {
		iniciar(Integer.parseInt(args[0]));
		System.out.println("Servicio del tiempo en http://localhost:" + args[0]);
	}

	public static HttpServer iniciar(int puerto) throws IOException {
		List<String> lugares = Files.readAllLines(Paths.get("stubs/clima.txt"), StandardCharsets.UTF_8);
		HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
		servidor.createContext("/", intercambio -> {
			// [, "codigo" | "clima", clave]
			String[] ruta = intercambio.getRequestURI().getPath().split("/", 3);
			String respuesta = null;
			for (String lugar : lugares) {
				String[] campos = lugar.split(";", 3);
				if (ruta.length < 3 || campos.length < 3) continue;
				if (ruta[1].equals("codigo") && campos[0].equalsIgnoreCase(ruta[2])) respuesta = campos[1];
				if (ruta[1].equals("clima") && campos[1].equals(ruta[2])) respuesta = campos[2];
			}
			byte[] cuerpo = respuesta == null ? new byte[0] : respuesta.getBytes(StandardCharsets.UTF_8);
			intercambio.sendResponseHeaders(respuesta == null ? 404 : 200, respuesta == null ? -1 : cuerpo.length);
			intercambio.getResponseBody().write(cuerpo);
			intercambio.close();
		});
		servidor.start();
		return servidor;
	}
}
