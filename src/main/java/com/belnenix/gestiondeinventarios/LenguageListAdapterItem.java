/*
 * Fills list rows from parallel arrays indexed by position: title, image resource, description,
 * value and a visibility flag. The base ArrayAdapter takes its row count from itemname, so visible
 * must cover every position in itemname and the other arrays must cover every visible position.
 * Rows whose flag is false use the empty layout.
 */
package com.belnenix.gestiondeinventarios;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class LenguageListAdapterItem extends ArrayAdapter {

    private final Activity context;
    private final String[] itemname;
    private final String[] description;
    private final String[] valor;
    private final Integer[] integers;
    private final boolean[] visible;
    public LenguageListAdapterItem(Activity context, String[] itemname, Integer[] integers, String[] desc, String[] val, boolean[] Visble) {
        super(context, R.layout.fila_lista_item, itemname);
        this.context=context;
        this.itemname=itemname;
        this.integers=integers;
        this.description=desc;
        this.valor=val;
        this.visible=Visble;
    }

    @Override
    public View getView(int posicion, View view, ViewGroup parent) {
        View rowView;
        if(visible[posicion]) {

            LayoutInflater inflater = context.getLayoutInflater();
            // A new row is inflated on every call and the view passed in is not reused, so each
            // row is always built with the layout its flag selects.
            rowView = inflater.inflate(R.layout.fila_lista_item, null, true);

            TextView txtTitle = (TextView) rowView.findViewById(R.id.texto_principalItem);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.iconItem);
            TextView etxDescripcion = (TextView) rowView.findViewById(R.id.texto_secundarioItem);
            TextView etxValor = (TextView) rowView.findViewById(R.id.texto_terciarioItem);


            txtTitle.setText(itemname[posicion]);
            imageView.setImageResource(integers[posicion]);
            etxDescripcion.setText(description[posicion]);
            etxValor.setText(valor[posicion]);
            // A non-empty value sets the description width to 300 pixels; an empty value keeps the
            // layout's width. A null value throws NullPointerException here.
            if(valor[posicion].length()>0){
                etxDescripcion.setWidth(300);
            }
        }else{
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.fila_vacia, null, true);
        }

        return rowView;
    };
}
