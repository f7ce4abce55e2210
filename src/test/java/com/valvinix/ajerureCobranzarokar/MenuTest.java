/*
 * Checks that each button of the main menu starts the right screen, and that the screen can then
 * come up from the intent the menu sent. The button ids and the screen classes are paired by
 * index, so both arrays must keep the same order.
 */
package com.valvinix.ajerureCobranzarokar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void cadaBotonAbreSuPantalla() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] botones = {R.id.cobranza, R.id.sincronizar, R.id.historial, R.id.productos, R.id.monedas, R.id.comprobantes, R.id.avanzado};
        Class<?>[] pantallas = {CobranzaActivity.class, Sincronizando.class, HistorialVentas_Detalle.class, ProductosActivity.class,
                MonedaActivity.class, ComprobanteActivity.class, ConfigAvanzada.class};
        for (int i = 0; i < botones.length; i++) {
            menu.findViewById(botones[i]).performClick();
            // Robolectric records started activities instead of launching them; this takes the
            // intent from the click just made.
            Intent abierta = shadowOf(menu).getNextStartedActivity();
            assertEquals(pantallas[i].getName(), abierta.getComponent().getClassName());
            // Building the screen from that intent makes the test fail if the screen cannot start
            // from what the menu passes it.
            Robolectric.buildActivity(pantallas[i].asSubclass(Activity.class), abierta).setup();
        }
    }
}
