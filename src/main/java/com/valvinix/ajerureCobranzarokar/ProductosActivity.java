/*
 * Lists products from the local SQLite database, lets the user search them, and then either opens
 * a detail screen or returns the chosen barcode. On start, ConsultarProductos fills ListaSQlite
 * with stocked products and sets a total-count header, and a CustomAdapter over that list is
 * filtered by typed text. Enter runs FiltrarProductos, which queries again and installs a new
 * adapter. A click parses the barcode from the row, and PasarDatos routes it by the coduso extra.
 */
package com.valvinix.ajerureCobranzarokar;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductosActivity extends AppCompatActivity {

    EditText buspro;
    ListView ListViewProductos;
    ArrayList<String> ListaSQlite;
    private CustomAdapter mCustomAdapter;
    String codbarraE;
    int coduso;
    TextView productos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productos);

        Bundle bundle = getIntent().getExtras();
        coduso = bundle.getInt("coduso");

        ListViewProductos = (ListView)findViewById(R.id.ListViewProductos);
        buspro = (EditText)findViewById(R.id.buscli);
        productos = (TextView)findViewById(R.id.productos);

        // Runs after the views are bound because it writes the header into productos. It runs
        // before the adapter is created because it replaces ListaSQlite.
        ConsultarProductos();

        mCustomAdapter = new CustomAdapter(this,ListaSQlite);
        ListViewProductos.setAdapter(mCustomAdapter);
        buspro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mCustomAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        buspro.requestFocus();

        buspro.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Enter replaces the list with a database prefix search over all products,
                        // stock or not. Typing then filters those results.
                        FiltrarProductos();
                        return true;
                    }
                }
                return false;
            }
        });


        ListViewProductos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String)ListViewProductos.getItemAtPosition(position);
                int did = item.indexOf('|');
                // The barcode is the text before the first bar with spaces removed: "7790001  |
                // Item" gives "7790001". Both queries build their rows in this format.
                codbarraE = item.substring(0,did).replace(" ","");
                PasarDatos();
            }
        });

    }

    private void PasarDatos (){

        if(coduso == 1){

            // coduso 1 opens ProductosDetalle with request code 1. That screen looks the product
            // up by this barcode.
            Intent i = new Intent(this, ProductosDetalle.class);
            i.putExtra("codbarraE", codbarraE);
            startActivityForResult(i,1);

        }else {
            // Any other coduso returns the barcode under "datos" with RESULT_OK and closes this
            // screen.
            Intent i = new Intent();
            i.putExtra("datos", codbarraE);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    private void ConsultarProductos(){

        ListaSQlite = new ArrayList<String>();

        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = conn.getReadableDatabase();

        // The join gives one row per PRODUCTOSUCURSAL entry with CANTIDAD above zero. A product
        // with several such entries is therefore listed more than once.
        String sql = "SELECT RTRIM(P.CODIGOBARRA), RTRIM(P.DESPRODUCTO) FROM PRODUCTOS P" +
                " JOIN PRODUCTOSUCURSAL PS ON P.CODPRODUCTO = PS.CODPRODUCTO WHERE PS.CANTIDAD > 0 ";

        Cursor cur = db.rawQuery(sql,null);

        if(cur.moveToFirst()){

            do{

                ListaSQlite.add(cur.getString(0)+"  |  "+ cur.getString(1));

            }while (cur.moveToNext());
        }

        cur.close();

        // The header counts every product in PRODUCTOS, stocked or not, so it can differ from the
        // number of listed rows, e.g. "PRODUCTOS: 250".
        String sq = "SELECT COUNT(CODPRODUCTO) FROM PRODUCTOS";

        Cursor cu = db.rawQuery(sq, null);

        if(cu.moveToFirst()){

            productos.setText("PRODUCTOS: "+cu.getString(0));

        }

        cu.close();
        db.close();

    }

    private void FiltrarProductos(){

        ListaSQlite = new ArrayList<String>();

        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = conn.getReadableDatabase();

        String nombre = buspro.getText().toString();

        String sql = "SELECT RTRIM(CODIGOBARRA), RTRIM(DESPRODUCTO) FROM PRODUCTOS WHERE DESPRODUCTO LIKE ? OR CODIGOBARRA LIKE ?"+
                " ORDER BY CODIGOBARRA";

        // Both columns match by prefix. Typing "AB" binds "AB%", which matches any description or
        // barcode starting with AB. Empty text binds "%" and lists every product. SQLite LIKE
        // ignores ASCII case.
        Cursor cur = db.rawQuery(sql, new String[]{nombre + "%", nombre + "%"});

        if(cur.moveToFirst()){

            do{

                ListaSQlite.add(cur.getString(0)+"  |  "+ cur.getString(1));

            }while (cur.moveToNext());
        }

        // This swaps the view's adapter. From here on, the list shows the Enter search results,
        // and typing filters them.
        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewProductos.setAdapter(mCustomAdapter);

        cur.close();
        db.close();

    }


}
