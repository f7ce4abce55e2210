/*
 * Tests the history screen HistorialVentas_Detalle. It lists saved collections filtered by a date
 * typed as ddMMyyyy and by a spinner position. Position 3 lists unsent receipts and shows the send
 * button, and position 1 is used for the date filter and the verify dialog. Receipts come from
 * cobranzaGuardada, and sending goes either through the enviar button or through Enviar_ANT. Each
 * path must leave ENVIADO at 0 when the server refuses or a write fails.
 */
package com.valvinix.ajerureCobranzarokar;

import static com.valvinix.ajerureCobranzarokar.Entorno.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.sql.Connection;

@RunWith(RobolectricTestRunner.class)
public class HistorialTest {

    /** A collection of receipt 121 saved on the device and not sent. */
    static void cobranzaGuardada() {
        datosLocales();
        CobranzaTest.enEfectivo().findViewById(R.id.guardar).performClick();
    }

    /**
     * The looper is idled after the date and filter are set, so the list reflects both before the
     * test reads it.
     */
    static HistorialVentas_Detalle historial(String fecha, int filtro) {
        HistorialVentas_Detalle h = Robolectric.buildActivity(HistorialVentas_Detalle.class).setup().get();
        ((EditText) h.findViewById(R.id.fecha)).setText(fecha);
        ((Spinner) h.findViewById(R.id.filtro)).setSelection(filtro);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return h;
    }

    static ListView lista(HistorialVentas_Detalle h) {
        return h.findViewById(R.id.lista);
    }

    @Test
    public void listaLasNoEnviadasYLasEnvia() throws Exception {
        Connection servidor = servidor();
        cobranzaGuardada();
        HistorialVentas_Detalle h = historial("", 3);
        assertEquals(1, lista(h).getCount());
        // The row shows receipt 121, ENVIADO 0 and the amount with a thousands separator.
        assertTrue(((String) lista(h).getItemAtPosition(0)).startsWith("121  |  0  |  550.000"));
        assertEquals(View.VISIBLE, h.findViewById(R.id.enviar).getVisibility());

        // The send runs inline on the executor set by servidor(). Afterwards the unsent list is
        // empty and the server holds the header and one FACTURAAFECTADA row for sale 20.
        h.findViewById(R.id.enviar).performClick();
        assertEquals("550000.00", valor(servidor, "SELECT IMPORTECOBRO FROM COBRANZAS WHERE NUMCOMPROBANTE = '121' AND CODCOBRADOR = 3"));
        assertEquals("1", valor(servidor, "SELECT COUNT(*) FROM FACTURAAFECTADA WHERE CODVENTA = 20"));
        assertEquals("1", valor("SELECT ENVIADO FROM COBRANZAS"));
        assertEquals(0, lista(h).getCount());
    }

    @Test
    public void verificarMuestraElRecibo() {
        cobranzaGuardada();
        HistorialVentas_Detalle h = historial("", 1);
        lista(h).getOnItemLongClickListener().onItemLongClick(lista(h), null, 0, 0);
        // The negative button of the long-press dialog opens Impresion with modificar "1".
        pulsar(dialogo(), DialogInterface.BUTTON_NEGATIVE);

        Intent recibo = shadowOf(h).getNextStartedActivity();
        assertEquals("1", recibo.getStringExtra("modificar"));
        // The receipt text names the receipt number, client, collector, payment form, each sale
        // and instalment paid, and whether it was sent.
        String texto = texto(Robolectric.buildActivity(Impresion.class, recibo).setup().get(), R.id.recibo);
        assertTrue(texto, texto.contains("Recibo Nro: 121"));
        assertTrue(texto, texto.contains("Cliente: CARLOS ROJAS"));
        assertTrue(texto, texto.contains("Cobrador: JUAN PEREZ"));
        assertTrue(texto, texto.contains("EFECTIVO: 550000"));
        assertTrue(texto, texto.contains("001-0000123 cuota 1: 550000"));
        assertTrue(texto, texto.contains("Enviado: NO"));
    }

    @Test
    public void laFechaFiltraLaLista() {
        cobranzaGuardada();
        // FECHACOBRO is stored as dd-MM-yyyy. The filter typed as 01122026 matches it and 02122026
        // does not.
        local().execSQL("UPDATE COBRANZAS SET FECHACOBRO = '01-12-2026'");
        assertEquals(1, lista(historial("01122026", 1)).getCount());
        assertEquals(0, lista(historial("02122026", 1)).getCount());
    }

    @Test
    public void unReciboQueElServidorYaTieneSeNombra() throws Exception {
        Connection servidor = servidor();
        cobranzaGuardada();
        sql(servidor, "INSERT INTO COBRANZAS (CODCOBRANZA, CODCOBRADOR, NUMCOMPROBANTE) VALUES (50, 3, '121')");
        // This is the same refused receipt 121 as in CobranzaTest, sent here through the history
        // screen's button.
        historial("", 3).findViewById(R.id.enviar).performClick();
        assertEquals("Lo(s) recibo(s) 121, ya se enviaron", toast());
        assertEquals("1", valor(servidor, "SELECT COUNT(*) FROM COBRANZAS"));
        assertEquals("0", valor("SELECT ENVIADO FROM COBRANZAS"));
    }

    /** The sending by statements (Enviar_ANT): a receipt the server has is not stored again, and a failed detail leaves the cobranza unsent. */
    @Test
    public void elEnvioPorSentenciasNoDuplicaNiDaPorEnviadoLoQueFallo() throws Exception {
        Connection servidor = servidor();
        cobranzaGuardada();
        local().execSQL("UPDATE COBRANZAS SET FECHACOBRO = '01-12-2026'");
        sql(servidor, "INSERT INTO COBRANZAS (CODCOBRANZA, CODCOBRADOR, NUMCOMPROBANTE) VALUES (50, 3, '121')");
        HistorialVentas_Detalle h = historial("01122026", 3);
        // On the first call, receipt 121 is already on the server, so nothing new is stored.
        h.Enviar_ANT(null);
        assertEquals("1", valor(servidor, "SELECT COUNT(*) FROM COBRANZAS"));
        assertEquals("0", valor("SELECT ENVIADO FROM COBRANZAS"));

        // With COBRANZAS emptied and FACTURAAFECTADA dropped, the header reaches the server again
        // (one row) but the detail write fails, so the local row stays at ENVIADO 0.
        sql(servidor, "DELETE FROM COBRANZAS", "DROP TABLE FACTURAAFECTADA");
        h.Enviar_ANT(null);
        assertEquals("1", valor(servidor, "SELECT COUNT(*) FROM COBRANZAS"));
        assertEquals("0", valor("SELECT ENVIADO FROM COBRANZAS"));
    }
}
