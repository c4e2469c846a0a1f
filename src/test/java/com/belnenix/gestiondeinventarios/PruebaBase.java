package com.belnenix.gestiondeinventarios;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import stubs.ServicioWeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lo que comparten las pruebas: el stand-in web en marcha tras el proxy de la JVM (con la versión
 * de la app, así el chequeo silencioso al inicio no abre nada), la espera del trabajo de fondo y
 * los clics como los da el usuario.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    static final Path STUBS = Paths.get(System.getProperty("basedir"), "stubs");
    Path carpetaWeb;
    ServicioWeb web;

    @Before
    public void iniciarServicioWeb() throws Exception {
        carpetaWeb = Files.createTempDirectory("servicio-web");
        Files.copy(STUBS.resolve("version.inf"), carpetaWeb.resolve("version.inf"));
        Files.copy(STUBS.resolve("servidores.txt"), carpetaWeb.resolve("servidores.txt"));
        web = new ServicioWeb(carpetaWeb);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(web.iniciar(0)));
    }

    @After
    public void detenerServicioWeb() {
        web.detener();
    }

    /** Corre el looper principal hasta que se cumpla la condición (hasta 15 s de trabajo de fondo). */
    static void esperar(BooleanSupplier condicion) {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("La condición no se cumplió a tiempo");
    }

    static SharedPreferences preferencias(String configuracion) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(configuracion, Context.MODE_PRIVATE);
    }

    /** Arranca el login como el lanzador y espera el chequeo de versión del inicio. */
    static LoginActivity iniciarLogin(Intent intent) {
        LoginActivity login = (intent == null ? Robolectric.buildActivity(LoginActivity.class)
                : Robolectric.buildActivity(LoginActivity.class, intent)).setup().get();
        esperarChequeoDeVersion(login);
        return login;
    }

    /** Espera a que termine el chequeo de versión del login (su barra se oculta al final). */
    static void esperarChequeoDeVersion(LoginActivity login) {
        esperar(() -> login.findViewById(R.id.login_progress).getVisibility() == View.GONE);
    }

    static void clic(ListView lista, int posicion) {
        lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
    }

    static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    /** El texto de una fila de la lista: R.id.texto_principalItem, texto_secundarioItem o texto_terciarioItem. */
    static String textoFila(ListView lista, int posicion, int id) {
        return ((TextView) lista.getAdapter().getView(posicion, null, lista).findViewById(id)).getText().toString();
    }

    /** La actividad que abrió la anterior, creada con su intent como lo hace Android. */
    static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Escribe el valor en el diálogo EditandoValor abierto y pulsa su botón Ok. */
    static void responderDialogo(String valor) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.EditandoValorCasilla)).setText(valor);
        dialogo.findViewById(R.id.EditandoValorOk).performClick();
    }

    /** Corre la acción, que debe terminar en System.exit(0); la salida se atrapa para que la JVM siga. */
    static void esperarSalida(Runnable accion) {
        SecurityManager anterior = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permiso) {
            }

            @Override
            public void checkPermission(Permission permiso, Object contexto) {
            }

            @Override
            public void checkExit(int estado) {
                throw new SecurityException("System.exit(" + estado + ")");
            }
        });
        try {
            accion.run();
            fail("La app no salió");
        } catch (SecurityException e) {
            assertEquals("System.exit(0)", e.getMessage());
        } finally {
            System.setSecurityManager(anterior);
        }
    }
}
