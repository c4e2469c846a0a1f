package com.belnenix.gestiondeinventarios;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Actualización, la página de descarga y Localizar Servidor, contra el stand-in web de PruebaBase. */
public class ServicioWebTest extends PruebaBase {

    static final String APK = "http://www.vendor.example/html/ftp/SA/Gestion_Inventarios.apk";

    void publicarVersion(String version) throws Exception {
        Files.write(carpetaWeb.resolve("version.inf"), version.getBytes());
    }

    static void pedirActualizacion(LoginActivity login) {
        ShadowToast.reset();
        clic(login.lista, 4);
        esperarChequeoDeVersion(login);
    }

    @Test
    public void actualizacionSinVersionNuevaOSinServicio() {
        LoginActivity login = iniciarLogin(null);
        pedirActualizacion(login);
        assertEquals("La aplicación ya está actualizada", ShadowToast.getTextOfLatestToast());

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
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ElNavegador.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.vendor.example/html/ftp/SA/Gestion_Inventarios.htm", intent.getStringExtra("url"));
        assertEquals(APK, intent.getStringExtra("ElArchivo"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void alInicioElChequeoEsSilencioso() throws Exception {
        web.detener();
        LoginActivity sinServicio = iniciarLogin(null);
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(sinServicio).getNextStartedActivity());

        web.iniciar(Integer.parseInt(System.getProperty("http.proxyPort")));
        LoginActivity alDia = iniciarLogin(null);
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(alDia).getNextStartedActivity());

        publicarVersion("2");
        siguiente(iniciarLogin(null), ElNavegador.class);
    }

    @Test
    public void elNavegadorCargaLaVersionNuevaYAtrasCierraLaApp() throws Exception {
        publicarVersion("2");
        ElNavegador navegador = siguiente(iniciarLogin(null), ElNavegador.class);
        assertEquals("Iniciando descarga...", texto(navegador, R.id.NavegadorEstado_ID));
        assertEquals(View.VISIBLE, navegador.findViewById(R.id.progressBarNavegador_ID).getVisibility());
        assertEquals(APK, shadowOf((WebView) navegador.findViewById(R.id.webkit)).getLastLoadedUrl());

        esperarSalida(navegador::onBackPressed);
        assertTrue(navegador.isFinishing());
    }

    static ConfigActivity localizarServidor(String llave) {
        preferencias("default").edit().putString("LLave", llave).putString("URL", "servidor.anterior").commit();
        Intent intent = new Intent().putExtra(LoginActivity.ConfigEmpresa, "default");
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
        ShadowToast.reset();
        clic(config.lista, 18);
        esperar(() -> config.findViewById(R.id.config_progress).getVisibility() == View.GONE);
        return config;
    }

    @Test
    public void localizarServidorGuardaLaDireccionDeSuLlave() {
        localizarServidor("LLAVE-0001");
        assertEquals("127.0.0.1", preferencias("default").getString("URL", null));

        localizarServidor("DESCONOCIDA");
        assertEquals("Su servidor no fué encontrado. Disculpe.", ShadowToast.getTextOfLatestToast());
        assertEquals("servidor.anterior", preferencias("default").getString("URL", null));
    }
}
