package com.valvinix.ajerureCobranzarokar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servidorempresa.ServidorEmpresa;

/**
 * Starts the app: MainActivity launched under Robolectric, its host here, with the stand-in of
 * the company's SQL Server (stubs/) behind the "ajerure.servidor" setting unless that is given,
 * and prints what the main screen shows. A starter, not a test: it asserts nothing.
 * Run it with: mvn -q -Pinicio test
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        if (System.getProperty("ajerure.servidor") == null) {
            System.setProperty("ajerure.servidor", ServidorEmpresa.crear("empresa"));
        }
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + menu.getTitle() + " ==");
        imprimir(menu.findViewById(android.R.id.content));
    }

    private static void imprimir(View vista) {
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        } else if (vista instanceof TextView && vista.getVisibility() == View.VISIBLE) {
            TextView texto = (TextView) vista;
            System.out.println(texto.getText().length() > 0 ? texto.getText() : "[" + texto.getHint() + "]");
        }
    }
}
