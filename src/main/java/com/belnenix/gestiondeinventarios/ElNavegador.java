/*
 * Shows a WebView that downloads a package file and starts its installation. onCreate sets up the
 * status text and a 0–100 progress bar, enables JavaScript with the "JCB" bridge, installs a
 * download listener, then loads the page from the "ElArchivo" extra. When a page starts a
 * download, the listener queues it with DownloadManager into the public Downloads directory,
 * reloads the "url" page if given, registers broadcast receivers and starts a thread that polls
 * progress. The completion receiver, on success, hands the saved file to the package installer and
 * finishes the activity.
 */
package com.belnenix.gestiondeinventarios;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class ElNavegador extends Activity {
    protected WebView webView;
    /**
     * Page from the "ElArchivo" extra, loaded first; the JCB Download call works only when it is
     * set.
     */
    public String Archivo;
    /**
     * Page from the "url" extra, loaded again only after a download has been queued.
     */
    public String sUrl;
    /**
     * Assigned inside the download listener; the completion receiver and the polling thread read
     * it afterwards.
     */
    public DownloadManager downloadManager;
    /**
     * Id returned by enqueue; the receivers and the polling thread use it to pick this download
     * out of all others, and a later download replaces it.
     */
    long myDownloadReference;
    public BroadcastReceiver receiverDownloadComplete;
    public BroadcastReceiver receiverNotifiicationClicked;
    TextView Estado;
    ProgressBar Barra;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navegador);
        webView = (WebView) findViewById(R.id.webkit);
        Estado = (TextView) findViewById(R.id.NavegadorEstado_ID);
        Estado.setText("Iniciando descarga...");
        Barra = (ProgressBar)findViewById(R.id.progressBarNavegador_ID);
        Barra.setVisibility(View.VISIBLE);
        Barra.setIndeterminate(false);
        Barra.setMax(100);
        Barra.setProgress(0);
        int color = Color.BLUE;
        Barra.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach MyJavaCallback through the name JCB.
        webView.addJavascriptInterface(new MyJavaCallback(), "JCB");

        // The listener is installed before any page loads, since loading happens at the end of
        // onCreate and from the bridge.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();// if you want to be available from media scanner
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // The file name is derived from the URL, the Content-Disposition header and the
                // MIME type.
                String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,filename);
                request.setDescription("Actualizaciones Ejemplo Sistemas").setTitle("Gestión de Inventarios");
                request.setVisibleInDownloadsUi(true);
                // The download may use both mobile data and Wi-Fi.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // enqueue returns at once; the transfer itself runs in the system download
                // service.
                myDownloadReference = downloadManager.enqueue(request);
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                Estado.setText("Descargando archivo...Por favor espere...");
               if(sUrl != null)
                {
                    webView.loadUrl(sUrl);
                }
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
                receiverNotifiicationClicked = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        long[] Arreglo = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                        for(long Elarchivo :Arreglo)
                        {
                            if(myDownloadReference == Elarchivo)
                            {

                            }
                        }
                    }
                };


                // A new pair of receivers is registered each time a download starts.
                registerReceiver(receiverNotifiicationClicked, filter);
                IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                receiverDownloadComplete = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent Elintent) {
                        // DOWNLOAD_COMPLETE is broadcast for every download, so the id check keeps
                        // only this one; -1 is the default when the extra is missing.
                        long referenceId = Elintent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        if (myDownloadReference == referenceId) {
                            DownloadManager.Query qwery = new DownloadManager.Query();
                            qwery.setFilterById(referenceId);
                            Cursor cursor = downloadManager.query(qwery);
                            // A query filtered by one id gives at most one row, holding the status
                            // and the local file name.
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            int status = cursor.getInt(columnIndex);
                            int fileNameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                            String savedFilePath = cursor.getString(fileNameIndex);
                            int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                            int reason = cursor.getInt(columnReason);
                            switch (status) {
                                // The saved file is opened with the package-archive MIME type so
                                // the system installer handles it, then this activity finishes.
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    Estado.setText("Iniciando instalación... Espere por favor...");
                                    String NombreArch = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(new File(NombreArch)), "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case DownloadManager.STATUS_PENDING:
                                    Estado.setText("La descarga está pendiente...");
                                    break;
                                case DownloadManager.STATUS_RUNNING:
                                    Estado.setText("La descarga está en proceso...");
                                    break;
                                case DownloadManager.STATUS_FAILED:
                                    Estado.setText("La descarga ha fallado. Por favor cierre la aplicación e intente mas tarde.");
                                    break;
                            }
                            // The cursor is closed whatever the status, including values the
                            // switch does not list.
                            cursor.close();
                        }
                    }
                };
                registerReceiver(receiverDownloadComplete, intentFilter);

                // Polling runs off the UI thread so the loop does not freeze the screen; views are
                // changed only through runOnUiThread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        boolean downloading = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Estado.setText("Descargando archivo...  Espere...");
                            }
                        });
                        // Loops until the status is successful or failed, or the row disappears;
                        // pending, running and paused states keep it polling.
                        while (downloading) {
                            DownloadManager.Query q = new DownloadManager.Query();
                            q.setFilterById(myDownloadReference);
                            Cursor cursor = downloadManager.query(q);
                            if (!cursor.moveToFirst()) { // La descarga fue cancelada...
                                cursor.close();
                                break;
                            }
                            int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                                downloading = false;
                            }

                            // final so the Runnable below can capture it.
                            final int dl_progress;
                                    // Example: 512000 of 2048000 bytes gives 25; multiplying by
                                    // 100.0 works in double, so large byte counts do not overflow
                                    // int, and an unknown total of 0 or -1 shows 0.
                                    if (bytes_total > 0) {
                                        // Download progress.
                                        dl_progress = (int) ((bytes_downloaded * 100.0) / bytes_total);

                                    } else {
                                        // Unknown download status.
                                        dl_progress = 0;
                                    }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Barra.setProgress(dl_progress);
                                }
                            });

                            cursor.close();
                        }



                    }
                }).start();

            }
        });

        Intent intent = getIntent();
        if(intent != null)
        {

            // Extras are read after the listener is set; Archivo starts the first page load, while
            // sUrl is used only once a download starts.
            sUrl = intent.getStringExtra("url");
            Archivo = intent.getStringExtra("ElArchivo");
            if(Archivo != null) {
                webView.loadUrl(Archivo);
            }
        }
    }
    public void onBackPressed() {
        Termino();
    }

    /**
     * After finishing, System.exit(0) ends the whole app process, not just this activity.
     */
    public void Termino() {
        finish();
        super.finish();

        System.exit(0);
    }

    /**
     * Methods marked JavascriptInterface are called from page scripts on a WebView background
     * thread, not on the UI thread.
     */
    public final class MyJavaCallback {
        @JavascriptInterface
        public void finishActivity() {
            finish();
        }
        /**
         * Loads a fixed package URL only when a first page was given; the WebView passes the
         * response to the download listener when it is a download.
         */
        @JavascriptInterface
        public void Download()
        { if(Archivo != null)
        {
           runOnUiThread(new Runnable() { // El WebView solo se usa desde su hilo...
               @Override
               public void run() {
                   webView.loadUrl("http://www.ejemplo-sistemas.example/html/ftp/SA/Gestion_Inventarios.apk");
               }
           });
        }}
    }


}
