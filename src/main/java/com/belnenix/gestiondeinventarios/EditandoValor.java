/*
 * Dialog that asks for one text value: the caller sets Titulo, NombreCampo, Valor and optionally
 * NombreBotónOk, registers an OnMyDialogResult with setDialogResult, then shows it. onCreate
 * copies those fields into the layout; OK passes non-empty text to the callback and closes, empty
 * text keeps the dialog open, and Cancel just closes.
 */
package com.belnenix.gestiondeinventarios;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class EditandoValor extends Dialog implements
        View.OnClickListener {

    public Dialog d;
    public AppCompatActivity c;
    public Button Guardar, Cancelar;
    public String Titulo;
    public String NombreCampo;
    public String Resultado;
    public String Valor;
    public String NombreBotónOk;
    public Integer Caso;

    public EditandoValor(AppCompatActivity a) {
        super(a);
        this.c = a;
    }




    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editandovalor);
        Guardar = (Button) findViewById(R.id.EditandoValorOk);
        Cancelar = (Button) findViewById(R.id.EditandoValorCancelar);
        Guardar.setOnClickListener(this);
        Cancelar.setOnClickListener(this);
        TextView VerTitulo = (TextView) findViewById(R.id.EditandoValorTitulo);
        VerTitulo.setText(Titulo);

        TextView CasillaNombreCampo = (TextView) findViewById(R.id.EditandoValorNombreCampo);
        CasillaNombreCampo.setText(NombreCampo);

        EditText CasillaValor = (EditText) findViewById(R.id.EditandoValorCasilla);
        CasillaValor.setText(Valor);
        CasillaValor.setSelectAllOnFocus(true);

        // A null or empty NombreBotónOk keeps the layout's own label on the OK button.
        if(NombreBotónOk != null)
        {
            if(!NombreBotónOk.equals(""))
            {
                Guardar.setText(NombreBotónOk);
            }
        }

        Resultado = "";
        // setMinimumWidth takes pixels, so this is 700 px whatever the screen density.
        findViewById(R.id.layout_EditandoValor_id).setMinimumWidth(700);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.EditandoValorOk:
                // Guardar returns 0 after calling the callback and 1 when the text box is empty.
                Integer Resp = Guardar();
               if(Resp ==0){dismiss();}
                else {return;} // Sin valor el diálogo sigue abierto...
                break;
            case R.id.EditandoValorCancelar:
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
        EditText CasillaValor = (EditText) findViewById(R.id.EditandoValorCasilla);
        Resultado = CasillaValor.getText().toString();
        // Only the empty string is refused; text made of spaces passes. mDialogResult must be set
        // by now, or this call fails.
        if(!Resultado.equals(""))
        {
            mDialogResult.finish(Resultado);

        }else
        {Resp = 1;}
        return Resp;
    }



    public interface OnMyDialogResult{
        void finish(String result);
    }

    public void setDialogResult(OnMyDialogResult dialogResult){
        mDialogResult = dialogResult;
    }

    /**
     * Set through setDialogResult; receives the entered text when OK succeeds.
     */
    OnMyDialogResult mDialogResult; // the callback



}
