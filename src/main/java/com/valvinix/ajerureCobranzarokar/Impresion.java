/*
 * Builds one text block from three queries on the same codcobranza. The receipt-level values come
 * from the first COBRANZAS row, which works because Guardar repeats them on every row. Each
 * COBRANZAS row then adds a payment line, and each FACTURAAFECTADA row adds an instalment line.
 */
package com.valvinix.ajerureCobranzarokar;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The receipt of the collection "codcobranza", read from the local tables: receipt number, date,
 * client, collector, each payment line, each instalment paid, the total and whether it was sent.
 * "modificar" "1" opens it to verify a stored collection.
 */
public class Impresion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impresion);

        String codcobranza = getIntent().getStringExtra("codcobranza");
        // Any "modificar" value other than "1", or none at all, gives the title "RECIBO".
        StringBuilder recibo = new StringBuilder("1".equals(getIntent().getStringExtra("modificar")) ? "VERIFICAR RECIBO\n" : "RECIBO\n");

        SQLiteDatabase db = new AjerureSQLite(getApplicationContext()).getReadableDatabase();
        String[] cod = {codcobranza};
        // The LEFT JOINs keep the collection even when its client or collector row is missing. A
        // missing collector then appends as "null", and a missing client as a single space.
        Cursor c = db.rawQuery("SELECT RTRIM(C.NUMCOMPROBANTE), C.FECHACOBRO, IFNULL(RTRIM(CL.NOMBRE),'') || ' ' || IFNULL(RTRIM(CL.APELLIDO),''), " +
                "RTRIM(CO.DESCOBRADOR), C.IMPORTERECIBO, C.ENVIADO FROM COBRANZAS C LEFT JOIN CLIENTES CL ON C.CODCLIENTE = CL.CODCLIENTE " +
                "LEFT JOIN COBRADOR CO ON C.CODCOBRADOR = CO.CODCOBRADOR WHERE C.CODCOBRANZA = ?", cod);
        // Both stay empty when no row matches, so an unknown code prints only the title, the
        // section headings and empty values.
        String total = "", enviado = "";
        if (c.moveToFirst()) {
            recibo.append("Recibo Nro: ").append(c.getString(0))
                    .append("\nFecha: ").append(c.getString(1))
                    .append("\nCliente: ").append(c.getString(2))
                    .append("\nCobrador: ").append(c.getString(3)).append("\n\nFormas de cobro:");
            total = c.getString(4);
            // Only an ENVIADO of 1 counts as sent.
            enviado = c.getInt(5) == 1 ? "SI" : "NO";
        }
        c.close();

        // Falls back to the form code when the form has no description row.
        c = db.rawQuery("SELECT IFNULL(RTRIM(F.DESFORCOBRO), C.CODFORCOBRO), C.IMPORTECOBRO FROM COBRANZAS C " +
                "LEFT JOIN TIPOFORMACOBRO F ON C.CODFORCOBRO = F.CODFORCOBRO WHERE C.CODCOBRANZA = ?", cod);
        while (c.moveToNext()) {
            recibo.append("\n  ").append(c.getString(0)).append(": ").append(c.getString(1));
        }
        c.close();

        recibo.append("\n\nCuotas pagadas:");
        // Shows NUMVENTA when the sale is known, and CODVENTA otherwise.
        c = db.rawQuery("SELECT IFNULL(RTRIM(V.NUMVENTA), A.CODVENTA), A.CODNUMEROCUOTA, A.IMPORTE FROM FACTURAAFECTADA A " +
                "LEFT JOIN VENTAS V ON A.CODVENTA = V.CODVENTA WHERE A.CODCOBRANZA = ?", cod);
        while (c.moveToNext()) {
            recibo.append("\n  ").append(c.getString(0)).append(" cuota ").append(c.getString(1)).append(": ").append(c.getString(2));
        }
        c.close();
        db.close();

        recibo.append("\n\nTotal: ").append(total).append("\nEnviado: ").append(enviado);
        ((TextView) findViewById(R.id.recibo)).setText(recibo);
    }
}
