/*
 * Uploads locally stored cobranzas whose ENVIADO flag is 0 from the device's SQLite database to a
 * remote SQL server over JDBC, then marks them sent. Each start of the service hands the work to
 * an EnviarTask and stops the service at once. The task's doInBackground walks each unsent code
 * and asks the server whether the same NUMCOMPROBANTE from the same CODCOBRADOR already exists. If
 * not, it builds one multi-statement SQL batch and a parameter list in the same order, covering
 * the cobranza, its payment detail (cheques, card, credit note or definidos) and the invoice
 * instalments it pays. The service's public fields are scratch state that the task overwrites row
 * by row; onPreExecute and onPostExecute show toasts on the UI thread, the latter with the mensaje
 * built in the background.
 */
package com.valvinix.ajerureCobranzarokar;

import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EnviarCobranzTimer extends Service {

    /**
     * Scratch copies of the current local COBRANZAS row, reused for every cobranza in one run; the
     * FACTURAAFECTADA step later overwrites CODFORCOBRO, IMPORTE and FECGRA with values from that
     * table.
     */
    public String CODCLIENTE, CODVENTA1, CODNUMEROCUOTA, CODFORCOBRO, CODEMPRESA, CODMONEDA, MON_CODMONEDA, CODSUCURSAL, TIPCOBRO, SALDOCOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA, CODCOMPROBANTE, CODUSUARIO, CODCOBRADOR;
    public String FECHAPROCESO, SALDORECIBO, VUELTOMR, IMPORTERECIBO, GPS_LATITUD, GPS_LONGITUD;
    public String CODTARJETA, NUMTARJETA, NUMCHEQUE, CODBANCO, FECHAVTO, LIBRADOR;
    public String DESDEFINIDO, IMPORTE, NUMNC;
    public String NROPLANILLA, SALDOCUOTA, IVA;
    /**
     * SQL fragments for one cobranza's batch, reset to empty for each code; enviarAfec is "1" only
     * when the last checked row was not yet on the server.
     */
    public String sqlNC, sqlTarjeta, sqlCheque, sqlDefinido, sqlAfectada, sqlCabecera, enviarAfec;
    public String IMPORTECOBRO, FECHACOBRO, CODCOBRANZA, CODCOBRANZAFINAL, MONEDARECIBO, NUMCOMPROBANTE;
    /**
     * duplicadas collects comma-terminated NUMCOMPROBANTE values found on the server, across the
     * whole run.
     */
    public String codcobranza, duplicadas, enviado, modificar;
    /**
     * Stays 0 until the DECLARE header has been written for the current code, so the header
     * appears once even when several local rows share the code.
     */
    public int impCabecera = 0;

    String codventa;

    MainActivity Main;

    @Override
    public IBinder onBind(Intent intent) {
        // Null means no client can bind; the service works only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("servicioVenta: ", "Sevicio Creado");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The upload runs on the AsyncTask's thread, so stopSelf only ends the service while the
        // task continues; the task uses the application context, which outlives the service.
        enviarVenta(intent.getStringExtra("hayEnvio"));
        stopSelf();
        // If the process is killed, the system does not restart the service on its own; rows left
        // with ENVIADO = 0 are picked up on the next start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("servicioVenta: ", "Sevicio Terminado");

    }


    //MÉTODO PARA ENVIAR LOS DATOS
    public void enviarVenta(String s) {
        // A new task per call, because an AsyncTask instance can be executed only once.
        EnviarTask objTask = new EnviarTask();
        objTask.execute(s);
    }

    //CREACIÓN DE TAREA ASÍNCRONA
    private class EnviarTask extends AsyncTask<String, Void, Void> {

        /**
         * Text shown by onPostExecute; each code's outcome overwrites it, and a duplicate notice
         * replaces it at the end.
         */
        String mensaje;
        String NUMVENTAFINAL, CODVENTAFINAL = "";

        public EnviarTask() {
        }

        private ObjectAnimator anim;
        private ProgressBar miprogress;

        /**
         * Its ConexionBD() supplies every server connection; each use sits in try-with-resources,
         * so the connection closes after each check or batch.
         */
        MainActivity Main = new MainActivity();

        @Override
        protected Void doInBackground(String... strings) {

            duplicadas = "";
            // Stays so when no cobranza reaches the server, for example when it cannot be reached.
            mensaje = "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO";
            AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase BD = conn.getWritableDatabase();

            // DISTINCT makes each code handled once even when several local rows share it; rows
            // marked ENVIADO = 1 after a successful upload are not selected again.
            String cobranzas = "SELECT DISTINCT CODCOBRANZA FROM COBRANZAS WHERE ENVIADO = 0 " + "";

            Cursor cur0 = BD.rawQuery(cobranzas, null);
            while (cur0.moveToNext()) {
                codcobranza = cur0.getString(0);

                // Per-code reset: without it, fragments and parameters of the previous cobranza
                // would be sent again under the new @CODIGOCOB.
                CODCOBRANZAFINAL = null;
                sqlAfectada = "";
                sqlNC = "";
                sqlTarjeta = "";
                sqlCheque = "";
                sqlCabecera = "";
                sqlDefinido = "";
                impCabecera = 0;
                enviarAfec = "0";
                // Each list holds values in the order of the ? placeholders of its fragment; the
                // lists are later joined in the same order as the fragments.
                List<String> parCabecera = new ArrayList<>();
                List<String> parCheque = new ArrayList<>();
                List<String> parTarjeta = new ArrayList<>();
                List<String> parNC = new ArrayList<>();
                List<String> parDefinido = new ArrayList<>();
                List<String> parAfectada = new ArrayList<>();

                try {

                    // Every row of this code is read; the FACTURAAFECTADA step afterwards uses the
                    // values the last row leaves behind.
                    String sqlCobranza = "SELECT CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE," +
                            "CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPOCOBRO, IMPORTECOBRO, SALDOCOBRO," +
                            "FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA," +
                            "VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD FROM COBRANZAS WHERE CODCOBRANZA = " + codcobranza;
                    Cursor cur1 = BD.rawQuery(sqlCobranza, null);
                    while (cur1.moveToNext()) {
                        CODCOBRANZA = cur1.getString(0);
                        CODUSUARIO = cur1.getString(1);
                        CODEMPRESA = cur1.getString(2);
                        CODSUCURSAL = cur1.getString(3);
                        CODMONEDA = cur1.getString(4);
                        MON_CODMONEDA = cur1.getString(5);
                        MONEDARECIBO = cur1.getString(6);
                        // CODCOMPROBANTE is fixed to "19" for every upload; the selected column at
                        // index 7 is not read.
                        CODCOMPROBANTE = "19";
                        CODCOBRADOR = cur1.getString(8);
                        CODCLIENTE = cur1.getString(9);
                        CODFORCOBRO = cur1.getString(10);
                        NUMCOMPROBANTE = cur1.getString(11);
                        TIPCOBRO = cur1.getString(12);
                        IMPORTECOBRO = cur1.getString(13);
                        SALDOCOBRO = cur1.getString(14);
                        FECHACOBRO = cur1.getString(15);
                        TOTALDESCUENTO = cur1.getString(16);
                        COTIZACION1 = cur1.getString(17);
                        COTIZACION2 = cur1.getString(18);
                        COTIZACION1MR = cur1.getString(19);
                        COTIZACION2MR = cur1.getString(20);
                        FECGRA = cur1.getString(21);
                        VUELTOMR = cur1.getString(22);
                        FECHAPROCESO = cur1.getString(23);
                        IMPORTERECIBO = cur1.getString(24);
                        SALDORECIBO = cur1.getString(25);
                        GPS_LATITUD = cur1.getString(26);
                        GPS_LONGITUD = cur1.getString(27);

                        // Closing the connection closes the check's statement and result set.
                        try (Connection cn = Main.ConexionBD()) {
                            String comprobacion = "select NUMCOMPROBANTE from COBRANZAS where NUMCOMPROBANTE = ? AND CODCOBRADOR = ?";
                            PreparedStatement psComprobacion = cn.prepareStatement(comprobacion);
                            psComprobacion.setString(1, NUMCOMPROBANTE);
                            psComprobacion.setString(2, CODCOBRADOR);
                            ResultSet rst = psComprobacion.executeQuery();
                            if (rst.next()) {
                                // Ya existe en el servidor: no se reenvía
                                duplicadas += NUMCOMPROBANTE + ",";
                                // Breaking out of the row loop with enviarAfec "0" sends nothing
                                // for this code, and its ENVIADO stays 0.
                                enviarAfec = "0";
                                break;
                            } else {
                                enviarAfec = "1";

                                if (impCabecera == 0) {
                                    // The server computes the new code: with MAX(CODCOBRANZA) 41
                                    // it is 42, and on an empty table ISNULL gives 0, so 1. Every
                                    // later statement of the batch uses @CODIGOCOB.
                                    sqlCabecera = "DECLARE @CODIGOCOB AS NUMERIC(18) \n" +
                                            "BEGIN \n" +
                                            "       SET @CODIGOCOB = (SELECT ISNULL(MAX(CODCOBRANZA), 0) + 1 FROM COBRANZAS) \n" +
                                            "END \n";
                                    impCabecera = 1;
                                }

                                // The 27 values bound below fill the columns after CODCOBRANZA,
                                // which takes @CODIGOCOB; their order must follow the column list.
                                sqlCabecera += "INSERT INTO COBRANZAS (CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, " +
                                        "MONEDARECIBO, CODCOMPROBANTE, CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO, " +
                                        "SALDOCOBRO, FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA, " +
                                        "VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD)  values (@CODIGOCOB," +
                                        "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)\n";
                                parCabecera.addAll(Arrays.asList(CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE,
                                        CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO,
                                        SALDOCOBRO, FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR,
                                        COTIZACION2MR, FECGRA, VUELTOMR, FECHAPROCESO, IMPORTERECIBO,
                                        SALDORECIBO, GPS_LATITUD, GPS_LONGITUD));

                                sqlCabecera += "\n INSERT INTO CAJAFACTURASCREDITO (CODCOBRANZA, MON_CODMONEDA, CODFORCOBRO) VALUES (@CODIGOCOB, ?, ?) \n";
                                // CODMONEDA, not MON_CODMONEDA, is bound to the MON_CODMONEDA
                                // column.
                                parCabecera.addAll(Arrays.asList(CODMONEDA, CODFORCOBRO));
                                // Switching on a null String throws NullPointerException, which is
                                // not an SQLException, so it escapes this loop and is logged by
                                // the outer catch. Case "1" adds no detail statements.
                                switch (CODFORCOBRO) {
                                    case "1":
                                        break;
                                    case "2":
                                        // One CHEQUERECIBIDO insert per local cheque, each with 14
                                        // values; CODESTADO is the literal 1 and CODMONEDA fills
                                        // both CODMONEDA and COB_CODMONEDA.
                                        String sqlCheques = "SELECT NUMCHEQUE, CODBANCO, FECHAVCTO, LIBRADOR, IMPORTE FROM CHEQUERECIBIDO WHERE CODCOBRANZA = " + CODCOBRANZA;
                                        Cursor cur4 = BD.rawQuery(sqlCheques, null);
                                        while (cur4.moveToNext()) {
                                            NUMCHEQUE = cur4.getString(0);
                                            CODBANCO = cur4.getString(1);
                                            FECHAVTO = cur4.getString(2);
                                            LIBRADOR = cur4.getString(3);
                                            String IMPORTECHEQUE = cur4.getString(4);

                                            sqlCheque += "\n INSERT INTO CHEQUERECIBIDO (NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA,COB_CODMONEDA,CODFORCOBRO,CODESTADO," +
                                                    "CODUSUARIO,CODEMPRESA, FECHAVCTO,IMPORTE, COTIZACION1, COTIZACION2, FECGRA, LIBRADOR) VALUES(?,?,?,?" +
                                                    ",@CODIGOCOB,?,?,1,?,?,?,?,?,?,?,?) \n";
                                            parCheque.addAll(Arrays.asList(NUMCHEQUE, CODMONEDA, CODSUCURSAL, CODBANCO,
                                                    CODMONEDA, CODFORCOBRO, CODUSUARIO, CODEMPRESA, FECHAVTO, IMPORTECHEQUE, COTIZACION1, COTIZACION2, FECGRA, LIBRADOR));

                                        }
                                        cur4.close();

                                        break;
                                    case "4":
                                        // Only the first NOTACREDITO row is read; when there is
                                        // none NUMNC stays null and is bound as null.
                                        String sqlNotaCredito = "SELECT NUMNOTACREDITO FROM NOTACREDITO WHERE CODCOBRANZA = " + CODCOBRANZA;
                                        Cursor cur5 = BD.rawQuery(sqlNotaCredito, null);
                                        NUMNC = null;
                                        if (cur5.moveToFirst()) {
                                            NUMNC = cur5.getString(0);
                                        }
                                        // Assigned and its list cleared rather than appended, so a
                                        // batch carries at most one credit note; CODCOMPROBANTE 9
                                        // and ESTADO 0 are literals and IMPORTECOBRO is the
                                        // amount.
                                        sqlNC = "\n INSERT INTO NOTACREDITO (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODCOMPROBANTE,NUMNOTACREDITO,IMPORTE,ESTADO," +
                                                "CODMONEDANC,COTIZACION1, COTIZACION2, CODDEVOLUCION) VALUES(@CODIGOCOB,?,?,9,?,?,0,?,?,?,null) \n";
                                        parNC.clear();
                                        parNC.addAll(Arrays.asList(CODMONEDA, CODFORCOBRO, NUMNC, IMPORTECOBRO, CODMONEDA, COTIZACION1, COTIZACION2));
                                        cur5.close();

                                        break;
                                    case "3":
                                        // Like the credit note: the first TARJETA row only, one
                                        // insert of 8 values with ESTADO 0, replaced rather than
                                        // appended.
                                        String sqlTarjetas = "SELECT CODTARJETA, NUMTARJETA FROM TARJETA WHERE CODCOBRANZA = " + CODCOBRANZA;
                                        Cursor cur6 = BD.rawQuery(sqlTarjetas, null);
                                        CODTARJETA = NUMTARJETA = null;
                                        if (cur6.moveToFirst()) {
                                            CODTARJETA = cur6.getString(0);
                                            NUMTARJETA = cur6.getString(1);
                                        }
                                        sqlTarjeta = "\n INSERT INTO TARJETA (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODTARJETA,NUMTARJETA,IMPORTE,ESTADO," +
                                                "CODMONEDATAR,COTIZACION1, COTIZACION2) VALUES(@CODIGOCOB,?,?,?,?," +
                                                "?,0,?,?,?)\n";
                                        parTarjeta.clear();
                                        parTarjeta.addAll(Arrays.asList(CODMONEDA, CODFORCOBRO, CODTARJETA, NUMTARJETA,
                                                IMPORTECOBRO, CODMONEDA, COTIZACION1, COTIZACION2));
                                        cur6.close();

                                        break;
                                    default:
                                        // Any other CODFORCOBRO: one DEFINIDOS insert per local
                                        // row matching both code and payment form, with
                                        // CODDEFINIDO computed on the server as MAX + 1 inside
                                        // each insert.
                                        String sqlDefinidos = "SELECT DESDEFINIDO, IMPORTE FROM DEFINIDOS WHERE CODCOBRANZA = " + CODCOBRANZA + " AND CODFORCOBRO = " + CODFORCOBRO;
                                        Cursor cur2 = BD.rawQuery(sqlDefinidos, null);
                                        while (cur2.moveToNext()) {
                                            DESDEFINIDO = cur2.getString(0);
                                            IMPORTE = cur2.getString(1);

                                            sqlDefinido += "\n INSERT INTO DEFINIDOS (CODDEFINIDO,CODCOBRANZA,CODMONEDA,CODFORCOBRO,DESDEFINIDO, IMPORTE) " +
                                                    "VALUES((SELECT MAX(CODDEFINIDO) + 1 FROM DEFINIDOS), @CODIGOCOB,?,?,?,?) \n";
                                            parDefinido.addAll(Arrays.asList(CODMONEDA, CODFORCOBRO, DESDEFINIDO, IMPORTE));
                                        }
                                        cur2.close();

                                        break;
                                }

                                // This SELECT returns the new code as MAXCOB, which is read after
                                // execution to confirm the upload.
                                sqlCabecera += " \n SELECT @CODIGOCOB AS MAXCOB \n";
                            }
                        } catch (SQLException ex) {
                            // A failed connection or check leaves the row loop; enviarAfec keeps
                            // the value set by earlier rows.
                            break;
                        }
                    }
                    cur1.close();

                    // Only a code whose last checked row was new on the server is uploaded.
                    if (enviarAfec.equals("1")) {
                        try (Connection cn = Main.ConexionBD()) {
                            // Instalment payments come from local SQLite; cn is used only for the
                            // batch below.
                            String sqlAfectadas = "select CODFORCOBRO, CODNUMEROCUOTA, CODVENTA, IMPORTE, FECGRA from FACTURAAFECTADA where CODCOBRANZA = " + CODCOBRANZA;
                            Cursor cursorAfectadas = BD.rawQuery(sqlAfectadas, null);

                            while (cursorAfectadas.moveToNext()) {
                                CODFORCOBRO = cursorAfectadas.getString(0);
                                CODNUMEROCUOTA = cursorAfectadas.getString(1);
                                CODVENTA1 = cursorAfectadas.getString(2);
                                IMPORTE = cursorAfectadas.getString(3);
                                FECGRA = cursorAfectadas.getString(4);

                                // Each row adds this insert with 8 values and the FACTURACOBRAR
                                // update with 3, so 11 values go to parAfectada; the server
                                // computes CODAFECTADA as MAX + 1 per insert.
                                sqlAfectada += "\n INSERT INTO FACTURAAFECTADA (CODAFECTADA,CODUSUARIO,CODEMPRESA,CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODNUMEROCUOTA," +
                                        "CODVENTA,IMPORTE,FECGRA) VALUES((SELECT MAX(CODAFECTADA) + 1 FROM FACTURAAFECTADA),"
                                        + "?,?,@CODIGOCOB,?,?,?,?,?,?)\n";
                                parAfectada.addAll(Arrays.asList(CODUSUARIO, CODEMPRESA, CODMONEDA, CODFORCOBRO, CODNUMEROCUOTA, CODVENTA1, IMPORTE, FECGRA));

                                // Lowers the instalment's balance by the amount paid: SALDOCUOTA
                                // 500 and IMPORTE 200 leave 300.
                                sqlAfectada += "\n UPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - ? WHERE CODVENTA = ? AND CODNUMEROCUOTA = ?\n";
                                parAfectada.addAll(Arrays.asList(IMPORTE, CODVENTA1, CODNUMEROCUOTA));

                                // Planilla number of the paid sale from local VENTAS; null when
                                // not found, and then bound as null.
                                String sqlPlanilla = "SELECT NROPLANILLA FROM VENTAS WHERE CODVENTA = " + CODVENTA1;
                                Cursor cur3 = BD.rawQuery(sqlPlanilla, null);
                                NROPLANILLA = null;
                                if (cur3.moveToFirst()) {
                                    NROPLANILLA = cur3.getString(0);
                                }
                                cur3.close();

                                // Appended to sqlCabecera after its SELECT, with its 2 values
                                // added to parCabecera, so these placeholders stay ahead of the
                                // cheque and later fragments, as the join below requires.
                                // CODCOMPROBANTEPLA takes the highest CODCOMPROBANTE of
                                // DOCUMENTOSENTREGADOS for that planilla.
                                sqlCabecera += "\n UPDATE COBRANZAS SET NUMEROPLANILLA =  ?"
                                        + ", CODCOMPROBANTEPLA = (SELECT MAX(CODCOMPROBANTE) FROM DOCUMENTOSENTREGADOS WHERE NUMEROPLANILLA = ?) WHERE CODCOBRANZA = @CODIGOCOB\n";
                                parCabecera.addAll(Arrays.asList(NROPLANILLA, NROPLANILLA));
                            }

                            // The fragment order here must equal the list order below, since the
                            // i-th value binds the i-th ? across the whole text. Example: a
                            // CODFORCOBRO 1 cobranza with one afectada has 27 + 2 + 2 header
                            // values, then 11, so 42 parameters.
                            String inserts = sqlCabecera + sqlCheque + sqlTarjeta + sqlNC + sqlDefinido + sqlAfectada;

                            List<String> parametros = new ArrayList<>();
                            parametros.addAll(parCabecera);
                            parametros.addAll(parCheque);
                            parametros.addAll(parTarjeta);
                            parametros.addAll(parNC);
                            parametros.addAll(parDefinido);
                            parametros.addAll(parAfectada);

                            PreparedStatement stmt = cn.prepareStatement(inserts);
                            // JDBC indices start at 1, hence i + 1; every value is bound as a
                            // string and left to the server to convert.
                            for (int i = 0; i < parametros.size(); i++) {
                                stmt.setString(i + 1, parametros.get(i));
                            }
                            ResultSet result = stmt.executeQuery();

                            // Only when the server returns MAXCOB are the local rows marked sent;
                            // otherwise ENVIADO stays 0 and the code is retried on a later start.
                            if (result.next()) {

                                CODCOBRANZAFINAL = result.getString("MAXCOB");
                                ContentValues reg = new ContentValues();
                                reg.put("ENVIADO", "1");
                                // Marks every local row of this code, not just the last one read.
                                BD.update("COBRANZAS", reg, "CODCOBRANZA=" + CODCOBRANZA, null);
                                mensaje = "COBRANZA ENVIADA !";
                            }
                            result.close();
                            stmt.close();

                        } catch (Exception ex) {
                            // A toast cannot be shown from this thread; onPostExecute shows mensaje.
                            mensaje = "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO";
                        }
                    }
                } catch (Exception ex) {
                    // Errors outside the server batch, such as SQLite failures or a null
                    // CODFORCOBRO, are logged for this code and the loop moves on to the next one.
                    Log.e("asyntaskCob: ", "cobranza " + codcobranza + " no enviada: " + ex);
                }
            }
            cur0.close();
            BD.close();
            // A duplicate notice replaces any other message, keeping the trailing comma: values
            // 120 and 121 give "Lo(s) recibo(s) 120,121, ya se enviaron".
            if (!duplicadas.equals("")) {
                mensaje = "Lo(s) recibo(s) " + duplicadas + " ya se enviaron";
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("asyntaskCob: ", "Tarea creada");

            // Runs on the UI thread before doInBackground starts.
            Toast.makeText(getApplicationContext(), "Cobranza Guardado, Enviando...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(Void params) { //Acciones que se ejecutaran luego de finalizar la tarea
            super.onPostExecute(params);
            Log.e("asyntaskCob: ", "tarea terminada");

            // Runs on the UI thread after doInBackground returns, showing the mensaje it left.
            Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();

            cancel(true);


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e("asyntaskCob: ", "tarea cancelada");
        }


    }
}
