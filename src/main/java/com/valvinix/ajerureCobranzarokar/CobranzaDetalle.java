/*
 * Reads the header's data and the instalments chosen in Pendiente from the intent extras. Agregar
 * collects payment lines in memory, and Guardar writes them all in one SQLite transaction. Each
 * line is a String array whose length and slots depend on its form code, and Guardar's switch
 * reads the same slots that Agregar's switch writes, so the two must change together. Modificar
 * goes back to Pendiente and replaces the total and the chosen instalments, while the payment
 * lines already added stay. totalPagado only grows, as lines are added.
 */
package com.valvinix.ajerureCobranzarokar;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Payment screen of a collection. It shows the total chosen in Pendiente, takes the payment lines
 * (a form of payment, its amount and what that form needs) and saves the collection locally under
 * the next CODCOBRANZA, then starts EnviarCobranzTimer to send it.
 */
public class CobranzaDetalle extends AppCompatActivity {

    /** The open payment screen; Pendiente finishes it when the collector leaves from there. */
    public static CobranzaDetalle cd;

    /**
     * All of these arrive as strings from the extras. totalpendiente must parse as a double by the
     * time Guardar runs.
     */
    String codcobE, codcliE, feccob, LAT, LON, Nrorecibo, codcomprobante, codmoneda, totalpendiente;
    /**
     * Only carried here: Modificar sends it to Pendiente, and onActivityResult replaces it with
     * the answer.
     */
    ArrayList<String> marcados;
    /**
     * One entry per instalment row: "CODVENTA | CUOTA | SALDO" for a chosen one and null for the
     * rest. Guardar reads it.
     */
    String[] facturacobrar;

    private TextView total, pagado;
    private Spinner formacobro, banco, tipotarjeta;
    private EditText importe, numcheque, vencimiento, librador, numtarjeta, numnc, descripcion;
    private View cheque, tarjeta;
    /**
     * Parallel lists filled by cargar: index i holds the code behind row i of the matching
     * spinner.
     */
    private final ArrayList<String> codFormas = new ArrayList<>(), codBancos = new ArrayList<>(), codTarjetas = new ArrayList<>();

    /** One entry per payment line: CODFORCOBRO, amount, then the form's own fields. */
    final ArrayList<String[]> lineas = new ArrayList<>();
    /**
     * Display text of lineas in the same order; it backs adapterLineas.
     */
    private final ArrayList<String> textoLineas = new ArrayList<>();
    private ArrayAdapter<String> adapterLineas;
    /**
     * Sum of the amounts in lineas, as parsed by Agregar.
     */
    private double totalPagado;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobranza_detalle);
        // Points at the latest instance; nothing here clears it.
        cd = this;

        Bundle datos = getIntent().getExtras();
        codcobE = datos.getString("codcobE");
        codcliE = datos.getString("codcliE");
        feccob = datos.getString("feccob");
        LAT = datos.getString("LAT");
        LON = datos.getString("LON");
        Nrorecibo = datos.getString("Nrorecibo");
        codcomprobante = datos.getString("codcomprobante");
        codmoneda = datos.getString("codmoneda");
        totalpendiente = datos.getString("totalpendiente");
        marcados = (ArrayList<String>) datos.getSerializable("marcados");
        facturacobrar = datos.getStringArray("facturacobrar");

        ((TextView) findViewById(R.id.cliente)).setText(datos.getString("nomcli"));
        total = (TextView) findViewById(R.id.total);
        pagado = (TextView) findViewById(R.id.pagado);
        formacobro = (Spinner) findViewById(R.id.formacobro);
        banco = (Spinner) findViewById(R.id.banco);
        tipotarjeta = (Spinner) findViewById(R.id.tipotarjeta);
        importe = (EditText) findViewById(R.id.importe);
        numcheque = (EditText) findViewById(R.id.numcheque);
        vencimiento = (EditText) findViewById(R.id.vencimiento);
        librador = (EditText) findViewById(R.id.librador);
        numtarjeta = (EditText) findViewById(R.id.numtarjeta);
        numnc = (EditText) findViewById(R.id.numnc);
        descripcion = (EditText) findViewById(R.id.descripcion);
        cheque = findViewById(R.id.cheque);
        tarjeta = findViewById(R.id.tarjeta);

        // Shows the total exactly as it was passed, with no reformatting.
        total.setText("Total a cobrar: " + totalpendiente);
        // Amounts in currency 1 are typed with dots between thousands, as in Pendiente.
        if ("1".equals(codmoneda)) {
            // Agregar strips the dots only for this same currency, so the two checks must stay
            // matched. Typing 1250000 shows "1.250.000" and is stored as "1250000".
            importe.addTextChangedListener(new NumberTextWatcher(importe));
        }

        // The queries have no ORDER BY, but each code and its text come from the same row, so the
        // spinner row and the code index stay aligned.
        cargar(formacobro, "SELECT CODFORCOBRO, RTRIM(DESFORCOBRO) FROM TIPOFORMACOBRO", codFormas);
        cargar(banco, "SELECT CODBANCO, RTRIM(DESBANCO) FROM BANCO", codBancos);
        cargar(tipotarjeta, "SELECT CODTARJETA, RTRIM(DESTARJETA) FROM TIPOTARJETA", codTarjetas);

        adapterLineas = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, textoLineas);
        ((ListView) findViewById(R.id.lineas)).setAdapter(adapterLineas);

        // Only the fields of the chosen form are shown: 2 cheque, 3 card, 4 credit note, 1 cash
        // needs none, any other form a description.
        formacobro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes codFormas because cargar added the codes in the spinner's
                // row order.
                String forma = codFormas.get(position);
                cheque.setVisibility(forma.equals("2") ? View.VISIBLE : View.GONE);
                tarjeta.setVisibility(forma.equals("3") ? View.VISIBLE : View.GONE);
                numnc.setVisibility(forma.equals("4") ? View.VISIBLE : View.GONE);
                // Form "5" shows only the description; form "1" hides all four groups.
                descripcion.setVisibility(forma.matches("[1-4]") ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Fills a spinner with the second column and keeps the codes of the first, in the same order. */
    private void cargar(Spinner spinner, String sql, ArrayList<String> codigos) {
        ArrayList<String> textos = new ArrayList<>();
        // Each call opens and closes its own database.
        SQLiteDatabase db = new AjerureSQLite(getApplicationContext()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            codigos.add(c.getString(0));
            textos.add(c.getString(1));
        }
        c.close();
        db.close();
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, textos));
    }

    private String elegido(Spinner spinner, ArrayList<String> codigos) {
        // Null when the table had no rows; a cheque or card line then carries a null code.
        return codigos.isEmpty() ? null : codigos.get(spinner.getSelectedItemPosition());
    }

    /** Adds a payment line with the chosen form, the amount and the fields that form needs. */
    public void Agregar(View view) {
        // For currency 1, "1.250.000" becomes "1250000". Other currencies keep the text as typed,
        // so a point there stays a decimal point.
        String monto = "1".equals(codmoneda) ? importe.getText().toString().replace(".", "") : importe.getText().toString();
        // The check runs on the stripped text, so in currency 1 a field holding only dots also
        // counts as empty.
        if (codFormas.isEmpty() || monto.isEmpty()) {
            Toast.makeText(this, "Ingrese la forma de cobro y el monto", Toast.LENGTH_SHORT).show();
            return;
        }
        String forma = elegido(formacobro, codFormas);
        String[] linea;
        // Slots after form and amount: for a cheque, bank, number, due date and drawer; for a
        // card, type and number; for a credit note, its number; for any other form, the
        // description.
        switch (forma) {
            case "1":
                linea = new String[]{forma, monto};
                break;
            case "2":
                linea = new String[]{forma, monto, elegido(banco, codBancos), numcheque.getText().toString(),
                        vencimiento.getText().toString(), librador.getText().toString()};
                break;
            case "3":
                linea = new String[]{forma, monto, elegido(tipotarjeta, codTarjetas), numtarjeta.getText().toString()};
                break;
            case "4":
                linea = new String[]{forma, monto, numnc.getText().toString()};
                break;
            default:
                linea = new String[]{forma, monto, descripcion.getText().toString()};
                break;
        }
        lineas.add(linea);
        // Lines of 1250000 and 50000 give a total of 1300000.
        totalPagado += Double.parseDouble(monto);
        // The shown text keeps the dots as typed, while the stored amount has them stripped.
        textoLineas.add(formacobro.getSelectedItem() + " | " + importe.getText().toString());
        adapterLineas.notifyDataSetChanged();
        // "#.##" has no grouping and drops trailing zeros: 1300000.0 shows "1300000" and 12.5
        // shows "12.5".
        pagado.setText("Pagado: " + new DecimalFormat("#.##").format(totalPagado));
        // An empty text gives the watcher no change to make.
        importe.setText("");
    }

    /** Reopens Pendiente to change the chosen instalments; the new choice comes back as request 1. */
    public void Modificar(View view) {
        Intent i = new Intent(this, Pendiente.class);
        i.putExtra("atras", 1);
        i.putExtra("marcados", marcados);
        i.putExtra("cliente", codcliE);
        i.putExtra("moneda", codmoneda);
        i.putExtra("lat", LAT);
        i.putExtra("lon", LON);
        // onActivityResult matches on this request code, 1.
        startActivityForResult(i, 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or any other answer leaves the current total and instalments as they were.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            totalpendiente = data.getStringExtra("totalpendiente");
            marcados = (ArrayList<String>) data.getSerializableExtra("marcados");
            facturacobrar = data.getStringArrayExtra("facturacobrar");
            total.setText("Total a cobrar: " + totalpendiente);
        }
    }

    /**
     * Writes the collection: one COBRANZAS row per payment line with the form's own row, one
     * FACTURAAFECTADA row per chosen instalment with its balance lowered, and the receipt number as
     * the last one used. Then starts the sending service and closes.
     */
    public void Guardar(View view) {
        if (lineas.isEmpty()) {
            Toast.makeText(this, "Debe agregar al menos una forma de cobro", Toast.LENGTH_SHORT).show();
            return;
        }
        SQLiteDatabase db = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
        // CODCOBRADOR is the collector's internal code, looked up from the number the header passed.
        String codcobrador = valor(db, null, "SELECT CODCOBRADOR FROM COBRADOR WHERE RTRIM(NUMCOBRADOR) = ?", codcobE);
        String sucursal = valor(db, "1", "SELECT CODIGOSUCURSAL FROM CONFIGURACION WHERE CODCONFIGURACION = 1");
        // Ordering newest first and then taking the first row gives the currency's latest rate, or
        // "1" when the currency has none.
        String cotizacion = valor(db, "1", "SELECT FACTORCOBRO FROM COTIZACION WHERE CODMONEDA = ? ORDER BY FECHAMOVIMIENTO DESC", codmoneda);
        // Highest code plus one, or 1 on an empty table; existing codes 1 and 2 give 3. It is read
        // before the transaction begins.
        String codcobranza = valor(db, "1", "SELECT IFNULL(MAX(CODCOBRANZA), 0) + 1 FROM COBRANZAS");
        // One timestamp shared by every row this save writes.
        String fecgra = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        double pendiente = Double.parseDouble(totalpendiente);

        // The inserts and updates below commit together or not at all; setTransactionSuccessful is
        // reached only when nothing throws.
        db.beginTransaction();
        try {
            // Every payment line gets its own COBRANZAS row under the same codcobranza, and the
            // receipt-level values repeat on each row. With 100000 pending and 120000 paid,
            // VUELTOMR is 20000 and SALDORECIBO 0; with 80000 paid, they are 0 and 20000.
            for (String[] linea : lineas) {
                ContentValues c = new ContentValues();
                c.put("CODCOBRANZA", codcobranza);
                c.put("CODUSUARIO", 1);
                c.put("CODEMPRESA", 1);
                c.put("CODSUCURSAL", sucursal);
                c.put("CODMONEDA", codmoneda);
                c.put("MON_CODMONEDA", codmoneda);
                c.put("MONEDARECIBO", codmoneda);
                c.put("CODCOMPROBANTE", codcomprobante);
                c.put("CODCOBRADOR", codcobrador);
                c.put("CODCLIENTE", codcliE);
                c.put("CODFORCOBRO", linea[0]);
                c.put("NUMCOMPROBANTE", Nrorecibo);
                c.put("TIPOCOBRO", 1);
                c.put("IMPORTECOBRO", linea[1]);
                c.put("SALDOCOBRO", 0);
                c.put("FECHACOBRO", feccob);
                c.put("TOTALDESCUENTO", 0);
                c.put("COTIZACION1", cotizacion);
                c.put("COTIZACION2", 1);
                c.put("COTIZACION1MR", cotizacion);
                c.put("COTIZACION2MR", 1);
                c.put("FECGRA", fecgra);
                c.put("VUELTOMR", Math.max(0, totalPagado - pendiente));
                c.put("FECHAPROCESO", feccob);
                c.put("IMPORTERECIBO", totalPagado);
                c.put("SALDORECIBO", Math.max(0, pendiente - totalPagado));
                c.put("GPS_LATITUD", LAT);
                c.put("GPS_LONGITUD", LON);
                // 0 marks the row as not yet sent.
                c.put("ENVIADO", 0);
                db.insert("COBRANZAS", null, c);

                ContentValues f = new ContentValues();
                f.put("CODCOBRANZA", codcobranza);
                f.put("IMPORTE", linea[1]);
                // Reads the slots that Agregar's switch wrote; form 1 (cash) gets no detail row.
                switch (linea[0]) {
                    case "1":
                        break;
                    case "2":
                        f.put("CODBANCO", linea[2]);
                        f.put("NUMCHEQUE", linea[3]);
                        f.put("FECHAVCTO", linea[4]);
                        f.put("LIBRADOR", linea[5]);
                        db.insert("CHEQUERECIBIDO", null, f);
                        break;
                    case "3":
                        f.put("CODTARJETA", linea[2]);
                        f.put("NUMTARJETA", linea[3]);
                        db.insert("TARJETA", null, f);
                        break;
                    case "4":
                        f.put("NUMNOTACREDITO", linea[2]);
                        db.insert("NOTACREDITO", null, f);
                        break;
                    default:
                        f.put("CODFORCOBRO", linea[0]);
                        f.put("DESDEFINIDO", linea[2]);
                        db.insert("DEFINIDOS", null, f);
                        break;
                }
            }

            // Each chosen instalment is "CODVENTA | CUOTA | SALDO"; unchosen rows are null.
            if (facturacobrar != null) {
                for (String factura : facturacobrar) {
                    if (factura == null) {
                        continue;
                    }
                    // The '|' is escaped because split takes a regex. "55 | 2 | 30000" trims to
                    // "55", "2" and "30000".
                    String[] partes = factura.split("\\|");
                    ContentValues a = new ContentValues();
                    a.put("CODCOBRANZA", codcobranza);
                    a.put("CODVENTA", partes[0].trim());
                    a.put("CODNUMEROCUOTA", partes[1].trim());
                    // Every instalment row takes the form of the first payment line, even when
                    // several forms were used.
                    a.put("CODFORCOBRO", lineas.get(0)[0]);
                    a.put("IMPORTE", partes[2].trim());
                    a.put("FECGRA", fecgra);
                    db.insert("FACTURAAFECTADA", null, a);
                    // The balance is lowered by the SALDO carried in the instalment text, for
                    // example 30000 from the example above.
                    db.execSQL("UPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - ? WHERE CODVENTA = ? AND CODNUMEROCUOTA = ?",
                            new Object[]{partes[2].trim(), partes[0].trim(), partes[1].trim()});
                }
            }
            // With no WHERE clause, this sets ULTIMO on every NUMERORECIBO row.
            db.execSQL("UPDATE NUMERORECIBO SET ULTIMO = ?", new Object[]{Nrorecibo});
            db.setTransactionSuccessful();
        } finally {
            // endTransaction rolls back unless the transaction was marked successful; the database
            // is closed either way.
            db.endTransaction();
            db.close();
        }

        // Reached only when the save did not throw, so the service starts after the commit.
        Intent envio = new Intent(this, EnviarCobranzTimer.class);
        envio.putExtra("hayEnvio", "1");
        startService(envio);
        finish();
    }

    /** The first column of the first row, or porDefecto when there is no row or it is null. */
    private static String valor(SQLiteDatabase db, String porDefecto, String sql, String... parametros) {
        Cursor c = db.rawQuery(sql, parametros);
        // Falls back to porDefecto both when there is no row and when the first column is NULL.
        String valor = c.moveToFirst() && !c.isNull(0) ? c.getString(0) : porDefecto;
        c.close();
        return valor;
    }
}
