package com.valvinix.ajerureCobranzarokar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import servidorempresa.ServidorEmpresa;

/** What the tests share: the company server stand-in behind the app's setting, and the local database. */
final class Entorno {

    private static final AtomicInteger numero = new AtomicInteger();

    private Entorno() {
    }

    /** A new, empty company server that MainActivity.ConexionBD() reaches; returns a connection to fill it. */
    static Connection servidor() throws SQLException {
        String nombre = "empresa" + numero.incrementAndGet();
        System.setProperty("ajerure.servidor", ServidorEmpresa.crear(nombre));
        // Background work of the app (AsyncTask) runs in step with the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return ServidorEmpresa.h2(nombre);
    }

    /** The company server cannot be reached: the setting points at a closed port of this machine. */
    static void sinServidor() {
        System.setProperty("ajerure.servidor", "jdbc:jtds:sqlserver://localhost:1/AJERURE;loginTimeout=2");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static SQLiteDatabase local() {
        return new AjerureSQLite(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** The local tables as a sync leaves them: collector 7 (code 3) with receipts up to 120, client 500 (code 10) with two sales of one instalment each. */
    static void datosLocales() {
        sql(local(), "INSERT INTO COBRADOR (CODCOBRADOR, NUMCOBRADOR, DESCOBRADOR) VALUES (3,'7','JUAN PEREZ')",
                "INSERT INTO CLIENTES (CODCLIENTE, NUMCLIENTE, NOMBRE, APELLIDO) VALUES (10,'500','CARLOS','ROJAS'), (11,'501','LUIS','BENITEZ')",
                "INSERT INTO MONEDA (CODMONEDA, CODEMPRESA, NUMMONEDA, DESMONEDA) VALUES (1,1,'GS','GUARANIES'), (2,1,'US','DOLARES')",
                "INSERT INTO TIPOCOMPROBANTE (CODCOMPROBANTE, CODEMPRESA, NUMTIPOCOMPRO, DESCOMPROBANTE) VALUES (6,1,'11','FACTURA'), (5,1,'REC','RECIBO')",
                "INSERT INTO NUMERORECIBO VALUES (3,5,100,200,120,NULL)",
                "INSERT INTO TIPONOTIFICACION (CODTIPONOTIFICACION, NUMTIPONOTIFICACION, DESTIPONOTIFICACION) VALUES (1,'01','CLIENTE AUSENTE'), (2,'02','SIN DINERO')",
                "INSERT INTO VENTAS (CODVENTA, NUMVENTA, CODCLIENTE, CODMONEDA, FECGRA) VALUES (20,'001-0000123',10,1,'2026-11-01 00:00:00'), (21,'001-0000150',10,1,'2026-11-15 00:00:00')",
                "INSERT INTO FACTURACOBRAR VALUES (20,1,550000,550000,'2026-12-01 00:00:00',NULL), (21,1,300000,300000,'2026-12-15 00:00:00',NULL)",
                "INSERT INTO TIPOFORMACOBRO (CODFORCOBRO, DESFORCOBRO) VALUES (1,'EFECTIVO'), (2,'CHEQUE')",
                "INSERT INTO BANCO (CODBANCO, DESBANCO) VALUES (9,'BANCO NORTE')");
    }

    static void sql(SQLiteDatabase db, String... sentencias) {
        for (String s : sentencias) {
            db.execSQL(s);
        }
    }

    static void sql(Connection servidor, String... sentencias) throws SQLException {
        for (String s : sentencias) {
            servidor.createStatement().execute(s);
        }
    }

    /** The first column of the first row of a query on the server, or null. */
    static String valor(Connection servidor, String consulta) throws SQLException {
        ResultSet rs = servidor.createStatement().executeQuery(consulta);
        return rs.next() ? rs.getString(1) : null;
    }

    /** The first column of the first row of a local query, or null. */
    static String valor(String consulta) {
        android.database.Cursor c = local().rawQuery(consulta, null);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    /** Runs what the main thread has pending, until the condition holds (filters answer from their own thread). */
    static void esperar(java.util.function.BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a dialog button; the dialog hands the press on through the main looper. */
    static void pulsar(Dialog d, int boton) {
        android.widget.Button b = d instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) d).getButton(boton) : ((android.app.AlertDialog) d).getButton(boton);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialogo() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
