/*
 * Shows one product's details and its sale price for each price list, looked up by the barcode
 * passed in the codbarraE extra. onCreate binds the labels and the eleven price views, then
 * ConsultarProductos runs two queries on the local SQLite database. The first query fills the
 * code, description, IVA text and stock. The second reads each price list's price with IVA
 * applied. The second query is keyed on the code the first one wrote into the codigo label, so
 * prices appear only after the first query has matched.
 */
package com.valvinix.ajerureCobranzarokar;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ProductosDetalle extends AppCompatActivity {

    String codbarraE;
    private TextView codigo;
    private TextView descripcion;
    private TextView iva;
    private TextView unidad;
    private TextView cantidadstock;
    private TextView proveedor;

    String codproducto;
    private TextView precio1;
    private TextView precio2;
    private TextView precio3;
    private TextView precio4;
    private TextView precio5;
    private TextView precio6;
    private TextView precio7;
    private TextView precio8;
    private TextView precio9;
    private TextView precio10;
    private TextView precio11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productos_detalle);

        // The caller must pass the barcode. It is compared with RTRIM(CODIGOBARRA), so it must
        // carry no trailing spaces, as the codes parsed in ProductosActivity do not.
        codbarraE = getIntent().getExtras().getString("codbarraE");

        codigo = (TextView) findViewById(R.id.codigo1);
        descripcion = (TextView) findViewById(R.id.codigo2);
        iva = (TextView) findViewById(R.id.codigo3);
        unidad = (TextView) findViewById(R.id.codigo4);
        cantidadstock = (TextView) findViewById(R.id.codigo5);
        proveedor = (TextView) findViewById(R.id.codigo6);

        precio1 = (TextView) findViewById(R.id.precio1);
        precio2 = (TextView) findViewById(R.id.precio2);
        precio3 = (TextView) findViewById(R.id.precio3);
        precio4 = (TextView) findViewById(R.id.precio4);
        precio5 = (TextView) findViewById(R.id.precio5);
        precio6 = (TextView) findViewById(R.id.precio6);
        precio7 = (TextView) findViewById(R.id.precio7);
        precio8 = (TextView) findViewById(R.id.precio8);
        precio9 = (TextView) findViewById(R.id.precio9);
        precio10 = (TextView) findViewById(R.id.precio10);
        precio11 = (TextView) findViewById(R.id.precio11);

        ConsultarProductos();

    }

    private void ConsultarProductos() {

        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = conn.getReadableDatabase();

        // IFNULL shows a missing stock quantity as 0. Several rows can match, but only the first
        // is read below.
        String sql = "select RTRIM(PRO.CODIGOBARRA), RTRIM(PRO.DESPRODUCTO), IVA.NUMIVA, IVA.COHEFICIENTE," +
                " IFNULL(RTRIM(PS.CANTIDAD),0), RTRIM(PRO.CODPRODUCTO) from PRODUCTOS PRO, IVA IVA , PRECIO PRE, PRODUCTOSUCURSAL PS" +
                " where PRO.CODIVA=IVA.CODIVA AND PRO.CODPRODUCTO = PS.CODPRODUCTO AND RTRIM(PRO.CODIGOBARRA)= ?";

        Cursor cursor = db.rawQuery(sql, new String[]{codbarraE});

        if (cursor.moveToFirst()) {

            codigo.setText(cursor.getString(0));
            descripcion.setText(cursor.getString(1));
            // Spaces are stripped from the IVA number: NUMIVA "10 " with COHEFICIENTE 1.1 shows
            // "IVA AL 10 % coef: 1.1".
            iva.setText("IVA AL " + cursor.getString(2).replace(" ", "") +
                    " % coef: " + cursor.getString(3));
            proveedor.setText("GENERAL");
            cantidadstock.setText(cursor.getString(4));

            codproducto = cursor.getString(5);

        }

        cursor.close();

        // Each row is the product's PRECIOVENTA times its IVA coefficient, with CODLISTA naming
        // the price list.
        String sql2 = "select  PRE.PRECIOVENTA * IVA.COHEFICIENTE, PRE.CODLISTA" +
                "\nfrom PRODUCTOS PRO, PRECIO PRE, IVA IVA " +
                "\nwhere PRE.CODPRODUCTO = PRO.CODPRODUCTO " +
                "\nAND PRO.CODIVA = IVA.CODIVA AND RTRIM(PRO.CODIGOBARRA) = ?";

        Cursor cursor1 = db.rawQuery(sql2, new String[]{codigo.getText().toString()});

        // Each row fills the view whose number equals CODLISTA. A list code outside 1–11 is
        // ignored, and a list with no row leaves its view unchanged.
        while (cursor1.moveToNext()) {

            if (cursor1.getString(1).equals("1")) {
                // Math.round gives the nearest whole value, rounding halves up, and the int cast
                // narrows it. For example, 1000 × 1.1 = 1100.0 shows "1100", and 1099.5 also shows
                // "1100".
                precio1.setText(Integer.toString((int) Math.round(cursor1.getDouble(0))));
            }
            if (cursor1.getString(1).equals("2")) {
                precio2.setText(Integer.toString((int) Math.round(cursor1.getDouble(0))));
            }
            if (cursor1.getString(1).equals("3")) {
                precio3.setText(Integer.toString((int) Math.round(cursor1.getDouble(0))));
            }
            if (cursor1.getString(1).equals("4")) {
                precio4.setText(Integer.toString((int) Math.round(cursor1.getDouble(0))));
            }
            if (cursor1.getString(1).equals("5")) {
                precio5.setText(Integer.toString((int) Math.round(cursor1.getDouble(0))));
            }
            if (cursor1.getString(1).equals("6")) {
                precio6.setText(Integer.toString((int) Math.round(cursor1.getDouble(0))));
            }
            if (cursor1.getString(1).equals("7")) {
                precio7.setText(Integer.toString((int) Math.round(cursor1.getDouble(0))));
            }
            if (cursor1.getString(1).equals("8")) {
                precio8.setText(Integer.toString((int) Math.round(cursor1.getDouble(0))));
            }
            if (cursor1.getString(1).equals("9")) {
                precio9.setText(Integer.toString((int) Math.round(cursor1.getDouble(0))));
            }
            if (cursor1.getString(1).equals("10")) {
                precio10.setText(Integer.toString((int) Math.round(cursor1.getDouble(0))));
            }
            if (cursor1.getString(1).equals("11")) {
                precio11.setText(Integer.toString((int) Math.round(cursor1.getDouble(0))));
            }

        }
        cursor1.close();
        db.close();
    }
}
