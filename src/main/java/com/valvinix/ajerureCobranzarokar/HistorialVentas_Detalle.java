/*
 * Lists the collections (cobranzas) stored in the on-device SQLite database and uploads the unsent
 * ones to a remote database through JDBC as T-SQL. A spinner picks the filter. The matching method
 * (Todas, Enviadas, NoEnviadas or InicioFin) rebuilds ListaSQlite and a fresh ArrayAdapter,
 * optionally narrowed by a date typed into a masked DD-MM-YYYY field. A long press stores the row
 * index in codelim, and Modificar parses that row's text back into a receipt number and FECGRA to
 * open Impresion. Three upload paths exist: Enviar builds one batch per cobranza, Enviar_ANT runs
 * each statement separately, and Enviar_pra runs EnviarTask, which wraps each batch in a
 * server-side transaction. All of them share the instance fields as scratch state, and they set a
 * local row's ENVIADO to 1 only after the server returns a code.
 */
package com.valvinix.ajerureCobranzarokar;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class HistorialVentas_Detalle extends AppCompatActivity {

    /**
     * Shows the rows of whichever filter was chosen last, sent and unsent alike; every listing
     * method replaces its adapter.
     */
    ListView ListViewNoEnviadas;
    /**
     * Display strings of the current listing, each shaped "NUMCOMPROBANTE  |  ENVIADO  |  amount
     * |  FECGRA". Modificar splits this text on the separators, so the layout must stay in step
     * with that parsing. The upload methods use an empty list to mean nothing is pending.
     */
    ArrayList<String> ListaSQlite;
    Button enviar;
    /**
     * The upper-case String fields each hold one column of the row being read or sent. Each upload
     * loop overwrites them row by row, so a value is only meaningful inside the iteration that
     * assigned it.
     */
    public String FECHAVTO;
    public String CODCOBRANZA;
    /**
     * Used only by Enviar_ANT: the local cobranza code that was last paired with CODCOBRANZAFINAL.
     */
    public String CODCOBRANZA2;
    public String CODBANCO;
    public String DESDEFINIDO;
    public String IMPORTE;
    public String CODFORCOBRO;
    String CODCOBRADOR;
    String FECHACOBRO;
    String NUMERORECIBO;
    /**
     * Set by Modificar from IMPORTERECIBO through Cursor.getDouble.
     */
    public Double TOTAL;
    String enviado;
    public int impCabecera;
    /**
     * Closing part of the EnviarTask batch: the final SELECT, the COMMIT and the CATCH block.
     */
    public String sqlCommit;
    public String sqlAfectada;
    public String sqlDefinido;
    public String sqlTarjeta;
    public String sqlCheque;
    public String sqlCabecera;
    public String sqlNC;
    /**
     * Status text written by EnviarTask for every cobranza and shown by onPostExecute. Because
     * each cobranza overwrites it, the final dialog shows the outcome of the last cobranza
     * processed.
     */
    public String mensaje;
    /**
     * Comma-terminated list of receipt numbers the server already had, for example "001-5,001-9,".
     * Enviar appends to it, while Enviar_ANT replaces it.
     */
    public String duplicadas;
    /**
     * Enviar sets this to "1" when a row's header was built and to "0" when the receipt was a
     * duplicate. It is read after the row loop to decide whether to send.
     */
    public String enviarAfec;
    public String CODLIB;
    /**
     * Code the server assigned to the cobranza, read back from the MAXCOB column. Enviar_ANT also
     * treats null as "no header sent yet for this cobranza".
     */
    public String CODCOBRANZAFINAL;
    public String CODVENTA1;
    public String COTIZACION1;
    public String COTIZACION1MR;
    public String COTIZACION2MR;
    public String COTIZACION2;
    public String FECGRA;
    public String TOTALDESCUENTO;
    public String CODMONEDA;
    String CODCLIENTE;
    public String TIPCOBRO;
    public String IMPORTECOBRO;
    public String FECGRA_COB;
    public String CODNUMEROCUOTA;
    public String NROCUOTA;
    public String CODTARJETA;
    public String NUMTARJETA;
    public String SALDOCOBRO;
    public String SALDOCUOTA;
    public String FECHAPROCESO;
    public String IMPORTERECIBO;
    public String SALDORECIBO;
    public String MONEDARECIBO;
    public String VUELTOMR;
    public String NUMNC;
    /**
     * Row count of the last NoEnviadas listing, kept as text. EnviarTask parses it for the
     * progress maximum. It is assigned only when that listing found rows, so otherwise it keeps an
     * earlier value.
     */
    public String cantidadventa;
    String numcomprobante;
    /**
     * Length of the receipt number in the selected row: the index two characters before the first
     * '|'.
     */
    public int pos;
    public String NUMCOMPROBANTE;
    public String NROPLANILLA;
    /**
     * Index of the long-pressed row in ListaSQlite. Modificar reads it, so it is only valid while
     * the same list is displayed.
     */
    public int codelim;
    public String NUMCHEQUE;
    public String LIBRADOR;
    public String CODSUCURSAL;
    public String CODEMPRESA;
    public String MON_CODMONEDA;
    public String CODCOMPROBANTE;
    public String CODUSUARIO;
    String codcobranza;
    private Spinner filtro;
    String nomcliE;
    String nomcobE;
    /**
     * Number of cobranzas the server accepted during the last EnviarTask run, as text. It is
     * assigned after the loop and read in onPostExecute.
     */
    public String progresoEnvio;
    public String CODDEFINIDO;
    private EditText fecha;
    String GPS_LATITUD;
    String GPS_LONGITUD;
    public String CODAFECTADA;

    /**
     * A MainActivity created with new. This class uses it only for ConexionBD() and the CONEX
     * flag.
     */
    MainActivity Main = new MainActivity();
    ArrayAdapter adapter;
    /**
     * Progress dialog for the running upload. Its maximum is set from cantidadventa just before it
     * is shown.
     */
    public static ProgressDialog progressDialog;
    /**
     * Summary dialog shown when EnviarTask finishes. Its bar shows how many of the listed
     * cobranzas were accepted.
     */
    public static ProgressDialog progressDialog2;
    /**
     * Text of the spinner entry chosen last. It is matched case by case in the selection listener.
     */
    String Opcion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Creates both dialogs, the date mask, the spinner and the list listeners. No rows are
        // loaded until a spinner entry other than "OPCIONES" is selected.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_ventas_detalle);

        //region Procesar
        //Diálogo de progreso del envío
        progressDialog = new ProgressDialog(this);
        // The horizontal style with indeterminate off lets incrementProgressBy move a real bar
        // against the maximum set later.
        progressDialog.setMessage("Enviando....");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        //endregion

        //region final
        //Diálogo final del envío
        progressDialog2 = new ProgressDialog(this);
        // The message set here is replaced in onPostExecute by one that includes mensaje.
        progressDialog2.setMessage("Venta(s) Enviada(s)....");
        progressDialog2.setIndeterminate(false);
        progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog2.setCancelable(true);
        //endregion

        //region Fecha
        //Máscara de fecha DD-MM-YYYY
        TextWatcher tw = new TextWatcher()
        {
            // Last text this watcher wrote into fecha. Calling setText below fires onTextChanged
            // again, and the equality check against current ends that second pass instead of
            // reformatting forever.
            private String current = "";
            // Placeholder letters used to pad a date that has fewer than eight digits.
            private String ddmmyyyy = "DDMMYYYY";
            // Used only to find how many days the chosen month has; no date is read from it.
            private Calendar cal = Calendar.getInstance();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any edit to the date puts the spinner back on "OPCIONES", which matches no case
                // in the listener, so the list is reloaded only when the user picks a filter again
                // with the new date.
                filtro.setSelection(0);

                if (!s.toString().equals(current))
                {
                    // Keeps digits only: the first alternative removes every character that is
                    // neither a digit nor a dot, and the second removes dots. Typing "12-0" yields
                    // "120".
                    String clean = s.toString().replaceAll("[^\\d.]|\\.", "");
                    String cleanC = current.replaceAll("[^\\d.]|\\.", "");

                    int cl = clean.length();
                    // Cursor position in the formatted text: one step per digit plus one per dash
                    // already passed. The loop adds one for each complete pair among the first
                    // four digits. For example, 3 digits give 4 and 5 digits give 7.
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2)
                    {
                        sel++;
                    }
                    // Same digits as before means a dash was deleted, so the cursor steps back one
                    // place instead of staying after the dash.
                    if (clean.equals(cleanC)) sel--;

                    if (clean.length() < 8)
                    {
                        // Pads with the remaining placeholder letters: "120" becomes "120MYYYY",
                        // which is shown as "12-0M-YYYY".
                        clean = clean + ddmmyyyy.substring(clean.length());
                    }
                    else
                    {
                        // With eight or more digits only the first eight are used, split as day,
                        // month and year.
                        int day = Integer.parseInt(clean.substring(0, 2));
                        int mon = Integer.parseInt(clean.substring(2, 4));
                        int year = Integer.parseInt(clean.substring(4, 8));

                        // Month is clamped to 1..12 and year to 1900..2100 before they are set on
                        // cal. Month is set as mon - 1 because Calendar months count from zero.
                        mon = mon < 1 ? 1 : mon > 12 ? 12 : mon;
                        cal.set(Calendar.MONTH, mon - 1);
                        year = (year < 1900) ? 1900 : (year > 2100) ? 2100 : year;
                        cal.set(Calendar.YEAR, year);

                        // Caps the day at cal.getActualMaximum(DATE) once the month and year have
                        // been set on cal. Only values above the maximum are changed, so a typed
                        // day of 00 passes through.
                        day = (day > cal.getActualMaximum(Calendar.DATE)) ? cal.getActualMaximum(Calendar.DATE) : day;
                        // The year is at least 1900 after clamping, so "%02d" still prints four
                        // digits and the string is always eight characters long.
                        clean = String.format("%02d%02d%02d",day, mon, year);
                    }

                    // Inserts dashes at fixed offsets, so the text is always ten characters long,
                    // either digits or placeholder letters.
                    clean = String.format("%s-%s-%s", clean.substring(0, 2), clean.substring(2, 4), clean.substring(4, 8));

                    sel = sel < 0 ? 0 : sel;
                    // current is updated before setText, so the listener call that setText
                    // triggers sees equal text and returns.
                    current = clean;
                    fecha.setText(current);
                    // Keeps the cursor within 0..length, since the count above can exceed the text
                    // after padding.
                    fecha.setSelection(sel < current.length() ? sel : current.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // fecha is assigned before the watcher can fire, because the listener is attached only
        // after findViewById.
        fecha = (EditText) findViewById(R.id.fecha);
        fecha.addTextChangedListener(tw);
        //endregion

        enviar = (Button) findViewById(R.id.enviar);
        ListViewNoEnviadas = (ListView) findViewById(R.id.lista);
        ListaSQlite = new ArrayList<>();


        // Position 0, "OPCIONES", is a prompt with no handler. The other four entries each select
        // a listing method.
        filtro = (Spinner) findViewById(R.id.filtro);
        String[] opciones = {"OPCIONES", "TODAS", "ENVIADAS", "NO ENVIADAS", "INICIO - FIN"};
        ArrayAdapter adaptad = new ArrayAdapter(this, R.layout.spinner_item_ajerure, opciones);
        filtro.setAdapter(adaptad);
        filtro.setSelection(0);

        // A long press opens a small dialog; "Verificar" is the action that acts on the row.
        ListViewNoEnviadas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

                AlertDialog.Builder alertLong = new AlertDialog.Builder(HistorialVentas_Detalle.this);
                alertLong.setIcon(android.R.drawable.ic_dialog_alert);
                alertLong.setMessage("Seleccione: ");
                // This button only records the pressed position and opens nothing.
                alertLong.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        codelim = position;
                    }
                });
                alertLong.setNegativeButton("Verificar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        // The index is stored before Modificar runs, because Modificar reads
                        // codelim instead of taking a parameter.
                        codelim = position;
                        Modificar();
                    }
                });
                alertLong.show();
                // Returning true consumes the long press, so no ordinary click is delivered for
                // the same touch.
                return true;
            }
        });

        filtro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Uses the item text rather than the position, so the case labels must match the
                // strings in the opciones array exactly.
                Opcion = filtro.getSelectedItem().toString();


                switch (Opcion) {
                    case "TODAS":
                        Todas();
                        break;

                    case "ENVIADAS":
                        Enviadas();
                        break;

                    case "NO ENVIADAS":
                        NoEnviadas();
                        break;

                    case "INICIO - FIN":
                        InicioFin();
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Lists every cobranza, sent or not, optionally limited to one FECHACOBRO, and hides the send
     * button.
     */
    private void Todas() {
        ListaSQlite = new ArrayList<>();
        // NoEnviadas is the only method in this class that makes the send button visible; the
        // other listings hide it.
        enviar.setVisibility(View.INVISIBLE);
        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = conn.getWritableDatabase();
        String fechatexto = fecha.getText().toString();
        String fechafiltro;
        String[] fechaargs;
        // An empty field drops the WHERE clause. Any other text is bound as a parameter and
        // compared with FECHACOBRO as exact text. A half-typed value such as "12-0M-YYYY" is not
        // empty, so it is still used and matches no row.
        if (fechatexto.isEmpty()) {
            fechafiltro = "";
            fechaargs = null;
        } else {
            fechafiltro = " WHERE FECHACOBRO = ?";
            fechaargs = new String[]{fechatexto};
        }
        // DISTINCT applies to all five selected columns, so several local rows of one cobranza
        // collapse into one line only when those columns agree.
        Cursor fila = db.rawQuery("SELECT DISTINCT CODCOBRANZA, RTRIM(NUMCOMPROBANTE), ENVIADO, IMPORTERECIBO,\n" +
                "FECGRA FROM COBRANZAS \n " + fechafiltro, fechaargs);

        if (fila.moveToFirst()) {
            do {
                // Column 0 (CODCOBRANZA) is selected but not shown. IMPORTERECIBO goes through
                // Double.parseDouble and ponerPuntos before display.
                ListaSQlite.add(fila.getString(1) + "  |  " + fila.getString(2) + "  |  " + ponerPuntos(Double.parseDouble(fila.getString(3)))  + "  |  " + fila.getString(4));
            } while (fila.moveToNext());
        }
        fila.close();

        // A new adapter over the new list is needed because ListaSQlite was replaced by a new
        // object above.
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewNoEnviadas.setAdapter(adapter);
    }

    /**
     * Same as Todas but only rows with ENVIADO = 1. Here the date condition is joined with AND
     * because the query already has a WHERE clause.
     */
    private void Enviadas() {
        ListaSQlite = new ArrayList<>();
        enviar.setVisibility(View.INVISIBLE);
        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = conn.getWritableDatabase();
        String fechatexto = fecha.getText().toString();
        String fechafiltro;
        String[] fechaargs;
        if (fechatexto.isEmpty()) {
            fechafiltro = "";
            fechaargs = null;
        } else {
            fechafiltro = " AND FECHACOBRO = ?";
            fechaargs = new String[]{fechatexto};
        }
        Cursor fila = db.rawQuery("SELECT DISTINCT CODCOBRANZA, RTRIM(NUMCOMPROBANTE), ENVIADO,IMPORTERECIBO,\n" +
                "FECGRA FROM COBRANZAS \n" +
                "WHERE ENVIADO = 1 " + fechafiltro, fechaargs);

        if (fila.moveToFirst()) {
            do {
                ListaSQlite.add(fila.getString(1) + "  |  " + fila.getString(2) + "  |  " + ponerPuntos(Double.parseDouble(fila.getString(3)))  + "  |  " + fila.getString(4));
            } while (fila.moveToNext());
        }
        fila.close();

        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewNoEnviadas.setAdapter(adapter);
    }

    /**
     * Lists rows with ENVIADO = 0, shows the send button when any exist, and records how many
     * lines were listed.
     */
    private void NoEnviadas() {
        ListaSQlite = new ArrayList<>();
        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = conn.getWritableDatabase();
        String fechatexto = fecha.getText().toString();
        String fechafiltro;
        String[] fechaargs;
        if (fechatexto.isEmpty()) {
            fechafiltro = "";
            fechaargs = null;
        } else {
            fechafiltro = " AND FECHACOBRO = ?";
            fechaargs = new String[]{fechatexto};
        }
        Cursor fila = db.rawQuery("SELECT DISTINCT CODCOBRANZA, RTRIM(NUMCOMPROBANTE),ENVIADO,IMPORTERECIBO, FECGRA FROM COBRANZAS \n" +
                "WHERE ENVIADO = 0 " + fechafiltro, fechaargs);
        String cantrecibos;
        int recibos = 0;
        if (fila.moveToFirst()) {
            // The button is made visible only when rows exist. This method never hides it, so it
            // keeps whatever visibility it had before when the result is empty.
            enviar.setVisibility(View.VISIBLE);

            do {
                ListaSQlite.add(fila.getString(1) + "  |  " + fila.getString(2) + "  |  " + ponerPuntos(Double.parseDouble(fila.getString(3)))  + "  |  " + fila.getString(4));
                // Counts display lines, meaning distinct column combinations, not raw rows. The
                // count becomes the progress maximum in EnviarTask.
                recibos++;
            } while (fila.moveToNext());
            cantrecibos = String.valueOf(recibos);
            this.cantidadventa = cantrecibos;
        }
        fila.close();

        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewNoEnviadas.setAdapter(adapter);
    }

    /**
     * Lists every cobranza and ignores the date field entirely.
     */
    private void InicioFin() {
        ListaSQlite = new ArrayList<>();
        enviar.setVisibility(View.INVISIBLE);
        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = conn.getWritableDatabase();
        Cursor fila = db.rawQuery("SELECT DISTINCT CODCOBRANZA, RTRIM(NUMCOMPROBANTE),ENVIADO,IMPORTERECIBO,\n" +
                "FECGRA FROM COBRANZAS  ", null);

        if (fila.moveToFirst()) {
            do {
                ListaSQlite.add(fila.getString(1) + "  |  " + fila.getString(2) + "  |  " + ponerPuntos(Double.parseDouble(fila.getString(3))) + "  |  " + fila.getString(4));
            } while (fila.moveToNext());
        }
        fila.close();
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewNoEnviadas.setAdapter(adapter);
    }

    /**
     * Reopens the long-pressed cobranza in Impresion. The row text is split back into the receipt
     * number and FECGRA, and those two values look up the local CODCOBRANZA.
     */
    public void Modificar(){
        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = conn.getWritableDatabase();

        // codelim indexes the list currently displayed. If the list has changed since the long
        // press, this reads a different row or goes out of range.
        String cadena = ListaSQlite.get(codelim);

        // Número de comprobante: texto antes del primer separador
        for (int i = 0; i < cadena.length(); i++) {
            if (cadena.charAt(i) == '|') {
                pos = i - 2;
                numcomprobante = cadena.substring(0, pos);
                break;
            }
        }

        // FECGRA: texto después del último separador
        for (int i = cadena.length()-1; i > 0; i--) {
            if (cadena.charAt(i) == '|') {
                FECGRA_COB = cadena.substring(i+2, cadena.length()).trim();
                break;
            }
        }

        // The joins require a matching FACTURAAFECTADA and VENTAS row. If nothing matches,
        // codcobranza and enviado keep their previous values and the following query runs with
        // that older code.
        Cursor fila = db.rawQuery("SELECT C.CODCOBRANZA, C.ENVIADO FROM VENTAS V JOIN FACTURAAFECTADA F ON V.CODVENTA = F.CODVENTA "
                + "JOIN COBRANZAS C ON F.CODCOBRANZA = C.CODCOBRANZA "
                + "WHERE C.NUMCOMPROBANTE = ? AND C.FECGRA = ?", new String[]{numcomprobante, FECGRA_COB});
        if (fila.moveToFirst()) {
            codcobranza = fila.getString(0);
            enviado = fila.getString(1);
        }
        fila.close();

        // Loads the cobranza with its client and cobrador names into fields of this activity. Only
        // codcobranza is passed on to Impresion.
        Cursor c3 = db.rawQuery("\nSELECT C.FECHACOBRO, C.CODCOBRADOR, CL.CODCLIENTE,C.GPS_LATITUD, C.GPS_LONGITUD, RTRIM(CL.NOMBRE) AS NOMBRE, RTRIM(CL.APELLIDO)AS APELLIDO,RTRIM(CO.DESCOBRADOR) AS COBRADOR ,C.NUMCOMPROBANTE, C.ENVIADO, C.IMPORTERECIBO "
                + "FROM COBRANZAS AS C INNER JOIN CLIENTES AS CL ON C.CODCLIENTE = CL.CODCLIENTE "
                + " INNER JOIN COBRADOR  AS CO ON C.CODCOBRADOR = CO.CODCOBRADOR "
                + "WHERE C.CODCOBRANZA = " + codcobranza, null);
        if (c3.moveToFirst()) {
            FECHACOBRO = c3.getString(0);
            CODCOBRADOR = c3.getString(1);
            CODCLIENTE = c3.getString(2);
            GPS_LATITUD = c3.getString(3);
            GPS_LONGITUD = c3.getString(4);
            // The name is built as surname followed by first name.
            nomcliE = c3.getString(6) + " " + c3.getString(5);
            nomcobE = c3.getString(7);
            NUMERORECIBO = c3.getString(8);
            enviado = c3.getString(9);
            // Overwrites the ENVIADO value from the first query with the one from this row.
            TOTAL = c3.getDouble(10);

        }
        c3.close();

        Intent mod = new Intent(this, Impresion.class);
        mod.putExtra("codcobranza", codcobranza);
        // The "modificar" extra with value "1" is handed to Impresion alongside the cobranza code.
        mod.putExtra("modificar", "1");
        startActivity(mod);
    }

    /**
     * Formats an amount with the default-locale DecimalFormat, at most two decimals and no
     * trailing zeros, then turns every comma into a dot. With comma grouping and a dot decimal,
     * 1234.5 becomes "1,234.5" and then "1.234.5".
     */
    public String ponerPuntos(double monto) {
        DecimalFormat formateador = new DecimalFormat("###,###.##");
        return formateador.format(monto).replace(",", ".");
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted T-SQL literal: O'Neil becomes
     * O''Neil. null is returned unchanged, and concatenating it inside quotes produces the text
     * 'null'.
     */
    private static String sqlTexto(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Uploads every unsent cobranza, optionally only those for the typed date. Each cobranza
     * becomes one T-SQL batch sent through a single Statement. A cobranza is marked sent locally
     * once the batch returns a row. The View parameter is not read.
     */
    public void Enviar(View view) {

        // The check uses the displayed list, so a NoEnviadas listing must have run. The list is
        // cleared after each cobranza, so a second press is refused until the rows are listed
        // again.
        if (ListaSQlite.isEmpty()) {
            Toast.makeText(HistorialVentas_Detalle.this, "No hay ventas pendientes", Toast.LENGTH_SHORT).show();
            return;
        }
        duplicadas = "";
        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = conn.getWritableDatabase();
        String fechatexto = fecha.getText().toString();
        String fechafiltro;
        String[] fechaargs;
        if (fechatexto.isEmpty()) {
            fechafiltro = "";
            fechaargs = null;
        } else {
            fechafiltro = " AND FECHACOBRO = ?";
            fechaargs = new String[]{fechatexto};
        }

        // Each unsent local code is processed on its own. Failures are caught per cobranza, so one
        // failure does not stop the others.
        Cursor fila3 = db.rawQuery("SELECT DISTINCT CODCOBRANZA FROM COBRANZAS WHERE ENVIADO = 0 " + fechafiltro, fechaargs);

        while (fila3.moveToNext()) {
            codcobranza = fila3.getString(0);

            try {
                // Every fragment and the header flag are reset so that one cobranza's SQL never
                // leaks into the next batch.
                CODCOBRANZAFINAL = null;
                sqlAfectada = "";
                sqlNC = "";
                sqlTarjeta = "";
                sqlCheque = "";
                sqlCabecera = "";
                sqlDefinido = "";
                impCabecera = 0;

                // Reads all local rows of this cobranza, and each row adds its own header insert.
                // The local column TIPOCOBRO is written to the server column TIPCOBRO.
                Cursor filaC = db.rawQuery("SELECT CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, " +
                        "MONEDARECIBO, CODCOMPROBANTE,CODCOBRADOR, CODCLIENTE, CODFORCOBRO, " +
                        "NUMCOMPROBANTE, TIPOCOBRO, IMPORTECOBRO, SALDOCOBRO," +
                        "FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR," +
                        " COTIZACION2MR, FECGRA,VUELTOMR, FECHAPROCESO, " +
                        "IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD FROM COBRANZAS WHERE CODCOBRANZA = " + codcobranza, null);
                while (filaC.moveToNext()) {
                    CODCOBRANZA = filaC.getString(0);
                    CODUSUARIO = filaC.getString(1);
                    CODEMPRESA = filaC.getString(2);
                    CODSUCURSAL = filaC.getString(3);
                    CODMONEDA = filaC.getString(4);
                    MON_CODMONEDA = filaC.getString(5);
                    MONEDARECIBO = filaC.getString(6);
                    CODCOMPROBANTE = filaC.getString(7);
                    CODCOBRADOR = filaC.getString(8);
                    CODCLIENTE = filaC.getString(9);
                    CODFORCOBRO = filaC.getString(10);
                    NUMCOMPROBANTE = filaC.getString(11);
                    TIPCOBRO = filaC.getString(12);
                    IMPORTECOBRO = filaC.getString(13);
                    SALDOCOBRO = filaC.getString(14);
                    FECHACOBRO = filaC.getString(15);
                    TOTALDESCUENTO = filaC.getString(16);
                    COTIZACION1 = filaC.getString(17);
                    COTIZACION2 = filaC.getString(18);
                    COTIZACION1MR = filaC.getString(19);
                    COTIZACION2MR = filaC.getString(20);
                    FECGRA = filaC.getString(21);
                    VUELTOMR = filaC.getString(22);
                    FECHAPROCESO = filaC.getString(23);
                    IMPORTERECIBO = filaC.getString(24);
                    SALDORECIBO = filaC.getString(25);
                    GPS_LATITUD = filaC.getString(26);
                    GPS_LONGITUD = filaC.getString(27);

                    // Closing the connection closes the check's statement and result set.
                    try (Connection cn = Main.ConexionBD()) {

                        // Duplicate check on the server: the receipt counts as already sent if the
                        // server has any COBRANZAS row with the same NUMCOMPROBANTE and
                        // CODCOBRADOR.
                        PreparedStatement st1 = cn.prepareStatement("select NUMCOMPROBANTE from COBRANZAS where NUMCOMPROBANTE = ? AND CODCOBRADOR = ?");
                        st1.setString(1, NUMCOMPROBANTE);
                        st1.setString(2, CODCOBRADOR);
                        ResultSet fila5 = st1.executeQuery();
                        if (!fila5.next()) {
                            enviarAfec = "1";

                            // The first row opens the batch by declaring @CODIGOCOB as the
                            // server's MAX(CODCOBRANZA) + 1, or 1 when the table is empty. Later
                            // rows reuse the variable, so all rows of the cobranza share one
                            // server code: with a maximum of 41, each insert uses 42. Numeric
                            // fields are concatenated bare and text fields are quoted through
                            // sqlTexto.
                            sqlCabecera += ((impCabecera == 0 ? new StringBuilder().append("DECLARE @CODIGOCOB AS NUMERIC(18) \n")
                                    .append("BEGIN \n       SET @CODIGOCOB = (SELECT ISNULL(MAX(CODCOBRANZA), 0) + 1 FROM COBRANZAS) \n")
                                    .append("END \n").toString() : ""))
                                    + "INSERT INTO COBRANZAS (CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, "
                                    + "MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE, CODCOBRADOR, CODCLIENTE, CODFORCOBRO, "
                                    + "NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO, SALDOCOBRO, FECHACOBRO, TOTALDESCUENTO, COTIZACION1, "
                                    + "COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA, VUELTOMR, FECHAPROCESO, IMPORTERECIBO, "
                                    + "SALDORECIBO, GPS_LATITUD, GPS_LONGITUD)  values (@CODIGOCOB," + CODUSUARIO + "," + CODEMPRESA + "," + CODSUCURSAL +
                                    "," + CODMONEDA + "," + MON_CODMONEDA + "," + MONEDARECIBO + "," + CODCOMPROBANTE + "," +
                                    CODCOBRADOR + "," + CODCLIENTE + "," + CODFORCOBRO + ",'" + sqlTexto(NUMCOMPROBANTE) + "'," + TIPCOBRO + "," +
                                    IMPORTECOBRO + "," + SALDOCOBRO + ",'" + sqlTexto(FECHACOBRO) + "'," + TOTALDESCUENTO + "," +
                                    COTIZACION1 + "," + COTIZACION2 + "," + COTIZACION1MR + "," + COTIZACION2MR + ",'" +
                                    sqlTexto(FECGRA) + "'," + VUELTOMR + ",'" + sqlTexto(FECHAPROCESO) + "'," + IMPORTERECIBO + "," + SALDORECIBO + "," +
                                    "'" + sqlTexto(GPS_LATITUD) + "','" + sqlTexto(GPS_LONGITUD) + "')\n\n " +
                                    "INSERT INTO CAJAFACTURASCREDITO (CODCOBRANZA, MON_CODMONEDA, CODFORCOBRO) VALUES (@CODIGOCOB, " +
                                    CODMONEDA + "," + CODFORCOBRO + ") \n";

                            impCabecera = 1;

                            // The payment form decides the extra inserts. "1" adds nothing, "2"
                            // and "7" copy cheques, "3" a card, "4" a credit note, and any other
                            // value copies DEFINIDOS rows. A null CODFORCOBRO throws in the
                            // switch, and the outer catch shows the alert.
                            switch (CODFORCOBRO) {
                                case "1":
                                    break;

                                case "2":
                                    // Cheques are read by the local CODCOBRANZA but inserted under
                                    // @CODIGOCOB with CODESTADO 1. This local IMPORTE variable is
                                    // the cheque amount and hides the field of the same name.
                                    Cursor filad = db.rawQuery("SELECT NUMCHEQUE, CODBANCO, FECHAVCTO, LIBRADOR, IMPORTE FROM CHEQUERECIBIDO WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                    while (filad.moveToNext()) {
                                        NUMCHEQUE = filad.getString(0);
                                        CODBANCO = filad.getString(1);
                                        FECHAVTO = filad.getString(2);
                                        LIBRADOR = filad.getString(3);
                                        String IMPORTE = filad.getString(4);

                                        // Appended, so every cheque of every row of the cobranza
                                        // ends up in the batch.
                                        sqlCheque =  sqlCheque + "\n INSERT INTO CHEQUERECIBIDO (NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA,COB_CODMONEDA,CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA," +
                                                " FECHAVCTO,IMPORTE, COTIZACION1, COTIZACION2, FECGRA, LIBRADOR) VALUES('" + sqlTexto(NUMCHEQUE) + "'," + CODMONEDA + "," + CODSUCURSAL + "," + CODBANCO + ",@CODIGOCOB," + CODMONEDA + "," +
                                                CODFORCOBRO + ",1," + CODUSUARIO + "," + CODEMPRESA + ",'" + sqlTexto(FECHAVTO) + "'," + IMPORTE + "," + COTIZACION1 + "," + COTIZACION2 + ",'" +
                                                sqlTexto(FECGRA) + "','" + sqlTexto(LIBRADOR) + "') \n";
                                    }
                                    filad.close();
                                    break;

                                case "7":
                                    Cursor filad1 = db.rawQuery("SELECT NUMCHEQUE, CODBANCO, FECHAVCTO, LIBRADOR, IMPORTE FROM CHEQUERECIBIDO WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                    while (filad1.moveToNext()) {
                                        NUMCHEQUE = filad1.getString(0);
                                        CODBANCO = filad1.getString(1);
                                        FECHAVTO = filad1.getString(2);
                                        LIBRADOR = filad1.getString(3);
                                        String IMPORTE = filad1.getString(4);

                                        sqlCheque =  sqlCheque + "\n INSERT INTO CHEQUERECIBIDO (NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA,COB_CODMONEDA,CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA," +
                                                " FECHAVCTO,IMPORTE, COTIZACION1, COTIZACION2, FECGRA, LIBRADOR) VALUES('" + sqlTexto(NUMCHEQUE) + "'," + CODMONEDA + "," + CODSUCURSAL + "," + CODBANCO + ",@CODIGOCOB," + CODMONEDA + "," +
                                                CODFORCOBRO + ",1," + CODUSUARIO + "," + CODEMPRESA + ",'" + sqlTexto(FECHAVTO) + "'," + IMPORTE + "," + COTIZACION1 + "," + COTIZACION2 + ",'" +
                                                sqlTexto(FECGRA) + "','" + sqlTexto(LIBRADOR) + "') \n";
                                    }
                                    filad1.close();
                                    break;

                                case "3":
                                    // Only the first card row is read. sqlTarjeta is replaced
                                    // rather than appended, so the batch holds one card insert.
                                    // When no row is found, CODTARJETA and NUMTARJETA keep earlier
                                    // values. The amount is the row's IMPORTECOBRO.
                                    Cursor filaf = db.rawQuery("SELECT CODTARJETA, NUMTARJETA FROM TARJETA WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                    if (filaf.moveToFirst()) {
                                        CODTARJETA = filaf.getString(0);
                                        NUMTARJETA = filaf.getString(1);
                                    }

                                    sqlTarjeta = "\n INSERT INTO TARJETA (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODTARJETA,NUMTARJETA,IMPORTE,ESTADO,CODMONEDATAR,COTIZACION1, COTIZACION2)" +
                                            " VALUES(@CODIGOCOB," + CODMONEDA + "," + CODFORCOBRO + "," + CODTARJETA + ",'" + sqlTexto(NUMTARJETA) + "'," + IMPORTECOBRO + ",0," + CODMONEDA + "," + COTIZACION1 + "," + COTIZACION2 + ")\n";
                                    filaf.close();
                                    break;

                                case "4":
                                    // Only the first credit-note number is used. It is inserted
                                    // unquoted, with CODCOMPROBANTE fixed at 9 and the row's
                                    // IMPORTECOBRO as the amount.
                                    Cursor fileg = db.rawQuery("SELECT NUMNOTACREDITO FROM NOTACREDITO WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                    if (fileg.moveToFirst()) {
                                        NUMNC = fileg.getString(0);
                                    }

                                    sqlNC = "\n INSERT INTO NOTACREDITO (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODCOMPROBANTE,NUMNOTACREDITO,IMPORTE,ESTADO,CODMONEDANC," +
                                            "COTIZACION1, COTIZACION2, CODDEVOLUCION) VALUES(@CODIGOCOB," + CODMONEDA + "," + CODFORCOBRO + ",9," + NUMNC + "," + IMPORTECOBRO + ",0," + CODMONEDA + "," +
                                            COTIZACION1 + "," + COTIZACION2 + ",null) \n";

                                    fileg.close();
                                    break;

                                default:
                                    // Every DEFINIDOS row for this cobranza and payment form is
                                    // copied. The server assigns CODDEFINIDO as MAX + 1 inside
                                    // each insert, so successive inserts in the batch take
                                    // consecutive values.
                                    Cursor filai = db.rawQuery("SELECT DESDEFINIDO, IMPORTE FROM DEFINIDOS WHERE CODCOBRANZA = " + CODCOBRANZA + " AND CODFORCOBRO = " + CODFORCOBRO, null);
                                    while (filai.moveToNext()) {
                                        DESDEFINIDO = filai.getString(0);
                                        IMPORTE = filai.getString(1);
                                        sqlDefinido =  sqlDefinido + "\n INSERT INTO DEFINIDOS (CODDEFINIDO,CODCOBRANZA,CODMONEDA,CODFORCOBRO,DESDEFINIDO, IMPORTE)" +
                                                " VALUES((SELECT MAX(CODDEFINIDO) + 1 FROM DEFINIDOS), @CODIGOCOB," + CODMONEDA + "," + CODFORCOBRO + ",'" + sqlTexto(DESDEFINIDO) + "'," + IMPORTE + ") \n";
                                    }
                                    filai.close();
                                    break;
                            }
                            // Appended after each row's header, so the batch returns @CODIGOCOB as
                            // MAXCOB. This is the value read back after execution.
                            sqlCabecera += " \n SELECT @CODIGOCOB AS MAXCOB \n";
                        } else {
                            // A duplicate stops this cobranza's remaining rows. enviarAfec is set
                            // to "0", so whatever SQL was built is not sent.
                            duplicadas = duplicadas + NUMCOMPROBANTE + ",";
                            enviarAfec = "0";
                            break;
                        }
                    } catch (SQLException e) {
                        // A failed server call shows a message and stops reading this cobranza's
                        // rows.
                        Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                filaC.close();

                // Sends only when the last row handled built its header; duplicates and rows that
                // failed the check leave the value unchanged.
                if (enviarAfec.equals("1")) {

                    try (Connection cn = Main.ConexionBD()) {
                        // Each affected-invoice row becomes an insert plus a balance update. With
                        // IMPORTE 150 and a SALDOCUOTA of 400, the instalment is left at 250.
                        // CODFORCOBRO and FECGRA are overwritten with the values of the invoice
                        // row.
                        Cursor filav = db.rawQuery("select CODFORCOBRO, CODNUMEROCUOTA, CODVENTA, IMPORTE, FECGRA from FACTURAAFECTADA where CODCOBRANZA = " + CODCOBRANZA, null);
                        while (filav.moveToNext()) {

                            CODFORCOBRO = filav.getString(0);
                            CODNUMEROCUOTA = filav.getString(1);
                            CODVENTA1 = filav.getString(2);
                            IMPORTE = filav.getString(3);
                            FECGRA = filav.getString(4);

                            // CODAFECTADA is computed on the server as MAX + 1 inside each insert,
                            // so consecutive inserts in the batch take consecutive values.
                            sqlAfectada = sqlAfectada + "\n INSERT INTO FACTURAAFECTADA (CODAFECTADA,CODUSUARIO,CODEMPRESA,CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODNUMEROCUOTA,CODVENTA,IMPORTE,FECGRA)" +
                                    " VALUES((SELECT MAX(CODAFECTADA) + 1 FROM FACTURAAFECTADA)," + CODUSUARIO + "," + CODEMPRESA + ",@CODIGOCOB," + CODMONEDA + "," + CODFORCOBRO + "," + CODNUMEROCUOTA + "," + CODVENTA1 + "," + IMPORTE + ",'" + sqlTexto(FECGRA) + "')\n" +
                                    "\n UPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - " + IMPORTE + " WHERE CODVENTA = " + CODVENTA1+" AND CODNUMEROCUOTA = "+CODNUMEROCUOTA+"\n";

                        }

                        // The order matters: the header must come first because it declares
                        // @CODIGOCOB, which every later fragment uses.
                        String sqlCompleto = sqlCabecera + sqlCheque + sqlTarjeta + sqlNC + sqlDefinido + sqlAfectada;

                        Statement sta = cn.createStatement();
                        // The whole batch runs as one executeQuery on a plain Statement; no
                        // transaction is opened around it here.
                        ResultSet fila2 = sta.executeQuery(sqlCompleto);

                        // A returned row is taken as success. All local rows with this CODCOBRANZA
                        // are marked ENVIADO = 1 and drop out of later unsent listings. Without a
                        // row they stay at 0 and are picked up on the next send.
                        if (fila2.next()) {

                            CODCOBRANZAFINAL = fila2.getString("MAXCOB");

                            Toast.makeText(getApplicationContext(), "COBRANZA ENVIADA !", Toast.LENGTH_SHORT).show();

                            ContentValues registro = new ContentValues();
                            registro.put("ENVIADO", "1");

                            db.update("COBRANZAS", registro, "CODCOBRANZA=" + CODCOBRANZA, null);
                        }
                        fila2.close();
                        sta.close();
                    } catch (Exception e) {
                        // Any failure while building or running the batch leaves the cobranza
                        // unsent locally and moves on to the next code.
                        Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", Toast.LENGTH_SHORT).show();
                    }
                }
                // Clears the list after each cobranza, not only at the end. This hides the button
                // and empties the display while the loop continues.
                enviar.setVisibility(View.INVISIBLE);
                ListaSQlite.clear();

                adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
                ListViewNoEnviadas.setAdapter(adapter);
            } catch (Exception e) {
                // Errors outside the inner handlers, such as a null field or a failed parse, are
                // shown as an alert. The loop then continues with the next code.
                AlertDialog.Builder alert = new AlertDialog.Builder(HistorialVentas_Detalle.this);
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setMessage("Excepci\u00f3n\n" + e.toString() + "\n" + e.getMessage());
                alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                alert.show();
            }
        }

        // Reports every duplicate receipt in one toast after the loop, using the comma-terminated
        // list built above.
        if(!duplicadas.equals("")) {
            Toast.makeText(HistorialVentas_Detalle.this, "Lo(s) recibo(s) " + duplicadas + " ya se enviaron", Toast.LENGTH_LONG).show();
        }

        fila3.close();
    }

    /**
     * Uploads unsent cobranzas for the typed date one statement at a time. Each step opens its own
     * connection through Main.ConexionBD(), so a failure partway through leaves the steps already
     * executed on the server.
     */
    public void Enviar_ANT(View view) {

        if (ListaSQlite.isEmpty()) {
            Toast.makeText(HistorialVentas_Detalle.this, "No hay ventas pendientes", Toast.LENGTH_SHORT).show();
            return;
        }
        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = conn.getWritableDatabase();
        // The date is always bound, so an empty field matches only rows whose FECHACOBRO is empty
        // text.
        String fechafiltro = fecha.getText().toString();

        Cursor fila3 = db.rawQuery("SELECT DISTINCT CODCOBRANZA FROM COBRANZAS WHERE ENVIADO = 0 AND FECHACOBRO = ?", new String[]{fechafiltro});

        while (fila3.moveToNext()) {

            codcobranza = fila3.getString(0);

            try {

                PreparedStatement query;
                // Null marks "no header sent yet". After the first row succeeds, later rows reuse
                // the server code stored here.
                CODCOBRANZAFINAL = null;

                Cursor filaC = db.rawQuery("SELECT CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, " +
                        "MONEDARECIBO, CODCOMPROBANTE,CODCOBRADOR, CODCLIENTE, CODFORCOBRO, " +
                        "NUMCOMPROBANTE, TIPOCOBRO, IMPORTECOBRO, SALDOCOBRO," +
                        "FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR," +
                        " COTIZACION2MR, FECGRA,VUELTOMR, FECHAPROCESO, " +
                        "IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD FROM COBRANZAS WHERE CODCOBRANZA = " + codcobranza, null);

                while (filaC.moveToNext()) {

                    CODCOBRANZA = filaC.getString(0);
                    CODUSUARIO = filaC.getString(1);
                    CODEMPRESA = filaC.getString(2);
                    CODSUCURSAL = filaC.getString(3);
                    CODMONEDA = filaC.getString(4);
                    MON_CODMONEDA = filaC.getString(5);
                    MONEDARECIBO = filaC.getString(6);
                    CODCOMPROBANTE = filaC.getString(7);
                    CODCOBRADOR = filaC.getString(8);
                    CODCLIENTE = filaC.getString(9);
                    CODFORCOBRO = filaC.getString(10);
                    NUMCOMPROBANTE = filaC.getString(11);
                    TIPCOBRO = filaC.getString(12);
                    IMPORTECOBRO = filaC.getString(13);
                    SALDOCOBRO = filaC.getString(14);
                    FECHACOBRO = filaC.getString(15);
                    TOTALDESCUENTO = filaC.getString(16);
                    COTIZACION1 = filaC.getString(17);
                    COTIZACION2 = filaC.getString(18);
                    COTIZACION1MR = filaC.getString(19);
                    COTIZACION2MR = filaC.getString(20);
                    FECGRA = filaC.getString(21);
                    VUELTOMR = filaC.getString(22);
                    FECHAPROCESO = filaC.getString(23);
                    IMPORTERECIBO = filaC.getString(24);
                    SALDORECIBO = filaC.getString(25);
                    GPS_LATITUD = filaC.getString(26);
                    GPS_LONGITUD = filaC.getString(27);

                    try {

                        // The duplicate check runs for every row, but its result is acted on only
                        // before the first header is sent.
                        PreparedStatement st1 = Main.ConexionBD().prepareStatement("select NUMCOMPROBANTE from COBRANZAS where NUMCOMPROBANTE = ? AND CODCOBRADOR = ?");
                        st1.setString(1, NUMCOMPROBANTE);
                        st1.setString(2, CODCOBRADOR);
                        ResultSet fila5 = st1.executeQuery();

                        if (CODCOBRANZAFINAL == null) {
                            if (fila5.next()) {
                                Toast.makeText(HistorialVentas_Detalle.this, "El Recibo" + NUMCOMPROBANTE + " ya fue Enviado", Toast.LENGTH_SHORT).show();
                                // Replaces duplicadas instead of appending, so it holds only the
                                // last duplicate. The send button is re-enabled so the user can
                                // try again.
                                duplicadas = NUMCOMPROBANTE + ",";
                                enviar.setEnabled(true);
                                break;
                            }
                        }

                        // The first row sets @CODIGOCOB to the server's MAX + 1. Later rows set it
                        // to CODCOBRANZAFINAL, so they share the code. If the first row got 42,
                        // the second row's header reads SET @CODIGOCOB = 42.
                        sqlCabecera = CODCOBRANZAFINAL == null ? "DECLARE @CODIGOCOB AS NUMERIC(18) \n" +
                                "BEGIN \n       SET @CODIGOCOB = (SELECT ISNULL(MAX(CODCOBRANZA), 0) + 1 FROM COBRANZAS) \n" +
                                "END \n" :
                                "DECLARE @CODIGOCOB AS NUMERIC(18) \n" +
                                        "BEGIN \n       SET @CODIGOCOB = "+CODCOBRANZAFINAL+" \n" +
                                        "END \n";

                        sqlCabecera += "INSERT INTO COBRANZAS (CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, "
                                + "MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE, CODCOBRADOR, CODCLIENTE, CODFORCOBRO, "
                                + "NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO, SALDOCOBRO, FECHACOBRO, TOTALDESCUENTO, COTIZACION1, "
                                + "COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA, VUELTOMR, FECHAPROCESO, IMPORTERECIBO, "
                                + "SALDORECIBO, GPS_LATITUD, GPS_LONGITUD)  values (@CODIGOCOB," + CODUSUARIO + "," + CODEMPRESA + "," + CODSUCURSAL +
                                "," + CODMONEDA + "," + MON_CODMONEDA + "," + MONEDARECIBO + "," + CODCOMPROBANTE + "," +
                                CODCOBRADOR + "," + CODCLIENTE + "," + CODFORCOBRO + ",'" + sqlTexto(NUMCOMPROBANTE) + "'," + TIPCOBRO + "," +
                                IMPORTECOBRO + "," + SALDOCOBRO + ",'" + sqlTexto(FECHACOBRO) + "'," + TOTALDESCUENTO + "," +
                                COTIZACION1 + "," + COTIZACION2 + "," + COTIZACION1MR + "," + COTIZACION2MR + ",'" +
                                sqlTexto(FECGRA) + "'," + VUELTOMR + ",'" + sqlTexto(FECHAPROCESO) + "'," + IMPORTERECIBO + "," + SALDORECIBO + "," +
                                "'" + sqlTexto(GPS_LATITUD) + "','" + sqlTexto(GPS_LONGITUD) + "')\n\n SELECT @CODIGOCOB AS MAXCOB";

                        // Executes this row's header immediately and reads the code back through
                        // the trailing SELECT.
                        Statement stact = Main.ConexionBD().createStatement();
                        ResultSet ActId = stact.executeQuery(sqlCabecera);

                        if (ActId.next()) {
                            // Takes the code from this result when codcobranza and CODCOBRANZA2
                            // differ as references, then records which local code it belongs to.
                            if(codcobranza != CODCOBRANZA2) {
                                CODCOBRANZAFINAL = ActId.getString("MAXCOB");
                                CODCOBRANZA2 = codcobranza;
                            }

                            // One CAJAFACTURASCREDITO row per processed row, linked to the server
                            // code.
                            query = Main.ConexionBD().prepareStatement("INSERT INTO CAJAFACTURASCREDITO " +
                                    "( CODCOBRANZA, MON_CODMONEDA, CODFORCOBRO) " +
                                    "VALUES (?,?,?)");
                            query.setString(1, CODCOBRANZAFINAL);
                            query.setString(2, CODMONEDA);
                            query.setString(3, CODFORCOBRO);
                            query.execute();

                            switch (CODFORCOBRO) {

                                case "1":
                                    break;

                                case "2":
                                    Cursor filad = db.rawQuery("SELECT NUMCHEQUE, CODBANCO, FECHAVCTO, LIBRADOR, IMPORTE FROM CHEQUERECIBIDO WHERE CODCOBRANZA = " + CODCOBRANZA, null);

                                    while (filad.moveToNext()) {
                                        NUMCHEQUE = filad.getString(0);
                                        CODBANCO = filad.getString(1);
                                        FECHAVTO = filad.getString(2);
                                        LIBRADOR = filad.getString(3);
                                        String IMPORTE = filad.getString(4);

                                        // Each cheque is inserted as soon as it is read, with
                                        // CODESTADO fixed at "1". Every prepareStatement call
                                        // reassigns query.
                                        query = Main.ConexionBD().prepareStatement("INSERT INTO CHEQUERECIBIDO (NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA,COB_CODMONEDA,CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA," +
                                                " FECHAVCTO,IMPORTE, COTIZACION1, COTIZACION2, FECGRA, LIBRADOR) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                                        query.setString(1, NUMCHEQUE);
                                        query.setString(2, CODMONEDA);
                                        query.setString(3, CODSUCURSAL);
                                        query.setString(4, CODBANCO);
                                        query.setString(5, CODCOBRANZAFINAL);
                                        query.setString(6, CODMONEDA);
                                        query.setString(7, CODFORCOBRO);
                                        query.setString(8, "1");
                                        query.setString(9, CODUSUARIO);
                                        query.setString(10, CODEMPRESA);
                                        query.setString(11, FECHAVTO);
                                        query.setString(12, IMPORTE);
                                        query.setString(13, COTIZACION1);
                                        query.setString(14, COTIZACION2);
                                        query.setString(15, FECGRA);
                                        query.setString(16, LIBRADOR);
                                        query.execute();
                                    }
                                    filad.close();
                                    break;

                                case "3":
                                    Cursor filaf = db.rawQuery("SELECT CODTARJETA, NUMTARJETA FROM TARJETA WHERE CODCOBRANZA = " + CODCOBRANZA, null);

                                    if (filaf.moveToFirst()) {

                                        CODTARJETA = filaf.getString(0);
                                        NUMTARJETA = filaf.getString(1);
                                    }

                                    // Inserts one card row built from the first TARJETA row, with
                                    // the row's IMPORTECOBRO as the amount and ESTADO "0".
                                    query = Main.ConexionBD().prepareStatement("INSERT INTO TARJETA " +
                                            "(CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODTARJETA,NUMTARJETA,IMPORTE," +
                                            "ESTADO,CODMONEDATAR,COTIZACION1, COTIZACION2) " +
                                            "VALUES(?,?,?,?,?,?,?,?,?,?)");
                                    query.setString(1, CODCOBRANZAFINAL);
                                    query.setString(2, CODMONEDA);
                                    query.setString(3, CODFORCOBRO);
                                    query.setString(4, CODTARJETA);
                                    query.setString(5, NUMTARJETA);
                                    query.setString(6, IMPORTECOBRO);
                                    query.setString(7, "0");
                                    query.setString(8, CODMONEDA);
                                    query.setString(9, COTIZACION1);
                                    query.setString(10, COTIZACION2);
                                    query.execute();
                                    filaf.close();
                                    break;

                                case "4":
                                    Cursor fileg = db.rawQuery("SELECT NUMNOTACREDITO FROM NOTACREDITO WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                    if (fileg.moveToFirst()) {
                                        NUMNC = fileg.getString(0);
                                    }
                                    // The credit note is inserted with CODCOMPROBANTE "9" and a
                                    // null CODDEVOLUCION.
                                    query = Main.ConexionBD().prepareStatement("INSERT INTO NOTACREDITO " +
                                            "(CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODCOMPROBANTE,NUMNOTACREDITO,IMPORTE," +
                                            "ESTADO,CODMONEDANC,COTIZACION1, COTIZACION2, CODDEVOLUCION) " +
                                            "VALUES(?,?,?,?,?,?,?,?,?,?,?)");
                                    query.setString(1, CODCOBRANZAFINAL);
                                    query.setString(2, CODMONEDA);
                                    query.setString(3, CODFORCOBRO);
                                    query.setString(4, "9");
                                    query.setString(5, NUMNC);
                                    query.setString(6, IMPORTECOBRO);
                                    query.setString(7, "0");
                                    query.setString(8, CODMONEDA);
                                    query.setString(9, COTIZACION1);
                                    query.setString(10, COTIZACION2);
                                    query.setString(11, null);
                                    query.execute();
                                    fileg.close();
                                    break;

                                default:
                                    // Payment form 12 creates no DEFINIDOS row. Instead it sets
                                    // VUELTOCHE = 2 on the server cobranza for that form.
                                    if (CODFORCOBRO.equals("12")) {
                                        query = Main.ConexionBD().prepareStatement("UPDATE COBRANZAS SET VUELTOCHE = 2 WHERE CODCOBRANZA = " + CODCOBRANZAFINAL + " AND CODFORCOBRO = " + CODFORCOBRO);
                                        query.execute();
                                    } else {

                                        // CODDEFINIDO is computed in Java as the server MAX + 1.
                                        // On an empty table MAXCOD is null, Integer.parseInt
                                        // throws, and the outer catch shows the alert.
                                        ResultSet fileid = stact.executeQuery("select max(CODDEFINIDO) as MAXCOD from DEFINIDOS");
                                        if (fileid.next()) {
                                            CODDEFINIDO = String.valueOf(Integer.parseInt(fileid.getString("MAXCOD")) + 1);
                                        }

                                        // Only the first DEFINIDOS row for this payment form is
                                        // copied.
                                        Cursor filai = db.rawQuery("SELECT DESDEFINIDO, IMPORTE FROM DEFINIDOS WHERE CODCOBRANZA = " + CODCOBRANZA + " AND CODFORCOBRO = " + CODFORCOBRO, null);

                                        if (filai.moveToFirst()) {
                                            DESDEFINIDO = filai.getString(0);
                                            IMPORTE = filai.getString(1);
                                        }

                                        query = Main.ConexionBD().prepareStatement("INSERT INTO DEFINIDOS " +
                                                "(CODDEFINIDO,CODCOBRANZA,CODMONEDA,CODFORCOBRO,DESDEFINIDO, IMPORTE) " +
                                                "VALUES(?,?,?,?,?,?)");
                                        query.setString(1, CODDEFINIDO);
                                        query.setString(2, CODCOBRANZAFINAL);
                                        query.setString(3, CODMONEDA);
                                        query.setString(4, CODFORCOBRO);
                                        query.setString(5, DESDEFINIDO);
                                        query.setString(6, IMPORTE);
                                        query.execute();
                                        filai.close();
                                    }
                                    break;
                            }
                            // Closes the statement currently held in query.
                            query.close();

                        }

                    } catch (SQLException e) {
                        Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                filaC.close();

                // Affected invoices are sent only when a header reached the server for this
                // cobranza.
                if (CODCOBRANZAFINAL != null) {

                    try {

                        Cursor filav = db.rawQuery("select CODFORCOBRO, CODNUMEROCUOTA, CODVENTA, IMPORTE, FECGRA from FACTURAAFECTADA where CODCOBRANZA = " + CODCOBRANZA, null);
                        while (filav.moveToNext()) {

                            // CODAFECTADA is the server MAX + 1, read just before each insert, so
                            // rows inserted one after another take consecutive codes.
                            Statement st1 = Main.ConexionBD().createStatement();
                            ResultSet fila2 = st1.executeQuery("select max(CODAFECTADA) as MAXCOD from FACTURAAFECTADA");
                            if (fila2.next()) {
                                CODAFECTADA = String.valueOf(Integer.parseInt(fila2.getString("MAXCOD")) + 1);
                            }

                            CODFORCOBRO = filav.getString(0);
                            CODNUMEROCUOTA = filav.getString(1);
                            CODVENTA1 = filav.getString(2);
                            IMPORTE = filav.getString(3);
                            FECGRA = filav.getString(4);

                            PreparedStatement queryFA = Main.ConexionBD().prepareStatement("INSERT INTO FACTURAAFECTADA " +
                                    "(CODAFECTADA,CODUSUARIO,CODEMPRESA,CODCOBRANZA,CODMONEDA,CODFORCOBRO," +
                                    "CODNUMEROCUOTA,CODVENTA,IMPORTE,FECGRA) " +
                                    "VALUES(?,?,?,?,?,?,?,?,?,?)");
                            queryFA.setString(1, CODAFECTADA);
                            queryFA.setString(2, CODUSUARIO);
                            queryFA.setString(3, CODEMPRESA);
                            queryFA.setString(4, CODCOBRANZAFINAL);
                            queryFA.setString(5, CODMONEDA);
                            queryFA.setString(6, CODFORCOBRO);
                            queryFA.setString(7, CODNUMEROCUOTA);
                            queryFA.setString(8, CODVENTA1);
                            queryFA.setString(9, IMPORTE);
                            queryFA.setString(10, FECGRA);
                            queryFA.execute();

                            // Lowers the instalment balance by the applied amount for the matching
                            // CODVENTA and CODNUMEROCUOTA.
                            PreparedStatement queryFC = Main.ConexionBD().prepareStatement("UPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - " + IMPORTE + " WHERE CODVENTA = " + CODVENTA1 + " AND CODNUMEROCUOTA = " + CODNUMEROCUOTA);
                            queryFC.execute();
                            fila2.close();
                            st1.close();
                            queryFC.close();
                        }

                        // Uses CODVENTA1 from the last affected-invoice row. When there were none,
                        // it keeps a value from an earlier cobranza.
                        Cursor fileli = db.rawQuery("SELECT NROPLANILLA FROM VENTAS WHERE CODVENTA = " + CODVENTA1, null);
                        if (fileli.moveToFirst()) {
                            NROPLANILLA = fileli.getString(0);
                        }
                        fileli.close();

                        // Writes the planilla number onto the server cobranza, together with the
                        // highest CODCOMPROBANTE that DOCUMENTOSENTREGADOS holds for that
                        // planilla.
                        query = Main.ConexionBD().prepareStatement("UPDATE COBRANZAS SET NUMEROPLANILLA = ?, CODCOMPROBANTEPLA = (SELECT MAX(CODCOMPROBANTE) FROM DOCUMENTOSENTREGADOS WHERE NUMEROPLANILLA = ?) WHERE CODCOBRANZA = " + CODCOBRANZAFINAL);
                        query.setString(1, NROPLANILLA);
                        query.setString(2, NROPLANILLA);
                        query.execute();

                    } catch (SQLException e) {
                        // The cobranza stays unsent.
                        Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", Toast.LENGTH_SHORT).show();
                        continue;
                    }

                    try {
                        // Marks the cobranza sent only after the affected-invoice and planilla
                        // steps succeed. The list is then cleared as in Enviar.
                        Toast.makeText(getApplicationContext(), "COBRANZA ENVIADA !", Toast.LENGTH_SHORT).show();

                        ContentValues registro = new ContentValues();
                        registro.put("ENVIADO", "1");

                        db.update("COBRANZAS", registro, "CODCOBRANZA=" + CODCOBRANZA, null);

                        enviar.setVisibility(View.INVISIBLE);
                        ListaSQlite.clear();

                        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
                        ListViewNoEnviadas.setAdapter(adapter);
                    } catch (Exception e) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(HistorialVentas_Detalle.this);
                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.setMessage("Excepci\u00f3n\n" + e.toString() + "\n" + e.getMessage());
                        alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        alert.show();
                    }
                }
            } catch (Exception e) {

                // Unexpected errors are shown as an alert and the next code is processed.
                AlertDialog.Builder alert = new AlertDialog.Builder(HistorialVentas_Detalle.this);
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setMessage("Excepci\u00f3n\n" + e.toString() + "\n" + e.getMessage());
                alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                alert.show();
            }
        }
        fila3.close();
    }

    /**
     * Starts the background upload and clears the list right away. execute() returns at once, so
     * the button is hidden and the list emptied while the upload is still running.
     */
    public void Enviar_pra(View view) {

        if (ListaSQlite.isEmpty()) {
            Toast.makeText(HistorialVentas_Detalle.this, "No hay ventas pendientes", Toast.LENGTH_SHORT).show();
            return;
        }

        new EnviarTask(getApplicationContext()).execute();
        enviar.setVisibility(View.INVISIBLE);
        ListaSQlite.clear();
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewNoEnviadas.setAdapter(adapter);

    }

    /**
     * Background upload. For each unsent cobranza of the typed date it builds one T-SQL batch
     * inside BEGIN TRY and a named transaction, so the server applies all of it or rolls all of it
     * back. onPostExecute reports the result.
     */
    private class EnviarTask extends AsyncTask<String, Void, String> {

        private Context context;
        int ban_aceptar = 0;

        public EnviarTask(Context context) {
            this.context = context;
        }

        /**
         * Runs on the UI thread before the work starts. cantidadventa must hold a number, which
         * the last NoEnviadas listing provides.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(Integer.parseInt(cantidadventa));
            progressDialog.show();
        }

        /**
         * Runs on the UI thread after doInBackground. The bar shows accepted cobranzas against the
         * number listed: 3 listed and 2 accepted show 2 of 3.
         */
        @Override
        protected void onPostExecute(String result) {

            progressDialog.dismiss();
            ban_aceptar = 1;
            progressDialog2.setMessage("Venta(s) Enviada(s)!!\n" + mensaje);
            progressDialog2.setMax(Integer.parseInt(cantidadventa));
            progressDialog2.incrementProgressBy(Integer.parseInt(progresoEnvio));
            progressDialog2.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    progressDialog2.dismiss();
                }
            });
            progressDialog2.show();

        }

        /**
         * Adds progresoEnvio to the running bar.
         */
        protected void onProgressUpdate(Void... progresos) {

            progressDialog.incrementProgressBy(Integer.parseInt(progresoEnvio));
        }

        /**
         * Runs on a worker thread, so dialogs and toasts are not shown from here; outcomes are
         * left in mensaje. The date is read from the view and always bound, so an empty field
         * matches only empty FECHACOBRO.
         */
        protected String doInBackground(String... params) {

            AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase db = conn.getWritableDatabase();
            String fechafiltro = fecha.getText().toString();

            Cursor fila3 = db.rawQuery("SELECT DISTINCT CODCOBRANZA FROM COBRANZAS WHERE ENVIADO = 0 AND FECHACOBRO = ?", new String[]{fechafiltro});
            // Cobranzas the server took, for the final dialog.
            int enviadas = 0;

            while (fila3.moveToNext()) {

                codcobranza = fila3.getString(0);

                CODCOBRANZAFINAL = null;

                // Called to refresh Main.CONEX. Its returned connection is not kept here; only the
                // flag is checked, and 1 means the server was reached.
                Main.ConexionBD();
                if (Main.CONEX == 1) {

                    // Fragments are reset per cobranza. An empty sqlCabecera later means no header
                    // was built and nothing is sent.
                    sqlAfectada = "";
                    sqlCheque = "";
                    sqlDefinido = "";
                    sqlTarjeta = "";
                    sqlNC = "";
                    sqlCabecera = "";
                    sqlCommit = "";

                    Cursor filaC = db.rawQuery("SELECT CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, " +
                            "MONEDARECIBO, CODCOMPROBANTE,CODCOBRADOR, CODCLIENTE, CODFORCOBRO, " +
                            "NUMCOMPROBANTE, TIPOCOBRO, IMPORTECOBRO, SALDOCOBRO," +
                            "FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR," +
                            " COTIZACION2MR, FECGRA,VUELTOMR, FECHAPROCESO, " +
                            "IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD FROM COBRANZAS WHERE CODCOBRANZA = " + codcobranza, null);
                    while (filaC.moveToNext()) {

                        CODCOBRANZA = filaC.getString(0);
                        CODUSUARIO = filaC.getString(1);
                        CODEMPRESA = filaC.getString(2);
                        CODSUCURSAL = filaC.getString(3);
                        CODMONEDA = filaC.getString(4);
                        MON_CODMONEDA = filaC.getString(5);
                        MONEDARECIBO = filaC.getString(6);
                        CODCOMPROBANTE = filaC.getString(7);
                        CODCOBRADOR = filaC.getString(8);
                        CODCLIENTE = filaC.getString(9);
                        CODFORCOBRO = filaC.getString(10);
                        NUMCOMPROBANTE = filaC.getString(11);
                        TIPCOBRO = filaC.getString(12);
                        IMPORTECOBRO = filaC.getString(13);
                        SALDOCOBRO = filaC.getString(14);
                        FECHACOBRO = filaC.getString(15);
                        TOTALDESCUENTO = filaC.getString(16);
                        COTIZACION1 = filaC.getString(17);
                        // COTIZACION2 and COTIZACION2MR are fixed at "1" instead of read from the
                        // row.
                        COTIZACION2 = "1";
                        COTIZACION1MR = filaC.getString(19);
                        COTIZACION2MR = "1";
                        FECGRA = filaC.getString(21);
                        VUELTOMR = filaC.getString(22);
                        FECHAPROCESO = filaC.getString(23);
                        IMPORTERECIBO = filaC.getString(24);
                        SALDORECIBO = filaC.getString(25);
                        GPS_LATITUD = filaC.getString(26);
                        GPS_LONGITUD = filaC.getString(27);

                        try (Connection cn = Main.ConexionBD()) {
                            // Server duplicate check by NUMCOMPROBANTE and CODCOBRADOR, on a
                            // connection that is closed after each row.
                            PreparedStatement st1 = cn.prepareStatement("select NUMCOMPROBANTE from COBRANZAS where NUMCOMPROBANTE = ? AND CODCOBRADOR = ?");
                            st1.setString(1, NUMCOMPROBANTE);
                            st1.setString(2, CODCOBRADOR);
                            ResultSet fila5 = st1.executeQuery();
                            if (!fila5.next()) {

                                // The transaction and @CODIGOCOB open with the first row; each row of
                                // the cobranza adds its own insert.
                                sqlCabecera = (sqlCabecera.equals("") ? "BEGIN TRY \n BEGIN TRANSACTION CobranzaMovil \n DECLARE @CODIGOCOB AS NUMERIC(18) \n" +
                                        "BEGIN \n       SET @CODIGOCOB = (SELECT ISNULL(MAX(CODCOBRANZA), 0) + 1 FROM COBRANZAS) \n" +
                                        "END \n\n " : sqlCabecera + "\n") +
                                        "INSERT INTO COBRANZAS (CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA,"
                                        + " MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE, CODCOBRADOR, CODCLIENTE, CODFORCOBRO, "
                                        + "NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO, SALDOCOBRO, FECHACOBRO, TOTALDESCUENTO, COTIZACION1, "
                                        + "COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA, VUELTOMR, FECHAPROCESO, IMPORTERECIBO, "
                                        + "SALDORECIBO, GPS_LATITUD, GPS_LONGITUD)  values (@CODIGOCOB," + CODUSUARIO + "," + CODEMPRESA + "," + CODSUCURSAL +
                                        "," + CODMONEDA + "," + MON_CODMONEDA + "," + MONEDARECIBO + "," + CODCOMPROBANTE + "," +
                                        CODCOBRADOR + "," + CODCLIENTE + "," + CODFORCOBRO + ",'" + sqlTexto(NUMCOMPROBANTE) + "'," + TIPCOBRO + "," +
                                        IMPORTECOBRO + "," + SALDOCOBRO + ",'" + sqlTexto(FECHACOBRO) + "'," + TOTALDESCUENTO + "," +
                                        COTIZACION1 + "," + COTIZACION2 + "," + COTIZACION1MR + "," + COTIZACION2MR + ",'" +
                                        sqlTexto(FECGRA) + "'," + VUELTOMR + ",'" + sqlTexto(FECHAPROCESO) + "'," + IMPORTERECIBO + "," + SALDORECIBO + "," +
                                        "'" + sqlTexto(GPS_LATITUD) + "','" + sqlTexto(GPS_LONGITUD) + "')\n\nINSERT INTO CAJAFACTURASCREDITO " +
                                        "(CODCOBRANZA, MON_CODMONEDA, CODFORCOBRO)  VALUES (@CODIGOCOB," + CODMONEDA + "," + CODFORCOBRO + ") ";

                                // Unlike Enviar, this switch has no case "7", so form 7 goes to
                                // the default branch and is sent as a DEFINIDOS row.
                                switch (CODFORCOBRO) {

                                    case "1":
                                        break;

                                    case "2":
                                        Cursor filad = db.rawQuery("SELECT NUMCHEQUE, CODBANCO, FECHAVCTO, LIBRADOR, IMPORTE FROM CHEQUERECIBIDO WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                        while (filad.moveToNext()) {
                                            NUMCHEQUE = filad.getString(0);
                                            CODBANCO = filad.getString(1);
                                            FECHAVTO = filad.getString(2);
                                            LIBRADOR = filad.getString(3);
                                            String IMPORTE = filad.getString(4);

                                            // Each fragment starts with its own newline, so
                                            // appended inserts stay on separate lines of the
                                            // batch.
                                            sqlCheque = sqlCheque + "\n INSERT INTO CHEQUERECIBIDO (NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA,COB_CODMONEDA,CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA," +
                                                    " FECHAVCTO,IMPORTE, COTIZACION1, COTIZACION2, FECGRA, LIBRADOR) VALUES('" + sqlTexto(NUMCHEQUE) + "'," + CODMONEDA + "," + CODSUCURSAL + "," + CODBANCO + ",@CODIGOCOB," + CODMONEDA + "," +
                                                    CODFORCOBRO + ",1," + CODUSUARIO + "," + CODEMPRESA + ",'" + sqlTexto(FECHAVTO) + "'," + IMPORTE + "," + COTIZACION1 + "," + COTIZACION2 + ",'" +
                                                    sqlTexto(FECGRA) + "','" + sqlTexto(LIBRADOR) + "')";
                                        }
                                        filad.close();
                                        break;

                                    case "3":
                                        Cursor filaf = db.rawQuery("SELECT CODTARJETA, NUMTARJETA FROM TARJETA WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                        if (filaf.moveToFirst()) {
                                            CODTARJETA = filaf.getString(0);
                                            NUMTARJETA = filaf.getString(1);
                                        }

                                        // Replaced rather than appended: one card insert, from the
                                        // first TARJETA row, using the row's IMPORTECOBRO.
                                        sqlTarjeta = "\n INSERT INTO TARJETA (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODTARJETA,NUMTARJETA,IMPORTE,ESTADO,CODMONEDATAR,COTIZACION1, COTIZACION2)" +
                                                " VALUES(@CODIGOCOB," + CODMONEDA + "," + CODFORCOBRO + "," + CODTARJETA + ",'" + sqlTexto(NUMTARJETA) + "'," + IMPORTECOBRO + ",0," + CODMONEDA + "," + COTIZACION1 + "," + COTIZACION2 + ")";
                                        filaf.close();
                                        break;

                                    case "4":
                                        Cursor fileg = db.rawQuery("SELECT NUMNOTACREDITO FROM NOTACREDITO WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                        if (fileg.moveToFirst()) {
                                            NUMNC = fileg.getString(0);
                                        }

                                        // Credit-note number inserted unquoted, with
                                        // CODCOMPROBANTE 9 and a NULL CODDEVOLUCION.
                                        sqlNC = "\n INSERT INTO NOTACREDITO (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODCOMPROBANTE,NUMNOTACREDITO,IMPORTE,ESTADO,CODMONEDANC," +
                                                "COTIZACION1, COTIZACION2, CODDEVOLUCION) VALUES(@CODIGOCOB," + CODMONEDA + "," + CODFORCOBRO + ",9," + NUMNC + "," + IMPORTECOBRO + ",0," + CODMONEDA + "," +
                                                COTIZACION1 + "," + COTIZACION2 + ",NULL)";
                                        fileg.close();
                                        break;

                                    default:
                                        // Form 12 adds no insert. For other forms, only the first
                                        // DEFINIDOS row is read, and the server computes
                                        // CODDEFINIDO as MAX + 1.
                                        if (!CODFORCOBRO.equals("12")) {
                                            Cursor filai = db.rawQuery("SELECT DESDEFINIDO, IMPORTE FROM DEFINIDOS WHERE CODCOBRANZA = " + CODCOBRANZA + " AND CODFORCOBRO = " + CODFORCOBRO, null);
                                            if (filai.moveToFirst()) {
                                                DESDEFINIDO = filai.getString(0);
                                                IMPORTE = filai.getString(1);
                                            }
                                            sqlDefinido = sqlDefinido + "\n INSERT INTO DEFINIDOS (CODDEFINIDO,CODCOBRANZA,CODMONEDA,CODFORCOBRO,DESDEFINIDO, IMPORTE)" +
                                                    " VALUES((SELECT MAX(CODDEFINIDO) + 1 FROM DEFINIDOS),@CODIGOCOB," + CODMONEDA + "," + CODFORCOBRO + ",'" + sqlTexto(DESDEFINIDO) + "'," + IMPORTE + ")";
                                            filai.close();
                                        }
                                        break;
                                }

                            } else {
                                // A duplicate stops this cobranza's rows. runOnUiThread is used
                                // because the button is a view and may only be changed on the UI
                                // thread.
                                mensaje = "El Recibo" + NUMCOMPROBANTE + " ya fue Enviado";
                                runOnUiThread(() -> enviar.setEnabled(true));
                                break;
                            }
                        } catch (SQLException e) {
                            // The error text is kept for the final dialog and the remaining rows
                            // of this cobranza are skipped.
                            mensaje = "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO \n" + e.toString();
                            break;
                        }
                    }

                    // Only a cobranza whose header was built above is sent.
                    if (!sqlCabecera.equals("")) {

                        try {

                            Cursor filav = db.rawQuery("select CODFORCOBRO, CODNUMEROCUOTA, CODVENTA, IMPORTE, FECGRA from FACTURAAFECTADA where CODCOBRANZA = " + CODCOBRANZA, null);

                            // Numbers the variables @CODIGOAF1, @CODIGOAF2 and so on, because
                            // T-SQL does not allow one variable to be declared twice in the same
                            // batch.
                            int x = 0;

                            while (filav.moveToNext()) {

                                x++;

                                CODFORCOBRO = filav.getString(0);
                                CODNUMEROCUOTA = filav.getString(1);
                                CODVENTA1 = filav.getString(2);
                                IMPORTE = filav.getString(3);
                                FECGRA = filav.getString(4);

                                // Each variable is computed just before its own insert, so each
                                // one sees the previous row already inserted: with a maximum of
                                // 10, the first gets 11 and the second 12.
                                sqlAfectada =           sqlAfectada + "\n DECLARE @CODIGOAF"+x+" AS NUMERIC(18) \n" +
                                        "BEGIN \n       SET @CODIGOAF"+x+" = (SELECT ISNULL(MAX(CODAFECTADA), 0) + 1 FROM FACTURAAFECTADA) \n" +
                                        "END \n" +
                                        "INSERT INTO FACTURAAFECTADA " +
                                        "(CODAFECTADA,CODUSUARIO,CODEMPRESA,CODCOBRANZA,CODMONEDA,CODFORCOBRO," +
                                        "CODNUMEROCUOTA,CODVENTA,IMPORTE,FECGRA) " +
                                        "VALUES(@CODIGOAF"+x+","+CODUSUARIO+","+CODEMPRESA+",@CODIGOCOB,"+CODMONEDA+","+CODFORCOBRO+","+CODNUMEROCUOTA+","+CODVENTA1+","+IMPORTE+",'"+sqlTexto(FECGRA)+"')\n" +
                                        "\nUPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - "+IMPORTE+" WHERE CODVENTA = "+CODVENTA1+" AND CODNUMEROCUOTA = "+CODNUMEROCUOTA+"\n";
                            }
                        } catch (Exception e) {
                            mensaje = "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO";
                        }

                        // The code the server gave comes back last in the TRY block; its CATCH block
                        // answers 0.
                        sqlCommit = "\n SELECT @CODIGOCOB AS MAXCOB \n COMMIT TRAN CobranzaMovil \n END TRY \n BEGIN CATCH \n ROLLBACK TRANSACTION CobranzaMovil \n INSERT INTO LOG_ERRORES \n SELECT 'Cobranza_Movil', ERROR_NUMBER(), ERROR_SEVERITY(), ERROR_STATE(), ERROR_PROCEDURE(), ERROR_LINE(), ERROR_MESSAGE(), GETDATE() \n SELECT 0 \n END CATCH";

                        try (Connection cn = Main.ConexionBD()) {
                            // The header opens BEGIN TRY and the transaction, and sqlCommit closes
                            // both. That is why sqlCommit must come last.
                            String sqlCompleto = sqlCabecera + sqlCheque + sqlTarjeta + sqlNC + sqlDefinido + sqlAfectada + sqlCommit;
                            PreparedStatement sta = cn.prepareStatement(sqlCompleto);
                            ResultSet fila2 = sta.executeQuery();
                            // "0" is the value the CATCH block selects after rolling back, so only
                            // a non-zero code counts as accepted. Only then are the local rows
                            // marked ENVIADO = 1 and enviadas incremented.
                            if (fila2.next() && !fila2.getString(1).equals("0")) {
                                CODCOBRANZAFINAL = fila2.getString(1);
                                mensaje = "COBRANZA ENVIADA !";
                                enviadas++;

                                ContentValues registro = new ContentValues();
                                registro.put("ENVIADO", "1");
                                db.update("COBRANZAS", registro, "CODCOBRANZA=" + CODCOBRANZA, null);
                            }
                            sta.close();

                        } catch (SQLException e) {
                            // A driver-level failure leaves the cobranza unsent locally, and the
                            // next code is processed.
                            mensaje = "NO SE PUDO ENVIAR COBRANZA \n" + e.toString();
                        }
                    }

                } else {
                    // A toast cannot be shown from this thread; onPostExecute shows mensaje.
                    mensaje = "NO SE PUDO ENVIAR COBRANZA, NO SE ENCUENTRA CONEXI\u00d3N!";
                }
            }
            // Stored for onPostExecute, which uses it as the bar position in the summary dialog.
            progresoEnvio = String.valueOf(enviadas);
            return null;
        }

    }
}
