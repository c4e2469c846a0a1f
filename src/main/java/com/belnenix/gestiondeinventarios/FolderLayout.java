/*
 * Shows one directory as a ListView of its subfolders, each suffixed with "/", and of the files
 * whose names end in Extencion, in Arrays.sort order. Archivos holds the File behind each row at
 * the same index, so setDir refills it and the adapter together. onItemClick reads Archivos back
 * by position and then reports the file to the listener, opens the folder in place, or reports
 * that the folder cannot be read.
 */
package com.belnenix.gestiondeinventarios;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lista las carpetas de un directorio y sus archivos con la extensión dada. Un clic en un archivo
 * avisa OnFileClicked; en una carpeta la lista, o avisa OnCannotFileRead si no se puede leer.
 */
public class FolderLayout extends LinearLayout implements AdapterView.OnItemClickListener {

    IFolderItemListener folderListener;
    String Extencion = "";
    /**
     * Parallel to the adapter rows: entry i is the File shown on row i.
     */
    List<File> Archivos = new ArrayList<>();
    ListView lista;

    public FolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        lista = new ListView(context);
        lista.setOnItemClickListener(this);
        addView(lista, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIFolderItemListener(IFolderItemListener folderItemListener) {
        folderListener = folderItemListener;
    }

    public void setExtencion(String extencion) {
        Extencion = extencion;
    }

    public void setDir(String dirPath) {
        // Cleared before the new listing so that no entry from the previous folder is matched to a
        // row of the new one.
        Archivos.clear();
        List<String> Nombres = new ArrayList<>();
        File[] Contenido = new File(dirPath).listFiles();
        // listFiles returns null when the path is not a listable directory; the list then shows no
        // rows.
        if (Contenido != null) {
            Arrays.sort(Contenido);
            for (File archivo : Contenido) {
                if (archivo.isDirectory() || archivo.getName().endsWith(Extencion)) {
                    Archivos.add(archivo);
                    Nombres.add(archivo.isDirectory() ? archivo.getName() + "/" : archivo.getName());
                }
            }
        }
        // A new adapter replaces all rows each time. The "/" suffix is only for display; the click
        // handler takes the File from Archivos.
        lista.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, Nombres));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File archivo = Archivos.get(position);
        if (!archivo.isDirectory()) {
            folderListener.OnFileClicked(archivo);
        } else if (archivo.canRead() && archivo.list() != null) {
            setDir(archivo.getPath());
        } else {
            folderListener.OnCannotFileRead(archivo);
        }
    }
}
