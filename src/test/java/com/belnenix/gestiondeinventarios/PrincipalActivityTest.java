/*
 * End-to-end Robolectric tests of PrincipalActivity against a ServidorInventario loaded from
 * inventario.txt, started per test on a free port. entrar writes a "default" configuration
 * pointing at that port, logs in through LoginActivity, and waits until the activity is not
 * Esperando and Estado is below 6. elegir and atras wait the same way, so each step ends after the
 * server reply has been applied. The tests walk the menu, warehouses, category levels and product
 * properties, the search box, and the entry, exit, leveling and transfer dialogs. They check both
 * the row just changed and a fresh reply from the server.
 */
package com.belnenix.gestiondeinventarios;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ServidorInventario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrincipalActivityTest extends PruebaBase {

    ServidorInventario servidor;
    int puerto;

    @Before
    public void iniciarServidor() throws Exception {
        servidor = new ServidorInventario(STUBS.resolve("inventario.txt"));
        // Port 0 lets the system choose a free port; iniciar returns it, and entrar writes it into
        // the Puerto preference.
        puerto = servidor.iniciar(0);
    }

    @After
    public void detenerServidor() throws Exception {
        servidor.detener();
    }

    /** Del login a PrincipalActivity con la configuración que apunta al stand-in, como lo hace el usuario. */
    PrincipalActivity entrar(String clave) {
        // URL, Puerto and both keys must match what the server accepts; Usuario only prefills the
        // login field.
        preferencias("default").edit().putString("Nombre", "Ferretería").putString("URL", "127.0.0.1")
                .putString("Puerto", String.valueOf(puerto)).putString("LLave", "LLAVE-0001")
                .putString("LLave2", "EMPRESA-0001").putString("Usuario", "ana").commit();
        LoginActivity login = iniciarLogin(null);
        LoginActivityTest.ingresar(login, "ana", clave);
        PrincipalActivity principal = siguiente(login, PrincipalActivity.class);
        esperarServidor(principal);
        return principal;
    }

    static void esperarServidor(PrincipalActivity principal) {
        // Ready means no request is pending and Estado is below 6. The transfer test observes
        // Estado 10 with Esperando still true between its two requests.
        esperar(() -> !principal.Esperando && principal.Estado < 6);
    }

    static void elegir(PrincipalActivity principal, int posicion) {
        clic(principal.lista, posicion);
        esperarServidor(principal);
    }

    static void atras(PrincipalActivity principal) {
        principal.onBackPressed();
        esperarServidor(principal);
    }

    /** Los nombres de las filas visibles ("" por cada fila oculta). */
    static List<String> filas(ListView lista) {
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < lista.getCount(); i++) {
            TextView nombre = (TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.texto_principalItem);
            // A row without texto_principalItem gives null here; lasOpcionesApagadasSeOcultan
            // expects such rows as "".
            nombres.add(nombre == null ? "" : nombre.getText().toString());
        }
        return nombres;
    }

    /** Con TipoOperacion elegida en el menú, abre el almacén dado y queda en sus categorías. */
    static void abrirAlmacen(PrincipalActivity principal, int opcion, int almacen) {
        // The first click picks the operation in the main menu, the second the warehouse row,
        // where row 0 is the way back.
        elegir(principal, opcion);
        elegir(principal, almacen);
    }

    static String existencia(PrincipalActivity principal, int fila) {
        return textoFila(principal.lista, fila, R.id.texto_terciarioItem);
    }

    /** Pide de nuevo la lista al servidor (atrás a los almacenes y otra vez al almacén) y da la existencia de la fila. */
    static String existenciaEnServidor(PrincipalActivity principal, int almacen, int fila) {
        // Going back and reopening the warehouse forces a new request, so the value read is what
        // the server stored, not the local update.
        atras(principal);
        elegir(principal, almacen);
        return existencia(principal, fila);
    }

    @Test
    public void conectaYMuestraElMenu() {
        PrincipalActivity principal = entrar("clave1");
        assertEquals("Gestión de Inventarios", principal.getTitle().toString());
        assertEquals(Arrays.asList("Consultar Existencia", "Entradas Auxiliares", "Salidas Auxiliares",
                "Nivelación Existencia", "Transferencia entre Almacenes", "Cerrar sesión"), filas(principal.lista));
    }

    @Test
    public void lasOpcionesApagadasSeOcultan() {
        // The Entradas and Transferencias rows keep their positions but read "". Clicking hidden
        // row 1 sends nothing and Estado stays 0.
        preferencias("default").edit().putString("NoVerEntradas", "No Ver").putString("NoVerTransferencias", "No Ver").commit();
        PrincipalActivity principal = entrar("clave1");
        assertEquals(Arrays.asList("Consultar Existencia", "", "Salidas Auxiliares", "Nivelación Existencia", "",
                "Cerrar sesión"), filas(principal.lista));
        clic(principal.lista, 1);
        assertFalse(principal.Esperando);
        assertEquals(Integer.valueOf(0), principal.Estado);
    }

    @Test
    public void unaClaveErradaVuelveAlLogin() {
        PrincipalActivity principal = entrar("errada");
        // The wrong password still ends the wait in entrar, with the activity finishing and the
        // login showing the error.
        assertTrue(principal.isFinishing());
        LoginActivity login = iniciarLogin(shadowOf(principal).getNextStartedActivity());
        assertEquals("Error identificando. Por favor intente de nuevo...", texto(login, R.id.Mensaje));
    }

    @Test
    public void sinServidorVuelveAlLogin() throws Exception {
        // With the server stopped the connection fails, and the message extra passed to the login
        // starts with "Error en la conexión.".
        servidor.detener();
        PrincipalActivity principal = entrar("clave1");
        assertTrue(principal.isFinishing());
        Intent intent = shadowOf(principal).getNextStartedActivity();
        assertTrue(intent.getStringExtra(PrincipalActivity.ElMensaje).startsWith("Error en la conexión."));
    }

    @Test
    public void consultarExistenciaBajaPorLosNivelesYVuelve() {
        PrincipalActivity principal = entrar("clave1");
        // Below the menu, row 0 goes back and row 1 goes down a level. The levels are warehouses,
        // categories, three sub-levels, and then the product properties.
        elegir(principal, 0);
        assertEquals("Seleccionando Almacén", principal.getTitle().toString());
        assertEquals(Arrays.asList("volver al menú principal", "Almacén Principal", "Almacén Norte", "Almacén Sur"),
                filas(principal.lista));
        elegir(principal, 1);
        assertEquals("Existencia Categorías", principal.getTitle().toString());
        assertEquals(Arrays.asList("volver al menú principal", "Ferretería", "Alimentos", "Bolsa plástica grande"),
                filas(principal.lista));
        // Row 3 is a product listed beside the categories. Its code is in the secondary text and
        // its stock in the tertiary text, formatted with "." for thousands and "," for decimals
        // (1.500,00).
        assertEquals("MISC-0100", textoFila(principal.lista, 3, R.id.texto_secundarioItem));
        assertEquals("1.500,00", existencia(principal, 3));
        elegir(principal, 1);
        assertEquals("Existencia Ferretería", principal.getTitle().toString());
        List<String> nivel3 = filas(principal.lista);
        assertEquals(Arrays.asList("volver al menú Categorías", "Herramientas manuales", "Cinta métrica de 5 m"), nivel3);
        elegir(principal, 1);
        List<String> nivel4 = filas(principal.lista);
        assertEquals(Arrays.asList("volver al menú Sub Categorías", "Martillos", "Llave inglesa de 10\""), nivel4);
        elegir(principal, 1);
        List<String> nivel5 = filas(principal.lista);
        assertEquals(Arrays.asList("volver al menú SubSub Categorías", "Martillo de uña"), nivel5);

        elegir(principal, 1);
        assertEquals("Propiedades del Producto", principal.getTitle().toString());
        List<String> valores = new ArrayList<>();
        // Rows 1 to 6 pair each property name with its value; the stock row names the warehouse
        // that was opened.
        for (int i = 1; i < 7; i++) {
            valores.add(textoFila(principal.lista, i, R.id.texto_principalItem) + "=" + textoFila(principal.lista, i, R.id.texto_secundarioItem));
        }
        assertEquals(Arrays.asList("Nombre=Martillo de uña", "Código=103", "COD_PROD=FER-0103",
                "Existencia Almacén Principal=20,00", "Precio=28,56", "Exento IVA=No"), valores);

        // From the properties, row 0 returns to level 5, while back from there goes to level 4,
        // titled after the chosen subcategory.
        elegir(principal, 0);
        assertEquals(nivel5, filas(principal.lista));
        atras(principal);
        assertEquals(nivel4, filas(principal.lista));
        assertEquals("Existencia Herramientas manuales", principal.getTitle().toString());
        elegir(principal, 0);
        assertEquals(nivel3, filas(principal.lista));
        assertEquals("Existencia Ferretería", principal.getTitle().toString());
        atras(principal);
        assertEquals("Existencia Categorías", principal.getTitle().toString());
        elegir(principal, 0);
        assertEquals("Seleccionando Almacén", principal.getTitle().toString());
        atras(principal);
        assertEquals("Consultar Existencia", filas(principal.lista).get(0));
    }

    @Test
    public void unProductoExentoMuestraSuPrecioSinIvaYLaExistenciaDeSuAlmacen() {
        PrincipalActivity principal = entrar("clave1");
        // Warehouse 3, category 2 and three row-1 choices reach a product with 80,00 in stock. Its
        // properties show Almacén Sur, price 2,40 and exempt "Sí".
        abrirAlmacen(principal, 0, 3);
        elegir(principal, 2);
        elegir(principal, 1);
        elegir(principal, 1);
        assertEquals("80,00", existencia(principal, 1));
        elegir(principal, 1);
        assertEquals("Existencia Almacén Sur", textoFila(principal.lista, 4, R.id.texto_principalItem));
        assertEquals("2,40", textoFila(principal.lista, 5, R.id.texto_secundarioItem));
        assertEquals("Sí", textoFila(principal.lista, 6, R.id.texto_secundarioItem));
    }

    @Test
    public void ignorarProductosSinClasificarDejaSoloLasCategorias() {
        // IgnorarNoClasificados set to "No Ver" removes the product row that sits beside the
        // categories.
        preferencias("default").edit().putString("IgnorarNoClasificados", "No Ver").commit();
        PrincipalActivity principal = entrar("clave1");
        abrirAlmacen(principal, 0, 1);
        assertEquals(Arrays.asList("volver al menú principal", "Ferretería", "Alimentos"), filas(principal.lista));
    }

    @Test
    public void elBuscadorFiltraLaLista() {
        PrincipalActivity principal = entrar("clave1");
        abrirAlmacen(principal, 0, 1);
        EditText buscador = (EditText) principal.findViewById(R.id.principal_buscador_id);
        buscador.setText("BOLSA");
        // Enter filters the rows: "BOLSA" keeps "Bolsa plástica grande" and turns the others into
        // "". An empty text followed by the search icon restores all rows.
        buscador.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(Arrays.asList("volver al menú principal", "", "", "Bolsa plástica grande"), filas(principal.lista));
        buscador.setText("");
        principal.findViewById(R.id.principal_buscadorImagen_id).performClick();
        assertEquals(Arrays.asList("volver al menú principal", "Ferretería", "Alimentos", "Bolsa plástica grande"),
                filas(principal.lista));
    }

    /** Mueve la fila 3 con el valor del diálogo: la fila cambia al momento y el servidor guarda lo mismo. */
    static void moverFila3(PrincipalActivity principal, String valor, int almacen, String esperado) {
        // Row 3 changes as soon as the dialog closes, before the server replies; the second check
        // reads the value back with a new request.
        clic(principal.lista, 3);
        responderDialogo(valor);
        assertEquals(esperado, existencia(principal, 3));
        esperarServidor(principal);
        assertEquals(esperado, existenciaEnServidor(principal, almacen, 3));
    }

    @Test
    public void entradasSumanALaExistenciaYAtrasVuelveAlNivelDelMovimiento() {
        PrincipalActivity principal = entrar("clave1");
        abrirAlmacen(principal, 1, 2);
        // Option 1 (entries) in warehouse 2: 40,00 plus "2,5" gives 42,50.
        assertEquals("40,00", existencia(principal, 3));
        moverFila3(principal, "2,5", 2, "42,50");

        // Back to the categories, then three row-1 choices reach level 4. Entering 1 on row 2
        // gives 8,00 there, and opening a row then going back lands on that same level 4.
        atras(principal);
        elegir(principal, 1);
        elegir(principal, 1);
        elegir(principal, 1);
        List<String> nivel4 = Arrays.asList("volver al menú Sub Categorías", "Martillos", "Llave inglesa de 10\"");
        assertEquals(nivel4, filas(principal.lista));
        clic(principal.lista, 2);
        responderDialogo("1");
        esperarServidor(principal);
        elegir(principal, 1);
        atras(principal);
        assertEquals(nivel4, filas(principal.lista));
        assertEquals("8,00", existencia(principal, 2));
        // Row 0 from the deeper level also returns to level 4.
        elegir(principal, 1);
        elegir(principal, 0);
        assertEquals(nivel4, filas(principal.lista));
    }

    @Test
    public void salidasRestanDeLaExistencia() {
        PrincipalActivity principal = entrar("clave1");
        abrirAlmacen(principal, 2, 1);
        // Exits subtract: 1.500,00 minus 500 leaves 1.000,00.
        moverFila3(principal, "500", 1, "1.000,00");
    }

    @Test
    public void nivelacionFijaLaExistenciaHaciaAbajoYHaciaArriba() {
        PrincipalActivity principal = entrar("clave1");
        abrirAlmacen(principal, 3, 1);
        clic(principal.lista, 3);
        // The leveling dialog opens prefilled with the current stock.
        assertEquals("1.500,00", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.EditandoValorCasilla)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Input uses the same format. "1.200,5" lowers the stock to 1.200,50, and "1.300" then
        // raises it to 1.300,00.
        moverFila3(principal, "1.200,5", 1, "1.200,50");
        moverFila3(principal, "1.300", 1, "1.300,00");

        ShadowToast.reset();
        clic(principal.lista, 3);
        // Setting the value it already has is refused with a toast, and no request is made.
        responderDialogo("1.300,00");
        assertEquals("Ya existe ese valor", ShadowToast.getTextOfLatestToast());
        assertFalse(principal.Esperando);
    }

    /** Transfiere desde la fila 3 del almacén abierto hacia el destino elegido en el diálogo. */
    static void transferir(PrincipalActivity principal, String cantidad, int destino) {
        clic(principal.lista, 3);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((Spinner) dialogo.findViewById(R.id.EditandoValorSpinner1Lista1)).setSelection(destino);
        // Idles the main looper once so the spinner selection is handled before the quantity is
        // typed.
        esperar(() -> true);
        ((EditText) dialogo.findViewById(R.id.EditandoValorCasillaLista1)).setText(cantidad);
        dialogo.findViewById(R.id.EditandoValorOkLista1).performClick();
    }

    @Test
    public void transferenciaPasaLaExistenciaAOtroAlmacen() {
        PrincipalActivity principal = entrar("clave1");
        abrirAlmacen(principal, 4, 1);
        // Los pedidos esperan en la lista: tras la respuesta de la función 9 sale la 10 y la pantalla sigue esperando.
        List<Runnable> pedidos = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(pedidos::add);
        transferir(principal, "100", 1);
        // The local subtraction, 1.500,00 minus 100, shows before any queued request runs.
        assertEquals("1.400,00", existencia(principal, 3));
        pedidos.remove(0).run();
        esperar(() -> principal.Estado == 10);
        assertTrue(principal.Esperando);
        // Restores the normal executor so that the second request, and any later one, runs on its
        // own.
        ShadowPausedAsyncTask.overrideExecutor(null);
        pedidos.remove(0).run();
        esperarServidor(principal);
        // Warehouse 1 keeps 1.400,00, and warehouse 2 goes from the 40,00 seen in the entries test
        // to 140,00.
        assertEquals("1.400,00", existenciaEnServidor(principal, 1, 3));
        assertEquals("140,00", existenciaEnServidor(principal, 2, 3));

        ShadowToast.reset();
        // After the last check the open warehouse is 2, the same one as spinner entry 1, so the
        // transfer is refused and the stock stays 140,00.
        transferir(principal, "5", 1);
        assertEquals("Debe seleccionar otro almacén", ShadowToast.getTextOfLatestToast());
        assertFalse(principal.Esperando);
        assertEquals("140,00", existencia(principal, 3));
    }

    @Test
    public void cerrarSesionVuelveAlLogin() {
        PrincipalActivity principal = entrar("clave1");
        // Row 5 is Cerrar sesión. The login reopens with its default message and "default"
        // selected.
        clic(principal.lista, 5);
        assertTrue(principal.isFinishing());
        LoginActivity login = iniciarLogin(shadowOf(principal).getNextStartedActivity());
        assertEquals("Por favor identifíquese...", texto(login, R.id.Mensaje));
        assertEquals("default", login.ListaArchivosConfig[((Spinner) login.findViewById(R.id.SelectorEmpresa_id)).getSelectedItemPosition()]);
    }
}
