package com.valvinix.ajerureCobranzarokar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Hosts the collection header (CobranzaCabecera) with the menu's "user" and "coduser" as its
 * arguments. The header layout's save button names GuardarCabecera, which Android looks up on this
 * activity, so it is handed on to the fragment.
 */
public class CobranzaActivity extends AppCompatActivity {

    CobranzaCabecera cabecera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cabecera = new CobranzaCabecera();
        cabecera.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, cabecera).commit();
    }

    public void GuardarCabecera(View view) {
        cabecera.GuardarCabecera(view);
    }
}
