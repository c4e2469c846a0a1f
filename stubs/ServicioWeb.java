/*
 * Stand-in de los servicios web del fabricante: no son los reales, que no se pueden tener aquí.
 * Responde por la ruta del pedido, así que la app llega a él sin cambiar su código cuando las
 * propiedades http.proxyHost y http.proxyPort de la JVM apuntan a su puerto:
 * - .../AndroidGestionInventariosVersion.inf: el contenido de version.inf (el versionCode más nuevo);
 * - .../EmuladorDynDNS.php?llave=<llave>: la dirección que servidores.txt registra para esa llave
 *   (líneas <llave>;<dirección>), o una respuesta vacía si no la conoce.
 * Lee los dos archivos de la carpeta que recibe en cada pedido.
 *
 * Arranque: java stubs/ServicioWeb.java <puerto> <carpeta con version.inf y servidores.txt>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ServicioWeb {

    final Path Carpeta;
    HttpServer Servidor;

    public ServicioWeb(Path carpeta) {
        Carpeta = carpeta;
    }

    /** Escucha en el puerto dado de la interfaz local (0: uno libre) y devuelve el puerto. */
    public int iniciar(int puerto) throws IOException {
        Servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        Servidor.createContext("/", this::atender);
        Servidor.start();
        return Servidor.getAddress().getPort();
    }

    public void detener() {
        Servidor.stop(0);
    }

    void atender(HttpExchange intercambio) throws IOException {
        String ruta = intercambio.getRequestURI().getPath();
        String respuesta = null;
        if (ruta.endsWith("/AndroidGestionInventariosVersion.inf")) {
            respuesta = Files.readString(Carpeta.resolve("version.inf")).trim();
        } else if (ruta.endsWith("/EmuladorDynDNS.php")) {
            String consulta = intercambio.getRequestURI().getRawQuery();
            String llave = consulta != null && consulta.startsWith("llave=")
                    ? URLDecoder.decode(consulta.substring(6), StandardCharsets.UTF_8) : "";
            respuesta = "";
            for (String linea : Files.readAllLines(Carpeta.resolve("servidores.txt"), StandardCharsets.UTF_8)) {
                String[] campos = linea.split(";", 2);
                if (campos.length == 2 && campos[0].equals(llave)) respuesta = campos[1].trim();
            }
        }
        byte[] cuerpo = respuesta == null ? new byte[0] : respuesta.getBytes(StandardCharsets.UTF_8);
        intercambio.sendResponseHeaders(respuesta == null ? 404 : 200, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    public static void main(String[] args) throws IOException {
        int puerto = new ServicioWeb(Paths.get(args[1])).iniciar(Integer.parseInt(args[0]));
        System.out.println("Servicio web (stand-in) en el puerto " + puerto);
    }
}
