/*
 * Shows the currencies of company 1 from the local SQLite database, narrows them as the user
 * types, and can return the picked currency code to the caller. onCreate loads the rows into
 * ListaSQlite, wraps that list in a CustomAdapter and wires the search field and the list. A click
 * cuts the code out of the row text, and PasarDatos uses the coduso extra to decide whether to
 * answer.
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

public class MonedaActivity extends AppCompatActivity {

    EditText busmon;
    ListView ListViewMonedas;
    ArrayAdapter adapter;
    ArrayList<String> ListaSQlite;
    private CustomAdapter mCustomAdapter;
    String nummonE;
    int coduso;
    TextView monedas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monedas);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras. coduso is read again in PasarDatos.
        coduso = bundle.getInt("coduso");

        ListViewMonedas = (ListView)findViewById(R.id.ListViewMonedas);
        busmon = (EditText)findViewById(R.id.busmon);
        monedas = (TextView)findViewById(R.id.monedas);

        // Must run before the adapter is built, because it replaces ListaSQlite with a new list
        // that the adapter then wraps.
        ConsultarMonedas();

        mCustomAdapter = new CustomAdapter(this,ListaSQlite);
        ListViewMonedas.setAdapter(mCustomAdapter);
        busmon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke hands the whole current text to the adapter's filter.
                mCustomAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        busmon.requestFocus();

        busmon.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Returning true consumes Enter on key down, so the field never acts on
                        // it. Every other key returns false and reaches the field as usual.
                        return true;
                    }
                }
                return false;
            }
        });

        ListViewMonedas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String)ListViewMonedas.getItemAtPosition(position);
                int did = item.indexOf('|');
                // Rows are built as code + "  |  " + description, so the code is the text before
                // the first bar with its spaces removed: "12  |  Pesos" gives "12".
                nummonE = item.substring(0,did).replace(" ","");
                PasarDatos();
            }
        });

    }

    private void PasarDatos (){

        // With coduso 1 nothing happens and the screen stays open. Any other value sends the code
        // back under "datos" with RESULT_OK and closes.
        if(coduso == 1){

        }else {
            Intent i = new Intent();
            i.putExtra("datos", nummonE);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    private void ConsultarMonedas(){

        ListaSQlite = new ArrayList<String>();

        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = conn.getWritableDatabase();

        // RTRIM drops trailing spaces, so neither the row text nor the parsed code carries them.
        // An empty result leaves the list empty.
        String sql = "SELECT RTRIM(NUMMONEDA), RTRIM(DESMONEDA) FROM MONEDA WHERE CODEMPRESA = 1";

        Cursor cur = db.rawQuery(sql,null);

        if(cur.moveToFirst()){

            do{

                ListaSQlite.add(cur.getString(0)+"  |  "+ cur.getString(1));

            }while (cur.moveToNext());
        }

        cur.close();
        db.close();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
