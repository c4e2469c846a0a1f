package com.belnenix.gestiondeinventarios;

import android.app.Activity;

import java.util.Arrays;

/**
 * Muestra una fila por opción: imagen, nombre y descripción (LenguageListAdapterItem sin el valor).
 */
public class LenguageListAdapter extends LenguageListAdapterItem {

    public LenguageListAdapter(Activity context, String[] itemname, Integer[] integers, String[] desc, boolean[] Visble) {
        super(context, itemname, integers, desc, Vacios(itemname.length), Visble);
    }

    private static String[] Vacios(int cantidad) {
        String[] vacios = new String[cantidad];
        Arrays.fill(vacios, "");
        return vacios;
    }
}
