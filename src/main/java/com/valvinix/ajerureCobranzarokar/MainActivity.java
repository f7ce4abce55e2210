package com.valvinix.ajerureCobranzarokar;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Main menu: the user name, the collector configured on the device (CONFIGURACION.NUMCOBRADOR of
 * row 1) and a button per screen. Also opens the JDBC connection to the company's SQL Server that
 * the other screens use through "new MainActivity().ConexionBD()".
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The connection string of the company's SQL Server. It is read from the system property
     * "ajerure.servidor" at each connection, so it needs no context; this is the value when the
     * property is not set.
     */
    public static final String SERVIDOR = "jdbc:jtds:sqlserver://servidor:1433/AJERURE";

    /** 1 after a connection was opened, 0 after it failed. */
    public int CONEX;

    private EditText usuario;
    private EditText numcobrador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        usuario = (EditText) findViewById(R.id.usuario);
        numcobrador = (EditText) findViewById(R.id.numcobrador);

        SQLiteDatabase db = new AjerureSQLite(getApplicationContext()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT NUMCOBRADOR FROM CONFIGURACION WHERE CODCONFIGURACION = 1", null);
        if (c.moveToFirst()) {
            numcobrador.setText(c.getString(0));
        }
        c.close();
        db.close();
    }

    /**
     * Every menu button: stores the collector number as the device's collector, then opens the
     * button's screen with "user" and "coduser".
     */
    public void Abrir(View view) {
        String coduser = numcobrador.getText().toString();
        SQLiteDatabase db = new AjerureSQLite(getApplicationContext()).getWritableDatabase();
        db.execSQL("UPDATE CONFIGURACION SET NUMCOBRADOR = ? WHERE CODCONFIGURACION = 1", new Object[]{coduser});
        db.close();

        Intent i;
        switch (view.getId()) {
            case R.id.cobranza:
                i = new Intent(this, CobranzaActivity.class);
                break;
            case R.id.sincronizar:
                i = new Intent(this, Sincronizando.class);
                break;
            case R.id.historial:
                i = new Intent(this, HistorialVentas_Detalle.class);
                break;
            case R.id.productos:
                i = new Intent(this, ProductosActivity.class);
                break;
            case R.id.monedas:
                i = new Intent(this, MonedaActivity.class);
                break;
            case R.id.comprobantes:
                i = new Intent(this, ComprobanteActivity.class);
                break;
            default:
                i = new Intent(this, ConfigAvanzada.class);
                break;
        }
        // coduso 1 opens the lookup screens to browse: a tap does not close them.
        i.putExtra("coduso", 1);
        i.putExtra("user", usuario.getText().toString());
        i.putExtra("coduser", coduser);
        startActivity(i);
    }

    /**
     * Opens a connection to the company's SQL Server through jTDS, and sets CONEX to 1, or to 0 and
     * returns null when it cannot connect. Callers run it on the main thread, so network is allowed
     * there.
     */
    public Connection ConexionBD() {
        Connection conexion = null;
        try {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            conexion = DriverManager.getConnection(System.getProperty("ajerure.servidor", SERVIDOR));
            CONEX = 1;
        } catch (Exception e) {
            CONEX = 0;
        }
        return conexion;
    }
}
