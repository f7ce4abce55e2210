/*
 * Runs the sync from the main menu against a server database seeded by servidorConDatos() and
 * checks what lands on the device. sincronizar() walks three screens: it types collector number 7
 * on the menu, ticks every group on Sincronizando except those it is asked to skip, and opens
 * Sincronizacion from the intent that screen starts. esperarFin() then waits until the error field
 * shows any text, which marks the end of a sync whether it worked or failed. Tests that sync twice
 * keep using the same server.
 */
package com.valvinix.ajerureCobranzarokar;

import static com.valvinix.ajerureCobranzarokar.Entorno.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.sql.Connection;

@RunWith(RobolectricTestRunner.class)
public class SincronizacionTest {

    /** The company's data: two currencies, two collectors with a receipt range each, a client with an open instalment. */
    static Connection servidorConDatos() throws Exception {
        // The connection is returned so a test can change server rows between two syncs.
        Connection s = servidor();
        // Collector number '7' has code 3, and its NUMERORECIBO row has 120 as the fifth value.
        // Number '8' has code 4 and a range of its own. The sale is split into two instalments of
        // 550000 each.
        sql(s, "INSERT INTO MONEDA VALUES (1,1,1,'GS','GUARANIES','G','2026-12-01 08:00:00',1,0), (2,1,1,'US','DOLARES','U$','2026-12-01 08:00:00',2,2)",
                "INSERT INTO COBRADOR VALUES (3,1,1,'7',NULL,'JUAN PEREZ','2026-12-01 08:00:00'), (4,1,1,'8',NULL,'ANA GOMEZ','2026-12-01 08:00:00')",
                "INSERT INTO TIPOCOMPROBANTE VALUES (5,1,1,'REC','RECIBO','2026-12-01 08:00:00'), (6,1,1,'11','FACTURA','2026-12-01 08:00:00')",
                "INSERT INTO NUMERORECIBO VALUES (3,5,100,200,120), (4,5,300,400,310)",
                "INSERT INTO CLIENTES (CODCLIENTE,CODEMPRESA,NUMCLIENTE,NOMBRE,APELLIDO,FECGRA) VALUES (10,1,'500','CARLOS','ROJAS','2026-12-01 08:00:00')",
                "INSERT INTO VENTAS VALUES (20,'001-0000123',10,1,0,1000000,100000,0,'2026-11-01 00:00:00')",
                "INSERT INTO FACTURACOBRAR VALUES (20,1,550000,550000,'2026-12-01 00:00:00','2026-11-01 08:00:00'), (20,2,550000,550000,'2027-01-01 00:00:00','2026-11-01 08:00:00')",
                "INSERT INTO TIPOFORMACOBRO VALUES (1,1,1,'1','EFECTIVO','2026-12-01 08:00:00'), (2,1,1,'2','CHEQUE','2026-12-01 08:00:00')",
                "INSERT INTO BANCO (CODBANCO,NUMBANCO,DESBANCO,FECGRA) VALUES (9,'9','BANCO NORTE','2026-12-01 08:00:00')",
                "INSERT INTO TIPONOTIFICACION VALUES (1,1,1,'01','CLIENTE AUSENTE','2026-12-01 08:00:00'), (2,1,1,'02','SIN DINERO','2026-12-01 08:00:00')");
        return s;
    }

    /** From the main menu with collector number 7: sync, everything ticked but the boxes named; returns the sync screen. */
    static Sincronizacion sincronizar(int... sinMarcar) {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) menu.findViewById(R.id.numcobrador)).setText("7");
        menu.findViewById(R.id.sincronizar).performClick();
        Sincronizando grupos = Robolectric.buildActivity(Sincronizando.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        grupos.findViewById(R.id.todos).performClick();
        for (int casilla : sinMarcar) {
            grupos.findViewById(casilla).performClick();
        }
        grupos.findViewById(R.id.btn_sincronizar).performClick();
        // The sync screen is built from the intent Sincronizando started, so it receives exactly
        // what that screen put in it.
        Intent sync = shadowOf(grupos).getNextStartedActivity();
        return Robolectric.buildActivity(Sincronizacion.class, sync).setup().get();
    }

    @Test
    public void sincronizaDesdeElServidorYDaElProximoRecibo() throws Exception {
        servidorConDatos();
        Sincronizacion sync = esperarFin(sincronizar());
        assertEquals("Sincronizacion Exitosa", texto(sync, R.id.error));
        // Two currencies, two collectors, two instalment rows and one client were seeded, which
        // gives these insert counts.
        assertEquals("Ingresados: 2", texto(sync, R.id.ingmo));
        assertEquals("Ingresados: 2", texto(sync, R.id.ingcob));
        assertEquals("Ingresados: 2", texto(sync, R.id.ingcuen));
        assertEquals("Ingresados: 1", texto(sync, R.id.ingcli));
        // The second instalment keeps its full balance of 550000 after the sync.
        assertEquals("550000", valor("SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODNUMEROCUOTA = 2"));

        // The header then shows the receipt after the last one of collector 7's range.
        CobranzaActivity cobranza = Robolectric.buildActivity(CobranzaActivity.class,
                new Intent().putExtra("user", "juan").putExtra("coduser", "7")).setup().get();
        // Collector 7's row holds 120, and the header expects the next receipt, 121.
        assertEquals("121", texto(cobranza, R.id.nrorec));
    }

    @Test
    public void marcarYDesmarcarTodos() {
        Sincronizando grupos = Robolectric.buildActivity(Sincronizando.class).setup().get();
        int[] casillas = {R.id.cb_clientes, R.id.cb_moneda, R.id.cb_empresa, R.id.cb_cuentas, R.id.cb_comprobantes, R.id.cb_cobradores,
                R.id.cb_tiposdenotificacion, R.id.cb_bancos, R.id.cb_tarjetas, R.id.cb_notificaciondepedido, R.id.cb_formacobro};
        grupos.findViewById(R.id.todos).performClick();
        for (int id : casillas) {
            assertTrue(((CheckBox) grupos.findViewById(id)).isChecked());
        }
        grupos.findViewById(R.id.ninguno).performClick();
        for (int id : casillas) {
            assertFalse(((CheckBox) grupos.findViewById(id)).isChecked());
        }
    }

    @Test
    public void laSegundaSincronizacionTraeSoloLoCambiado() throws Exception {
        Connection s = servidorConDatos();
        // The first run brings everything down. The changes below carry a later FECGRA than the
        // seeded rows.
        esperarFin(sincronizar());
        // The day comes after the month in 12-13 so a date read the wrong way round fails.
        sql(s, "UPDATE COBRADOR SET DESCOBRADOR = 'JUAN P. PEREZ', FECGRA = '2026-12-13 09:30:00' WHERE CODCOBRADOR = 3",
                "INSERT INTO MONEDA VALUES (3,1,1,'RS','REALES','R$','2026-12-13 09:30:00',3,2)");

        Sincronizacion segunda = esperarFin(sincronizar());
        // Two currencies are already on the device, so only REALES is inserted and none is
        // updated. The renamed collector counts as an update, not an insert.
        assertEquals("En dispositivo: 2", texto(segunda, R.id.dismo));
        assertEquals("Ingresados: 1", texto(segunda, R.id.ingmo));
        assertEquals("Actualizados: 0", texto(segunda, R.id.actmo));
        assertEquals("Ingresados: 0", texto(segunda, R.id.ingcob));
        assertEquals("Actualizados: 1", texto(segunda, R.id.actcob));
        // The new name must reach the device row, not just the counters.
        assertEquals("JUAN P. PEREZ", valor("SELECT DESCOBRADOR FROM COBRADOR WHERE CODCOBRADOR = 3"));
    }

    @Test
    public void sinComprobantesSeConservanLosQueHay() throws Exception {
        servidorConDatos();
        esperarFin(sincronizar());
        // With the receipt-type box unticked, the second sync still reports success, and the two
        // types from the first sync stay in place.
        assertEquals("Sincronizacion Exitosa", texto(esperarFin(sincronizar(R.id.cb_comprobantes)), R.id.error));
        assertEquals("2", valor("SELECT COUNT(*) FROM TIPOCOMPROBANTE"));
    }

    @Test
    public void soloBajanLosRangosDelCobradorConfigurado() throws Exception {
        servidorConDatos();
        esperarFin(sincronizar());
        // The server holds ranges for codes 3 and 4; only code 3, which is collector number 7,
        // comes down.
        assertEquals("1", valor("SELECT COUNT(*) FROM NUMERORECIBO"));
        assertEquals("3", valor("SELECT CODCOBRADOR FROM NUMERORECIBO"));
    }

    @Test
    public void sinConexionNoCambiaNada() throws Exception {
        // With no server set up, the error field must carry the connection message.
        sinServidor();
        Sincronizacion sync = esperarFin(sincronizar());
        assertEquals("NO SE ENCUENTRA CONEXIÓN CON EL SERVIDOR", texto(sync, R.id.error));
        // Adding the three counts checks in one query that no currency, collector or receipt range
        // was stored.
        assertEquals("0", valor("SELECT (SELECT COUNT(*) FROM MONEDA) + (SELECT COUNT(*) FROM COBRADOR) + (SELECT COUNT(*) FROM NUMERORECIBO)"));
    }

    static Sincronizacion esperarFin(Sincronizacion sync) throws InterruptedException {
        // Both the success text and the connection message are written to the error field, so any
        // text at all ends the wait.
        esperar(() -> sync.error.getText().length() > 0);
        return sync;
    }
}
