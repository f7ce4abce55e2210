/*
 * Drives CobranzaActivity under Robolectric through the header's flows: looking up the collector,
 * client, voucher and currency; opening the lookup screens and returning a row from them as a
 * result; moving on to Pendiente; and recording a reason for not collecting, with and without a
 * server. Each flow first sets up data through Entorno's static helpers. Results are checked
 * through the views, the next started intent, toasts, and queries on the local and server tables.
 */
package com.valvinix.ajerureCobranzarokar;

import static com.valvinix.ajerureCobranzarokar.Entorno.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CabeceraTest {

    static CobranzaActivity abrir(String coduser) {
        // CobranzaActivity passes these extras on as the header fragment's arguments; setup brings
        // the activity up to the resumed state.
        return Robolectric.buildActivity(CobranzaActivity.class, new Intent().putExtra("user", "juan").putExtra("coduser", coduser)).setup().get();
    }

    static void escribir(Activity a, int campo, String texto) {
        EditText e = a.findViewById(campo);
        e.setText(texto);
        // Setting the text alone does nothing more; the Enter key makes the field handle the
        // entry, as the assertions after each call show.
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Picks row "fila" of the lookup screen the header opened, and hands its answer back. */
    static void elegir(CobranzaActivity cabecera, Class<? extends Activity> selector, int fila) {
        // Takes the pending for-result start and checks that it targets the expected picker.
        Intent pedido = shadowOf(cabecera).getNextStartedActivityForResult().intent;
        assertEquals(selector.getName(), pedido.getComponent().getClassName());
        // Built from the same intent, the picker gets the header's extras; the isFinishing check
        // below confirms that a tap closes it.
        Activity lista = Robolectric.buildActivity(selector, pedido).setup().get();
        // Removes the same start from the plain started-activity queue, so a later
        // getNextStartedActivity returns the next screen, such as Pendiente.
        shadowOf(cabecera).getNextStartedActivity();
        buscarLista(lista.findViewById(android.R.id.content)).performItemClick(null, fila, fila);
        assertTrue(lista.isFinishing());
        // Hands the picker's result intent to the header as if Android had returned it.
        shadowOf(cabecera).receiveResult(pedido, Activity.RESULT_OK, shadowOf(lista).getResultIntent());
    }

    /**
     * Depth-first search that returns the first ListView found, or null.
     */
    private static ListView buscarLista(android.view.View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = buscarLista(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    @Test
    public void laCabeceraBuscaEligeElClienteYPasaAPendiente() {
        datosLocales();
        CobranzaActivity cabecera = abrir("7");
        assertEquals("JUAN PEREZ", texto(cabecera, R.id.nomcob));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), texto(cabecera, R.id.fecven));
        assertEquals("121", texto(cabecera, R.id.nrorec));
        assertEquals("GS", texto(cabecera, R.id.moneda));
        assertEquals("FACTURA", texto(cabecera, R.id.comprobante));
        // The button looks the voucher up again; the description shown finds it too.
        cabecera.findViewById(R.id.floatingActionButton).performClick();
        assertEquals("FACTURA", texto(cabecera, R.id.comprobante));

        // An empty client followed by Enter opens the client picker, as the next step expects.
        escribir(cabecera, R.id.codcli, "");
        elegir(cabecera, ClientesActivity.class, 0);
        // The header shows "500", yet Pendiente below gets codcliE "10", so the header passes the
        // client's code rather than the number shown.
        assertEquals("500", texto(cabecera, R.id.codcli));
        assertEquals("CARLOS ROJAS", texto(cabecera, R.id.nomcli));

        cabecera.findViewById(R.id.guardar).performClick();
        // The positive answer is what starts Pendiente.
        pulsar(dialogo(), DialogInterface.BUTTON_POSITIVE);
        Intent pendiente = shadowOf(cabecera).getNextStartedActivity();
        assertEquals(Pendiente.class.getName(), pendiente.getComponent().getClassName());
        // codcobE is the collector number as typed, which CobranzaDetalle later resolves through
        // NUMCOBRADOR.
        assertEquals("7", pendiente.getStringExtra("codcobE"));
        assertEquals("10", pendiente.getStringExtra("codcliE"));
        assertEquals("121", pendiente.getStringExtra("Nrorecibo"));
        // The currency shown as "GS" travels as code "1".
        assertEquals("1", pendiente.getStringExtra("moneda"));
        assertEquals("6", pendiente.getStringExtra("codcomprobante"));
    }

    @Test
    public void monedaYComprobanteVaciosAbrenSuSelector() {
        datosLocales();
        // Without voucher type '11' the field opens empty, and the button then opens the voucher
        // picker instead.
        local().execSQL("DELETE FROM TIPOCOMPROBANTE WHERE NUMTIPOCOMPRO = '11'");
        CobranzaActivity cabecera = abrir("7");
        assertEquals("", texto(cabecera, R.id.comprobante));

        cabecera.findViewById(R.id.floatingActionButton).performClick();
        elegir(cabecera, ComprobanteActivity.class, 0);
        assertEquals("RECIBO", texto(cabecera, R.id.comprobante));

        escribir(cabecera, R.id.moneda, "");
        // Row 1 of the currency picker is "US".
        elegir(cabecera, MonedaActivity.class, 1);
        assertEquals("US", texto(cabecera, R.id.moneda));
    }

    @Test
    public void codigoDesconocidoYCamposVacios() {
        datosLocales();
        CobranzaActivity cabecera = abrir("7");
        // An unknown collector empties the field and resets the name to "...".
        escribir(cabecera, R.id.codcob, "99");
        assertEquals("No existe Cobrador con el codigo ingresado", toast());
        assertEquals("", texto(cabecera, R.id.codcob));
        assertEquals("...", texto(cabecera, R.id.nomcob));

        escribir(cabecera, R.id.codcob, "7");
        cabecera.findViewById(R.id.guardar).performClick();
        // The client is still empty, so saving stops with this toast.
        assertEquals("Hay parametros vacios", toast());
    }

    /** "NO" on the header, then the reason at row "motivo" of the list. */
    static CobranzaActivity noCobrado(int motivo) {
        // Set up here so that every caller starts from the same data; the offline test still sees
        // no server, as its assertions show.
        datosLocales();
        CobranzaActivity cabecera = abrir("7");
        escribir(cabecera, R.id.codcli, "500");
        cabecera.findViewById(R.id.guardar).performClick();
        // The negative answer opens a second dialog, whose list holds the reasons.
        pulsar(dialogo(), DialogInterface.BUTTON_NEGATIVE);
        ((AlertDialog) dialogo()).getListView().performItemClick(null, motivo, motivo);
        return cabecera;
    }

    @Test
    public void elMotivoDeNoCobroLlegaAlServidor() throws Exception {
        Connection servidor = servidor();
        noCobrado(1);
        assertEquals("GUARDADO Y ENVIADO !", toast());
        // On the server, list row 1 lands as type 2, with client code 10 and collector number 3,
        // not the "7" typed.
        assertEquals("2", valor(servidor, "SELECT CODTIPONOTIFICACION FROM NOTIFICACIONCOBRANZA WHERE CODCLIENTE = 10 AND NUMCOBRADOR = 3"));
        // The local copy is marked as sent.
        assertEquals("1", valor("SELECT ENVIADO FROM NOTIFICACIONCOBRANZA WHERE CODTIPONOTIFICACION = 2"));
    }

    @Test
    public void sinServidorElMotivoQuedaGuardadoLocalmente() {
        sinServidor();
        CobranzaActivity cabecera = noCobrado(1);
        assertEquals("GUARDADO INTERNAMENTE, SE ENVIARA DESPUES !", toast());
        // With no server, the local row stays at ENVIADO 0.
        assertEquals("0", valor("SELECT ENVIADO FROM NOTIFICACIONCOBRANZA WHERE CODTIPONOTIFICACION = 2 AND CODCLIENTE = 10"));

        // A second reason takes the next local code.
        cabecera.findViewById(R.id.guardar).performClick();
        pulsar(dialogo(), DialogInterface.BUTTON_NEGATIVE);
        ((AlertDialog) dialogo()).getListView().performItemClick(null, 0, 0);
        // Codes 1 and 2 after two reasons show that the second took the next local code.
        assertEquals("1,2", valor("SELECT GROUP_CONCAT(CODNOTIFICACION) FROM (SELECT CODNOTIFICACION FROM NOTIFICACIONCOBRANZA ORDER BY CODNOTIFICACION)"));
    }
}
