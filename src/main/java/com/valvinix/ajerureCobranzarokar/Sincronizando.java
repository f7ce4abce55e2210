/*
 * Lets the user pick which data groups to synchronize and passes those choices to the
 * Sincronizacion screen. onCreate binds eleven check boxes and the planilla field, and makes the
 * sync button call Sincronizarx, which goes straight to irSincronizacion. MarcarTodos and
 * DesmarcarTodos set all eleven boxes at once. buscarPlanillaAnterior uses a remote database,
 * reached through MainActivity.ConexionBD, together with the local SQLite database to tell whether
 * local sales exist from before a given planilla's date.
 */
package com.valvinix.ajerureCobranzarokar;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Sincronizando extends AppCompatActivity {

    private ImageButton sincronizar;
    private Button todos;
    private Button ninguno;

    private CheckBox cb_clientes;
    private CheckBox cb_moneda;
    private CheckBox cb_empresa;
    private CheckBox cb_cuentas;
    private CheckBox cb_comprobantes;
    private CheckBox cb_cobradores;
    private CheckBox cb_tiposdenotificacion;
    private CheckBox cb_bancos;
    private CheckBox cb_tarjetas;
    private CheckBox cb_notificaciondepedido;
    private CheckBox cb_formacobro;
    private CheckBox cb_clientes0;
    private CheckBox cb_clientes4;
    private CheckBox cb_clientes5;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private EditText planilla;

    private Boolean cuentasx;
    private Boolean clientesx;
    private String eliminar;

    /**
     * Used only to reach ConexionBD for the JDBC connection in buscarPlanillaAnterior.
     */
    MainActivity Main = new MainActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sincronizando);

        sincronizar = (ImageButton)findViewById(R.id.btn_sincronizar);
        todos = (Button)findViewById(R.id.todos);
        ninguno = (Button)findViewById(R.id.ninguno);

        planilla = (EditText)findViewById(R.id.codplanilla);
        cb_clientes = (CheckBox)findViewById(R.id.cb_clientes);
        cb_moneda = (CheckBox)findViewById(R.id.cb_moneda);
        cb_empresa = (CheckBox)findViewById(R.id.cb_empresa);
        cb_cuentas = (CheckBox)findViewById(R.id.cb_cuentas);
        cb_comprobantes = (CheckBox)findViewById(R.id.cb_comprobantes);
        cb_cobradores = (CheckBox)findViewById(R.id.cb_cobradores);
        cb_tiposdenotificacion = (CheckBox)findViewById(R.id.cb_tiposdenotificacion);
        cb_bancos = (CheckBox)findViewById(R.id.cb_bancos);
        cb_tarjetas = (CheckBox)findViewById(R.id.cb_tarjetas);
        cb_notificaciondepedido = (CheckBox)findViewById(R.id.cb_notificaciondepedido);
        cb_formacobro = (CheckBox)findViewById(R.id.cb_formacobro);

        sincronizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Sincronizarx();
            }
        });
    }

    /**
     * Public with a single View parameter, the form Android needs for a layout onClick handler. It
     * touches only the eleven boxes bound in onCreate.
     */
    public void MarcarTodos (View view){
        cb_clientes.setChecked(true);
        cb_moneda.setChecked(true);
        cb_empresa.setChecked(true);
        cb_cuentas.setChecked(true);
        cb_comprobantes.setChecked(true);
        cb_cobradores.setChecked(true);
        cb_tiposdenotificacion.setChecked(true);
        cb_bancos.setChecked(true);
        cb_tarjetas.setChecked(true);
        cb_notificaciondepedido.setChecked(true);
        cb_formacobro.setChecked(true);
    }

    /**
     * Clears the same eleven boxes that MarcarTodos checks.
     */
    public void DesmarcarTodos (View view){
        cb_clientes.setChecked(false);
        cb_moneda.setChecked(false);
        cb_empresa.setChecked(false);
        cb_cuentas.setChecked(false);
        cb_comprobantes.setChecked(false);
        cb_cobradores.setChecked(false);
        cb_tiposdenotificacion.setChecked(false);
        cb_bancos.setChecked(false);
        cb_tarjetas.setChecked(false);
        cb_notificaciondepedido.setChecked(false);
        cb_formacobro.setChecked(false);
    }

    public void Sincronizarx(){

            irSincronizacion();
    }

    /**
     * Returns true if local VENTAS has a row dated before the remote date of the planilla number
     * typed in the codplanilla field. Returns false when no such row exists or when the remote
     * query throws SQLException.
     */
    private boolean buscarPlanillaAnterior (){

        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = conn.getWritableDatabase();

        try {

            // The remote date is turned into text with slashes replaced by dashes, which is the
            // form it is compared in against the local VENTAS.FECHAPLANILLA.
            String sql = "SELECT REPLACE(CONVERT(varchar(10),FECHAPLANILLA,103),'/','-') AS FECHAPLANILLA FROM DOCUMENTOSENTREGADOS WHERE NUMEROPLANILLA = ?";

            PreparedStatement stmt = Main.ConexionBD().prepareStatement(sql);
            stmt.setString(1, planilla.getText().toString());

            ResultSet rs = stmt.executeQuery();

            String x ="";

            // Only the first matching remote row is used.
            if(rs.next()){
                x = rs.getString("FECHAPLANILLA");
            }

            String sql2 = "SELECT NROPLANILLA FROM VENTAS " +
                    " WHERE FECHAPLANILLA < ?";


            Cursor c = db.rawQuery(sql2, new String[]{x});

            // One local row is enough, because the cursor is only tested for a first row.
            if(c.moveToFirst()){

                return true;

            }else {

                return false;
            }

        }catch (SQLException ex){

            // The error is logged under tag "eli" and reported as false, the same answer as when
            // no earlier sales exist.
            Log.e("eli", ex.toString());
            return false;
        }
    }

    private void makecbfalse(){
        // A chained assignment clears both flags in one statement.
        cuentasx = clientesx =false;
    }

    private void irSincronizacion(){

        // Each box's state travels as a boolean extra named after its field, so Sincronizacion
        // must read these same keys. This screen is not finished, so going back returns to it with
        // the boxes as they were left.
        Intent i = new Intent(this, Sincronizacion.class);
        i.putExtra("cb_clientes", cb_clientes.isChecked());
        i.putExtra("cb_cuentas", cb_cuentas.isChecked());
        i.putExtra("cb_moneda", cb_moneda.isChecked());
        i.putExtra("cb_empresa", cb_empresa.isChecked());
        i.putExtra("cb_comprobantes", cb_comprobantes.isChecked());
        i.putExtra("cb_cobradores", cb_cobradores.isChecked());
        i.putExtra("cb_tiposdenotificacion", cb_tiposdenotificacion.isChecked());
        i.putExtra("cb_bancos", cb_bancos.isChecked());
        i.putExtra("cb_tarjetas", cb_tarjetas.isChecked());
        i.putExtra("cb_notificaciondepedido", cb_notificaciondepedido.isChecked());
        i.putExtra("cb_formacobro", cb_formacobro.isChecked());

        startActivity(i);
    }

}
