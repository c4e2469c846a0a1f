/*
 * Robolectric tests for ConfigActivity that use the same clicks a user makes. Each test opens it
 * from the login, or directly with an intent carrying LoginActivity.ConfigEmpresa. It clicks rows
 * of config.lista, answers EditandoValor dialogs, and checks both the stored SharedPreferences of
 * the configuration and the row texts. Rows 2 to 8 edit text values, 9 to 13 toggle options, 1
 * deletes, 16 exports, 17 imports, and 0 returns to the login. LoginActivityTest reuses
 * abrirConfig and seleccionEnLogin.
 */
package com.belnenix.gestiondeinventarios;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfigActivityTest extends PruebaBase {

    /** ConfigActivity de la configuración "default", abierta desde el login con Configurar. */
    static ConfigActivity abrirConfig() {
        // Row 2 of the login is Configurar. With no ClaveConfiguracion stored it opens
        // ConfigActivity directly, as configurarAbreLaConfiguracion also shows.
        LoginActivity login = iniciarLogin(null);
        clic(login.lista, 2);
        return siguiente(login, ConfigActivity.class);
    }

    static int icono(ListView lista, int posicion) {
        ImageView imagen = (ImageView) lista.getAdapter().getView(posicion, null, lista).findViewById(R.id.iconItem);
        // The shadow gives the resource id the drawable was loaded from, which the tests compare
        // with R.drawable.check0 and check1.
        return shadowOf(imagen.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cadaValorDeTextoSeGuardaYSeMuestra() {
        ConfigActivity config = abrirConfig();
        // claves[posicion - 2] maps rows 2..8 to preference keys; for example, row 5 stores under
        // "Usuario" and row 8 under "ClaveConfiguracion".
        String[] claves = {"Nombre", "LLave", "LLave2", "Usuario", "URL", "Puerto", "ClaveConfiguracion"};
        for (int posicion = 2; posicion <= 8; posicion++) {
            clic(config.lista, posicion);
            responderDialogo("valor " + posicion);
            assertEquals("valor " + posicion, preferencias("default").getString(claves[posicion - 2], null));
            assertEquals("valor " + posicion, textoFila(config.lista, posicion, R.id.texto_secundarioItem));
        }

        // An empty answer is refused: the dialog stays open and Nombre keeps "valor 2" from the
        // loop.
        clic(config.lista, 2);
        responderDialogo("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("valor 2", preferencias("default").getString("Nombre", null));
    }

    @Test
    public void cadaOpcionSeAlternaConSuIcono() {
        ConfigActivity config = abrirConfig();
        // Rows 9..13 map to claves[posicion - 9]. Each row starts on check0; one click stores "No
        // Ver" and shows check1, and a second click stores "Ver" and shows check0 again.
        String[] claves = {"NoVerEntradas", "NoVerSalidas", "NoVerNivelaciones", "NoVerTransferencias", "IgnorarNoClasificados"};
        for (int posicion = 9; posicion <= 13; posicion++) {
            assertEquals(R.drawable.check0, icono(config.lista, posicion));
            clic(config.lista, posicion);
            assertEquals("No Ver", preferencias("default").getString(claves[posicion - 9], null));
            assertEquals(R.drawable.check1, icono(config.lista, posicion));
            assertEquals("No Ver", textoFila(config.lista, posicion, R.id.texto_secundarioItem));
            clic(config.lista, posicion);
            assertEquals("Ver", preferencias("default").getString(claves[posicion - 9], null));
            assertEquals(R.drawable.check0, icono(config.lista, posicion));
        }
    }

    @Test
    public void eliminarBorraLaConfiguracionYCierraLaApp() {
        ConfigActivity config = abrirConfig();
        // The "default" preferences live in dataDir/shared_prefs/default.xml, which opening the
        // login already created.
        File archivo = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "shared_prefs/default.xml");
        assertTrue(archivo.exists());

        clic(config.lista, 1);
        // Any answer other than "Borrar" leaves the file in place.
        responderDialogo("otra cosa");
        assertTrue(archivo.exists());

        clic(config.lista, 1);
        // Answering "Borrar" ends in System.exit(0), which esperarSalida catches. Afterwards the
        // file is gone and the activity is finishing.
        esperarSalida(() -> responderDialogo("Borrar"));
        assertFalse(archivo.exists());
        assertTrue(config.isFinishing());
    }

    @Test
    public void exportarEImportarLaConfiguracion() throws Exception {
        // commit writes synchronously, so ConfigActivity reads these values when it starts.
        preferencias("default").edit().putString("Nombre", "Ferretería").putString("LLave", "LLAVE-0001")
                .putString("LLave2", "EMPRESA-0001").putString("URL", "127.0.0.1").putString("Puerto", "5000").putString("NoVerSalidas", "No Ver").commit();
        ConfigActivity config = abrirConfig();
        clic(config.lista, 16);
        // The export goes to the public Downloads folder, named "Configuracion " plus Nombre plus
        // ".cnf".
        File exportado = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Configuracion Ferretería.cnf");
        String contenido = new String(Files.readAllBytes(exportado.toPath()), StandardCharsets.UTF_8);
        // The content is key:value entries separated by ";", starting with the Modulo entry.
        assertTrue(contenido, contenido.startsWith("Modulo:gestiondeinventarios;Nombre:Ferretería;LLave:LLAVE-0001;LLave2:EMPRESA-0001;"));
        // Editado a mano, con LLave2 antes de LLave.
        Files.write(exportado.toPath(), contenido.replace("LLave:LLAVE-0001;LLave2:EMPRESA-0001;",
                "LLave2:EMPRESA-0001;LLave:LLAVE-0001;").getBytes(StandardCharsets.UTF_8));

        // Clearing and storing a different Nombre shows that the later values can only come from
        // the imported file.
        preferencias("default").edit().clear().putString("Nombre", "Cambiada").commit();
        clic(config.lista, 17);
        Directorio directorio = siguiente(config, Directorio.class);
        ListView archivos = directorio.localFolders.lista;
        int posicion = -1;
        // Finds the file's row by its displayed name; folders carry a trailing "/" and cannot
        // match.
        for (int i = 0; i < archivos.getCount(); i++) {
            if (archivos.getItemAtPosition(i).equals("Configuracion Ferretería.cnf")) {
                posicion = i;
            }
        }
        assertTrue(posicion >= 0);
        clic(archivos, posicion);
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the import; Directorio finishes afterwards, which esperar waits for by idling
        // the main looper.
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> directorio.isFinishing());

        assertEquals("Ferretería", preferencias("default").getString("Nombre", null));
        assertEquals("LLAVE-0001", preferencias("default").getString("LLave", null));
        assertEquals("EMPRESA-0001", preferencias("default").getString("LLave2", null));
        assertEquals("5000", preferencias("default").getString("Puerto", null));
        assertEquals("No Ver", preferencias("default").getString("NoVerSalidas", null));
        // Directorio reopens ConfigActivity, whose Nombre row shows the imported value.
        ConfigActivity deVuelta = siguiente(directorio, ConfigActivity.class);
        assertEquals("Ferretería", textoFila(deVuelta.lista, 2, R.id.texto_secundarioItem));
    }

    @Test
    public void regresarYAtrasVuelvenAlLoginConLaConfiguracion() {
        preferencias("a_primera").edit().putString("Nombre", "Primera").commit();
        preferencias("b_segunda").edit().putString("Nombre", "Segunda").commit();
        // Two named configurations exist, so the login's selection depends on the name passed
        // back.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigActivity.class)
                .putExtra(LoginActivity.ConfigEmpresa, "b_segunda");

        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
        clic(config.lista, 0);
        assertEquals("Segunda", seleccionEnLogin(config));

        // Builds a new instance because the first one has already finished after row 0.
        config = Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
        config.onBackPressed();
        assertEquals("Segunda", seleccionEnLogin(config));
    }

    /** La configuración que muestra el login abierto por la actividad, que ya se cerró. */
    static String seleccionEnLogin(Activity desde) {
        // The started intent is given to a new LoginActivity, and the Spinner's selected item is
        // the configuration it shows.
        assertTrue(desde.isFinishing());
        Intent intent = shadowOf(desde).getNextStartedActivity();
        LoginActivity login = iniciarLogin(intent);
        return (String) ((Spinner) login.findViewById(R.id.SelectorEmpresa_id)).getSelectedItem();
    }
}
