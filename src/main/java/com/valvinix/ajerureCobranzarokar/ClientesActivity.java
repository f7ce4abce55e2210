/*
 * Reads every row of consulta into display strings once, in onCreate, and hands them to
 * CustomAdapter. Each keystroke in the search box goes to the adapter's filter. A tap parses the
 * number back out of the row text and returns it to the caller of startActivityForResult.
 * Subclasses replace only consulta, so every picker built on this screen shares the "code  |
 * text" row format and the parsing that depends on it.
 */
package com.valvinix.ajerureCobranzarokar;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the clients as "NUMCLIENTE  |  NOMBRE APELLIDO", narrowed as the collector types. A tap
 * returns the number under "datos" and closes the screen, except when coduso is 1.
 */
public class ClientesActivity extends AppCompatActivity {

    EditText buscli;
    ListView ListViewClientes;
    ArrayList<String> ListaSQlite;
    private CustomAdapter mCustomAdapter;
    /**
     * Read from the launching intent; it is 0 when the extra is absent, so a caller that passes
     * nothing gets the pick-and-return behaviour.
     */
    int coduso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes);

        coduso = getIntent().getIntExtra("coduso", 0);

        ListViewClientes = (ListView) findViewById(R.id.ListViewClientes);
        buscli = (EditText) findViewById(R.id.buscli);

        ListaSQlite = new ArrayList<String>();
        // The rows are loaded only here, so rows added to the table later appear only when the
        // screen is created again.
        SQLiteDatabase db = new AjerureSQLite(getApplicationContext()).getReadableDatabase();
        Cursor cur = db.rawQuery(consulta(), null);
        while (cur.moveToNext()) {
            // The tap handler cuts the row at the first '|', so a first column that itself
            // contained '|' would be cut short.
            ListaSQlite.add(cur.getString(0) + "  |  " + cur.getString(1));
        }
        cur.close();
        db.close();

        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewClientes.setAdapter(mCustomAdapter);
        buscli.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs asynchronously; the list changes when the adapter publishes its
                // results.
                mCustomAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        ListViewClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The number is the text before the first '|', with the spaces removed.
                String item = (String) ListViewClientes.getItemAtPosition(position);
                // With coduso 1 a tap does nothing and the screen stays open for browsing.
                if (coduso != 1) {
                    Intent i = new Intent();
                    // The item is the narrowed row from CustomAdapter.getItem, so the position
                    // refers to the filtered list. For example, "500  |  CARLOS ROJAS" gives "500
                    // " before the '|', and then "500".
                    i.putExtra("datos", item.substring(0, item.indexOf('|')).replace(" ", ""));
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });
    }

    /** The rows to list: number first, then the name. */
    protected String consulta() {
        // IFNULL keeps a missing first or last name from nulling the whole SQLite concatenation:
        // NOMBRE null and APELLIDO "ROJAS" give " ROJAS".
        return "SELECT RTRIM(NUMCLIENTE), IFNULL(RTRIM(NOMBRE),'') || ' ' || IFNULL(RTRIM(APELLIDO),'') FROM CLIENTES";
    }
}
