/*
 * Same text-entry dialog as EditandoValor plus a Spinner: the caller fills Lista with labels and
 * ListaCodigos with matching codes, sets the text fields and the callback, then shows it.
 * Selecting a Spinner entry stores the code at the same position in ResultadoItem, and OK hands
 * the typed text together with that code to OnMyDialogResult. Empty text keeps the dialog open;
 * Cancel closes without calling back.
 */
package com.belnenix.gestiondeinventarios;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class EditandoValorLista1 extends Dialog implements
        View.OnClickListener {

    public Dialog d;
    public AppCompatActivity c;
    public Button Guardar, Cancelar;
    public String Titulo;
    public String NombreCampo;
    public String NombreCampo2;
    public String Resultado;
    public String Valor;
    public Integer Caso;
    public String[] Lista;
    /**
     * Parallel to Lista: ListaCodigos[i] is the code for label Lista[i], so it needs at least as
     * many entries as Lista.
     */
    public Integer[] ListaCodigos;
    /**
     * Code of the selected Spinner entry, or -1 until a selection is reported.
     */
    Integer ResultadoItem;
    public Integer CantidadItems;
    public EditandoValorLista1(AppCompatActivity a) {
        super(a);
        this.c = a;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editandovalor_lista1);
        Guardar = (Button) findViewById(R.id.EditandoValorOkLista1);
        Cancelar = (Button) findViewById(R.id.EditandoValorCancelarLista1);
        Guardar.setOnClickListener(this);
        Cancelar.setOnClickListener(this);
        TextView VerTitulo = (TextView) findViewById(R.id.EditandoValorTituloLista1);
        VerTitulo.setText(Titulo);

        TextView CasillaNombreCampo = (TextView) findViewById(R.id.EditandoValorNombreCampoLista1);
        CasillaNombreCampo.setText(NombreCampo);

        EditText CasillaValor = (EditText) findViewById(R.id.EditandoValorCasillaLista1);
        CasillaValor.setText(Valor);
        CasillaValor.setSelectAllOnFocus(true);

        TextView CasillaValor2 = (TextView) findViewById(R.id.EditandoValorNombreCampo2Lista1);
        CasillaValor2.setText(NombreCampo2);

        // Reset to -1 on creation so a result sent before any selection carries -1.
        ResultadoItem = -1;
        // The adapter reads Lista here, so Lista must be set before the dialog is first shown.
        ArrayAdapter<String> SpinnerEstatusAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, Lista);
        Spinner ComboEstatus =(Spinner)findViewById(R.id.EditandoValorSpinner1Lista1);
        ComboEstatus.setAdapter(SpinnerEstatusAdapter);

        ComboEstatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes ListaCodigos directly; choosing the third label (position
                // 2) stores ListaCodigos[2].
                if(Lista.length>0)
                {
                        parent.getItemAtPosition(position);
                        ResultadoItem = ListaCodigos[position];
                    }

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Resultado = "";
        // 700 px minimum width, since setMinimumWidth works in pixels.
        findViewById(R.id.layout_EditandoValorLista1_id).setMinimumWidth(700);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.EditandoValorOkLista1:
                Integer Resp = Guardar();
                // 0 means the callback ran and the dialog closes; 1 means the text box was empty.
                if(Resp ==0){dismiss();}
                else {return;} // Sin valor el diálogo sigue abierto...
                break;
            case R.id.EditandoValorCancelarLista1:
                dismiss();
                break;
            default:
                break;
        }
        dismiss();
    }

    Integer Guardar()
    {
        Integer Resp = 0;
        EditText CasillaValor = (EditText) findViewById(R.id.EditandoValorCasillaLista1);
        Resultado = CasillaValor.getText().toString();
        // The code is not checked here: with no selection the callback receives -1 alongside the
        // text.
        if(!Resultado.equals(""))
        {
            mDialogResult.finish(Resultado,ResultadoItem);

        }else
        {Resp = 1;}
        return Resp;
    }



    public interface OnMyDialogResult{
        void finish(String result,Integer Indice);
    }

    public void setDialogResult(OnMyDialogResult dialogResult){
        mDialogResult = dialogResult;
    }

    OnMyDialogResult mDialogResult; // the callback
}
