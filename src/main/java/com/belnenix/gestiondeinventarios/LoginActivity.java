/*
 * Shows a login screen with a spinner of saved company configurations, user and password fields,
 * and a five-option menu: enter, exit, configure, about and update check. onCreate reads the
 * incoming extras and calls MontoLista, which reads the app's shared_prefs directory into parallel
 * arrays of preference file names and company names, creating an empty "default" file when none is
 * usable. It then wires up the spinner, the password field and the menu. Choosing a company fills
 * the user field from that file. Entering, configuring and about each pass the chosen file name to
 * the next activity under ConfigEmpresa and finish this one. On first launch, and on demand, a
 * background thread fetches a version number that the UI thread compares with the installed
 * versionCode.
 */
package com.belnenix.gestiondeinventarios;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Una actividad de login que ofrece a los usuarios para identificarse con su correo electrónico y contraseña
 */

public class LoginActivity extends AppCompatActivity {

    // VARIABLES GLOBALES /////////////////////////////////////////////////////////////////////////
    private static final int REQUEST_READ_CONTACTS = 0;
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    public String [] ListaEmpresas;
    public String [] ListaArchivosConfig;
    /**
     * Extra key under which attemptLogin passes the typed user name to PrincipalActivity; LaClave
     * below carries the password the same way.
     */
    public static final String ElUsuario = "com.belnenix.gestioninventarios.ElUsuuario";
    public static final String LaClave = "com.belnenix.gestioninventarios.LaClave";
    /**
     * Last user name read from the selected configuration's "Usuario" key by the spinner listener;
     * it stays null until a selection is reported.
     */
    private String Usuario;
    /**
     * Extra key carrying a preference file name (without ".xml") to PrincipalActivity,
     * ConfigActivity and AcercaDeActivity.
     */
    public static final String ConfigEmpresa = "com.belnenix.gestioninventarios.ConfigEmpresa";
    /**
     * ListaOpciones, imgOpcId, ListaDesc and ListaVisbles are parallel arrays of five entries, and
     * the index of each entry is the list position handled in onItemClick, so reordering one array
     * means reordering all of them and the click branches.
     */
    private String [] ListaOpciones = { "Ingresar", "Salir", "Configurar", "Acerca de...","Actualización" };
    private Integer [] imgOpcId = { R.drawable.botonimg0007, R.drawable.botonimg0006, R.drawable.config,R.drawable.logotipo, R.drawable.upgrade };
    private String [] ListaDesc = {"Seleccione despues de identificarse", "Seleccione para cerrar la aplicación", "Seleccione para cambiar configuración", "Información de la aplicación","Chequeo de actualizaciones" };
    private boolean [] ListaVisbles = {true,true,true,true,true };
    public ListView lista;
    /**
     * Preference file name to preselect in the spinner; onCreate normalises it to "" so MontoLista
     * can call equals on it without a null check.
     */
    public String ConfigEmpresaSeleccionada;
    /**
     * Spinner index that MontoLista sets when a file name matches ConfigEmpresaSeleccionada;
     * defaults to 0.
     */
    Integer IndiceSeleccionado;
    String CadenaUtilitaria = "";
    /**
     * True only when the activity was started without an ElMensaje extra; it silences the failure
     * and "already updated" toasts of the automatic version check and is cleared once a check
     * result arrives.
     */
    boolean Inicio;
    /**
     * Set by AbroConfig to decide whether the configuration screen can open without asking for a
     * key.
     */
    public boolean Aprobado;

    // MIS METODOS ////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        IndiceSeleccionado = 0;

        // Recibir parametros
        Intent ElIntent = getIntent();
        // The selected configuration may come under either of two extra keys; the "Principal" key
        // is only consulted when this one is missing or empty.
        ConfigEmpresaSeleccionada = ElIntent.getStringExtra("com.belnenix.gestioninventarios.ConfigEmpresaSeleccionada");
        String ElMensaje = ElIntent.getStringExtra("com.belnenix.gestioninventarios.ElMensaje");
        // A missing message marks a fresh start, which both sets the default prompt and enables
        // the automatic update check at the end of onCreate.
        if (ElMensaje == null){
            ElMensaje = "Por favor identifíquese...";
            Inicio = true;
        }else{
            Inicio = false;
        }
        if (ConfigEmpresaSeleccionada == null){ConfigEmpresaSeleccionada=""; }
        if (ConfigEmpresaSeleccionada.equals("")){ //Si no viene parametrizado buscar el valor que puede venir desde la pantalla principal
            ConfigEmpresaSeleccionada = ElIntent.getStringExtra("com.belnenix.gestioninventarios.ConfigEmpresaSeleccionadaPrincipal");
        } if (ConfigEmpresaSeleccionada == null){ConfigEmpresaSeleccionada=""; }


        // MUESTRO EL MENSAJE ENVIADO POR EL PRINCIPAL//
        TextView MuestrMensaje = (TextView) findViewById(R.id.Mensaje);
        MuestrMensaje.setText(ElMensaje);


        //LLENAR LA LISTA CON LAS COFIGURACIONES
        MontoLista();
        //por cada nombre de configuracion  agrego al spinner
        final ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_tipo1, ListaEmpresas);
        final Spinner spinner = (Spinner) findViewById(R.id.SelectorEmpresa_id);
        spinner.setAdapter(stringArrayAdapter);
        // The selection listener is only attached when at least one preference file name was
        // found.
        if (ListaArchivosConfig.length > 0) {
            spinner.setSelection(IndiceSeleccionado);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (ListaArchivosConfig.length > 0) {
                        parent.getItemAtPosition(pos);
                        //CAGANDO USUARIO SI EXISTE
                        SharedPreferences preferencias = getSharedPreferences(ListaArchivosConfig[pos], Context.MODE_PRIVATE);
                        Usuario = preferencias.getString("Usuario", "");
                        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
                        mEmailView.setText(Usuario);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // sometimes you need nothing here
                }
            });
        }

        // Setzo e lbusco los controles (TextView) que necesito
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);

        //Por defecto cargo con el usuario
        mEmailView.setText(Usuario);


        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // R.id.login is the IME action id set on the password field; IME_NULL is reported
                // for the Enter key, so both submit the form.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // Instancio la Clase(LenguageListAdapter) que configura el listview para mostrar las propiedades invidividuales que se muestran (como en tablas)
        LenguageListAdapter adapter = new LenguageListAdapter(this, ListaOpciones, imgOpcId, ListaDesc, ListaVisbles);
        lista = (ListView) findViewById(R.id.mi_lista);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions follow ListaOpciones: 0 enter, 1 exit, 2 configure, 3 about, 4 update
                // check.
                if (position == 0) {
                    //Ingresar
                    attemptLogin();

                }
                if (position == 1) {
                    finish();
                    // finish alone would only close this activity; System.exit(0) ends the whole
                    // process.
                    System.exit(0);
                    //Salir
                }
                if (position == 2) {
                AbroConfig();

                }
                if (position == 3) {
                    IrAcercaDe();    //indico Acerca de..
                }
                if (position == 4) {
                    leerVersionNueva("http://vendor.example/html/ftp/SA/AndroidGestionInventariosVersion.inf");

                }
            }
        });
        //Seteo el foco en el Password
        mPasswordView.requestFocus();


        //CHEQUEO DE VERSIONES
        if (Inicio==true) leerVersionNueva("http://vendor.example/html/ftp/SA/AndroidGestionInventariosVersion.inf");


    }

    /**
     * Builds ListaArchivosConfig from the files in shared_prefs and ListaEmpresas from each file's
     * "Nombre" value, index for index. When the directory is missing or empty, or the first name
     * is empty, it stores the placeholder "Nueva configuración..." and creates the "default" file.
     * CreoNuevaConfig then calls back into this method, which reassigns both arrays, so the
     * placeholder is replaced by the rebuilt list.
     */
    private void MontoLista() {
        File prefsdir = new File(this.getApplicationInfo().dataDir, "shared_prefs");
        ListaArchivosConfig = prefsdir.list();
        // getSharedPreferences añade ".xml" al nombre: la lista guarda los nombres sin él
        for (Integer i = 0; ListaArchivosConfig != null && i < ListaArchivosConfig.length; i++) {
            // Example: "empresa1.xml" becomes "empresa1", which getSharedPreferences maps back to
            // the same file.
            ListaArchivosConfig[i] = ListaArchivosConfig[i].replaceAll("\\.xml$", "");
        }

        if (!(prefsdir.list() == null)) {
            if (true == prefsdir.exists() && prefsdir.isDirectory()) {

                if (ListaArchivosConfig.length > 0 && !(ListaArchivosConfig[0].equals(""))) {
                    //Ok existe directorio de configuraciones
                    if (prefsdir.list().length > 0) {
                        ListaEmpresas = new String[prefsdir.list().length];
                        //cargando el nombre de cada compañia
                        for (Integer i = 0; i < prefsdir.list().length; i++) {
                            SharedPreferences preferencias = getSharedPreferences(ListaArchivosConfig[i], Context.MODE_PRIVATE);
                            ListaEmpresas[i] = preferencias.getString("Nombre", "");
                            // Example: with ConfigEmpresaSeleccionada "empresa2" and files
                            // ["empresa1","empresa2"], IndiceSeleccionado becomes 1 and the
                            // spinner opens on that company.
                            if (!ConfigEmpresaSeleccionada.equals("")){
                                if (ConfigEmpresaSeleccionada.equals(ListaArchivosConfig[i])){
                                    IndiceSeleccionado=i;
                                }
                            }
                        }
                    } else {
                        ListaEmpresas = new String[1];
                        ListaEmpresas[0] = "Nueva configuración...";
                        CreoNuevaConfig();
                    }

                } else {
                    ListaEmpresas = new String[1];
                    ListaEmpresas[0] = "Nueva configuración...";
                    CreoNuevaConfig();
                }
            } else {
                ListaEmpresas = new String[1];
                ListaEmpresas[0] = "Nueva configuración...";
                CreoNuevaConfig();
            }
        } else {
            ListaEmpresas = new String[1];
            ListaEmpresas[0] = "Nueva configuración...";
            CreoNuevaConfig();
        }
    }

    /**
     * Writes a preference file named "default" with every setting empty, then rebuilds the lists.
     * Its "Nombre" is "", so the spinner shows an empty entry, which AbroConfig and attemptLogin
     * treat as "no configuration yet".
     */
    private void CreoNuevaConfig(){
                SharedPreferences preferencias = getSharedPreferences("default", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferencias.edit();
                editor.putString("Nombre", "");
                editor.putString("LLave", "");
                editor.putString("LLave2", "");
                editor.putString("Usuario", "");
                editor.putString("URL", "");
                editor.putString("Puerto", "");
                editor.putString("NoVerEntradas", "");
                editor.putString("NoVerSalidas", "");
                editor.putString("NoVerNivelaciones", "");
                editor.putString("NoVerTransferencias", "");
                editor.putString("IgnorarNoClasificados", "");
                editor.putString("ClaveConfiguracion", "");



                // commit writes synchronously, so default.xml is on disk before MontoLista lists
                // the directory again.
                editor.commit();
        MontoLista();

    }

    /**
     * Opens the configuration screen for the selected company. When that file has a non-empty
     * "ClaveConfiguracion", it asks for it in an EditandoValor dialog and leaves Aprobado false,
     * and only the dialog callback calls IrConfig, when the typed text matches. Every other branch
     * sets Aprobado true, so the final check opens the screen directly.
     */
    private void AbroConfig() {

        Aprobado = false;
        final Spinner spinner = (Spinner) findViewById(R.id.SelectorEmpresa_id);

        final Integer LaPos = spinner.getSelectedItemPosition();
        if (!spinner.getSelectedItem().toString().equals("")) {
            SharedPreferences preferencias = getSharedPreferences(ListaArchivosConfig[LaPos], Context.MODE_PRIVATE);
            if(!(preferencias==null)){
                String Clave = preferencias.getString("ClaveConfiguracion", "");
                if(!(Clave==null)){
                    if (!(Clave.equals(""))) {
                        final String finalClave = Clave;

                        //Abro preguntando la clave
                        EditandoValor Dialogo = new EditandoValor(this);
                        Dialogo.NombreCampo = "Ingrese la clave";
                        Dialogo.Valor = "";
                        Dialogo.NombreBotónOk = "Aceptar";
                        Dialogo.Titulo = "Configuración de " + spinner.getSelectedItem().toString();
                        Dialogo.setDialogResult(new EditandoValor.OnMyDialogResult() {
                            public void finish(String result) {
                                // Exact, case-sensitive comparison; a wrong key simply leaves the
                                // login screen as it is.
                                if (result.equals(finalClave)){
                                    Aprobado = true;
                                    IrConfig(LaPos);
                                }

                            }
                        });
                        Dialogo.show();
                    } else {
                        Aprobado = true;
                    }
                }else{
                    Aprobado = true;
                }
            }else{
                Aprobado = true;
            }
        }else{
            Aprobado = true;
        }

        if (Aprobado == true){IrConfig(LaPos);}
    }

    private void IrConfig(Integer laPos) {
        // The chosen file name travels under ConfigEmpresa; finishing this activity keeps the
        // login screen off the back stack.
        Intent intent = new Intent(LoginActivity.this, ConfigActivity.class);
        intent.putExtra(ConfigEmpresa, ListaArchivosConfig[laPos]);
        startActivity(intent);
        finish();
    }

    private void IrAcercaDe() {

        final Spinner spinner = (Spinner) findViewById(R.id.SelectorEmpresa_id);

        // The selected spinner position indexes ListaArchivosConfig, as in IrConfig.
        final Integer LaPos = spinner.getSelectedItemPosition();

        Intent intent = new Intent(LoginActivity.this, AcercaDeActivity.class);
        intent.putExtra(ConfigEmpresa, ListaArchivosConfig[LaPos]);
        startActivity(intent);
        finish();

    }

    /**
     * Validates the fields, showing an error on the offending one, and only then starts
     * PrincipalActivity with the user, password and selected file name. The password is checked
     * before the user name and both assign focusView, so when both are invalid the focus ends on
     * the user field.
     */
    private void attemptLogin() {


        // Restablecer Errores.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Guardar valores al intentar el inicio de sesión.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Verificar la contraseña si se ingresó una.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Comprobar si se introdujo un nombre de usuario.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // Hay un error; que en foco de entrada el campo de formulario con un error.
            focusView.requestFocus();
        } else {

            Spinner spinner = (Spinner) findViewById(R.id.SelectorEmpresa_id);
            // An empty company name means the unnamed "default" file from CreoNuevaConfig, so
            // login is refused until a named configuration exists.
            if (spinner.getSelectedItem().toString().equals("")){
                Toast.makeText(getApplicationContext(), "Primero debe crear una configuracion", Toast.LENGTH_SHORT).show();
            }else{
                Intent intent = new Intent(LoginActivity.this, PrincipalActivity.class);
                intent.putExtra(ElUsuario, email);
                intent.putExtra(LaClave, password);
                intent.putExtra(ConfigEmpresa, ListaArchivosConfig[spinner.getSelectedItemPosition()]);

                startActivity(intent);
                finish();
            }
        }

    }


    /**
     * Rejects any text containing an apostrophe; for example "ab'c" fails and "abc" passes. No
     * e-mail format is required.
     */
    private boolean isEmailValid(String email) {
        //no se encuentre el caracter '
        return !email.contains("'");
    }

    /**
     * Example: "abc" (3) fails, "abcd" (4) and ten characters pass, eleven fail.
     */
    private boolean isPasswordValid(String password) {
        //La contraseña debe tener entre 4 y 10 caracteres
        return (password.length() <= 10 && password.length() >= 4);
    }


    //Buscar si hay una version mas nueva
    private void leerVersionNueva(final String Archivo) {
        // Hides the login controls and shows the progress bar until the handler restores them.
        EstadoPantalla(false);
        Thread nhilo = new Thread(new Runnable() {


            // The Handler is created while the Runnable is constructed on the calling UI thread,
            // so handleMessage runs there and may touch views and start activities.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    String valor = bundle.getString("Valor");

                    // The worker sends "0" on any connection or read error, so 0 means "no usable
                    // version" whether the text is empty, non-numeric or an error.
                    Integer VersionNueva = 0; // Un archivo vacío o no numérico cuenta como no leído...
                    try { VersionNueva = Integer.parseInt(valor.trim()); } catch (NumberFormatException e) { }
                    if (VersionNueva == 0){
                        if (Inicio==false){ Toast.makeText(getApplicationContext(),"No se pudo conectar. Chequee si está disponible Internet.", Toast.LENGTH_SHORT).show(); }
                        Inicio=false;

                    }else{
                        //obtener versionCode
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            Integer version = pInfo.versionCode;
                            // Example: a remote value of 12 against installed versionCode 10 opens
                            // ElNavegador with the download page and package links and closes this
                            // screen; 10 or less counts as up to date.
                            if (VersionNueva > version) {
                                Inicio=false;
                                //LLamar al navegador
                                Intent intent = new Intent(getApplicationContext(), ElNavegador.class);
                                intent.putExtra("url", "http://www.vendor.example/html/ftp/SA/Gestion_Inventarios.htm");
                                intent.putExtra("ElArchivo", "http://www.vendor.example/html/ftp/SA/Gestion_Inventarios.apk");
                                startActivity(intent);
                                finish();
                            } else {
                                if (Inicio==false){Toast.makeText(getApplicationContext(),"La aplicación ya está actualizada", Toast.LENGTH_SHORT).show();}
                                Inicio=false;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                    // Runs for every result except the newer-version case, which finishes the
                    // activity first, and puts the login controls back.
                    EstadoPantalla(true);

                }
            };

            public void run() {
                boolean Andando = false;
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                String line = "";
                String contenido = "";
                // Connection and read timeouts are each 20000 ms, so a stalled server ends in an
                // IOException and a "0" result.
                long endTime = System.currentTimeMillis() + (1000 * 20);
                if (System.currentTimeMillis() < endTime || Andando == true) {
                    synchronized (this) {
                        try {
                            URL url = new URL(Archivo);
                            //Abrir la conexion con el archivo, con el plazo de endTime
                            URLConnection conexion = url.openConnection();
                            conexion.setConnectTimeout(1000 * 20);
                            conexion.setReadTimeout(1000 * 20);
                            BufferedReader in = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                            //Recorrer el archivo
                            while ((line = in.readLine()) != null) {
                                // Lines are joined without separators, so the file should hold the
                                // version number on one line; surrounding spaces are removed later
                                // by trim.
                                contenido = contenido + line;
                            }
                            in.close();
                            bundle.putString("Valor", contenido);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }catch (MalformedURLException e) {
                            bundle.putString("Valor", "0");
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } catch (IOException e) {
                            bundle.putString("Valor", "0");
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
                }else{
                    if (System.currentTimeMillis() > endTime || Andando == false ){
                        bundle.putString("Valor", "0");
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }
            }
        });

        nhilo.start();
    }
    /**
     * false shows an indeterminate progress bar with a waiting message and hides the company, user
     * and password inputs; true reverses this. It also copies the state into the five entries of
     * ListaVisbles, the array given to the menu adapter, and asks the list to refresh.
     */
    private void EstadoPantalla(boolean est) {
        for (Integer kk = 0; kk < 5; kk ++) {
            ListaVisbles[kk] = est;
        }

        lista.deferNotifyDataSetChanged();

        final ProgressBar Barra = (ProgressBar) findViewById(R.id.login_progress);
        final Spinner spinner = (Spinner) findViewById(R.id.SelectorEmpresa_id);
        final  TextInputLayout ElmEmailView = (TextInputLayout) findViewById(R.id.LoginCUstomUser_ID);
        final TextInputLayout ElmPasswordView = (TextInputLayout) findViewById(R.id.LoginCUstomPass_ID);

        if (est==false){
            //Muestro barra cargando
            Barra.setIndeterminate(true);
            Barra.setVisibility(View.VISIBLE);
            TextView Men = (TextView) findViewById(R.id.Mensaje);
            Men.setText("Espere... Verificando actualizaciones");

            //Ocultando  Controles de inicio de sesion
            ElmEmailView.setVisibility(View.INVISIBLE);
            ElmPasswordView.setVisibility(View.INVISIBLE);
            spinner.setVisibility(View.INVISIBLE);
        }else{
            //ocultar barra cargando
            Barra.setVisibility(View.GONE);
            TextView Men = (TextView) findViewById(R.id.Mensaje);
            // Restoring always resets the prompt to the default text, replacing any ElMensaje
            // shown at start.
            Men.setText("Por favor identifíquese...");

            //Mostrar Controles de inicio de sesion
            ElmEmailView.setVisibility(View.VISIBLE);
            ElmPasswordView.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);

        }
    }

}
