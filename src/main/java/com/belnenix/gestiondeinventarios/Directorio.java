/*
 * Imports a configuration file chosen from the public Downloads directory into the company's
 * SharedPreferences. onCreate reads a company configuration name and a file extension from the
 * launching Intent, hands the extension and the Downloads path to the FolderLayout, and registers
 * itself for its file events. A clicked file's first line is parsed as "Campo:valor;" pairs by
 * ObtengoValor; only when its Modulo value is "gestiondeinventarios" does GuardoConfig copy the
 * known keys into preferences named after LaConfigEmpresa. Back and the result dialog's OK both go
 * through Salir, which returns to ConfigActivity carrying that company name.
 */
package com.belnenix.gestiondeinventarios;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Directorio extends AppCompatActivity implements IFolderItemListener{
    public final static String ElMensaje = "com.belnenix.gestioninventarios.ElMensajeConfigDir";
    public final static String ConfigEmpresa = "com.belnenix.gestioninventarios.ConfigEmpresa";
    FolderLayout localFolders;
    String Extencion;
    /**
     * Company configuration name received in onCreate; it names the SharedPreferences file
     * GuardoConfig writes and is sent back to ConfigActivity by Salir.
     */
    String LaConfigEmpresa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directorio);

        Intent intent = getIntent();
        LaConfigEmpresa = intent.getStringExtra("com.belnenix.gestioninventarios.ConfigEmpresaSeleccionada");
        Extencion = intent.getStringExtra("com.belnenix.gestioninventarios.ElMensajeConfig");

        localFolders = (FolderLayout)findViewById(R.id.localfolders);
        // The listener and the extension are given to FolderLayout before setDir, so they are
        // already in place when the directory is set.
        localFolders.setIFolderItemListener(this);
        localFolders.setExtencion(Extencion);
        File tarjeta = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        localFolders.setDir("." + tarjeta.getPath());

    }
    /**
     * Back does not simply close this screen; it goes through Salir so ConfigActivity is
     * relaunched with the company name.
     */
    public void onBackPressed() {
        Salir("Por favor identifíquese...");

    }

    void Salir(String Mensaje)
    {
        Intent intent = new Intent(this, ConfigActivity.class);
        intent.putExtra(ConfigEmpresa, LaConfigEmpresa);
        startActivity(intent);
        // Finishing after startActivity removes this picker from the back stack, so leaving
        // ConfigActivity does not return here.
        finish();
    }


    @Override
    public void OnCannotFileRead(File file) {
        // The OK button does nothing, so the user stays in the picker and can choose another
        // entry.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.icono)
                .setTitle("[" + file.getName() + "] no se pudo leer este directorio!")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();

    }

    @Override
    public void OnFileClicked(File file) {
        String Mensaje = "";
        String ElModulo = "";
        // Only the first line of the file is read, so every pair must sit on that line; an empty,
        // new or unreadable file gives "", which lands in the invalid-file branch.
        String Contenido = getReadTextFromFile(this, file.getPath());
        ElModulo = ObtengoValor("Modulo", Contenido);
        // Three outcomes: no Modulo value means an invalid file, "gestiondeinventarios" means
        // import, any other value means a file for another module; settings are written only in
        // the second case.
        if(ElModulo.equals(""))
        { Mensaje = "No es valido el archivo.";}
        else if(ElModulo.equals("gestiondeinventarios"))
        {
            GuardoConfig(Contenido);
            Mensaje = "Listo. Operación realizada correcta.";
        }else
        {Mensaje = "El archivo no corresponde a este modulo. Por favor verifique.";}
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.icono)
                .setTitle(Mensaje)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            // Every outcome, errors included, leaves through Salir once OK is
                            // pressed.
                            public void onClick(DialogInterface dialog, int which) {
                                Salir("Por favor identifíquese...");
                            }
                        }).show();
    }


    /**
     * Creates the file when it does not exist, then returns its first line; an empty file, a new
     * file or an IOException all give "", so callers never receive null.
     */
    public String getReadTextFromFile(Context context, String textFileName)
    {
        String text = "";
        try{
            File file = new File(textFileName);
            if(!file.exists()){
                file.createNewFile();
            }
            BufferedReader lector = new BufferedReader(new FileReader(file));
            text = lector.readLine();
            if(text == null){
                text = "";
            }
            lector.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return text;
    }

    // Devuelve el texto que sigue a "Campo" y su separador ':', hasta el siguiente ';'
    String ObtengoValor(String Campo,String Contenido)
    {
        // Finds the first place where Campo is followed directly by ':' and returns the text up to
        // the next ';'. Example: Campo "Modulo" in "Modulo:gestiondeinventarios;..." matches at 0,
        // pos is 7, the first ';' is at 27, so the result is substring(7, 27). Because the colon
        // is part of the match, "LLave" does not match "LLave2:". A name without ':', no closing
        // ';', or "Campo:;" all return "".
        Integer kk = 0;
        Integer yy = 0;
        Integer TamCont =Contenido.length();
        Integer TamCamp =Campo.length();
        String Resultado = "";
        // contains is only a quick pre-check; the loop below does the exact "Campo:" match.
        if(Contenido.contains(Campo))
        {for(kk=0; kk < TamCont;kk++)
        {
            // Keeps kk + TamCamp + 1 within the length so the substring below cannot run past the
            // end.
            if(kk+TamCamp < TamCont)
            {
                if(Contenido.substring(kk, kk + TamCamp + 1).equals(Campo + ":"))
                {
                    Integer pos = kk + TamCamp + 1;
                    //Ubico el fin
                    for(yy = pos; yy < TamCont; yy++)
                    {
                        if(Contenido.substring(yy, yy+1).equals(";"))
                        {
                            Integer fin = yy;
                            if(fin > pos)
                            {
                                Resultado = Contenido.substring(pos, fin);
                            }
                            // Setting both counters to TamCont ends both loops, so only the first
                            // occurrence counts.
                            yy = TamCont;
                            kk = TamCont;
                            // Each value found is also shown as a toast.
                            Toast.makeText(getApplicationContext(), Resultado,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

        }
        }
        return Resultado;
    }


    private void GuardoConfig(String Contenido)
    {
        Toast.makeText(getApplicationContext(),"Iniciando...",Toast.LENGTH_SHORT).show();
        Toast.makeText(getApplicationContext(),ObtengoValor("NoVerEntradas",Contenido),Toast.LENGTH_SHORT).show();
        Toast.makeText(getApplicationContext(),"Importando...",Toast.LENGTH_SHORT).show();
        // Preferences are named by LaConfigEmpresa, so each company keeps its own settings; every
        // key below is written, replacing earlier values.
        SharedPreferences preferencias=getSharedPreferences(LaConfigEmpresa ,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        String Valor = ObtengoValor("Nombre",Contenido);
        // The six connection keys are stored as "" when the file lacks them.
        if(Valor.equals("")) { Valor = "";}
        editor.putString("Nombre",Valor);
        Valor = ObtengoValor("LLave",Contenido);
        if(Valor.equals("")) { Valor = "";}
        editor.putString("LLave", Valor);
        Valor = ObtengoValor("LLave2",Contenido);
        if(Valor.equals("")) { Valor = "";}
        editor.putString("LLave2", Valor);
        Valor = ObtengoValor("Usuario",Contenido);
        if(Valor.equals("")) { Valor = "";}
        editor.putString("Usuario", Valor);
        Valor = ObtengoValor("URL",Contenido);
        if(Valor.equals("")) { Valor = "";}
        editor.putString("URL", Valor);
        Valor = ObtengoValor("Puerto",Contenido);
        if(Valor.equals("")) { Valor = "";}
        editor.putString("Puerto", Valor);
        Valor = ObtengoValor("NoVerEntradas",Contenido);
        // The five visibility flags default to "No Ver" when absent; values present in the file
        // are stored as written.
        if(Valor.equals("")) { Valor = "No Ver";}
        editor.putString("NoVerEntradas", Valor);
        Valor = ObtengoValor("NoVerSalidas",Contenido);
        if(Valor.equals("")) { Valor = "No Ver";}
        editor.putString("NoVerSalidas", Valor);
        Valor = ObtengoValor("NoVerNivelaciones",Contenido);
        if(Valor.equals("")) { Valor = "No Ver";}
        editor.putString("NoVerNivelaciones", Valor);
        Valor = ObtengoValor("NoVerTransferencias",Contenido);
        if(Valor.equals("")) { Valor = "No Ver";}
        editor.putString("NoVerTransferencias", Valor);
        Valor = ObtengoValor("IgnorarNoClasificados",Contenido);
        if(Valor.equals("")) { Valor = "No Ver";}
        editor.putString("IgnorarNoClasificados", Valor);
        // commit writes synchronously, before the final toast is shown.
        editor.commit();

        Toast.makeText(getApplicationContext(),"Configuración importada",Toast.LENGTH_SHORT).show();
    }
}
