/*
 * Robolectric tests for LoginActivity, each started as the launcher through iniciarLogin after
 * preferences are written with commit. They check that the first start creates the "default"
 * configuration and that user and password are validated before PrincipalActivity opens. They also
 * cover each row of login.lista: 0 enters, 1 exits through System.exit(0), 2 opens ConfigActivity
 * (after a password dialog when ClaveConfiguracion is set), and 3 opens AcercaDeActivity. The test
 * for row 3 checks that the chosen configuration comes back to the login.
 */
package com.belnenix.gestiondeinventarios;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends PruebaBase {

    static LoginActivity loginConNombre(String nombre) {
        // Usuario prefills the user field, which the following test checks. A non-empty Nombre is
        // needed for entering to go on, as the test without it shows.
        preferencias("default").edit().putString("Nombre", nombre).putString("Usuario", "ana").commit();
        return iniciarLogin(null);
    }

    static void ingresar(LoginActivity login, String usuario, String clave) {
        ((EditText) login.findViewById(R.id.email)).setText(usuario);
        ((EditText) login.findViewById(R.id.password)).setText(clave);
        // Row 0 is Ingresar; both fields must be set before the click.
        clic(login.lista, 0);
    }

    @Test
    public void elPrimerInicioCreaLaConfiguracionDefault() {
        LoginActivity login = iniciarLogin(null);

        File archivo = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "shared_prefs/default.xml");
        assertTrue(archivo.exists());
        assertEquals("Por favor identifíquese...", texto(login, R.id.Mensaje));
        Spinner empresas = (Spinner) login.findViewById(R.id.SelectorEmpresa_id);
        // Only the newly created configuration exists, so the Spinner has one entry, displayed as
        // an empty string.
        assertEquals(1, empresas.getCount());
        assertEquals("", empresas.getSelectedItem());
        ListView lista = login.lista;
        // Five rows with fixed names; only Actualización's secondary text is checked.
        assertEquals(5, lista.getCount());
        String[] opciones = {"Ingresar", "Salir", "Configurar", "Acerca de...", "Actualización"};
        for (int i = 0; i < 5; i++) {
            assertEquals(opciones[i], textoFila(lista, i, R.id.texto_principalItem));
        }
        assertEquals("Chequeo de actualizaciones", textoFila(lista, 4, R.id.texto_secundarioItem));
    }

    @Test
    public void ingresarRevisaUsuarioYClave() {
        LoginActivity login = loginConNombre("Ferretería");
        EditText usuario = (EditText) login.findViewById(R.id.email);
        EditText clave = (EditText) login.findViewById(R.id.password);
        assertEquals("ana", usuario.getText().toString());

        // Each call checks one rule. An empty user is reported as required, and a user with an
        // apostrophe as invalid. Passwords of 3 and 11 characters are rejected while the user
        // error is cleared.
        ingresar(login, "", "clave1");
        assertEquals(login.getString(R.string.error_field_required), usuario.getError().toString());
        ingresar(login, "o'neil", "clave1");
        assertEquals(login.getString(R.string.error_invalid_email), usuario.getError().toString());
        for (String corta : new String[]{"abc", "abcdefghijk"}) {
            ingresar(login, "ana", corta);
            assertNull(usuario.getError());
            assertEquals(login.getString(R.string.error_invalid_password), clave.getError().toString());
        }
        // None of the rejected attempts started an activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void ingresarAbrePrincipalConUsuarioClaveYConfiguracion() {
        LoginActivity sinNombre = iniciarLogin(null);
        ingresar(sinNombre, "ana", "clave1");
        // With no Nombre stored, entering only shows a toast and starts nothing.
        assertEquals("Primero debe crear una configuracion", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sinNombre).getNextStartedActivity());

        LoginActivity login = loginConNombre("Ferretería");
        ingresar(login, "ana", "clave1");
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(PrincipalActivity.class.getName(), intent.getComponent().getClassName());
        // PrincipalActivity receives the user, the password and the configuration name as extras.
        assertEquals("ana", intent.getStringExtra(LoginActivity.ElUsuario));
        assertEquals("clave1", intent.getStringExtra(LoginActivity.LaClave));
        assertEquals("default", intent.getStringExtra(LoginActivity.ConfigEmpresa));
        assertTrue(login.isFinishing());
    }

    @Test
    public void salirCierraLaApp() {
        LoginActivity login = iniciarLogin(null);
        // Salir calls System.exit(0), which esperarSalida turns into an exception so the test can
        // go on.
        esperarSalida(() -> clic(login.lista, 1));
        assertTrue(login.isFinishing());
    }

    @Test
    public void configurarAbreLaConfiguracion() {
        LoginActivity login = iniciarLogin(null);
        clic(login.lista, 2);
        ConfigActivity config = siguiente(login, ConfigActivity.class);
        assertEquals("default", config.ConfigEmpresa);
    }

    @Test
    public void configurarPideLaClaveDeConfiguracion() {
        preferencias("default").edit().putString("Nombre", "Ferretería").putString("ClaveConfiguracion", "1234").commit();
        LoginActivity login = iniciarLogin(null);

        clic(login.lista, 2);
        assertNull(shadowOf(login).getNextStartedActivity());
        // A wrong key keeps the login open and starts nothing; the right one opens ConfigActivity
        // for "default".
        responderDialogo("9999");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        clic(login.lista, 2);
        responderDialogo("1234");
        assertEquals("default", siguiente(login, ConfigActivity.class).ConfigEmpresa);
    }

    @Test
    public void acercaDeMuestraLaVersionYVuelveConLaConfiguracion() {
        preferencias("a_primera").edit().putString("Nombre", "Primera").commit();
        preferencias("b_segunda").edit().putString("Nombre", "Segunda").commit();
        LoginActivity login = iniciarLogin(null);
        Spinner empresas = (Spinner) login.findViewById(R.id.SelectorEmpresa_id);
        // Selects the second entry. AcercaDeActivity must hand it back to the login both on back
        // and on row 0.
        empresas.setSelection(1);
        String segunda = (String) empresas.getSelectedItem();
        clic(login.lista, 3);
        AcercaDeActivity acercaDe = siguiente(login, AcercaDeActivity.class);
        // Row 3 of AcercaDe shows the app version.
        assertEquals("Versión", textoFila(acercaDe.lista, 3, R.id.texto_principalItem));
        assertEquals("1.0", textoFila(acercaDe.lista, 3, R.id.texto_secundarioItem));

        acercaDe.onBackPressed();
        assertEquals(segunda, ConfigActivityTest.seleccionEnLogin(acercaDe));
        clic(acercaDe.lista, 0);
        assertEquals(segunda, ConfigActivityTest.seleccionEnLogin(acercaDe));
    }
}
