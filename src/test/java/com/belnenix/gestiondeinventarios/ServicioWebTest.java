/*
 * Tests the app's update check, its download browser and the server lookup in ConfigActivity
 * against the local web service held in web, whose answers come from files in carpetaWeb. Each
 * test opens LoginActivity through iniciarLogin and sets the published version with
 * publicarVersion. It then triggers the check and reads the result from the latest toast or from
 * the next started activity. localizarServidor seeds the "default" preferences, runs the lookup
 * and waits for it to end. Toasts are reset before each request, and tests stop or restart the web
 * service themselves.
 */
package com.belnenix.gestiondeinventarios;

import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Actualización, la página de descarga y Localizar Servidor, contra el stand-in web de PruebaBase. */
public class ServicioWebTest extends PruebaBase {

    /**
     * Both the "ElArchivo" extra and the first URL the browser's WebView loads must equal this
     * address.
     */
    static final String APK = "http://www.vendor.example/html/ftp/SA/Gestion_Inventarios.apk";

    /**
     * Writes the text exactly as given, without trimming; the tests publish "1 ", "" and "2".
     */
    void publicarVersion(String version) throws Exception {
        Files.write(carpetaWeb.resolve("version.inf"), version.getBytes());
    }

    /**
     * Resetting toasts first keeps getTextOfLatestToast from reporting an earlier message; item 4
     * of the login list starts the check, and the method blocks until it ends.
     */
    static void pedirActualizacion(LoginActivity login) {
        ShadowToast.reset();
        clic(login.lista, 4);
        esperarChequeoDeVersion(login);
    }

    @Test
    public void actualizacionSinVersionNuevaOSinServicio() throws Exception {
        LoginActivity login = iniciarLogin(null);
        pedirActualizacion(login);
        assertEquals("La aplicación ya está actualizada", ShadowToast.getTextOfLatestToast());
        // A published version of 1, even with a trailing space, is not treated as newer.
        publicarVersion("1 ");
        pedirActualizacion(login);
        assertEquals("La aplicación ya está actualizada", ShadowToast.getTextOfLatestToast());
        // An empty version answer gets the same message as having no connection at all.
        publicarVersion("");
        pedirActualizacion(login);
        assertEquals("No se pudo conectar. Chequee si está disponible Internet.", ShadowToast.getTextOfLatestToast());

        // With the service stopped, the same message appears and no activity is started.
        web.detener();
        pedirActualizacion(login);
        assertEquals("No se pudo conectar. Chequee si está disponible Internet.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void actualizacionConVersionNuevaAbreElNavegador() throws Exception {
        LoginActivity login = iniciarLogin(null);
        publicarVersion("2");
        pedirActualizacion(login);
        // Version 2 counts as newer: login starts ElNavegador with the download page and the APK,
        // then finishes itself.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ElNavegador.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.vendor.example/html/ftp/SA/Gestion_Inventarios.htm", intent.getStringExtra("url"));
        assertEquals(APK, intent.getStringExtra("ElArchivo"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void alInicioElChequeoEsSilencioso() throws Exception {
        // The check also runs at startup, without a click; with the service down or the version
        // current, it shows no toast and starts nothing.
        web.detener();
        LoginActivity sinServicio = iniciarLogin(null);
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(sinServicio).getNextStartedActivity());

        // Restarts on the port the JVM proxy property names, so the app's requests reach the
        // service again.
        web.iniciar(Integer.parseInt(System.getProperty("http.proxyPort")));
        LoginActivity alDia = iniciarLogin(null);
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(alDia).getNextStartedActivity());

        publicarVersion("2");
        // Once version 2 is published, starting the login alone is enough to open ElNavegador.
        siguiente(iniciarLogin(null), ElNavegador.class);
    }

    @Test
    public void elNavegadorCargaLaVersionNuevaSigueSuDescargaYAtrasCierraLaApp() throws Exception {
        publicarVersion("2");
        ElNavegador navegador = siguiente(iniciarLogin(null), ElNavegador.class);
        assertEquals("Iniciando descarga...", texto(navegador, R.id.NavegadorEstado_ID));
        assertEquals(View.VISIBLE, navegador.findViewById(R.id.progressBarNavegador_ID).getVisibility());
        WebView pagina = (WebView) navegador.findViewById(R.id.webkit);
        assertEquals(APK, shadowOf(pagina).getLastLoadedUrl());

        // La página empieza la descarga; si falla, el hilo que la sigue termina y el aviso lo dice.
        Set<Thread> antes = new HashSet<>(Thread.getAllStackTraces().keySet());
        shadowOf(pagina).getDownloadListener().onDownloadStart(APK, "", "", "application/vnd.android.package-archive", 100);
        shadowOf(shadowOf(navegador.downloadManager).getRequest(navegador.myDownloadReference)).setStatus(DownloadManager.STATUS_FAILED);
        Set<Thread> nuevos = Thread.getAllStackTraces().keySet().stream().filter(h -> !antes.contains(h)).collect(Collectors.toSet());
        for (Thread hilo : nuevos) {
            hilo.join(5000);
            assertFalse(hilo.isAlive());
        }
        // The completion broadcast carries the same download id, so the browser looks up that
        // failed request and shows the failure text.
        navegador.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, navegador.myDownloadReference));
        esperar(() -> true);
        assertEquals("La descarga ha fallado. Por favor cierre la aplicación e intente mas tarde.", texto(navegador, R.id.NavegadorEstado_ID));

        // Back from the browser must finish it, per the test name closing the app rather than
        // returning to login.
        esperarSalida(navegador::onBackPressed);
        assertTrue(navegador.isFinishing());
    }

    static ConfigActivity localizarServidor(String llave) {
        // A previous URL is stored so the failed lookup can be shown to leave it unchanged.
        preferencias("default").edit().putString("LLave", llave).putString("URL", "servidor.anterior").commit();
        Intent intent = new Intent().putExtra(LoginActivity.ConfigEmpresa, "default");
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
        ShadowToast.reset();
        // Item 18 of the config list starts the lookup; the helper returns only once
        // config_progress is GONE.
        clic(config.lista, 18);
        esperar(() -> config.findViewById(R.id.config_progress).getVisibility() == View.GONE);
        return config;
    }

    @Test
    public void localizarServidorGuardaLaDireccionDeSuLlave() {
        localizarServidor("LLAVE-0001");
        assertEquals("127.0.0.1", preferencias("default").getString("URL", null));

        // An unknown key shows the not-found toast and keeps servidor.anterior.
        localizarServidor("DESCONOCIDA");
        assertEquals("Su servidor no fué encontrado. Disculpe.", ShadowToast.getTextOfLatestToast());
        assertEquals("servidor.anterior", preferencias("default").getString("URL", null));
    }
}
