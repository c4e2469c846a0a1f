/*
 * Shows and edits one company's configuration as a tappable list backed by a private
 * SharedPreferences file whose name arrives in the launching intent. Three parallel arrays indexed
 * by row position hold the values, icons and visibility flags the list adapter draws. Each click
 * handler writes the preference file, then changes the arrays, then asks the adapter to redraw.
 * Rows 2 to 8 are edited in a text dialog, rows 9 to 15 toggle, and the last rows export to a .cnf
 * file, open a picker for import or fetch the server address on a background thread.
 */
package com.belnenix.gestiondeinventarios;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ConfigActivity extends AppCompatActivity {
    /**
     * Labels for the 19 rows; each label's position is also its index into ListaValores, imgId and
     * ListaVisbles, so adding or moving a row means changing all four together and the switch in
     * the click handler.
     */
    private String[] ListaAtributos={"Regresar...","Eliminar","Nombre de la Empresa","LLave android asignada","LLave android de la Empresa","Usuario por defecto","Ip o URL","Puerto","Clave de Configuración","No ver Entradas Auxiliares","No ver Salidas Auxiliares","No ver Nivelación de Existencia","No ver Transferencias entre Almacenes","Ignorar productos sin clasificar","No mostrar existencia en Entradas","No mostrar existencia en Salidas","Exportar Configuración","Importar Configuración","Localizar Servidor"};
    /**
     * Name of the SharedPreferences file for the selected company; every read, write and export
     * here uses it, and deletion builds the .xml and .bak file paths from it.
     */
    String ConfigEmpresa;
    /**
     * Last text returned by a dialog; the callbacks copy the result here before acting on it, and
     * ObtengoResultado can also set it.
     */
    public String Resultado;
    private Integer[] imgId;
    /**
     * Per-row visibility passed to the adapter; rows 14 and 15 are set false here and in
     * EstadoPantalla, so those two toggles stay hidden.
     */
    private boolean[] ListaVisbles;
    /**
     * Display text per row: stored settings for rows 2 to 15, empty strings for the action rows 16
     * to 18.
     */
    private String[] ListaValores;
    public ListView lista;
    /**
     * Intent extra keys shared with LoginActivity and Directorio: the first carries a message for
     * the next screen, the second the company configuration name.
     */
    public static final String ElMensaje = "com.belnenix.gestioninventarios.ElMensajeConfig";
    public static final String ConfigEmpresaSeleccionada = "com.belnenix.gestioninventarios.ConfigEmpresaSeleccionada";
    /**
     * Loads every stored setting into the arrays before building the adapter; the click handlers
     * later change those same arrays and call notifyDataSetChanged to redraw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        Intent intent = getIntent();
        setTitle("Gestión de Inventarios: Configuración");
        Resultado="";
        // The extra is read under a literal key, so the starting screen must put the configuration
        // name under exactly this string.
        ConfigEmpresa=intent.getStringExtra("com.belnenix.gestioninventarios.ConfigEmpresa");
        //Recuperando las preferencias
        SharedPreferences preferencias=getSharedPreferences(ConfigEmpresa, Context.MODE_PRIVATE);

        // Sized to match the 19 labels; a missing key reads as an empty string, so no element read
        // from preferences is null, while rows 0 and 1 stay null because they show no value.
        ListaValores= new String[19];
        ListaValores[2]=preferencias.getString("Nombre","");
        ListaValores[3]=preferencias.getString("LLave","");
        ListaValores[4]=preferencias.getString("LLave2","");
        ListaValores[5]=preferencias.getString("Usuario","");
        ListaValores[6]=preferencias.getString("URL","");
        ListaValores[7]=preferencias.getString("Puerto","");
        ListaValores[8]=preferencias.getString("ClaveConfiguracion","");
        ListaValores[9]=preferencias.getString("NoVerEntradas","");
        ListaValores[10]=preferencias.getString("NoVerSalidas","");
        ListaValores[11]=preferencias.getString("NoVerNivelaciones","");
        ListaValores[12]=preferencias.getString("NoVerTransferencias","");
        ListaValores[13]=preferencias.getString("IgnorarNoClasificados","");
        ListaValores[14]=preferencias.getString("IgnorarExistenciaEntradas","");
        ListaValores[15]=preferencias.getString("IgnorarExistenciaSalidas","");
        ListaValores[16]="";
        ListaValores[17]="";
        ListaValores[18]="";
        // Cargo La imagen a usar ///////////////////////////////////////////////////////////////////////////////////
        imgId = new Integer[ListaValores.length];
        // Rows 0 and 1 get their own icons, and every other row starts with the generic attribute
        // icon, which the checkbox and action rows overwrite below.
        imgId[0]=R.drawable.botonimg0006;
        imgId[1]=R.drawable.eliminar;
        for (Integer i=2; i<ListaValores.length;i++){
            imgId[i]=R.drawable.atributo;
        }
        //creo el estado de Visible
        ListaVisbles=new boolean[ListaValores.length];
        for (Integer kk=0; kk<ListaValores.length;kk++){
            ListaVisbles[kk]=true;
        }
        // The two existence toggles are hidden even though their values are still loaded,
        // normalized and exported.
        ListaVisbles[14]=false;
        ListaVisbles[15]=false;
        //creo los check:
        if ((ListaValores[9].equals("No Ver"))) {
            imgId[9] = R.drawable.check1;
        }
        else {
            // Any stored value other than exactly "No Ver", including the empty string of a key
            // never written, counts as unchecked and becomes "Ver" in memory only; the preference
            // itself changes only when the row is tapped. For example an absent NoVerEntradas key
            // gives "", so row 9 shows "Ver" with the check0 icon.
            imgId[9] = R.drawable.check0;
            ListaValores[9]="Ver";
        }
        if ((ListaValores[10].equals("No Ver"))) {
            imgId[10] = R.drawable.check1;
        }
        else {
            imgId[10] = R.drawable.check0;
            ListaValores[10]="Ver";
        }
        if ((ListaValores[11].equals("No Ver"))) {
            imgId[11] = R.drawable.check1;
        }
        else {
            imgId[11] = R.drawable.check0;
            ListaValores[11]="Ver";
        }
        if ((ListaValores[12].equals("No Ver"))) {
            imgId[12] = R.drawable.check1;
        }
        else {
            imgId[12] = R.drawable.check0;
            ListaValores[12]="Ver";
        }
        if ((ListaValores[13].equals("No Ver"))) {
            imgId[13] = R.drawable.check1;
        }
        else {
            imgId[13] = R.drawable.check0;
            ListaValores[13]="Ver";
        }
        if ((ListaValores[14].equals("No Ver"))) {
            imgId[14] = R.drawable.check1;
        }
        else {
            imgId[14] = R.drawable.check0;
            ListaValores[14]="Ver";
        }
        if ((ListaValores[15].equals("No Ver"))) {
            imgId[15] = R.drawable.check1;
        }
        else {
            imgId[15] = R.drawable.check0;
            ListaValores[15]="Ver";
        }

       // los otros valores
        imgId[16]=R.drawable.exportar;
        imgId[17]=R.drawable.importar;
        imgId[18]=R.drawable.dns;
        ListaValores[18]="";

        // Final so the click listener and the dialog callbacks, which run later, can refresh the
        // same adapter.
        final AtributosListAdapter adapter = new AtributosListAdapter(this, ListaAtributos, imgId, ListaValores,ListaVisbles);
        lista=(ListView)findViewById(R.id.mi_lista_atributos);
        lista.setAdapter(adapter);

        // Clic en un elemento de la lista
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // Dispatches on the row position: 0 returns to login, 1 asks for delete confirmation,
            // 2 to 8 open an edit dialog, 9 to 15 flip a toggle, and 16 to 18 run export, import
            // or server lookup.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id)
            {
                // Final copy of the position so the dialog callback, which runs after this method
                // has returned, still knows which row it is editing.
                final Integer Item=position;
                switch (position) {
                    case 0:
                        Salir("Por favor identifíquese...");
                        break;
                    case 1:
                        //Eliminando configuraciones existentes...
                        final EditandoValor Dialogo1 = new EditandoValor(ConfigActivity.this);
                        Dialogo1.NombreCampo="Escriba la palabra borrar y presione el botón Eliminar. Si lo hace la actual configuración quedará eliminada y la aplicación se cerrará.";
                        // The dialog starts empty, so the user has to type the confirmation word
                        // rather than accept a preset value.
                        Dialogo1.Valor="";
                        Dialogo1.Titulo="Confirmando eliminar...";
                        Dialogo1.NombreBotónOk="Eliminar";
                        Dialogo1.setDialogResult(new EditandoValor.OnMyDialogResult(){
                            public void finish(String result){
                                Resultado=result;
                                // The typed text is lowercased before comparing, so "Borrar" or
                                // "BORRAR" also confirm; any other text does nothing.
                                if (Resultado.toLowerCase().equals("borrar")) {
                                    // Deletes the preference file from the shared_prefs directory
                                    // beside the app's files directory, then its .bak companion; a
                                    // failed or missing delete is ignored and the app still ends.
                                    File file = new File(getBaseContext().getFilesDir().getParent() + File.separator + "shared_prefs" + File.separator + ConfigEmpresa + ".xml");
                                    if (!file.delete()) {
                                        // Incluir mensaje de que no se pudo eliminar
                                    }
                                    File file2 = new File(getBaseContext().getFilesDir().getParent() + File.separator + "shared_prefs" + File.separator + ConfigEmpresa + ".bak");
                                    if (!file2.delete()) {
                                        // Incluir mensaje de que no se pudo eliminar
                                    }
                                    // Termino finishes this activity and exits the process, as the
                                    // dialog text announces.
                                    Termino();
                                }
                            }});
                        Dialogo1.show();
                        break;
                    default:
                        // Rows 2 to 8 hold free text, edited in a dialog preloaded with the row's
                        // label and current value.
                        if (position<9){
                            final EditandoValor Dialogo = new EditandoValor(ConfigActivity.this);
                            Dialogo.NombreCampo=ListaAtributos[position];
                            Dialogo.Valor=ListaValores[position];
                            Dialogo.Titulo="Configurando...";
                            Dialogo.setDialogResult(new EditandoValor.OnMyDialogResult(){
                                public void finish(String result){
                                    Resultado=result;
                                    // Uses the preferences opened in onCreate; each case writes
                                    // one key and commits synchronously before the in-memory value
                                    // changes.
                                    SharedPreferences.Editor editor = preferencias.edit();
                                    // This row-to-key mapping must match the reads in onCreate and
                                    // ObtengoStrConfig, or an edited value would be saved under
                                    // one key but loaded or exported from another.
                                    switch (Item) {
                                        case 2:
                                            editor.putString("Nombre",Resultado);
                                            editor.commit();
                                            break;
                                        case 3:
                                            editor.putString("LLave",Resultado);
                                            editor.commit();
                                            break;
                                        case 4:
                                            editor.putString("LLave2",Resultado);
                                            editor.commit();
                                            break;
                                        case 5:
                                            editor.putString("Usuario",Resultado);
                                            editor.commit();
                                            break;
                                        case 6:
                                            editor.putString("URL",Resultado);
                                            editor.commit();
                                            break;
                                        case 7:
                                            editor.putString("Puerto",Resultado);
                                            editor.commit();
                                            break;
                                        case 8:
                                            editor.putString("ClaveConfiguracion",Resultado);
                                            editor.commit();
                                            break;
                                    }
                                    // Incluyo el valor.
                                    ListaValores[Item]=Resultado;
                                    adapter.notifyDataSetChanged();
                                }});
                            Dialogo.show();
                        }
                        else{
                            // Rows 9 to 15 flip between "Ver" and "No Ver" with no dialog: the new
                            // text is committed under the row's key, and the icon becomes check1
                            // for "No Ver" and check0 otherwise. For example tapping row 9 while
                            // it shows "Ver" stores NoVerEntradas as "No Ver" and shows check1.
                            SharedPreferences.Editor editor = preferencias.edit();
                            if (position==9) {
                                if ((ListaValores[9].equals("No Ver"))) {
                                    ListaValores[9]="Ver";
                                    editor.putString("NoVerEntradas",ListaValores[9]);
                                    editor.commit();
                                    imgId[9]=R.drawable.check0;
                                }
                                else {
                                    ListaValores[9]="No Ver";
                                    editor.putString("NoVerEntradas",ListaValores[9]);
                                    editor.commit();
                                    imgId[9]=R.drawable.check1;
                                }
                            }
                            if (position==10) {
                                if ((ListaValores[10].equals("No Ver"))) {
                                    ListaValores[10]="Ver";
                                    editor.putString("NoVerSalidas",ListaValores[10]);
                                    editor.commit();
                                    imgId[10]=R.drawable.check0;
                                }
                                else {
                                    ListaValores[10]="No Ver";
                                    editor.putString("NoVerSalidas",ListaValores[10]);
                                    editor.commit();
                                    imgId[10]=R.drawable.check1;
                                }
                            }
                            if (position==11) {
                                if ((ListaValores[11].equals("No Ver"))) {
                                    ListaValores[11]="Ver";
                                    editor.putString("NoVerNivelaciones",ListaValores[11]);
                                    editor.commit();
                                    imgId[11]=R.drawable.check0;
                                }
                                else {
                                    ListaValores[11]="No Ver";
                                    editor.putString("NoVerNivelaciones",ListaValores[11]);
                                    editor.commit();
                                    imgId[11]=R.drawable.check1;
                                }
                            }
                            if (position==12) {
                                if ((ListaValores[12].equals("No Ver"))) {
                                    ListaValores[12]="Ver";
                                    editor.putString("NoVerTransferencias",ListaValores[12]);
                                    editor.commit();
                                    imgId[12]=R.drawable.check0;
                                }
                                else {
                                    ListaValores[12]="No Ver";
                                    editor.putString("NoVerTransferencias",ListaValores[12]);
                                    editor.commit();
                                    imgId[12]=R.drawable.check1;
                                }
                            }
                            if (position==13) {
                                if ((ListaValores[13].equals("No Ver"))) {
                                    ListaValores[13]="Ver";
                                    editor.putString("IgnorarNoClasificados",ListaValores[13]);
                                    editor.commit();
                                    imgId[13]=R.drawable.check0;
                                }
                                else {
                                    ListaValores[13]="No Ver";
                                    editor.putString("IgnorarNoClasificados",ListaValores[13]);
                                    editor.commit();
                                    imgId[13]=R.drawable.check1;
                                }
                            }
                            if (position==14) {
                                if ((ListaValores[14].equals("No Ver"))) {
                                    ListaValores[14]="Ver";
                                    editor.putString("IgnorarExistenciaEntradas",ListaValores[14]);
                                    editor.commit();
                                    imgId[14]=R.drawable.check0;
                                }
                                else {
                                    ListaValores[14]="No Ver";
                                    editor.putString("IgnorarExistenciaEntradas",ListaValores[14]);
                                    editor.commit();
                                    imgId[14]=R.drawable.check1;
                                }
                            }
                            if (position==15) {
                                if ((ListaValores[15].equals("No Ver"))) {
                                    ListaValores[15]="Ver";
                                    editor.putString("IgnorarExistenciaSalidas",ListaValores[15]);
                                    editor.commit();
                                    imgId[15]=R.drawable.check0;
                                }
                                else {
                                    ListaValores[15]="No Ver";
                                    editor.putString("IgnorarExistenciaSalidas",ListaValores[15]);
                                    editor.commit();
                                    imgId[15]=R.drawable.check1;
                                }
                            }
                            if (position==16) {
                                // Export writes what is committed in the preference file, not the
                                // on-screen array, into the public Downloads directory.
                                Toast.makeText(getApplicationContext(),"Guardando.. Espere...",Toast.LENGTH_SHORT).show();
                                String Contenido=ObtengoStrConfig();
                                try {
                                    //Here We Set The Path to External Storage, FOLDER : downloads
                                    File tarjeta = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                    //Nombre del archivo de configuración
                                    File file = new File(tarjeta.getAbsolutePath(), "Configuracion " + ListaValores[2] +".cnf");
                                    //Crea el archivo si no existe
                                    if (!file.exists())
                                        file.createNewFile();
                                    // append is false, so earlier content is replaced rather than
                                    // extended; an IOException anywhere in the block ends in a
                                    // toast instead of a crash.
                                    BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
                                    writer.write(Contenido);
                                    writer.close();
                                    Toast.makeText(getBaseContext(),"Listo. Configuración exportado.",Toast.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getBaseContext(),"No se pudo exportar la configuración.",Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Import leaves this screen: ImportoConfig opens the file picker and
                            // finishes this activity.
                            if (position==17) {
                                //Importo Configuración
                                ImportoConfig();
                            }
                            // The lookup runs in the background; row 6 changes later, when its
                            // handler receives the answer.
                            if (position==18) {
                                //Localizo Servidor
                                LocalizoServidor();
                            }
                        }
                        //Refrescando...
                        adapter.notifyDataSetChanged();
                        break;
                    }
            }
        });
    }
    /**
     * Sends the toolbar home button down the same path as the back key and returns true only for
     * that item, leaving any other item unhandled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean Callo=false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                Callo=true;
                break;
        }
        return Callo;
    }
    /**
     * Back never returns to the previous screen directly; it always reopens the login screen
     * through Salir with a prompt to sign in again.
     */
    @Override
    public void onBackPressed() {
        Salir("Por favor identifíquese...");
    }
    /**
     * Starts LoginActivity with the message and this company's configuration name; with
     * FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in the task the activities above it are
     * cleared, and finish removes this screen.
     */
    void Salir(String mensaje){
        Intent LonginIntent = new Intent(this, LoginActivity.class);
        LonginIntent.putExtra(ElMensaje,mensaje);
        LonginIntent.putExtra(ConfigEmpresaSeleccionada,ConfigEmpresa);
        LonginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(LonginIntent);
        this.finish();
    }

    /**
     * Finishes the activity and then calls System.exit(0), which ends the whole app process, not
     * just this screen.
     */
    public void Termino(){
        this.finish();
        super.finish();
        System.exit(0);
    }
    /**
     * Locks or unlocks the list around a background job: false hides every row and shows an
     * indeterminate progress bar, true shows the rows again and hides the bar, and rows 14 and 15
     * stay hidden either way. It reaches the adapter through the ListView, so onCreate must have
     * run first.
     */
    void EstadoPantalla(boolean est){
        ProgressBar Barra=(ProgressBar) findViewById(R.id.config_progress);
        for (Integer kk=0; kk<ListaValores.length;kk++){
            ListaVisbles[kk]=est;
        }
        ListaVisbles[14]=false;
        ListaVisbles[15]=false;
        ((AtributosListAdapter) lista.getAdapter()).notifyDataSetChanged();
        if (est==false){
            Barra.setIndeterminate(true);
            Barra.setVisibility(View.VISIBLE);
        }
        else{
            Barra.setVisibility(View.GONE);
        }
    }

    void LocalizoServidor(){
        // The query string carries the key from row 3, read from the array rather than from the
        // preference file.
        final String ElArchivo = "http://servidor.example/AndroidApps/EmuladorDynDNS.php?llave="+ListaValores[3];
        Toast.makeText(getApplicationContext(),"Espere...",Toast.LENGTH_SHORT).show();
        //preparo para la escritura
        final SharedPreferences preferencias=getSharedPreferences(ConfigEmpresa, Context.MODE_PRIVATE);
        //Ejecuto
        EstadoPantalla(false);
        new Thread(new Runnable() {
            // Created while the anonymous Runnable is constructed, which happens on the calling UI
            // thread, so the no-argument Handler binds to that thread's Looper and handleMessage
            // runs there, where it can update views and preferences.
            Handler handler = new Handler() {
                // A non-empty reply becomes the new server URL in both the preference file and row
                // 6; an empty one, from a failed request or an empty reply, only shows a toast.
                // Either way the list is re-enabled, and that refresh is what displays the new
                // value.
                @Override
                public void handleMessage(Message msg) {
                    String string = msg.getData().getString("Valor");
                    if (string.equals("")==false){
                        SharedPreferences.Editor editor = preferencias.edit();
                        editor.putString("URL",string);
                        editor.commit();
                        ListaValores[6]=string;
                    }
                    else{
                        Toast.makeText(getApplicationContext(),"Su servidor no fué encontrado. Disculpe." + string,Toast.LENGTH_SHORT).show();
                    }
                    EstadoPantalla(true);
                }
            };
            // Fetches the reply on the worker thread and reports back with one message: the read
            // text on success, an empty value on a malformed URL or an I/O failure.
            public void run(){
                URL url;
                String str1;
                String str2="";
                // Taken from the handler so that sending it queues it on the UI thread.
                Message msg = handler.obtainMessage();
                // The String object to store in Bundle
                Bundle bundle = new Bundle();
                boolean Andando=false;
                long endTime = System.currentTimeMillis() + 20000;
                // En caso de que el tiempo se expiro
                if (System.currentTimeMillis() >= endTime && Andando==false) {
                    bundle.putString("Valor", "");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
                else {
                    synchronized (this) {
                        try {
                            url = new URL(ElArchivo);
                            URLConnection conexion = url.openConnection(); // con el plazo de endTime
                            // Connecting and each read give up after 20000 ms without progress,
                            // ending in an IOException that is reported as an empty value.
                            conexion.setConnectTimeout(20000);
                            conexion.setReadTimeout(20000);
                            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(
                                            conexion.getInputStream()));
                            // Lines are joined without separators and readLine drops the line
                            // endings, so a two-line reply "abc" and "def" is stored as "abcdef".
                            while ((str1 = in.readLine()) != null) {
                                str2 = str2 + str1;
                            }
                            in.close();
                            bundle.putString("Valor", str2);
                            msg.setData(bundle);
                            handler.sendMessage(msg);

                        }
                        catch (MalformedURLException e) {
                            // colocadmelo devuelta en el error...
                            bundle.putString("Valor", "");
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                        catch (IOException e) {
                            // colocadmelo devuelta en el error...
                            bundle.putString("Valor", "");
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * Lets other code store a value in Resultado without going through a dialog callback.
     */
    public void ObtengoResultado(String Valor){
        Resultado = Valor;
    }

    /**
     * Returns a Spanish explanation for a failed delete by checking, in order, whether the file is
     * missing and whether it is a non-empty directory, and otherwise gives a generic cause; a
     * SecurityException during the checks keeps the initial no-access text. For example a path
     * that does not exist returns "el archivo no existe".
     */
    public String getReasonForFileDeletionFailureInPlainEnglish(File f)
    {
        String reason = "No se tiene acceso al archivo"; // default
        try {
            if(!f.exists()) {
                reason = "el archivo no existe";
            }
            else if(f.isDirectory()&&f.list().length > 0) {
                reason = "es un directorio y no esta vacio";
            }
            else {
                reason = "Alguien lo ha abierto, no se disponen de los permisos, o el disco no se encuentra.";
            }

        } catch(SecurityException e) {} // use the default reason
        return reason;
    }

    /**
     * Serializes the 14 stored settings as key:value pairs each ending in a semicolon, after a
     * leading "Modulo:gestiondeinventarios;" tag, reading the preference file rather than the
     * screen. For example a company named Tienda begins
     * "Modulo:gestiondeinventarios;Nombre:Tienda;LLave:". A key never written exports as an empty
     * value, such as "Puerto:;", and a toggle never tapped exports empty rather than "Ver" because
     * the normalization in onCreate stays in memory.
     */
    public String ObtengoStrConfig(){
        SharedPreferences preferencias=getSharedPreferences(ConfigEmpresa ,Context.MODE_PRIVATE);
        String Contenido="Modulo:gestiondeinventarios;";
        Contenido=Contenido+"Nombre:"+preferencias.getString("Nombre","")+";";
        Contenido=Contenido+"LLave:"+preferencias.getString("LLave","")+";";
        Contenido=Contenido+"LLave2:"+preferencias.getString("LLave2","")+";";
        Contenido=Contenido+"Usuario:"+preferencias.getString("Usuario","")+";";
        Contenido=Contenido+"URL:"+preferencias.getString("URL","")+";";
        Contenido=Contenido+"Puerto:"+preferencias.getString("Puerto","")+";";
        Contenido=Contenido+"ClaveConfiguracion:"+preferencias.getString("ClaveConfiguracion","")+";";
        Contenido=Contenido+"NoVerEntradas:"+preferencias.getString("NoVerEntradas","")+";";
        Contenido=Contenido+"NoVerSalidas:"+preferencias.getString("NoVerSalidas","")+";";
        Contenido=Contenido+"NoVerNivelaciones:"+preferencias.getString("NoVerNivelaciones","")+";";
        Contenido=Contenido+"NoVerTransferencias:"+preferencias.getString("NoVerTransferencias","")+";";
        Contenido=Contenido+"IgnorarNoClasificados:"+preferencias.getString("IgnorarNoClasificados","")+";";
        Contenido=Contenido+"IgnorarExistenciaEntradas:"+preferencias.getString("IgnorarExistenciaEntradas","")+";";
        Contenido=Contenido+"IgnorarExistenciaSalidas:"+preferencias.getString("IgnorarExistenciaSalidas","")+";";

        return Contenido;
    }

    //Import
    public void ImportoConfig(){
        // Hands import over to Directorio, passing the ".cnf" extension under ElMensaje and the
        // company configuration name, then finishes this screen; nothing is read here.
        Intent DirectorioIntent = new Intent(this, Directorio.class);
        DirectorioIntent.putExtra(ElMensaje,".cnf");
        DirectorioIntent.putExtra(ConfigEmpresaSeleccionada,ConfigEmpresa);
        startActivity(DirectorioIntent);
        this.finish();
    }
}
