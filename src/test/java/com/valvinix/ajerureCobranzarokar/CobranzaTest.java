/*
 * Drives the collection flow end to end under Robolectric. A header screen for collector 7 and
 * client 500 opens the Pendiente list of instalments. A row click or a long-pressed amount then
 * selects what to collect, and the image button opens CobranzaDetalle. Payment lines are added
 * there, and saving starts EnviarCobranzTimer. Each static helper builds the next activity from
 * the intent the previous screen started, so the helpers must run in that order. Tests check the
 * local SQLite tables and, when a server was set up first, the server tables too.
 */
package com.valvinix.ajerureCobranzarokar;

import static com.valvinix.ajerureCobranzarokar.Entorno.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CobranzaTest {

    /** The header for client 500, answered "SI": the instalments screen it opens. */
    static Pendiente pendiente() {
        // "GS" is the currency that datosLocales stores as MONEDA code 1, which both sales of
        // client 500 use.
        return pendiente("GS");
    }

    /**
     * The screen is built from whatever intent the header started after its confirmation dialog
     * was accepted, so the header has to find client 500 in the local tables first.
     */
    static Pendiente pendiente(String moneda) {
        CobranzaActivity cabecera = CabeceraTest.abrir("7");
        CabeceraTest.escribir(cabecera, R.id.moneda, moneda);
        CabeceraTest.escribir(cabecera, R.id.codcli, "500");
        cabecera.findViewById(R.id.guardar).performClick();
        pulsar(dialogo(), DialogInterface.BUTTON_POSITIVE);
        return Robolectric.buildActivity(Pendiente.class, shadowOf(cabecera).getNextStartedActivity()).setup().get();
    }

    static ListView lista(Activity a) {
        return a.findViewById(R.id.lista);
    }

    /**
     * The image button starts CobranzaDetalle only when something is selected; with nothing
     * selected it starts no activity (see sinMontoNoSigueYAlSalirPregunta).
     */
    static CobranzaDetalle detalle(Pendiente pendiente) {
        pendiente.findViewById(R.id.imageButton2).performClick();
        return Robolectric.buildActivity(CobranzaDetalle.class, shadowOf(pendiente).getNextStartedActivity()).setup().get();
    }

    /**
     * The forma argument is a spinner position. The tests pair position 0 with CODFORCOBRO 1 and
     * position 1 with CODFORCOBRO 2 on the server.
     */
    static void linea(CobranzaDetalle detalle, int forma, String monto) {
        ((Spinner) detalle.findViewById(R.id.formacobro)).setSelection(forma);
        ((EditText) detalle.findViewById(R.id.importe)).setText(monto);
        detalle.findViewById(R.id.agregar).performClick();
    }

    /** Saves the collection and runs the sending service it starts. */
    static void guardarYEnviar(CobranzaDetalle detalle) {
        detalle.findViewById(R.id.guardar).performClick();
        // Saving closes the screen, and the service intent is then read from the application, not
        // from this activity.
        assertTrue(detalle.isFinishing());
        Intent envio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("1", envio.getStringExtra("hayEnvio"));
        // The service gets one start command at once, and the AsyncTask work it starts runs inline
        // on the executor that Entorno sets, so the asserts that follow already see what was sent.
        Robolectric.buildService(EnviarCobranzTimer.class, envio).create().startCommand(0, 1);
    }

    @Test
    public void unaCobranzaEnEfectivoYOtraConChequeLleganAlServidor() throws Exception {
        // Here the local tables come from a sync against a server with data, not from
        // datosLocales.
        Connection servidor = SincronizacionTest.servidorConDatos();
        SincronizacionTest.esperarFin(SincronizacionTest.sincronizar());

        Pendiente pendiente = pendiente();
        // There are two pending rows before the first collection and one after it (see the check
        // of 1 further down).
        assertEquals(2, lista(pendiente).getCount());
        lista(pendiente).performItemClick(null, 0, 0);
        // The total shows a thousands separator ("550.000"), while the Pagado label shows the raw
        // digits.
        assertEquals("550.000", texto(pendiente, R.id.total));
        CobranzaDetalle detalle = detalle(pendiente);
        linea(detalle, 0, "550000");
        assertEquals("Pagado: 550000", texto(detalle, R.id.pagado));
        guardarYEnviar(detalle);
        assertEquals("COBRANZA ENVIADA !", toast());

        // Receipt numbers follow on from each other: the cash collection gets 121 and the cheque
        // one gets 122.
        assertEquals("121", valor(servidor, "SELECT NUMCOMPROBANTE FROM COBRANZAS WHERE CODCOBRADOR = 3 AND CODFORCOBRO = 1"));
        assertEquals("0.00", valor(servidor, "SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODVENTA = 20 AND CODNUMEROCUOTA = 1"));
        // The same balance reads "0.00" from the server's decimal column but "0" locally.
        assertEquals("0", valor("SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODVENTA = 20 AND CODNUMEROCUOTA = 1"));
        assertEquals("1", valor("SELECT ENVIADO FROM COBRANZAS WHERE NUMCOMPROBANTE = '121'"));

        pendiente = pendiente();
        assertEquals(1, lista(pendiente).getCount());
        lista(pendiente).performItemClick(null, 0, 0);
        // The cheque fields are filled before the line is added, so the cheque line carries them.
        detalle = detalle(pendiente);
        ((EditText) detalle.findViewById(R.id.numcheque)).setText("778899");
        ((EditText) detalle.findViewById(R.id.vencimiento)).setText("15-01-2027");
        ((EditText) detalle.findViewById(R.id.librador)).setText("CARLOS ROJAS");
        linea(detalle, 1, "550000");
        guardarYEnviar(detalle);

        assertEquals("122", valor(servidor, "SELECT NUMCOMPROBANTE FROM COBRANZAS WHERE CODFORCOBRO = 2"));
        // The due date is typed as day-month-year and arrives as a server timestamp. Bank code 9
        // is expected even though the test never chooses a bank.
        assertEquals("2027-01-15 00:00:00", valor(servidor, "SELECT FECHAVCTO FROM CHEQUERECIBIDO WHERE NUMCHEQUE = '778899' AND CODBANCO = 9"));
        assertEquals("0.00", valor(servidor, "SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODVENTA = 20 AND CODNUMEROCUOTA = 2"));
        // After both sends, no local collection is left with ENVIADO 0.
        assertEquals("0", valor("SELECT COUNT(*) FROM COBRANZAS WHERE ENVIADO = 0"));
    }

    @Test
    public void montoParcialDeUnaCuota() {
        datosLocales();
        Pendiente pendiente = pendiente();
        ListView lista = lista(pendiente);
        // A long press on row 0 asks for a partial amount; 200000 replaces that row's 550000
        // balance in the total.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        AlertDialog monto = (AlertDialog) dialogo();
        ((EditText) shadowOf(monto).getView()).setText("200000");
        pulsar(monto, DialogInterface.BUTTON_POSITIVE);
        assertEquals("200.000", texto(pendiente, R.id.total));

        pendiente.findViewById(R.id.imageButton2).performClick();
        Intent detalle = shadowOf(pendiente).getNextStartedActivity();
        assertEquals("200000", detalle.getStringExtra("totalpendiente"));
        // Each facturacobrar entry joins sale, instalment number and amount with " | ": sale 20,
        // instalment 1, 200000.
        assertEquals("20 | 1 | 200000", detalle.getStringArrayExtra("facturacobrar")[0]);
        assertEquals(Arrays.asList("20"), detalle.getStringArrayListExtra("marcados"));
    }

    @Test
    public void montoParcialEnOtraMoneda() {
        datosLocales();
        // Every sale moves to currency code 2 ("US"), whose amounts are shown as decimals
        // ("550000.0", "1500.0") without the GS thousands separator.
        local().execSQL("UPDATE VENTAS SET CODMONEDA = 2");
        Pendiente pendiente = pendiente("US");
        ListView lista = lista(pendiente);
        assertEquals("001-0000123 | 550000.0", lista.getItemAtPosition(0));
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        AlertDialog monto = (AlertDialog) dialogo();
        ((EditText) shadowOf(monto).getView()).setText("1500");
        pulsar(monto, DialogInterface.BUTTON_POSITIVE);
        assertEquals("001-0000123 | 1500.0", lista.getItemAtPosition(0));
        assertEquals("1500.0", texto(pendiente, R.id.total));

        pendiente.findViewById(R.id.imageButton2).performClick();
        assertEquals("1500.0", shadowOf(pendiente).getNextStartedActivity().getStringExtra("totalpendiente"));
    }

    @Test
    public void losMarcadosSiguenLaSeleccion() {
        datosLocales();
        Pendiente pendiente = pendiente();
        ListView lista = lista(pendiente);
        // The two clicks select row 0 and then unselect it, so only the long presses that follow
        // decide the result.
        lista.performItemClick(null, 0, 0);
        lista.performItemClick(null, 0, 0);
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 1, 1);
        // Cancelling the amount dialog for row 1 (sale 21) leaves that row out of marcados and the
        // total.
        pulsar(dialogo(), DialogInterface.BUTTON_NEGATIVE);
        // Accepted with no amount, the row keeps its whole balance.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        pulsar(dialogo(), DialogInterface.BUTTON_POSITIVE);
        // The list stays enabled after both dialogs close.
        assertTrue(lista.isEnabled());

        pendiente.findViewById(R.id.imageButton2).performClick();
        Intent detalle = shadowOf(pendiente).getNextStartedActivity();
        assertEquals("550000", detalle.getStringExtra("totalpendiente"));
        assertEquals(Arrays.asList("20"), detalle.getStringArrayListExtra("marcados"));
    }

    @Test
    public void elFragmentoDePendientesPasaCobradorClienteYCentavos() {
        datosLocales();
        // A balance of 1250000.75 is passed on as "1250000": the cents are dropped, not rounded
        // (rounding would give 1250001).
        local().execSQL("UPDATE FACTURACOBRAR SET SALDOCUOTA = 1250000.75");
        Bundle datos = new Bundle();
        datos.putString("codcobE", "7");
        datos.putString("codcliE", "10");
        datos.putString("nomcob", "JUAN PEREZ");
        CobranzaPendiente fragmento = new CobranzaPendiente();
        fragmento.setArguments(datos);
        // commitNow attaches the fragment at once, so its view and list exist on the next line.
        CabeceraTest.abrir("7").getSupportFragmentManager().beginTransaction().add(fragmento, "pendiente").commitNow();

        ListView lista = fragmento.getView().findViewById(R.id.lista);
        lista.performItemClick(null, 0, 0);
        // FormaCobro is called directly with a null view, and the started intent is read from the
        // application's record.
        fragmento.FormaCobro(null);
        Intent detalle = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("7", detalle.getStringExtra("codcobE"));
        assertEquals("10", detalle.getStringExtra("codcliE"));
        assertEquals("JUAN PEREZ", detalle.getStringExtra("nomcob"));
        assertEquals("1250000", detalle.getStringExtra("totalpendiente"));
    }

    @Test
    public void sinMontoNoSigueYAlSalirPregunta() {
        datosLocales();
        Pendiente pendiente = pendiente();
        // With no row selected, the image button only shows a toast.
        pendiente.findViewById(R.id.imageButton2).performClick();
        assertEquals("Debe seleccionar un monto", toast());
        assertNull(shadowOf(pendiente).getNextStartedActivity());

        // Back first asks for confirmation; the positive button finishes Pendiente.
        pendiente.onBackPressed();
        AlertDialog salir = (AlertDialog) dialogo();
        assertEquals("¿ Desea salir de la Cobranza?", shadowOf(salir).getMessage().toString());
        pulsar(salir, DialogInterface.BUTTON_POSITIVE);
        assertTrue(pendiente.isFinishing());
    }

    @Test
    public void sinLineasDePagoNoSeGuarda() {
        datosLocales();
        Pendiente pendiente = pendiente();
        lista(pendiente).performItemClick(null, 0, 0);
        CobranzaDetalle detalle = detalle(pendiente);
        // Saving with no payment line writes no COBRANZAS row and starts no service.
        detalle.findViewById(R.id.guardar).performClick();
        assertEquals("Debe agregar al menos una forma de cobro", toast());
        assertEquals("0", valor("SELECT COUNT(*) FROM COBRANZAS"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void lasCuotasSeCambianVolviendoAPendiente() {
        datosLocales();
        Pendiente pendiente = pendiente();
        lista(pendiente).performItemClick(null, 0, 0);
        CobranzaDetalle detalle = detalle(pendiente);

        // The cuotas button starts Pendiente for a result; its result intent is then fed back to
        // the detail screen through receiveResult.
        detalle.findViewById(R.id.cuotas).performClick();
        Intent pedido = shadowOf(detalle).getNextStartedActivityForResult().intent;
        Pendiente otra = Robolectric.buildActivity(Pendiente.class, pedido).setup().get();
        // The second Pendiente opens with sale 20 already counted, 550.000.
        assertEquals("550.000", texto(otra, R.id.total));
        otra.findViewById(R.id.total).performClick();
        pulsar(dialogo(), DialogInterface.BUTTON_POSITIVE);
        // Adding row 1 (sale 21, 300000) makes the total 550000 + 300000 = 850000, which the
        // detail screen then shows.
        lista(otra).performItemClick(null, 1, 1);
        otra.findViewById(R.id.imageButton2).performClick();
        shadowOf(detalle).receiveResult(pedido, Activity.RESULT_OK, shadowOf(otra).getResultIntent());

        assertEquals("Total a cobrar: 850000", texto(detalle, R.id.total));
        linea(detalle, 0, "850000");
        // The save is not followed by a send. Both sales get a FACTURAAFECTADA row and their local
        // balances fall to 0, since the 850000 covers them exactly.
        detalle.findViewById(R.id.guardar).performClick();
        assertEquals("2", valor("SELECT COUNT(*) FROM FACTURAAFECTADA"));
        assertEquals("0", valor("SELECT SUM(SALDOCUOTA) FROM FACTURACOBRAR"));
    }

    @Test
    public void unReciboQueElServidorYaTieneNoSeReenvia() throws Exception {
        Connection servidor = servidor();
        datosLocales();
        // The server already holds receipt 121 for collector code 3, so the send is refused: the
        // server keeps one row and the local one stays at ENVIADO 0.
        sql(servidor, "INSERT INTO COBRANZAS (CODCOBRANZA, CODCOBRADOR, NUMCOMPROBANTE) VALUES (50, 3, '121')");
        cobrar();
        assertEquals("Lo(s) recibo(s) 121, ya se enviaron", toast());
        assertEquals("1", valor(servidor, "SELECT COUNT(*) FROM COBRANZAS"));
        assertEquals("0", valor("SELECT ENVIADO FROM COBRANZAS"));
    }

    @Test
    public void conElServidorCaidoQuedaSinEnviar() {
        // A closed local port with a two-second login timeout makes the connection fail.
        sinServidor();
        datosLocales();
        cobrar();
        assertEquals("NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", toast());
        assertEquals("0", valor("SELECT ENVIADO FROM COBRANZAS"));
        // The local balance is already 0 though nothing was sent, because the save lowers it
        // before the send.
        assertEquals("0", valor("SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODNUMEROCUOTA = 1"));
    }

    /** Instalment 1 of client 500 collected in cash, saved and sent. */
    static void cobrar() {
        // This needs datosLocales (or a sync) to have run and a server setting chosen beforehand.
        guardarYEnviar(enEfectivo());
    }

    /** The payment screen of instalment 1 of client 500, with a cash line for all of it. */
    static CobranzaDetalle enEfectivo() {
        // Row 0 is sale 20, instalment 1, at 550000, so the cash line of 550000 pays it in full.
        Pendiente pendiente = pendiente();
        lista(pendiente).performItemClick(null, 0, 0);
        CobranzaDetalle detalle = detalle(pendiente);
        linea(detalle, 0, "550000");
        return detalle;
    }
}
