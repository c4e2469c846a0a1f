/*
 * Stand-in del servidor de inventario de la empresa: no es el servidor real, que no se puede
 * tener aquí. Atiende por TCP la conversación que Client lleva (B%, L%, U%, G%, Y%, pedido, X%)
 * y responde a cada pedido con los datos del archivo de texto que recibe (inventario.txt a su
 * lado); cada movimiento cambia la existencia que guarda en memoria.
 * La tabla de claves que envía tras G% es propia: letras sin significado. Del pedido solo lee lo
 * que queda a la vista: el código de cinco cifras de la función y los números que Client inserta.
 *
 * Arranque: java stubs/ServidorInventario.java <puerto> <archivo de datos>
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorInventario {

    // Tabla de claves propia: solo letras (ni cifras, ni '.', ni ';'), 52 caracteres.
    static final String TABLA = "QwErTyUiOpAsDfGhJkLzXcVbNmPoIuYtReWqMnBvCxZlKjHgFdSa";
    static final Pattern NUMERO = Pattern.compile("\\d+(\\.\\d+)?");
    static final DecimalFormat FORMATO_ES =
            new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(new Locale("es", "ES")));

    String LlaveEmpresa = "";
    final Map<String, String> Cuentas = new HashMap<>();
    final Map<Integer, String[]> Almacenes = new LinkedHashMap<>();
    final List<String[]> Categorias = new ArrayList<>();
    final List<String[]> Productos = new ArrayList<>();
    final Map<String, Double> Existencias = new HashMap<>();
    ServerSocket Servidor;

    public ServidorInventario(Path datos) throws IOException {
        for (String linea : Files.readAllLines(datos, StandardCharsets.UTF_8)) {
            String[] c = linea.split(";");
            switch (c[0]) {
                case "empresa": LlaveEmpresa = c[1]; break;
                case "usuario": Cuentas.put(c[1], c[2]); break;
                case "almacen": Almacenes.put(Integer.parseInt(c[1]), new String[]{c[2], c[3]}); break;
                case "categoria": Categorias.add(c); break;
                case "producto": Productos.add(c); break;
                case "existencia": Existencias.put(c[1] + "/" + c[2], Double.parseDouble(c[3])); break;
                default: break;
            }
        }
    }

    /** Escucha en el puerto dado (0: uno libre) y devuelve el puerto. */
    public int iniciar(int puerto) throws IOException {
        Servidor = new ServerSocket(puerto);
        new Thread(() -> {
            while (!Servidor.isClosed()) {
                try {
                    Socket socket = Servidor.accept();
                    new Thread(() -> atender(socket)).start();
                } catch (IOException e) {
                    // servidor cerrado
                }
            }
        }).start();
        return Servidor.getLocalPort();
    }

    public void detener() throws IOException {
        Servidor.close();
    }

    void atender(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.ISO_8859_1), true);
            out.println("B%");
            String linea = in.readLine();
            if (linea == null || !linea.startsWith("L%")) return;
            out.println("U%");
            linea = in.readLine();
            if (linea == null || !linea.startsWith("U%")) return;
            // U%<usuario>;<clave>;<llave de la empresa>;<llave asignada>;gesinv;<permisos>;
            String[] u = linea.substring(2).split(";");
            if (u.length < 3 || !u[1].equals(Cuentas.get(u[0])) || !u[2].equals(LlaveEmpresa)) return;
            out.println("G%" + TABLA);
            if (!"G%".equals(in.readLine())) return;
            out.println("Y%");
            linea = in.readLine();
            if (linea == null || linea.equals("X%")) return;
            for (String respuesta : responder(linea)) out.println(respuesta);
            in.readLine();
        } catch (IOException e) {
            // el cliente cerró la conexión
        }
    }

    synchronized List<String> responder(String pedido) {
        List<String> n = new ArrayList<>();
        Matcher m = NUMERO.matcher(pedido);
        while (m.find()) n.add(m.group());
        if (n.isEmpty() || n.get(0).length() < 5) return List.of("M%Pedido no reconocido.");
        String funcion = n.get(0).substring(0, 5);
        // Client pega el primer número tras el código en 53650, 53750, 63850 y 63950.
        if (n.get(0).length() > 5) n.set(0, n.get(0).substring(5)); else n.remove(0);
        switch (funcion) {
            case "53450": return listarAlmacenes();
            case "53551": return listar("0", 0, false);
            case "53550": return listar("0", n.size() == 2 ? Integer.parseInt(n.get(0)) : 0, true);  // [N] 53552
            case "53650":
            case "53750": return listar(n.get(0), n.size() == 5 ? Integer.parseInt(n.get(2)) : 0, true);  // C 53x52 [N] C 53x51
            case "53850": return listar(n.get(n.size() - 2), n.size() == 3 ? Integer.parseInt(n.get(0)) : 0, true);  // [N] C 53851
            case "63850": return mover(n, 1);
            case "63950": return mover(n, -1);
            default: return List.of("M%Pedido no reconocido.");
        }
    }

    List<String> listarAlmacenes() {
        StringBuilder valor = new StringBuilder();
        for (Map.Entry<Integer, String[]> a : Almacenes.entrySet()) {
            valor.append(a.getKey()).append("/;").append(a.getValue()[0]).append("/;").append(a.getValue()[1]).append("/;");
        }
        return respuesta(Almacenes.size(), 3, valor);
    }

    // Las subcategorías de la categoría dada y, si se piden, sus productos con su existencia en el almacén.
    List<String> listar(String categoria, int almacen, boolean conProductos) {
        StringBuilder valor = new StringBuilder();
        int registros = 0;
        for (String[] c : Categorias) {
            if (c[2].equals(categoria)) {
                valor.append(c[1]).append("/;").append(c[3]).append("/;").append(c[4]).append("/;1/;/;/;0/;");
                registros++;
            }
        }
        for (String[] p : Productos) {
            if (conProductos && p[4].equals(categoria)) {
                valor.append(p[1]).append("/;").append(p[3]).append("/;").append(p[2]).append("/;2/;")
                        .append(FORMATO_ES.format(existencia(p[1], almacen))).append("/;")
                        .append(FORMATO_ES.format(Double.parseDouble(p[5]))).append("/;").append(p[6]).append("/;");
                registros++;
            }
        }
        return respuesta(registros, 7, valor);
    }

    // n: almacén, producto y cantidad, en el orden en que Client los envía.
    List<String> mover(List<String> n, int signo) {
        int almacen = Integer.parseInt(n.get(0));
        String producto = n.get(1);
        boolean existe = Productos.stream().anyMatch(p -> p[1].equals(producto));
        if (!existe || (almacen != 0 && !Almacenes.containsKey(almacen))) {
            return List.of("M%Producto o almacén inexistente.");
        }
        Existencias.put(producto + "/" + almacen, existencia(producto, almacen) + signo * Double.parseDouble(n.get(2)));
        return List.of("I%listoRegist:");
    }

    double existencia(String producto, int almacen) {
        return Existencias.getOrDefault(producto + "/" + almacen, 0.0);
    }

    static List<String> respuesta(int registros, int campos, StringBuilder valor) {
        if (registros == 0) {
            return List.of("I%cantidadReg:0", "I%cantidadCam:" + campos, "M%No se encontraron registros en la consulta.");
        }
        return List.of("I%cantidadReg:" + registros, "I%cantidadCam:" + campos, "I%cadenaValor:" + valor,
                "M%Datos solicitados enviados...");
    }

    public static void main(String[] args) throws IOException {
        int puerto = new ServidorInventario(Paths.get(args[1])).iniciar(Integer.parseInt(args[0]));
        System.out.println("Servidor de inventario (stand-in) en el puerto " + puerto);
    }
}
