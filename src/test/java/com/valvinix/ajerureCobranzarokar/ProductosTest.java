/*
 * Drives the product, currency and receipt-type lookup screens against rows put in the local
 * database. productos() seeds three products, their stock, one tax rate and three prices.
 * consulta() opens a screen with the same coduso extra each time. buscar() types a filter and
 * waits until the list holds the given number of rows. The tests chain these steps: seed the data,
 * open a screen, filter it, click an item, then open the screen that the click started.
 */
package com.valvinix.ajerureCobranzarokar;

import static com.valvinix.ajerureCobranzarokar.Entorno.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductosTest {

    static <T extends Activity> T consulta(Class<T> pantalla) {
        return Robolectric.buildActivity(pantalla, new Intent().putExtra("coduso", 1)).setup().get();
    }

    static void productos() {
        // Product 3 gets 0 in PRODUCTOSUCURSAL while the others get 10 and 5. The IVA coefficient
        // 1.1 and the three PRECIO rows feed the detail checks further down.
        sql(local(), "INSERT INTO PRODUCTOS VALUES (1,'7790001','ARROZ 1KG',1), (2,'7790002','AZUCAR 1KG',1), (3,'7790003','ACEITE 900ML',1)",
                "INSERT INTO PRODUCTOSUCURSAL VALUES (1,10), (2,5), (3,0)",
                "INSERT INTO IVA VALUES (1,'10',1.1)",
                "INSERT INTO PRECIO VALUES (1,1,1000), (1,2,1200), (1,11,900)");
    }

    /** Types into a lookup field and waits for the list to narrow. */
    static void buscar(Activity a, int campo, ListView lista, String texto, int filas) throws InterruptedException {
        ((EditText) a.findViewById(campo)).setText(texto);
        // The assertion repeats the condition, so a wrong count fails the test however esperar
        // returns.
        esperar(() -> lista.getCount() == filas);
        assertEquals(filas, lista.getCount());
    }

    @Test
    public void productosConStockYSuDetalle() throws Exception {
        productos();
        ProductosActivity p = consulta(ProductosActivity.class);
        assertEquals("PRODUCTOS: 3", texto(p, R.id.productos));
        // The header counts all three products, but the list holds only two: the product with 0 in
        // PRODUCTOSUCURSAL is left out.
        assertEquals(2, p.ListViewProductos.getCount());

        buscar(p, R.id.buscli, p.ListViewProductos, "arroz", 1);
        // A click on the first filtered row must start ProductosDetalle with that product's
        // barcode in codbarraE.
        p.ListViewProductos.performItemClick(null, 0, 0);
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals("7790001", i.getStringExtra("codbarraE"));

        ProductosDetalle d = Robolectric.buildActivity(ProductosDetalle.class, i).setup().get();
        assertEquals("ARROZ 1KG", texto(d, R.id.codigo2));
        assertEquals("IVA AL 10 % coef: 1.1", texto(d, R.id.codigo3));
        assertEquals("10", texto(d, R.id.codigo5));
        // Each expected price is the seeded PRECIO value times the 1.1 coefficient: 1000 gives
        // 1100, 1200 gives 1320 and 900 gives 990.
        assertEquals("1100", texto(d, R.id.precio1));
        assertEquals("1320", texto(d, R.id.precio2));
        assertEquals("990", texto(d, R.id.precio11));
    }

    @Test
    public void enterBuscaEnTodaLaBase() {
        productos();
        ProductosActivity p = consulta(ProductosActivity.class);
        EditText campo = p.findViewById(R.id.buscli);
        campo.getText().append("77900");
        // Enter searches the whole table rather than the filtered list, so the product with 0 also
        // appears, third, as barcode and name joined by "  |  ".
        campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(3, p.ListViewProductos.getCount());
        assertEquals("7790003  |  ACEITE 900ML", p.ListViewProductos.getItemAtPosition(2));
    }

    @Test
    public void monedasYComprobantesSeRecorrenSinCerrar() throws Exception {
        datosLocales();
        MonedaActivity m = consulta(MonedaActivity.class);
        buscar(m, R.id.busmon, m.ListViewMonedas, "dol", 1);
        assertEquals("US  |  DOLARES", m.ListViewMonedas.getItemAtPosition(0));
        m.ListViewMonedas.performItemClick(null, 0, 0);
        // Picking a currency must leave the screen open; the same holds for picking a receipt type
        // below.
        assertFalse(m.isFinishing());

        ComprobanteActivity c = consulta(ComprobanteActivity.class);
        // The receipt types come from datosLocales(), and two are expected before any filter.
        assertEquals(2, c.ListViewCompro.getCount());
        buscar(c, R.id.buscompro, c.ListViewCompro, "rec", 1);
        c.ListViewCompro.performItemClick(null, 0, 0);
        assertFalse(c.isFinishing());
    }
}
