package com.belnenix.gestiondeinventarios;

import android.app.Activity;

/**
 * Muestra una fila por atributo: imagen, nombre y valor. El valor va en el texto secundario, que
 * admite valores nulos (ConfigActivity no da valor a sus dos primeras filas).
 */
public class AtributosListAdapter extends LenguageListAdapter {

    public AtributosListAdapter(Activity context, String[] itemname, Integer[] integers, String[] val, boolean[] Visble) {
        super(context, itemname, integers, val, Visble);
    }
}
