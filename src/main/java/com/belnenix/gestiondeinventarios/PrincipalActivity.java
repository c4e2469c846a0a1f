/*
 * Runs the app's main inventory screen, a single ListView whose contents change with the integer
 * Estado: the menu (0), the warehouse list (1), category levels (2 to 5), and pending stock
 * movements (6 to 10). onCreate reads the user, password and configuration name from the launching
 * intent, and loads the server address, port, keys and visibility flags from the SharedPreferences
 * file named by that configuration. Each server request goes through Ejecuto, which stores the
 * function number and parameters in fields, and then Conecto, which copies them into a new Client
 * and runs it. processFinish then sends the reply string to the screen builder that matches
 * Estado. Replies are parsed as fields each ended by "/;", and the Esperando flag refuses list
 * clicks while a request is outstanding.
 */
package com.belnenix.gestiondeinventarios;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Implements AsyncResponse so that Conecto can register this activity as each Client's delegate,
 * making processFinish the single place where replies re-enter the screen logic.
 */
public class PrincipalActivity extends AppCompatActivity implements AsyncResponse {

    // Especificaciones de clase...
    // ----------------------------
    public static final String ElMensaje = "com.belnenix.gestioninventarios.ElMensaje";
    /**
     * Both constants are intent extra keys that Salir uses to hand a message and the configuration
     * name back to LoginActivity, so the receiving side must read the same strings.
     */
    public static final String ConfigEmpresaSeleccionada = "com.belnenix.gestioninventarios.ConfigEmpresaSeleccionadaPrincipal";


    // Especificaciones globles de la actividad...
    // -------------------------------------------
    String Usuario;
    /**
     * Sent with Usuario to every new Client that Conecto creates.
     */
    String Clave;
    /**
     * Name of the SharedPreferences file that every configuration read and write in this activity
     * uses, so it must be set before SetPermissions or ObtengoConfig run.
     */
    String ConfigEmpresa;
    /**
     * True from Ejecuto until processFinish handles a reply (other than state 9), and every list
     * click handler checks it before doing anything.
     */
    boolean Esperando;
    /**
     * Replaced by a new instance on each Conecto, and the screen builders read record counts from
     * whichever instance answered last.
     */
    public Client myClient;
    String URL_IP;
    Integer Puerto;
    public TextView Casilla;
    /**
     * Label of the current selection, shown as the identifier or title; the Ant and AntAnt fields
     * keep the one-step and two-step history that back navigation restores.
     */
    String CadenaSeleccionado;
    String CadenaSeleccionadoAnt;
    String CadenaSeleccionadoAntAnt;
    /**
     * Operation picked from the main menu (0 query, 1 entries, 2 exits, 3 levelling, 4 transfer);
     * it decides the title prefix and what a product click does.
     */
    Integer TipoOperacion;
    /**
     * Code of the chosen warehouse: -1 after onCreate or when the back row is picked, 0 for the
     * principal warehouse, otherwise a code parsed from the server reply.
     */
    Integer AlmacenSeleccionado;
    /**
     * Both keys are read from the configuration in onCreate and passed unchanged to each Client.
     */
    String LaLLaveEmpresa;
    String LaLLavePCSS;
    /**
     * Name of the chosen warehouse, reused as the back row description, as the title of the stock
     * attribute, and in dialog labels.
     */
    String NombreAlmacenSeleccionado;
    // Parámetros...
    public Integer Parametro1;
    /**
     * As the code below uses them: Parametro1 is the warehouse code, Parametro2 the amount typed
     * in a dialog, Parametro3 the stock shown before the edit, and Parametro4 the destination
     * warehouse of a transfer; Conecto copies all four into the Client.
     */
    Double Parametro2;
    Double Parametro3;
    Integer Parametro4;
    /**
     * Dialog text after PreFormatoNum, kept so that Double.parseDouble can read it.
     */
    public String Resultado;
    /**
     * Rows in the warehouse list, equal to the server count plus 2 (back row and principal
     * warehouse); it stays 0 until the first warehouse list arrives.
     */
    Integer CantidadAlmacenes;
    /**
     * Function number of the last request, which also tells processFinish, the back key and the
     * click handlers which screen is shown.
     */
    Integer Estado;
    /**
     * Code sent with a request: a category level code while browsing, or a product code once a
     * movement dialog has set it.
     */
    Integer Código;
    /**
     * Snapshot of the listed level's code, taken before a movement dialog overwrites Código with a
     * product code.
     */
    Integer CódigoNivel;
    Integer CódigoAnt;
    Integer CódigoAntAnt;
    /**
     * Level (2 to 5) to which processFinish returns Estado after a movement reply.
     */
    Integer EstadoAnt;
    /**
     * Row last clicked in a category list, which the dialog callbacks use to update that row's
     * stock once they fire.
     */
    Integer LaPos;
    Integer CantItemsMenu;
    public ListView lista;
    /**
     * The four menu arrays are parallel and indexed by row position; the click handler in
     * MontoMenu relies on this exact order for its case numbers.
     */
    private String[] ListaOpciones = {"Consultar Existencia", "Entradas Auxiliares", "Salidas Auxiliares", "Nivelación Existencia", "Transferencia entre Almacenes", "Cerrar sesión"};
    private String[] ListaDescripciones = {"Chequear los niveles de existencia actual", "Aumentar los niveles de existencia actual", "Disminuir los niveles de existencia actual", "Establecer los niveles de existencia actual", "Pasar la existencia de un almacén a otro", "Terminar la sesión de usuario actual..."};
    private Integer[] imgId = {R.drawable.botonimg0001, R.drawable.botonimg0002, R.drawable.botonimg0003, R.drawable.botonimg0004, R.drawable.botonimg0005, R.drawable.botonimg0006};
    /**
     * MontoMenu can set entries 1 to 4 to false together with a disabled icon, and nothing in this
     * class sets them back to true.
     */
    private boolean[] ListaVisble = {true, true, true, true, true, true};
    /**
     * Stock column of the category list, held as a field so that the dialog callbacks can rewrite
     * one entry and refresh the adapter.
     */
    private String[] ValoresItem;
    /**
     * Permission string built by SetPermissions, passed to each Client.
     */
    String LosPermisos;
    /**
     * Each of these three flags is true only when its configuration value equals "No Ver", and
     * each is forwarded to the Client on every request.
     */
    public boolean IgnorarNoClasificados;
    public boolean IgnorarExistenciaEntradas;
    public boolean IgnorarExistenciaSalidas;


    /**
     * Sets up the activity from the login intent and the stored configuration, then starts the
     * first request with Estado 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);

        // Obtengo los datos del activity LoginActivity...
        // -----------------------------------------------
        Intent intent = getIntent();
        // These extra keys must match the ones LoginActivity puts in the intent; a missing extra
        // gives null.
        Usuario = intent.getStringExtra("com.belnenix.gestioninventarios.ElUsuuario");
        Clave = intent.getStringExtra("com.belnenix.gestioninventarios.LaClave");
        ConfigEmpresa = intent.getStringExtra("com.belnenix.gestioninventarios.ConfigEmpresa");
        // Reads the configuration named by ConfigEmpresa, so it has to run after the line above.
        LosPermisos = SetPermissions();
        AlmacenSeleccionado = -1;

        // Obtengo los datos de configuración de la empresa Seleccionada...
        // ----------------------------------------------------------------
        SharedPreferences preferencias = getSharedPreferences(ConfigEmpresa, Context.MODE_PRIVATE);
        // A missing URL entry becomes an empty string.
        URL_IP = preferencias.getString("URL", "");
        // If the Puerto entry is missing, the default "" makes Integer.parseInt throw
        // NumberFormatException and onCreate fails.
        Puerto = Integer.parseInt(preferencias.getString("Puerto", ""));

        // Inicializo parámetros, llaves de productos y demás...
        // -----------------------------------------------------
        CantidadAlmacenes = 0;
        // Zeroed so that the first Conecto copies defined values into the Client; with
        // CantidadAlmacenes at 0, that first request also sets SoloAlmacenPrincipal.
        Parametro1 = 0;
        Parametro2 = 0.0;
        Parametro3 = 0.0;
        Parametro4 = 0;
        LaLLaveEmpresa = ObtengoConfig("LLave2");
        LaLLavePCSS = ObtengoConfig("LLave");
        // With a missing key ObtengoConfig returns "", so the flag stays false.
        IgnorarNoClasificados = ObtengoConfig("IgnorarNoClasificados").equals("No Ver");
        IgnorarExistenciaEntradas = ObtengoConfig("IgnorarExistenciaEntradas").equals("No Ver");
        IgnorarExistenciaSalidas = ObtengoConfig("IgnorarExistenciaSalidas").equals("No Ver");

        // Inicializo operación seleccionada...
        // ------------------------------------
        CadenaSeleccionado = "";
        // Estado 0 makes the first request function 0, whose reply MontoMenu handles; Esperando
        // starts true so clicks are refused until that reply arrives.
        CadenaSeleccionadoAnt = "";
        Esperando = true;
        Estado = 0;

        // Inicializo el cliente y aviso que debo conectar con el Servidor...
        // -----------------------------------------------------------------
        Conecto();

    }

    /**
     * Treats the action bar home button exactly like the back key and reports any other item as
     * not consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            consumed = true;
        }
        return consumed;
    }

    /**
     * Goes back one screen according to Estado, asking the server again for the parent list
     * instead of keeping old lists in memory.
     */
    @Override
    public void onBackPressed() {
        // States 6 to 10 (a movement still pending) fall to the default branch and end the
        // session, like state 0.
        switch (Estado) {
            case 0:
                Salir("Por favor identifíquese...");
                break;
            case 1:
                // Going from the warehouse list to the menu needs no request, because MontoMenu
                // rebuilds the menu locally from the welcome text.
                Estado = 0;
                MontoMenu("El sistema le da la bienvenida...");
                break;
            case 2:
                // Asks again for the warehouse list (function 1) while keeping the chosen
                // warehouse as Parametro1.
                Ejecuto(1, 0, AlmacenSeleccionado, 0.0, 0.0, 0);
                break;
            case 3:
                // Restores the parent label before the request so that MontoListaCategorias titles
                // the category screen correctly.
                CadenaSeleccionado = CadenaSeleccionadoAnt;
                Ejecuto(2, 0, AlmacenSeleccionado, 0.0, 0.0, 0);
                break;
            case 4:
                CadenaSeleccionado = CadenaSeleccionadoAnt;
                Ejecuto(3, CódigoAnt, AlmacenSeleccionado, 0.0, 0.0, 0);
                break;
            case 5:
                // Two levels of history shift down: Ejecuto must read CódigoAnt before it is
                // replaced by CódigoAntAnt, so these lines have to stay in this order.
                CadenaSeleccionado = CadenaSeleccionadoAnt;
                CadenaSeleccionadoAnt = CadenaSeleccionadoAntAnt;
                Ejecuto(4, CódigoAnt, AlmacenSeleccionado, 0.0, 0.0, 0);
                CódigoAnt = CódigoAntAnt;
                break;
            default:
                Salir("Por favor identifíquese...");
                break;
        }
    }

    /**
     * Sends the request described by Estado, Código and the parameters, so callers must set those
     * fields first; Ejecuto does this.
     */
    private void Conecto() {
        // Hides the search box and clears the list selection before the new content arrives.
        LimpioLista();
        // Shown indeterminate here and hidden again in processFinish once the reply is handled.
        ProgressBar Barra = (ProgressBar) findViewById(R.id.barra_progreso_id);
        Barra.setVisibility(ProgressBar.VISIBLE);
        Barra.setIndeterminate(true);
        // Inicializo el cliente y aviso que debo conectar con el Servidor...
        // -----------------------------------------------------------------
        myClient = new Client(URL_IP, Puerto, Casilla, Usuario, Clave);
        // Engancho process finish...
        // --------------------------
        myClient.delegate = PrincipalActivity.this;
        // The function number the server sees is the activity's Estado, so the reply handler and
        // the request always agree on the state.
        myClient.Funcion = Estado;
        myClient.Código = Código;
        myClient.Parametro1 = Parametro1;
        myClient.Parametro2 = Parametro2;
        myClient.Parametro3 = Parametro3;
        myClient.Parametro4 = Parametro4;
        myClient.LLaveEmpresa = LaLLaveEmpresa;
        myClient.LLavePCSS = LaLLavePCSS;
        myClient.IgnorarNoClasificados = IgnorarNoClasificados;
        myClient.IgnorarExistenciaEntradas = IgnorarExistenciaEntradas;
        myClient.IgnorarExistenciaSalidas = IgnorarExistenciaSalidas;
        // Fewer than 3 rows means no extra warehouse was reported (2 rows) or the list has not
        // loaded yet (0). For example, a server count of 1 gives 3 rows and turns the flag off.
        if (CantidadAlmacenes < 3) {
            myClient.SoloAlmacenPrincipal = true;
        } else {
            myClient.SoloAlmacenPrincipal = false;
        }
        myClient.LosPermisos = LosPermisos;
        myClient.execute();
    }

    /**
     * Handles a reply according to Estado, which still holds the function number that Conecto
     * sent.
     */
    @Override
    public void processFinish(String output) {
        // Filtro la operación que he estado procesando. Estado es una variable de estado de la Actividad...
        // -------------------------------------------------------------------------------------------------
        switch (Estado) {
            // The function 0 reply is a status text that MontoMenu compares against known
            // messages.
            case 0:
                MontoMenu(output);
                break;
            case 1:
                MontoListaAlmacenes(output);
                break;
            // Levels 2 to 5 share one builder, which decides the title and back row label from
            // Estado.
            case 2:
                MontoListaCategorias(output);
                break;
            case 3:
                MontoListaCategorias(output);
                break;
            case 4:
                MontoListaCategorias(output);
                break;
            case 5:
                MontoListaCategorias(output);
                break;
            // Movement replies (6, 7, 8, 10) rebuild nothing, because the dialog callback already
            // updated the row; they only return Estado to the listed level.
            case 6:
                Estado = EstadoAnt;
                break;
            case 7:
                Estado = EstadoAnt;
                break;
            case 8:
                Estado = EstadoAnt;
                break;
            case 9:
                // Pauses the thread running this callback for one second, then sends function 10
                // with the same Código and parameters as the transfer. The progress bar and
                // Esperando stay until the reply to function 10.
                SystemClock.sleep(1000); // Deténgome milisegundos...
                EjecutoSimple(10);
                return;
            case 10:
                Estado = EstadoAnt;
                break;
            default:
                MontoMenu(output);
                break;
        }
        // De una vez libero la "Barra de progreso"...
        // -------------------------------------------
        findViewById(R.id.barra_progreso_id).setVisibility(View.GONE);
        // Clearing Esperando here lets the list react again; state 9 returns above and so keeps
        // the wait.
        Esperando = false;
    }

    /**
     * Rebuilds the main menu when the reply is the welcome text, and goes back to login on the
     * known error texts. In every case it resets the state to the menu and shows the "select a
     * function" caption.
     */
    void MontoMenu(String output) {
        // Coloy el título (Barra)...
        // --------------------------
        setTitle("Gestión de Inventarios");
        // Coloco el estado de la máquina...
        // ---------------------------------
        Estado = 0;
        // La operación...
        // ---------------
        TipoOperacion = 0; // 0- Consulta Existencia... 1-Entradas... 2-Salidas... 3-Nivelaciones 4-Transferencias--...
        // Limpio la lista actual...
        // -------------------------
        LimpioLista();
        // Leaving the menu state clears all selection history, so later back navigation cannot
        // restore labels from an earlier flow.
        CadenaSeleccionado = "";
        CadenaSeleccionadoAnt = "";
        CadenaSeleccionadoAntAnt = "";
        // Empiezo a montar...
        // -------------------
        if (output.equals("El sistema le da la bienvenida...")) {
            // Each option hidden by the configuration keeps its row but gets the disabled icon and
            // a false visibility flag, and the click handler checks the configuration again.
            if (ObtengoConfig("NoVerEntradas").equals("No Ver")) {
                imgId[1] = R.drawable.deshabilitado;
                ListaVisble[1] = false;
            }
            if (ObtengoConfig("NoVerSalidas").equals("No Ver")) {
                imgId[2] = R.drawable.deshabilitado;
                ListaVisble[2] = false;
            }
            if (ObtengoConfig("NoVerNivelaciones").equals("No Ver")) {
                imgId[3] = R.drawable.deshabilitado;
                ListaVisble[3] = false;
            }
            if (ObtengoConfig("NoVerTransferencias").equals("No Ver")) {
                imgId[4] = R.drawable.deshabilitado;
                ListaVisble[4] = false;
            }

            // The adapter receives the four parallel arrays, so their lengths and order must
            // match.
            LenguageListAdapter adapter = new LenguageListAdapter(this, ListaOpciones, imgId, ListaDescripciones, ListaVisble);
            lista = (ListView) findViewById(R.id.mi_lista);
            lista.setAdapter(adapter);

            // A new listener replaces the previous one on each rebuild, so list clicks follow the
            // screen that was built last.
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Primero Compruebo que no este esperando un proceso en el servidor...
                    // --------------------------------------------------------------------
                    if (!Esperando) {
                        // CadenaSeleccionado takes the option label here and later becomes the
                        // identifier on the warehouse screen.
                        String Slecteditem = ListaOpciones[position];
                        CadenaSeleccionado = ListaOpciones[position];
                        switch (position) {
                            case 0: // Consulta Existencia...
                                TipoOperacion = 0;
                                // Every operation starts the same way, with function 1 (warehouse
                                // list) and zero parameters; only TipoOperacion records which
                                // operation was picked.
                                Ejecuto(1, 0, 0, 0.0, 0.0, 0);
                                break;
                            case 1: // Entradas Auxiliares...
                                // The configuration is read again at click time, so a hidden
                                // option does nothing even though its row can still be clicked.
                                if (!ObtengoConfig("NoVerEntradas").equals("No Ver")) {
                                    TipoOperacion = 1;
                                    Ejecuto(1, 0, 0, 0.0, 0.0, 0);
                                }
                                break;
                            case 2: // Salidas Auxiliares...
                                if (!ObtengoConfig("NoVerSalidas").equals("No Ver")) {
                                    TipoOperacion = 2;
                                    Ejecuto(1, 0, 0, 0.0, 0.0, 0);
                                }
                                break;
                            case 3: // Nivelación Existencia...
                                if (!ObtengoConfig("NoVerNivelaciones").equals("No Ver")) {
                                    TipoOperacion = 3;
                                    Ejecuto(1, 0, 0, 0.0, 0.0, 0);
                                }
                                break;
                            case 4: // Transferencia entre Almacenes...
                                if (!ObtengoConfig("NoVerTransferencias").equals("No Ver")) {
                                    TipoOperacion = 4;
                                    Ejecuto(1, 0, 0, 0.0, 0.0, 0);
                                }
                                break;
                            case 5: // Cerrar sesión...
                                Salir("Por favor identifíquese...");
                                break;
                            default:
                                Toast.makeText(getApplicationContext(),
                                        Slecteditem, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Espere...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // The texts are compared exactly, so any reply that matches none of these four texts
        // leaves the list as it was.
        if (output.equals("No se ha podido concretar la conexión...")) {
            Salir("Error en la conexión. Por favor intente de nuevo... Si se le presenta este error nuevamente, use la opción de localizar servidor del menú de Configuración.");
        }

        if (output.equals("Error identificando...")) {
            Salir("Error identificando. Por favor intente de nuevo...");
        }

        if (output.equals("Se ha cerrado la conexion...")) {
            Salir("Se ha cerrado la conexion...");
        }

        // This runs after Salir too, because Salir starts login and finishes the activity but does
        // not return early from this method.
        MontoIdentificador("Seleccione una función...");

    }

    /**
     * Sends the stored Código and parameters again under a new function number; callers first set
     * those fields, as the dialog callbacks and state 9 do.
     */
    void EjecutoSimple(Integer Funcion) {
        Ejecuto(Funcion, Código, Parametro1, Parametro2, Parametro3, Parametro4);
    }

    /**
     * Central entry for each request: it marks the wait, records the function and parameters in
     * fields, shows a wait toast and calls Conecto, which reads those fields.
     */
    void Ejecuto(Integer Funcion, Integer ElCódigo, Integer ElParam1, Double ElParam2, Double ElParam3, Integer ElParam4) {
        Esperando = true;
        Estado = Funcion;
        Código = ElCódigo;
        Parametro1 = ElParam1;
        Parametro2 = ElParam2;
        Parametro3 = ElParam3;
        Parametro4 = ElParam4;
        LimpioLista();
        Toast.makeText(getApplicationContext(), "Espere...", Toast.LENGTH_SHORT).show();
        Conecto();
    }

    /**
     * Builds the warehouse list from a reply of fields each ended by "/;", three per warehouse
     * (code, name, description), with two fixed rows before them.
     */
    void MontoListaAlmacenes(String output) {
        // Coloco el identificador...
        // --------------------------
        MontoIdentificador(CadenaSeleccionado);
        // Coloco el título (Barra)...
        // ---------------------------
        setTitle("Seleccionando Almacén");
        // No hay que inicializar el estado de la máquina ya que en el caso Ejecuto venimos con este estado (Estado=1)...
        // --------------------------------------------------------------------------------------------------------------
        // Obtengo cantidad almacenes...
        // -----------------------------
        CantidadAlmacenes = myClient.getRegistrosEncontrados() + 2;
        // Guardo el campo respectivo...
        // -----------------------------
        GuardoConfig("Almacenes", output);
        // Pido los valores de los items (Almacenes) en caso de existir más de 2 almacenes...
        // ----------------------------------------------------------------------------------
        if (CantidadAlmacenes > 2) {
            // Only asked for when extra warehouses exist; its return value is not used here.
            myClient.getCadenaValor();
        }

        // Ya puedo montar....
        // ---------------------------------------------
        String[] ListaItems = new String[CantidadAlmacenes];
        // The arrays are sized by CantidadAlmacenes, so the reply must hold exactly that many
        // triples minus the two fixed rows.
        Integer[] imgItemsId = new Integer[CantidadAlmacenes];
        String[] ListaDescItem = new String[CantidadAlmacenes];
        boolean[] ListaVisibleItem = new boolean[CantidadAlmacenes];
        Integer[] Campo01 = new Integer[CantidadAlmacenes];
        String[] Campo02 = new String[CantidadAlmacenes];
        String[] Campo03 = new String[CantidadAlmacenes];
        // Row 0 (code -1) goes back to the menu, and row 1 (code 0) is the principal warehouse
        // that the server does not list.
        Campo01[0] = -1; //Código...
        Campo02[0] = "volver al menú principal"; //Nombre...
        ListaItems[0] = Campo02[0];
        imgItemsId[0] = R.drawable.botonimg0006;
        ListaDescItem[0] = "Regresar a las opciones principales";
        ListaVisibleItem[0] = true;
        Campo01[1] = 0; //Código...
        Campo02[1] = "Almacén Principal"; //Nombre...
        ListaItems[1] = Campo02[1];
        imgItemsId[1] = R.drawable.botonimg0008;
        ListaDescItem[1] = "por defecto...";
        ListaVisibleItem[1] = true;
        // Each "/;" ends the field that began at pos. For example,
        // "5/;Norte/;Depósito/;7/;Sur/;Tienda/;" fills row 2 with code 5, name Norte and
        // description Depósito, and row 3 with code 7, name Sur and description Tienda.
        if (CantidadAlmacenes > 2) {
            Integer voyPorFila = 2; // Renglón...
            Integer voyPorCol = 0;
            Integer pos = 0; // Posición dentro del String...
            // The bound is length minus 1 so that the two-character window always fits inside the
            // string.
            for (int i = 0; i < output.length() - 1; i++) {
                if (output.substring(i, i + 2).equals("/;")) {
                    switch (voyPorCol) {
                        case 0: //Código...
                            Campo01[voyPorFila] = Integer.parseInt(output.substring(pos, i));
                            pos = i + 2;
                            voyPorCol++;
                            break;
                        case 1: //Nombre...
                            Campo02[voyPorFila] = output.substring(pos, i);
                            pos = i + 2;
                            voyPorCol++;
                            break;
                        case 2: //Descripción...
                            Campo03[voyPorFila] = output.substring(pos, i);
                            pos = i + 2;
                            voyPorCol = 0;
                            voyPorFila++;
                            break;
                        default:
                            break;
                    }
                }
            }
            // Parsed rows start at index 2 because rows 0 and 1 are the fixed entries above.
            for (int i = 2; i < CantidadAlmacenes; i++) {
                ListaItems[i] = Campo02[i];
                imgItemsId[i] = R.drawable.botonimg0008;
                ListaDescItem[i] = Campo03[i];
                ListaVisibleItem[i] = true;
            }
        }
        LenguageListAdapter adapter = new LenguageListAdapter(this, ListaItems, imgItemsId, ListaDescItem, ListaVisibleItem);
        lista = (ListView) findViewById(R.id.mi_lista);
        lista.setAdapter(adapter);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (!Esperando) {
                    // Set before the switch, so picking the back row leaves AlmacenSeleccionado at
                    // -1.
                    AlmacenSeleccionado = Campo01[position];
                    switch (position) {
                        case 0: // Menú principal...
                            Estado = 0;
                            MontoMenu("El sistema le da la bienvenida...");
                            break;
                        default:
                            NombreAlmacenSeleccionado = Campo02[position];
                            // Function 2 asks for the top-level categories of the chosen
                            // warehouse, which is passed as Parametro1.
                            Ejecuto(2, 0, AlmacenSeleccionado, 0.0, 0.0, 0);
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Espere...", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Builds one level (2 to 5) of the category tree from a reply of seven "/;"-ended fields per
     * row. It wires the clicks that go deeper, go back, show a product or open a movement dialog,
     * and it turns on the search filter.
     */
    void MontoListaCategorias(String output) {
        // Taken while Código still holds the listed level's code, because a later movement dialog
        // replaces Código with a product code.
        CódigoNivel = Código; // El código del nivel que se lista...
        // Coloco el título (Barra)...
        // --------------------------
        String Prefijo = "";
        // Only the title prefix depends on the operation; the list content is the same for all
        // five operations.
        switch (TipoOperacion) {
            case 0:
                Prefijo = "Existencia ";
                break;
            case 1:
                Prefijo = "Entradas ";
                break;
            case 2:
                Prefijo = "Salidas ";
                break;
            case 3:
                Prefijo = "Nivelacion ";
                break;
            case 4:
                Prefijo = "Transferencia ";
                break;
            default:
                break;
        }
        // Level 2 gets a fixed title, and deeper levels show the name of the category that was
        // opened.
        if (Estado == 2) {
            setTitle(Prefijo + "Categorías");
        }
        if (Estado == 3) {
            setTitle(Prefijo + CadenaSeleccionado);
        }
        if (Estado == 4) {
            setTitle(Prefijo + CadenaSeleccionado);
        }
        if (Estado == 5) {
            setTitle(Prefijo + CadenaSeleccionado);
        }
        // Obtengo cantidad de ítems...
        // ----------------------------
        Integer CantidadCategorias = myClient.getRegistrosEncontrados() + 1;

        // Ya puedo montar....
        // -------------------
        String[] ListaItems = new String[CantidadCategorias];
        // The arrays are sized by the server count plus 1, so row 0 is the back row and parsed
        // rows start at 1.
        Integer[] imgItemsId = new Integer[CantidadCategorias];
        String[] ListaDescItem = new String[CantidadCategorias];
        boolean[] ListaVisibleItem = new boolean[CantidadCategorias];
        ValoresItem = new String[CantidadCategorias];
        String[] ListaPrecItem = new String[CantidadCategorias];
        String[] ListaExentImpItem = new String[CantidadCategorias];
        Integer[] Campo01 = new Integer[CantidadCategorias];
        String[] Campo02 = new String[CantidadCategorias];
        String[] Campo03 = new String[CantidadCategorias];
        Integer[] Campo04 = new Integer[CantidadCategorias];
        String[] Campo05 = new String[CantidadCategorias];
        String[] Campo06 = new String[CantidadCategorias];
        String[] Campo07 = new String[CantidadCategorias];
        // The back row label names the level it returns to, and its description shows the chosen
        // warehouse.
        if (Estado == 2) {
            Campo01[0] = -1; //Código...
            Campo02[0] = "volver al menú principal"; //Nombre...
            ListaItems[0] = Campo02[0];
            imgItemsId[0] = R.drawable.botonimg0006;
            ListaDescItem[0] = NombreAlmacenSeleccionado;
            ValoresItem[0] = "";
            ListaVisibleItem[0] = true;
            ListaPrecItem[0] = "";
            ListaExentImpItem[0] = "0";
        }
        if (Estado == 3) {
            Campo01[0] = -1; //Código...
            Campo02[0] = "volver al menú Categorías"; //Nombre...
            ListaItems[0] = Campo02[0];
            imgItemsId[0] = R.drawable.botonimg0006;
            ListaDescItem[0] = NombreAlmacenSeleccionado;
            ValoresItem[0] = "";
            ListaVisibleItem[0] = true;
            ListaPrecItem[0] = "";
            ListaExentImpItem[0] = "0";
        }
        if (Estado == 4) {
            Campo01[0] = -1; //Código...
            Campo02[0] = "volver al menú Sub Categorías"; //Nombre...
            ListaItems[0] = Campo02[0];
            imgItemsId[0] = R.drawable.botonimg0006;
            ListaDescItem[0] = NombreAlmacenSeleccionado;
            ValoresItem[0] = "";
            ListaVisibleItem[0] = true;
            ListaPrecItem[0] = "";
            ListaExentImpItem[0] = "0";
        }
        if (Estado == 5) {
            Campo01[0] = -1; //Código...
            Campo02[0] = "volver al menú SubSub Categorías"; //Nombre...
            ListaItems[0] = Campo02[0];
            imgItemsId[0] = R.drawable.botonimg0006;
            ListaDescItem[0] = NombreAlmacenSeleccionado;
            ValoresItem[0] = "";
            ListaVisibleItem[0] = true;
            ListaPrecItem[0] = "";
            ListaExentImpItem[0] = "0";
        }
        // Fields per row are code, name, description, kind (1 category, 2 product), stock, price
        // and tax-exempt flag. For example, "12/;Tornillos/;M4/;2/;1.250,00/;0,50/;0/;" is a
        // product with code 12 and stock "1.250,00".
        if (CantidadCategorias > 1) {
            Integer voyPorFila = 1; // Renglón...
            Integer voyPorCol = 0;
            Integer pos = 0; // Posición dentro del String...
            for (int i = 0; i < output.length() - 1; i++) {
                if (output.substring(i, i + 2).equals("/;")) {
                    switch (voyPorCol) {
                        case 0: //Código...
                            Campo01[voyPorFila] = Integer.parseInt(output.substring(pos, i));
                            pos = i + 2;
                            voyPorCol++;
                            break;
                        case 1: //Nombre Grupo...
                            Campo02[voyPorFila] = output.substring(pos, i);
                            pos = i + 2;
                            voyPorCol++;
                            break;
                        case 2: //Descripción Grupo...
                            Campo03[voyPorFila] = output.substring(pos, i);
                            pos = i + 2;
                            voyPorCol++;
                            break;
                        case 3: //Producto o categoría...
                            Campo04[voyPorFila] = Integer.parseInt(output.substring(pos, i));
                            pos = i + 2;
                            voyPorCol++;
                            break;
                        case 4: //Valores Item...
                            Campo05[voyPorFila] = output.substring(pos, i);
                            pos = i + 2;
                            voyPorCol++;
                            break;
                        case 5: //Precio Item...
                            Campo06[voyPorFila] = output.substring(pos, i);
                            pos = i + 2;
                            voyPorCol++;
                            break;
                        case 6: //Excento de IVA Item...
                            Campo07[voyPorFila] = output.substring(pos, i);
                            pos = i + 2;
                            voyPorCol = 0;
                            voyPorFila++;
                            break;
                        default:
                            break;
                    }
                }
            }
            // Categories keep their full description, while products show only the first 30
            // characters through FormatoCODPROD.
            for (int i = 1; i < CantidadCategorias; i++) {
                ListaItems[i] = Campo02[i];
                if (Campo04[i] == 1) {
                    imgItemsId[i] = R.drawable.botonimg0009;
                    ListaDescItem[i] = Campo03[i];
                } else {
                    imgItemsId[i] = R.drawable.botonimg0010;
                    ListaDescItem[i] = FormatoCODPROD(Campo03[i]);
                }
                // Stock and price must arrive in Spanish style: PreFormatoNum drops each point as
                // a thousands mark, so "1.250,5" becomes "1250.5" and is shown as "1.250,50".
                ValoresItem[i] = DoyFormatoNumES(PreFormatoNum(Campo05[i]));
                ListaVisibleItem[i] = true;
                ListaPrecItem[i] = DoyFormatoNumES(PreFormatoNum(Campo06[i]));
                ListaExentImpItem[i] = Campo07[i];
            }
        }

        // Declared final so that the dialog callbacks and search listeners can refresh it after
        // changing the backing arrays.
        final LenguageListAdapterItem adapter2 = new LenguageListAdapterItem(this, ListaItems, imgItemsId, ListaDescItem, ValoresItem, ListaVisibleItem);
        lista = (ListView) findViewById(R.id.mi_lista);
        lista.setAdapter(adapter2);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (!Esperando) {
                    // Saved so that a dialog callback, which fires later, knows which row to
                    // update.
                    LaPos = position;
                    // The back row repeats the back key logic for levels 2 to 5.
                    switch (position) {
                        case 0: // Regresar...
                            switch (Estado) {
                                case 2: // Volver a la lista de almacenes...
                                    Ejecuto(1, 0, AlmacenSeleccionado, 0.0, 0.0, 0);
                                    break;
                                case 3: // Volver al menú de Categorías...
                                    CadenaSeleccionado = CadenaSeleccionadoAnt;
                                    Ejecuto(2, 0, AlmacenSeleccionado, 0.0, 0.0, 0);
                                    break;
                                case 4: // Volver al menú de SubCategorías...
                                    CadenaSeleccionado = CadenaSeleccionadoAnt;
                                    Ejecuto(3, CódigoAnt, AlmacenSeleccionado, 0.0, 0.0, 0);
                                    break;
                                case 5: // Volver al menú de SubSub Categorías...
                                    CadenaSeleccionado = CadenaSeleccionadoAnt;
                                    CadenaSeleccionadoAnt = CadenaSeleccionadoAntAnt;
                                    Ejecuto(4, CódigoAnt, AlmacenSeleccionado, 0.0, 0.0, 0);
                                    CódigoAnt = CódigoAntAnt;
                                    break;
                            }
                            break;
                        default:
                            // The current level is kept in EstadoAnt, which the edit replies
                            // (states 6 to 10) restore. Only a category, which opens a deeper
                            // level, pushes the listed level's code (CódigoNivel, as a movement
                            // sets Código to its product) and CadenaSeleccionado into the one-step
                            // and two-step history that the back row and the back key read.
                            EstadoAnt = Estado;
                            // Kind 1 is a category: the history shifts and the next deeper
                            // function is requested with that category's code.
                            if (Campo04[position] == 1) {
                                CódigoAntAnt = CódigoAnt;
                                CódigoAnt = CódigoNivel;
                                CadenaSeleccionadoAntAnt = CadenaSeleccionadoAnt;
                                CadenaSeleccionadoAnt = CadenaSeleccionado;
                                // Only levels 2 to 4 have a deeper function, so at level 5 no
                                // request is sent.
                                switch (Estado) {
                                    case 2:
                                        CadenaSeleccionado = Campo02[position];
                                        Ejecuto(3, Campo01[position], AlmacenSeleccionado, 0.0, 0.0, 0);
                                        break;
                                    case 3:
                                        CadenaSeleccionado = Campo02[position];
                                        Ejecuto(4, Campo01[position], AlmacenSeleccionado, 0.0, 0.0, 0);
                                        break;
                                    case 4:
                                        CadenaSeleccionado = Campo02[position];
                                        Ejecuto(5, Campo01[position], AlmacenSeleccionado, 0.0, 0.0, 0);
                                        break;
                                }
                                // Leaves the outer switch, so the product branch below is skipped
                                // for categories.
                                break;
                            }
                            if (Campo04[position] == 2) {
                                // In query mode a product is shown locally by
                                // MontoPropiedadesProducto, with no server call.
                                if (TipoOperacion == 0) {
                                    MontoPropiedadesProducto(Campo01[position].toString(), Campo02[position], Campo05[position],
                                            Campo03[position], Campo06[position], Campo07[position]);
                                }
                                if ((TipoOperacion > 0) && (TipoOperacion < 4)) {
                                    // Entries, exits and levelling share one amount dialog; only
                                    // its label and starting value differ.
                                    EditandoValor Dialogo = new EditandoValor(PrincipalActivity.this);
                                    Dialogo.Titulo = Campo02[position];
                                    // Product code, warehouse and current stock are stored in
                                    // fields before the dialog opens, because EjecutoSimple sends
                                    // those fields. For example, "1.250,00" gives a Parametro3 of
                                    // 1250.0.
                                    Código = Campo01[position];
                                    Parametro1 = AlmacenSeleccionado;
                                    Parametro3 = Double.parseDouble(PreFormatoNum(Campo05[position]));
                                    // Entries and exits start at 1, while levelling starts at the
                                    // current stock.
                                    Dialogo.Valor = "1";
                                    Dialogo.Caso = Campo01[position];
                                    if (TipoOperacion == 1) {
                                        Dialogo.NombreCampo = "Ingresar a " + NombreAlmacenSeleccionado;
                                    }
                                    if (TipoOperacion == 2) {
                                        Dialogo.NombreCampo = "Extraer de " + NombreAlmacenSeleccionado;
                                    }
                                    if (TipoOperacion == 3) {
                                        Dialogo.NombreCampo = "Nivelar en " + NombreAlmacenSeleccionado;
                                        Dialogo.Valor = DoyFormatoNumES(Parametro3.toString());
                                    }
                                    Dialogo.setDialogResult(new EditandoValor.OnMyDialogResult() {
                                        @Override
                                        public void finish(String result) {
                                            // The typed text goes through PreFormatoNum first, so
                                            // "2,5" is parsed as 2.5.
                                            Resultado = PreFormatoNum(result);
                                            Parametro2 = Double.parseDouble(Resultado);
                                            if (TipoOperacion == 1) { //Entradas...
                                                // The request goes out first, and the row is then
                                                // updated locally without waiting for the reply: a
                                                // stock of 10 plus 3 shows "13,00".
                                                EjecutoSimple(6);
                                                Double VRes = Parametro2 + Parametro3;
                                                ValoresItem[LaPos] = DoyFormatoNumES(VRes.toString());
                                                // Campo05 is updated too, so a second dialog on the
                                                // same row starts from the new stock.
                                                Campo05[LaPos] = DoyFormatoNumES(VRes.toString());
                                                adapter2.notifyDataSetChanged();
                                            }
                                            if (TipoOperacion == 2) { //Salidas...
                                                EjecutoSimple(7);
                                                // Exits subtract the amount: 10 minus 3 shows
                                                // "7,00".
                                                Double VRes = Parametro3 - Parametro2;
                                                ValoresItem[LaPos] = DoyFormatoNumES(VRes.toString());
                                                Campo05[LaPos] = DoyFormatoNumES(VRes.toString());
                                                adapter2.notifyDataSetChanged();
                                            }
                                            if (TipoOperacion == 3) { //Nivelaciones...
                                                // Levelling sets the stock to the typed value and
                                                // sends nothing when that value equals the current
                                                // stock.
                                                if (Double.compare(Parametro3, Parametro2) != 0) {
                                                    EjecutoSimple(8);
                                                    Double VRes = Parametro2;
                                                    ValoresItem[LaPos] = DoyFormatoNumES(VRes.toString());
                                                    Campo05[LaPos] = DoyFormatoNumES(VRes.toString());
                                                    adapter2.notifyDataSetChanged();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Ya existe ese valor", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });
                                    Dialogo.show();
                                }
                                // A transfer dialog offers a list of destination warehouses along
                                // with the amount, which starts at the full current stock.
                                if (TipoOperacion == 4) { //Transferencia entre Almacenes...
                                    EditandoValorLista1 Dialogo = new EditandoValorLista1(PrincipalActivity.this);
                                    Dialogo.Titulo = Campo02[position];
                                    Código = Campo01[position];
                                    Parametro1 = AlmacenSeleccionado;
                                    Parametro3 = Double.parseDouble(PreFormatoNum(Campo05[position]));
                                    Dialogo.Valor = DoyFormatoNumES(Parametro3.toString());
                                    Dialogo.Caso = Campo01[position];
                                    // One entry per warehouse without the back row. For example,
                                    // CantidadAlmacenes 4 gives 3 entries: the principal warehouse
                                    // and the two stored warehouses.
                                    Dialogo.CantidadItems = CantidadAlmacenes - 1;
                                    String[] ListaTemp = new String[CantidadAlmacenes - 1];
                                    Integer[] ListaTempInt = new Integer[CantidadAlmacenes - 1];
                                    // Reads the raw warehouse reply that MontoListaAlmacenes
                                    // saved, so this works only after a warehouse list has been
                                    // loaded.
                                    String CadTemp = ObtengoConfig("Almacenes");
                                    ListaTemp[0] = "Almacén Principal";
                                    ListaTempInt[0] = 0;
                                    if (CantidadAlmacenes > 2) {
                                        // Starts at 1, which matches the 1-based row numbering of
                                        // ObtengoItem and ObtengoItemCódigo, because index 0 is
                                        // the principal warehouse.
                                        for (Integer kk = 1; kk < CantidadAlmacenes - 1; kk++) {
                                            ListaTemp[kk] = ObtengoItem(CadTemp, kk);
                                            ListaTempInt[kk] = ObtengoItemCódigo(CadTemp, kk);
                                        }
                                    }
                                    Dialogo.Lista = ListaTemp;
                                    Dialogo.ListaCodigos = ListaTempInt;
                                    Dialogo.NombreCampo = "Transferir desde " + NombreAlmacenSeleccionado;
                                    Dialogo.NombreCampo2 = "hasta Almacén de Destino";
                                    Dialogo.setDialogResult(new EditandoValorLista1.OnMyDialogResult() {
                                        @Override
                                        public void finish(String result, Integer resultItem) {
                                            Resultado = PreFormatoNum(result);
                                            // Destination warehouse code chosen in the dialog.
                                            Parametro4 = resultItem;
                                            Parametro2 = Double.parseDouble(Resultado);
                                            // A transfer to the warehouse it comes from is refused
                                            // with a toast, and nothing is sent.
                                            if (Parametro4.compareTo(AlmacenSeleccionado) != 0) {
                                                if (TipoOperacion == 4) { //Transferencia...
                                                    // Function 9 is sent first, and processFinish
                                                    // follows it with function 10. The source row then
                                                    // drops by the moved amount: 10 minus 4 shows
                                                    // "6,00".
                                                    EjecutoSimple(9);
                                                    Double VRes = Parametro3 - Parametro2;
                                                    ValoresItem[LaPos] = DoyFormatoNumES(VRes.toString());
                                                    Campo05[LaPos] = DoyFormatoNumES(VRes.toString());
                                                    adapter2.notifyDataSetChanged();
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Debe seleccionar otro almacén", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                                    Dialogo.show();
                                }
                            }
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Espere...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Muestro el buscador...
        EditText Buscador = (EditText) findViewById(R.id.principal_buscador_id);
        // The same EditText serves as a caption elsewhere; here it becomes an editable filter, and
        // LimpioLista in Conecto has already re-enabled it.
        Buscador.setText("");
        Buscador.setVisibility(EditText.VISIBLE);
        Buscador.setHeight(100);
        // Filters when Enter is pressed and consumes only that key, so other key events pass
        // through.
        Buscador.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Starts at 1 so that the back row stays visible whatever the filter text.
                    for (Integer kk = 1; kk < Campo02.length; kk++) {
                        if (Buscador.getText().equals("")) {
                            ListaVisibleItem[kk] = true;
                        } else {
                            // The match ignores case and checks the name or the full description,
                            // so a product can match text cut from its displayed 30-character
                            // description.
                            if ((Campo02[kk].toLowerCase().contains(Buscador.getText().toString().toLowerCase())) || (Campo03[kk].toLowerCase().contains(Buscador.getText().toString().toLowerCase()))) {
                                ListaVisibleItem[kk] = true;
                            } else {
                                ListaVisibleItem[kk] = false;
                            }
                        }
                    }
                    // The visibility array is shared with the adapter, so a refresh is enough to
                    // apply the filter.
                    adapter2.notifyDataSetChanged();
                    consumed = true;
                }
                return consumed;
            }
        });

        // The search icon runs the same filter as the Enter key; LimpioLista blanks the icon and
        // disables it again.
        ImageView ImagenBuscador = (ImageView) findViewById(R.id.principal_buscadorImagen_id);
        ImagenBuscador.setImageResource(R.drawable.buscar);
        ImagenBuscador.setEnabled(true);
        ImagenBuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Integer kk = 1; kk < Campo02.length; kk++) {
                    if (Buscador.getText().equals("")) {
                        ListaVisibleItem[kk] = true;
                    } else {
                        if ((Campo02[kk].toLowerCase().contains(Buscador.getText().toString().toLowerCase())) || (Campo03[kk].toLowerCase().contains(Buscador.getText().toString().toLowerCase()))) {
                            ListaVisibleItem[kk] = true;
                        } else {
                            ListaVisibleItem[kk] = false;
                        }
                    }
                }
                adapter2.notifyDataSetChanged();
            }
        });

    }

    /**
     * Walks the saved warehouse reply in triples and returns the name of the 1-based row Posición,
     * or "" when that row does not exist. With the example reply above, Posición 2 gives "Sur".
     */
    String ObtengoItem(String CadenaLista, Integer Posición) {
        String CadTemp = "";
        Integer voyPorFila = 1; // Renglón...
        Integer voyPorCol = 0;
        Integer pos = 0; // Posición dentro del String...
        for (int i = 0; i < CadenaLista.length() - 1; i++) {
            if (CadenaLista.substring(i, i + 2).equals("/;")) {
                switch (voyPorCol) {
                    case 0: //Código...
                        pos = i + 2;
                        voyPorCol++;
                        break;
                    case 1: //Nombre...
                        // The name is taken when the name field of the wanted row closes.
                        if (voyPorFila == Posición) {
                            CadTemp = CadenaLista.substring(pos, i);
                        }
                        pos = i + 2;
                        voyPorCol++;
                        break;
                    case 2: //Descripción...
                        pos = i + 2;
                        voyPorCol = 0;
                        voyPorFila++;
                        break;
                    default:
                        break;
                }
            }
        }
        return CadTemp;
    }

    /**
     * Like ObtengoItem but returns the code field; a missing row gives 0, which is also the
     * principal warehouse's code.
     */
    Integer ObtengoItemCódigo(String CadenaLista, Integer Posición) {
        Integer Valor = 0;
        Integer voyPorFila = 1; // Renglón...
        Integer voyPorCol = 0;
        Integer pos = 0; // Posición dentro del String...
        for (int i = 0; i < CadenaLista.length() - 1; i++) {
            if (CadenaLista.substring(i, i + 2).equals("/;")) {
                switch (voyPorCol) {
                    case 0: //Código...
                        // Integer.parseInt throws if the code field of the wanted row is not
                        // numeric.
                        if (voyPorFila == Posición) {
                            Valor = Integer.parseInt(CadenaLista.substring(pos, i));
                        }
                        pos = i + 2;
                        voyPorCol++;
                        break;
                    case 1: //Nombre...
                        pos = i + 2;
                        voyPorCol++;
                        break;
                    case 2: //Descripción...
                        pos = i + 2;
                        voyPorCol = 0;
                        voyPorFila++;
                        break;
                    default:
                        break;
                }
            }
        }
        return Valor;
    }

    /**
     * Shows a fixed seven-row attribute list for one product, built from values already in the
     * category list and without any request; Estado stays at the level that was listed.
     */
    void MontoPropiedadesProducto(String CodigoProd, String NombProd, String ExistenciaProd, String CodProd, String Precio, String Excento) {
        // Set at the start and cleared at the end of this same call, so no click is refused once
        // the method returns.
        Esperando = true;
        // Limpio la lista actual...
        // -------------------------
        LimpioLista();

        // Coloco el título (Barra); Estoy en Consultar Existencia de un Producto...
        // -------------------------------------------------------------------------
        setTitle("Propiedades del Producto");

        // Siempre que monte monte un producto, tendré estos campos...
        // -----------------------------------------------------------
        final Integer CantidadAtributos;
        // Must equal the number of rows filled below and the length of the visibility array.
        CantidadAtributos = 7;

        // Ya puedo montar....
        // -------------------
        final String[] ListaAtributos = new String[CantidadAtributos];
        final String[] ListaValores = new String[CantidadAtributos];
        final Integer[] imgId = new Integer[CantidadAtributos];
        boolean[] ListaVisblesAtributos = {true, true, true, true, true, true, true};

        // Row 0 is the only row that acts; the others just display values.
        ListaAtributos[0] = "Regresar...";
        ListaValores[0] = "volver a la lista de existencia";
        imgId[0] = R.drawable.botonimg0006; //Regresar...
        ListaAtributos[1] = "Nombre";
        ListaValores[1] = NombProd;
        imgId[1] = R.drawable.atributo;
        ListaAtributos[2] = "Código";
        ListaValores[2] = CodigoProd;
        imgId[2] = R.drawable.atributo;
        ListaAtributos[3] = "COD_PROD";
        ListaValores[3] = CodProd;
        imgId[3] = R.drawable.atributo;
        ListaAtributos[4] = "Existencia " + NombreAlmacenSeleccionado;
        ListaValores[4] = ExistenciaProd;
        imgId[4] = R.drawable.atributo;
        ListaAtributos[5] = "Precio";
        ListaValores[5] = Precio;
        imgId[5] = R.drawable.atributo;
        ListaAtributos[6] = "Exento IVA";
        // Only "0" or "False" counts as not exempt, and any other text, including "", shows "Sí".
        if (Excento.equals("0") || Excento.equals("False")) {
            ListaValores[6] = "No";
        } else {
            ListaValores[6] = "Sí";
        }
        imgId[6] = R.drawable.atributo;
        // Si no está exento del IVA hago el recargo para mostrar el precio "Real" al usuario...
        // -------------------------------------------------------------------------------------
        if (Excento.equals("0") || Excento.equals("False")) {
            // A non-exempt price is shown with 12 percent added: "100,00" becomes 100.0 and then
            // 112.0, shown as "112,00".
            Double ValPrec = Double.parseDouble(PreFormatoNum(Precio));
            ListaValores[5] = DoyFormatoNumES(String.valueOf(ValPrec + (ValPrec * 0.12)));
        }
        AtributosListAdapter adapter3 = new AtributosListAdapter(PrincipalActivity.this, ListaAtributos, imgId, ListaValores, ListaVisblesAtributos);
        lista = (ListView) findViewById(R.id.mi_lista);
        lista.setAdapter(adapter3);

        // Row 0 reloads the level that was listed, with the Código still stored because query mode
        // does not overwrite it.
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                switch (position) {
                    case 0:
                        switch (Estado) {
                            case 2:
                                Ejecuto(2, 0, AlmacenSeleccionado, 0.0, 0.0, 0);
                                break;
                            case 3:
                                Ejecuto(3, Código, AlmacenSeleccionado, 0.0, 0.0, 0);
                                break;
                            case 4:
                                Ejecuto(4, Código, AlmacenSeleccionado, 0.0, 0.0, 0);
                                break;
                            case 5:
                                Ejecuto(5, Código, AlmacenSeleccionado, 0.0, 0.0, 0);
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // No request was sent, so the list becomes clickable again right away.
        Esperando = false;
    }

    // Método que tiene como fin principal reiniciar a LoginActivity...
    void Salir(String mensaje) {
        // Sends the message and the configuration name back under this class's extra keys, so the
        // two sides must agree on those strings.
        Intent LonginIntent = new Intent(this, LoginActivity.class);
        LonginIntent.putExtra(ElMensaje, mensaje); // Esto envía.
        LonginIntent.putExtra(ConfigEmpresaSeleccionada, ConfigEmpresa);
        // CLEAR_TOP removes the activities above an existing LoginActivity in the task, and
        // finish() also closes this one.
        LonginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(LonginIntent);
        finish();
    }

    // Limpio la selección de la lista y oculto el buscador...
    void LimpioLista() {
        // clearChoices is guarded and any exception is shown as a long toast, so the search box
        // reset below still runs.
        try {
            if (lista != null && lista.getCount() > 0) {
                lista.clearChoices();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Reverses MontoIdentificador's caption styling: the box is emptied, re-enabled, reset to
        // a gray 16dp hint and collapsed to zero height while hidden.
        EditText Buscador = (EditText) findViewById(R.id.principal_buscador_id);
        Buscador.setText("");
        Buscador.setVisibility(EditText.INVISIBLE);
        Buscador.setHintTextColor(Color.GRAY);
        Buscador.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        Buscador.setHeight(0);
        Buscador.setEnabled(true);
        Buscador.setHint("Filtrar los que contengan...");
        ImageView ImagenBuscador = (ImageView) findViewById(R.id.principal_buscadorImagen_id);
        ImagenBuscador.setImageResource(R.drawable.vacio);
        ImagenBuscador.setEnabled(false);
    }

    /**
     * Takes a Java-style number string and returns it in es-ES format with exactly two decimals,
     * so "1234.5" gives "1.234,50". An empty string returns "", and other non-numeric text throws
     * NumberFormatException.
     */
    String DoyFormatoNumES(String Valor) {
        if (Valor.equals("")) {
            return "";
        } else {
            Double ElDoble = Double.parseDouble(Valor);
            NumberFormat FormatoNumero = NumberFormat.getNumberInstance(new Locale("es", "ES"));
            FormatoNumero.setMaximumFractionDigits(2);
            FormatoNumero.setMinimumFractionDigits(2);
            return FormatoNumero.format(ElDoble);
        }
    }

    /**
     * Same as DoyFormatoNumES but with an English-language locale, so "1234.5" gives "1,234.50".
     */
    String DoyFormatoNumEN(String Valor) {
        if (Valor.equals("")) {
            return "";
        } else {
            Double ElDoble = Double.parseDouble(Valor);
            NumberFormat FormatoNumero = NumberFormat.getNumberInstance(new Locale("en", "EN"));
            FormatoNumero.setMaximumFractionDigits(2);
            FormatoNumero.setMinimumFractionDigits(2);
            return FormatoNumero.format(ElDoble);
        }
    }

    /**
     * Turns a Spanish-style number into one that Double.parseDouble accepts: it drops every point,
     * then turns each comma into a point, so "1.234,50" gives "1234.50". An empty string returns
     * "".
     */
    String PreFormatoNum(String Valor) {
        String CadTemp1 = "";
        String CadTemp2 = "";
        if (Valor.equals("")) {
            return "";
        } else {
            // Points are removed before commas are replaced; doing it the other way round would
            // also delete the new decimal point.
            for (Integer kk = 0; kk < Valor.length(); kk++) {
                if (!Valor.substring(kk, kk+1).equals(".")) { // Quito los puntos de mil...
                    CadTemp1 = CadTemp1 + Valor.substring(kk, kk+1);
                }
            }
            for (Integer kk = 0; kk < CadTemp1.length(); kk++) {
                if (CadTemp1.substring(kk, kk+1).equals(",")) { // Cambio la coma decimal por punto...
                    CadTemp2 = CadTemp2 + ".";
                } else {
                    CadTemp2 = CadTemp2 + CadTemp1.substring(kk, kk+1);
                }
            }
            return CadTemp2;
        }
    }

    /**
     * Cuts text to its first 30 characters, and shorter text is returned unchanged.
     */
    String FormatoCODPROD(String Valor)
    {
        String CadTemp = "";

        if (Valor.length() < 30) {
            CadTemp = Valor;
        } else {
            CadTemp = Valor.substring(0, 30);
        }
        return CadTemp;
    }



    // Método para salvar datos de configuración...
    // --------------------------------------------
    void GuardoConfig (String Campo, String Valor) {
        // MontoListaAlmacenes uses this to keep the raw warehouse reply under "Almacenes" for the
        // transfer dialog.
        SharedPreferences preferencias = getSharedPreferences(ConfigEmpresa, Context.MODE_PRIVATE); // Las preferencias se almacenan bajo la identificación --ConfigEmpresa--...
        SharedPreferences.Editor editor = preferencias.edit(); // Instancio la clase Editor (Un editor de configuraciones)...
        editor.putString(Campo, Valor); // Lo que guarda son tuplas "Clave-Valor", de modo que si en alguna parte se desea modificar este dato, ya conocen la clave...
        editor.commit(); // Confirmo los cambios...
    }

    // Método para obtener datos de configuración...
    // ---------------------------------------------
    String ObtengoConfig (String Campo) {
        // A missing key returns "", so every "No Ver" comparison on it is false.
        SharedPreferences preferencias = getSharedPreferences(ConfigEmpresa,Context.MODE_PRIVATE);
        return preferencias.getString(Campo,"");
    }

    /**
     * Turns the search box into a read-only caption: the text goes in the hint, in blue at 20dp,
     * and the box is disabled.
     */
    void MontoIdentificador (String Texto) {
        EditText Buscador = (EditText) findViewById(R.id.principal_buscador_id);
        Buscador.setHint(Texto);
        Buscador.setVisibility(EditText.VISIBLE);
        Buscador.setHeight(100);
        Buscador.setEnabled(false);
        Buscador.setHintTextColor(Color.BLUE);
        Buscador.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
    }

    /**
     * Builds a ten-character string: "1", then one digit per optional operation (1 shown, 0 hidden
     * by "No Ver"), then five zeros. With every operation shown it gives "1111100000", and with
     * only exits hidden it gives "1101100000".
     */
    String SetPermissions() {
        String CadTemp = "1";
        SharedPreferences preferencias = getSharedPreferences(ConfigEmpresa, Context.MODE_PRIVATE);
        String NoVerEntradas = preferencias.getString("NoVerEntradas", "");
        String NoVerSalidas = preferencias.getString("NoVerSalidas", "");
        String NoVerNivelaciones = preferencias.getString("NoVerNivelaciones", "");
        String NoVerTransferencias = preferencias.getString("NoVerTransferencias", "");
        if (!NoVerEntradas.equals("No Ver")) { CadTemp += "1"; } else { CadTemp += "0"; }
        if (!NoVerSalidas.equals("No Ver")) { CadTemp += "1"; } else { CadTemp += "0"; }
        if (!NoVerNivelaciones.equals("No Ver")) { CadTemp += "1"; } else { CadTemp += "0"; }
        if (!NoVerTransferencias.equals("No Ver")) { CadTemp += "1"; } else { CadTemp += "0"; }
        // Completo con cinco ceros...
        // ---------------------------
        CadTemp += "00000";
        return CadTemp;
    }

}
