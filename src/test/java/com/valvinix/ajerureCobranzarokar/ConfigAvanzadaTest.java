/*
 * Tests the advanced settings screen, opened with a user name and coduser "7". Only "admin" gets
 * the long-press change of send state and an enabled clear button. Restore and backup are
 * exercised with another user. Most tests start from HistorialTest.cobranzaGuardada(), which
 * leaves one unsent receipt 121 on the device.
 */
package com.valvinix.ajerureCobranzarokar;

import static com.valvinix.ajerureCobranzarokar.Entorno.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigAvanzadaTest {

    /**
     * The user extra alone decides the permissions here; coduser is always "7".
     */
    static ConfigAvanzada avanzada(String user) {
        return Robolectric.buildActivity(ConfigAvanzada.class, new Intent().putExtra("user", user).putExtra("coduser", "7")).setup().get();
    }

    @Test
    public void elAdministradorCambiaElEstadoDeUnaCobranza() {
        HistorialTest.cobranzaGuardada();
        // A number kept with trailing spaces is shown, and found again, trimmed.
        local().execSQL("UPDATE COBRANZAS SET NUMCOMPROBANTE = '121   '");
        ConfigAvanzada a = avanzada("admin");
        ListView lista = a.findViewById(R.id.lista);
        // Rows join the receipt number, ENVIADO and the amount with "  |  "; the text after the
        // amount is not checked.
        assertTrue(((String) lista.getItemAtPosition(0)).startsWith("121  |  0  |  550000  |  "));

        // A long press followed by the positive button flips ENVIADO from 0 to 1, and the row is
        // shown again with the new state.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        pulsar(dialogo(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("El estado cambio a Enviado", toast());
        assertEquals("1", valor("SELECT ENVIADO FROM COBRANZAS"));
        assertTrue(((String) lista.getItemAtPosition(0)).startsWith("121  |  1  |"));
    }

    @Test
    public void limpiarSoloSinCobranzasPendientes() {
        HistorialTest.cobranzaGuardada();
        ConfigAvanzada a = avanzada("admin");
        // Clearing is refused while any collection has ENVIADO 0.
        a.findViewById(R.id.btnLimpiar).performClick();
        assertEquals("Tiene cobranzas sin enviar, favor verifique", toast());
        assertEquals("1", valor("SELECT COUNT(*) FROM COBRANZAS"));

        local().execSQL("UPDATE COBRANZAS SET ENVIADO = 1");
        a.findViewById(R.id.btnLimpiar).performClick();
        // Once everything is sent, clearing asks for confirmation and then empties COBRANZAS,
        // CLIENTES and FACTURACOBRAR but keeps COBRADOR.
        pulsar(dialogo(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", valor("SELECT (SELECT COUNT(*) FROM COBRANZAS) + (SELECT COUNT(*) FROM CLIENTES) + (SELECT COUNT(*) FROM FACTURACOBRAR)"));
        assertEquals("1", valor("SELECT COUNT(*) FROM COBRADOR"));
    }

    @Test
    public void otroUsuarioNoTienePermisos() {
        // Any user other than "admin" gets a toast, a disabled clear button and no long-press
        // listener on the list.
        ConfigAvanzada a = avanzada("juan");
        assertEquals("Requiere Permisos de Administrador", toast());
        assertFalse(a.findViewById(R.id.btnLimpiar).isEnabled());
        assertNull(((ListView) a.findViewById(R.id.lista)).getOnItemLongClickListener());
    }

    @Test
    public void laCopiaRestauraLaBaseIncluida() {
        HistorialTest.cobranzaGuardada();
        // Restoring replaces the local database with a copy that holds no collections and has
        // CODIGOSUCURSAL 1 in CONFIGURACION row 1.
        avanzada("juan").findViewById(R.id.btnRestaurar).performClick();
        assertEquals("Copia Restaurada", toast());
        assertEquals("0", valor("SELECT COUNT(*) FROM COBRANZAS"));
        assertEquals("1", valor("SELECT CODIGOSUCURSAL FROM CONFIGURACION WHERE CODCONFIGURACION = 1"));
    }

    @Test
    public void laCopiaDeSeguridadPidePermisoDeEscritura() {
        ConfigAvanzada a = avanzada("juan");
        a.findViewById(R.id.btnbkp).performClick();
        // Without the write permission, the backup button only requests it, with request code
        // 1000.
        assertEquals(1000, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        // The copy reads Environment.getDataDirectory(), the machine's own /data under Robolectric,
        // which holds no database of this app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.btnbkp).performClick();
        assertEquals("La copia no se realizo", toast());
    }
}
