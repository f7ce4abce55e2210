/*
 * Lists the voucher types from TIPOCOMPROBANTE as "number  |  description", filters the list as
 * the user types, and returns the number of the tapped row to the caller. ConsultarComprobante has
 * to run before the CustomAdapter is built, because it creates ListaSQlite. The int extra "coduso"
 * chooses the behaviour: with 1 a tap does nothing, otherwise the number goes back under "datos"
 * with RESULT_OK.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ComprobanteActivity extends AppCompatActivity {

    ListView ListViewCompro;
    EditText buscompro;
    TextView comprob;
    ArrayList<String> ListaSQlite;
    ArrayAdapter adapter;
    private CustomAdapter mCustomAdapter;
    String numcomE;
    int coduso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprobantes);

        Bundle datos = this.getIntent().getExtras();
        // The extras Bundle must be present. getInt gives 0 when "coduso" is absent, so such a
        // caller gets the returning behaviour.
        coduso = datos.getInt("coduso");

        ListViewCompro= (ListView)findViewById(R.id.ListViewCompro);
        buscompro = (EditText)findViewById(R.id.buscompro);
        comprob = (TextView)findViewById(R.id.comprob);


        ConsultarComprobante();

        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewCompro.setAdapter(mCustomAdapter);
        buscompro.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { mCustomAdapter.getFilter().filter(s); }
            @Override
            public void afterTextChanged (Editable s) { }
            @Override
            public void beforeTextChanged (CharSequence s,int start,int count,int after){ }
        });

        buscompro.requestFocus();

        // Consume la tecla Enter
        buscompro.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming Enter on key-down keeps the key from reaching the EditText; every
                // other key returns false and is handled normally.
                if((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    return true;
                }
                return false;
            }
        });

        ListViewCompro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String c = (String) ListViewCompro.getItemAtPosition(position);
                int contador = c.indexOf('|');
                // The number is the text before the first '|' with all spaces removed: "001  |
                // Factura" gives "001". Rows built by ConsultarComprobante always contain the bar.
                numcomE = c.substring(0, contador).replace(" ","");
                PasarDatos();
            }
        });
    }

    private void PasarDatos(){
        // With coduso equal to 1 the activity stays open and sets no result.
        if(coduso != 1){
            Intent pasadato = new Intent();
            pasadato.putExtra("datos", numcomE);
            setResult(RESULT_OK, pasadato);
            finish();
        }

    }


    private void ConsultarComprobante(){
        ListaSQlite = new ArrayList<String>();

        AjerureSQLite conn = new AjerureSQLite(this.getApplicationContext());

        SQLiteDatabase db = conn.getWritableDatabase();
        String articulos;
        Cursor cursor;

        articulos = "SELECT RTRIM(NUMTIPOCOMPRO), RTRIM(DESCOMPROBANTE) FROM TIPOCOMPROBANTE";

        cursor = db.rawQuery(articulos, null);

        // An empty table makes moveToFirst return false and leaves the list empty. The do-while
        // reads the first row before advancing.
        if (cursor.moveToFirst()) {

            do {
                ListaSQlite.add(cursor.getString(0) + "  |  "+ cursor.getString(1));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }


    /**
     * Leaving through Back sets no result, so the caller receives RESULT_CANCELED and no "datos".
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
}
