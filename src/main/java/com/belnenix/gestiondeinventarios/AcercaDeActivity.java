/*
 * Shows an "about" screen as a list of label/value rows and fills in the installed version at
 * runtime. The first row, the Back key and the Up button all return to LoginActivity. Each of
 * these exits goes through Salir, which hands back the company configuration string received in
 * the launching intent.
 */
package com.belnenix.gestiondeinventarios;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class AcercaDeActivity extends AppCompatActivity {

    /**
     * Extra keys under which Salir passes the exit message and the company configuration to
     * LoginActivity.
     */
    public static final String ElMensaje = "com.belnenix.gestioninventarios.AcercaDeElMensajeConfig";
    public static final String ConfigEmpresaSeleccionada = "com.belnenix.gestioninventarios.ConfigEmpresaSeleccionada";

    String ConfigEmpresa;
    public String Resultado;
    private Integer[] imgId;
    public ListView lista;
    /**
     * Labels, values, visibility flags and imgId are parallel arrays of eight entries matched by
     * index in the adapter. A new row needs an entry in each, plus a larger imgId and a higher
     * loop bound.
     */
    private String[] ListaAtributos = {
            "Regresar...",
            "Nombre de la Aplicación",
            "Descripción de la Aplicación",
            "Versión",
            "Autor",
            "Organización",
            "Registro",
            "Mas información"
    };
    private String[] ListaValores = {
            "volver a identificación de usuario...",
            "Gestión de Inventarios para Android",
            "Accesorio para gestionar los inventarios del Sistema Administrativo Empresa Ejemplo",
            "",
            "Juan Pérez",
            "Empresa Ejemplo",
            "Este producto se encuentra protegido por leyes y tratados internacionales sobre derechos de autor. Empresa Ejemplo se reserva todos los derechos.",
            "contacto@empresa.example",

    };
    private boolean[] ListaVisbles = {true, true,true, true, true, true,true, true};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config);
        Intent intent = getIntent();
        this.setTitle("Acerca de...");

        String version;
        try {
            PackageInfo pInfo = AcercaDeActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            version = e.getMessage();
        }

        // Index 3 is the "Versión" row. If the package lookup throws, the exception message is
        // shown there instead.
        ListaValores[3] = version;

        Resultado = "";
        // Kept only to be passed back through Salir. It is null if the launching intent had no
        // such extra.
        ConfigEmpresa = intent.getStringExtra("com.belnenix.gestioninventarios.ConfigEmpresa");

        // Row 0, the return row, gets its own icon, and rows 1 to 7 share the attribute icon.
        imgId = new Integer[8];
        imgId[0] = R.drawable.botonimg0006;
        Integer n = 1;
        while(n <8) {
            imgId[n] = R.drawable.atributo;
            n++;
        }

        AtributosListAdapter adapter= new AtributosListAdapter(this,
                ListaAtributos, imgId, ListaValores, ListaVisbles);
        lista=(ListView)findViewById(R.id.mi_lista_atributos);
        lista.setAdapter(adapter);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only position 0 reacts, so taps on the information rows do nothing.
                switch (position){
                    case 0:
                        Salir("Por favor identifíquese...");
                        break;
                    default:
                        break;
                }

            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Routed through onBackPressed so that Up behaves exactly like Back.
            onBackPressed();
            ret = true;
        }

        return ret;
    }

    @Override
    public void onBackPressed() {
        Salir("Por favor identifíquese...");

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing LoginActivity in the task,
     * and finish closes this screen, so it does not stay on the back stack.
     */
    void Salir(String mensaje){
        Intent LonginIntent = new Intent(this, LoginActivity.class);
        LonginIntent.putExtra(ElMensaje, mensaje); // output
        LonginIntent.putExtra(ConfigEmpresaSeleccionada, ConfigEmpresa); // output

        LonginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(LonginIntent);
        finish();
    }
}
