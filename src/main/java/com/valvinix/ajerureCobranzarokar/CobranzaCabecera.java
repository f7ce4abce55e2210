/*
 * A fragment that builds the header of a collection: the collector, client, currency, voucher
 * type, today's date and the next receipt number. Each Consulta method looks up the typed code in
 * the local SQLite database. If the field is empty, it instead opens a picker activity with
 * request codes 1 to 4, and onActivityResult writes the chosen value back and repeats the lookup.
 * GuardarCabecera asks whether the collection was made. Yes starts Pendiente with the header
 * values; no records a notification with a chosen reason, locally and, when Main.CONEX is 1, also
 * on a remote JDBC database. The lookups fill shared fields such as CODCOBRADOR, CODCLIENTE,
 * codmoneda and codcomprobante, which the saving steps read later.
 */
package com.valvinix.ajerureCobranzarokar;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CobranzaCabecera extends Fragment {

    private TextView nomcob, nomcli, feccob, moneda, user, dir, ruc, direccion, telefono, nrorec, tipo, lat, lon;
    /**
     * Only NotificacionVenta uses this instance, for its ConexionBD() method and its CONEX flag.
     */
    MainActivity Main=new MainActivity();

    private EditText codcob, codcli;
    /**
     * NroRecibo is read once in onCreateView and codmoneda is set by ConsultaMoneda; both go to
     * Pendiente as extras.
     */
    private String NroRecibo, facinicio, puntoventa, sucursal, codmoneda;
    private TextView comprobante;
    private FloatingActionButton fab;

    /**
     * After a successful collector lookup, codcobE holds the NUMCOBRADOR column and CODCOBRADOR
     * the CODCOBRADOR column. CODCLIENTE and codcliE always receive the same CODCLIENTE value.
     */
    public String NUMCOBRADOR, codchofer, codruta, CODCOBRADOR, codcomprobante, codtiponotificacionx, codcobE, codcliE, CODCLIENTE, CODNOTIFICACION, CODTIPONOTIFICACION, CODLISTA, CODUSUARIO, CODEMPRESA, GPS_LATITUD, GPS_LONGITUD, FECGRA, FECHANOTIFICACION;

    /**
     * NotificacionVenta uses conteo first as the row count that sizes the reason array, then as
     * the fill index.
     */
    int conteo;

    public CobranzaCabecera() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_cobranza_cabecera, container, false);

        codcob=(EditText)v.findViewById(R.id.codcob);
        codcli=(EditText)v.findViewById(R.id.codcli);
        moneda=(EditText)v.findViewById(R.id.moneda);
        dir=(TextView)v.findViewById(R.id.dir);
        user=(TextView)v.findViewById(R.id.user);
        lat=(TextView)v.findViewById(R.id.lat);
        lon=(TextView)v.findViewById(R.id.lon);
        feccob=(TextView)v.findViewById(R.id.fecven);
        nomcob=(TextView)v.findViewById(R.id.nomcob);
        nomcli=(TextView)v.findViewById(R.id.nomcli);
        comprobante=(TextView)v.findViewById(R.id.comprobante);
        ruc=(TextView)v.findViewById(R.id.ruc);
        direccion=(TextView)v.findViewById(R.id.direccion);
        telefono=(TextView)v.findViewById(R.id.telefono);
        nrorec=(TextView)v.findViewById(R.id.nrorec);
        fab=(FloatingActionButton)v.findViewById(R.id.floatingActionButton);

        // getArguments() must not be null here. When both "coduser" and "user" are present, the
        // collector code is prefilled and looked up at once.
        if (getArguments().getString("coduser")!=null && getArguments().getString("user")!=null){

            user.setText(getArguments().getString("user"));
            NUMCOBRADOR = getArguments().getString("coduser");
            codcob.setText(NUMCOBRADOR);
            ConsultaCobrador();
        }

        // The date is shown as two-digit day, two-digit month and four-digit year, joined by
        // dashes, and goes to Pendiente as "feccob".
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String currentDate = sdf.format(new Date());
        feccob.setText(currentDate);

        // "GS" is the default currency. The lookup replaces it with the stored NUMMONEDA, or
        // clears the field if no row matches.
        moneda.setText("GS");
        ConsultaMoneda();

        // "11" is the default voucher number. A successful lookup replaces it with the voucher
        // description.
        comprobante.setText("11");
        ConsultaComprobante();


        // Focus goes to the first field still to fill, so a prefilled collector moves the user
        // straight to the client code.
        if ( (codcob.getText().toString()).equals("")){
            codcob.requestFocus();
        }else{
            codcli.requestFocus();
        }

        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This re-runs the voucher lookup with whatever text the field holds now, the
                // number typed or the description an earlier lookup left.
                ConsultaComprobante();
            }
        });

//***************************************+LISTENER***************************************////
        codcob.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN runs the lookup once per Enter press rather than on both
                // key down and key up. Returning true consumes the Enter key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    ConsultaCobrador();
                    return true;
                }
                return false;
            }
        });
        codcli.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    ConsultaCliente();
                    return true;
                }
                return false;
            }
        });

        moneda.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    ConsultaMoneda();
                    return true;
                }
                return false;
            }
        });

        //NRO RECIBO

        SQLiteDatabase db2 = new AjerureSQLite(getActivity().getApplicationContext()).getWritableDatabase();
        // The next receipt number is only read here, as ULTIMO + 1; nothing in this fragment
        // stores it back. With no row, NroRecibo stays null and nrorec keeps its layout text.
        Cursor c = db2.rawQuery("SELECT ULTIMO + 1  FROM NUMERORECIBO ", null);
        if (c.moveToFirst()) {
            NroRecibo = c.getString(0);
            nrorec.setText(c.getString(0));
        }
        c.close();
        db2.close();

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1 returns a collector, 2 a client, 3 a currency and 4 a voucher type. The
        // "datos" extra is written into the field and looked up again.
        if (requestCode == 1) { //COBRADOR

            // On any other result code the field keeps its text and no lookup runs.
            if (resultCode == Activity.RESULT_OK) {

                codcob.setText(data.getStringExtra("datos"));
                ConsultaCobrador();

            }
        }
        if (requestCode == 2) { //CLIENTE

            if (resultCode == Activity.RESULT_OK) {

                codcli.setText(data.getStringExtra("datos"));
                ConsultaCliente();
            }
        }
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) { //MONEDA
            moneda.setText(data.getStringExtra("datos"));
            ConsultaMoneda();
        }
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) { //COMPROBANTE
            comprobante.setText(data.getStringExtra("datos"));
            ConsultaComprobante();
        }

    }

    public void ConsultaCobrador(){

        // An empty field opens the collector picker instead of querying, and its answer comes back
        // through onActivityResult with request 1.
        if ((codcob.getText().toString()).equals("")){

            Intent i = new Intent(getActivity().getApplicationContext(), CobradoresActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i, 1);

        }else {
            SQLiteDatabase db = new AjerureSQLite(getActivity().getApplicationContext()).getWritableDatabase();
            String var = codcob.getText().toString();
            // Only the stored column is right-trimmed, so the typed text must match it exactly,
            // with no trailing spaces of its own.
            Cursor c = db.rawQuery("SELECT CODCOBRADOR, NUMCOBRADOR, RTRIM(DESCOBRADOR) AS DESCOBRADOR from COBRADOR "
                    + "where RTRIM(NUMCOBRADOR)=?", new String[]{var});

            if (c.moveToFirst()) {
                codcobE = c.getString(1);
                nomcob.setText(c.getString(2));
                CODCOBRADOR = c.getString(0);

                // "..." marks a name that isn't resolved yet. The location message appears only
                // when both names are resolved and both code fields hold text.
                if (!nomcob.getText().toString().equals("...") && !nomcli.getText().toString().equals("...") && !(codcli.getText().toString()).equals("") && !(codcob.getText().toString()).equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Obteniendo Ubicación", Toast.LENGTH_SHORT).show();
                }

            } else {

                // Clearing the code means the next Enter opens the picker rather than repeating
                // the failed query.
                codcob.setText("");
                nomcob.setText("...");
                Toast.makeText(getActivity().getApplicationContext(), "No existe Cobrador con el codigo ingresado", Toast.LENGTH_SHORT).show();
            }

            db.close();
        }
    }
    public void ConsultaCliente(){

        // Same pattern as the collector lookup: an empty field opens the client picker with
        // request 2.
        if ((codcli.getText().toString()).equals("")){

            Intent i = new Intent(getActivity().getApplicationContext(), ClientesActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i, 2);

        }else {
            SQLiteDatabase db = new AjerureSQLite(getActivity().getApplicationContext()).getWritableDatabase();
            String var = codcli.getText().toString();
            // IFNULL turns missing name parts into empty strings, so the displayed name is never
            // "null". An empty surname leaves a trailing space after the first name.
            Cursor c = db.rawQuery("   SELECT IFNULL(RTRIM(CLI.NOMBRE),'') AS NOMBRE, IFNULL(RTRIM(CLI.APELLIDO),'') AS APELLIDO, \n" +
                    "IFNULL(RTRIM (CLI.RUC),'') AS RUC, \n" +
                    "IFNULL(RTRIM(CLI.DIRECCION),'') AS DIRECCION, IFNULL (RTRIM(CLI.TELEFONO),'') AS TELEEFONO,\n" +
                    "(CLI.CODCLIENTE) AS CODCLIENTE\n" +
                    "from CLIENTES CLI\n" +
                    "where RTRIM(CLI.NUMCLIENTE) = ?", new String[]{var});

            if (c.moveToFirst()) {

                nomcli.setText(c.getString(0) + " " + c.getString(1));
                // The internal CODCLIENTE, not the typed NUMCLIENTE, is what gets saved in a
                // notification.
                CODCLIENTE = codcliE = c.getString(5);

            } else {
                codcli.setText("");
                nomcli.setText("...");
                Toast.makeText(getActivity().getApplicationContext(), "No existe Cliente con el codigo ingresado", Toast.LENGTH_SHORT).show();
            }

            db.close();
        }
    }
    public void ConsultaMoneda(){

        if ((moneda.getText().toString()).equals("")){

            Intent i = new Intent(getActivity().getApplicationContext(), MonedaActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i, 3);

        }else {
            SQLiteDatabase db = new AjerureSQLite(getActivity().getApplicationContext()).getWritableDatabase();
            // Every space is removed, not just the edge ones. " G S" becomes "GS", so a padded
            // value written back by an earlier lookup still matches.
            String var = (moneda.getText().toString()).replace(" ","");
            // Only currencies of company 1 are found.
            Cursor c = db.rawQuery(" SELECT CODMONEDA, NUMMONEDA, DESMONEDA FROM MONEDA WHERE RTRIM(NUMMONEDA) = ? AND CODEMPRESA = 1", new String[]{var});

            if (c.moveToFirst()) {
                // The field is rewritten with the stored number, and the internal code is kept in
                // codmoneda, which is what goes to Pendiente as "moneda".
                moneda.setText(c.getString(1));
                codmoneda = c.getString(0);
            } else {

                moneda.setText("");
                Toast.makeText(getActivity().getApplicationContext(), "No existe Cliente con el codigo ingresado", Toast.LENGTH_SHORT).show();
            }

            db.close();
        }
    }

    public void ConsultaComprobante(){

        if ((comprobante.getText().toString()).equals("")){

            Intent i = new Intent(getActivity().getApplicationContext(), ComprobanteActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i, 4);

        }else {
            SQLiteDatabase db = new AjerureSQLite(getActivity().getApplicationContext()).getWritableDatabase();
            String var = comprobante.getText().toString();
            // The text is matched against both the number and the description. This lets a field
            // that already shows a description, after an earlier lookup, be looked up again.
            Cursor c = db.rawQuery(" SELECT CODCOMPROBANTE, NUMTIPOCOMPRO, DESCOMPROBANTE FROM TIPOCOMPROBANTE WHERE (RTRIM(NUMTIPOCOMPRO) = ? OR RTRIM(DESCOMPROBANTE) = ?) AND CODEMPRESA = 1", new String[]{var, var});

            if (c.moveToFirst()) {
                // From here the field shows the description, not the number, and codcomprobante
                // keeps the internal code.
                comprobante.setText(c.getString(2));
                codcomprobante = c.getString(0);

            } else {

                comprobante.setText("");
                Toast.makeText(getActivity().getApplicationContext(), "No existe Comprobante con el codigo ingresado", Toast.LENGTH_SHORT).show();
            }

            db.close();
        }
    }

    public void GuardarCabecera(final View view){

        // This checks only that both code fields hold text, not that their lookups succeeded.
        if (!codcli.getText().toString().equals("") && !codcob.getText().toString().equals("")){

            // Dialogs need an activity context, not the application context
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setIcon(android.R.drawable.ic_menu_help);

            builder.setMessage("Pudo realizar la Cobranza ?");
            builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The lat and lon texts are passed as they stand; nothing in this fragment
                    // writes to those views. "coduser" is null when the fragment wasn't given a
                    // "coduser" argument.
                    Intent intent = new Intent(getActivity().getApplicationContext(), Pendiente.class);
                    intent.putExtra("codcobE", codcobE);
                    intent.putExtra("codcliE", codcliE);
                    intent.putExtra("nomcob", nomcob.getText().toString());
                    intent.putExtra("nomcli", nomcli.getText().toString());
                    intent.putExtra("feccob", feccob.getText().toString());
                    intent.putExtra("LAT", lat.getText().toString());
                    intent.putExtra("LON", lon.getText().toString());
                    intent.putExtra("Nrorecibo", NroRecibo);
                    intent.putExtra("user", user.getText().toString());
                    intent.putExtra("coduser",NUMCOBRADOR);
                    intent.putExtra("codcomprobante",codcomprobante);
                    intent.putExtra("moneda",codmoneda);

                    startActivity(intent);

                }

            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Choosing NO skips Pendiente and asks for a reason instead, which is saved as
                    // a notification.
                    NotificacionVenta();
                }
            });
            builder.show();

        }else{

            Toast.makeText(getActivity().getApplicationContext(), "Hay parametros vacios",Toast.LENGTH_SHORT).show();
        }


    }
    private void NotificacionVenta(){

        conteo=0;
        final SQLiteDatabase dbn = new AjerureSQLite(getActivity().getApplicationContext()).getWritableDatabase();
        // A COUNT query always returns one row, so moveToFirst succeeds even on an empty table. In
        // that case the reason array has length 0.
        final Cursor cnt = dbn.rawQuery("SELECT count(CODTIPONOTIFICACION) FROM TIPONOTIFICACION",null);

        cnt.moveToFirst();
        conteo=cnt.getInt(0);
        final CharSequence[] items = new CharSequence[conteo];
        conteo=0;

        // Each reason is shown as "NUM | DES", and the click handler parses the number back out of
        // that text.
        final Cursor cli = dbn.rawQuery("select CODTIPONOTIFICACION, RTRIM(NUMTIPONOTIFICACION), RTRIM(DESTIPONOTIFICACION) from TIPONOTIFICACION",null);
        while(cli.moveToNext()){

            // The two cursors read the same table one after the other, so the array has one slot
            // for each row that the count saw.
            items[conteo]=cli.getString(1)+" | "+cli.getString(2);
            conteo++;
        }
        cnt.close();
        cli.close();
        dbn.close();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Seleccione el motivo:").setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The notification type number is the text before " | "
                for (int n=0;n<items[which].length(); n++){
                    if (items[which].charAt(n)=='|'){
                        CODTIPONOTIFICACION= (String) items[which].subSequence(0,n-1);
                        break;
                    }
                }

                final SQLiteDatabase dbn = new AjerureSQLite(getActivity().getApplicationContext()).getWritableDatabase();

                ContentValues valores = new ContentValues();

                // The user and company codes are fixed at "1" for every notification.
                CODUSUARIO = "1";

                CODEMPRESA = "1";

                GPS_LATITUD = lat.getText().toString();

                GPS_LONGITUD = lon.getText().toString();

                // FECGRA carries date and time. FECHANOTIFICACION, set only on the online path,
                // carries the date alone.
                FECGRA = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());

                codtiponotificacionx = "";

                // This maps the chosen number back to its CODTIPONOTIFICACION, for the online and
                // the local-only path alike. If no row matches, codtiponotificacionx stays "".
                final Cursor tip = dbn.rawQuery("select CODTIPONOTIFICACION FROM TIPONOTIFICACION WHERE NUMTIPONOTIFICACION=?", new String[]{CODTIPONOTIFICACION});

                // If several rows share the number, the last one read wins.
                while (tip.moveToNext())
                {
                    codtiponotificacionx = tip.getString(0);
                }
                tip.close();

                // The path is chosen by Main.CONEX after ConexionBD() has run; the value 1 takes
                // the remote path.
                Main.ConexionBD();
                if(Main.CONEX==1){

                    try{

                        // In the online case the new code is the remote maximum plus one, e.g. 41
                        // becomes 42, and 1 on an empty remote table. The same code is then used
                        // for the local row.
                        ResultSet rs = Main.ConexionBD().createStatement().executeQuery("select IFNULL(max(CODNOTIFICACION),0) as MAXCOD from NOTIFICACIONCOBRANZA");

                        if (rs.next()) {

                            // parseInt needs MAXCOD to be a plain integer string.
                            CODNOTIFICACION = String.valueOf(Integer.parseInt(rs.getString("MAXCOD"))+1);

                            valores.put("CODNOTIFICACION", CODNOTIFICACION);
                            valores.put("CODTIPONOTIFICACION", codtiponotificacionx);
                            valores.put("CODCOBRADOR", CODCOBRADOR);
                            valores.put("CODCLIENTE", CODCLIENTE);
                            valores.put("CODUSUARIO", CODUSUARIO);
                            valores.put("CODEMPRESA", CODEMPRESA);
                            valores.put("GPS_LATITUD", GPS_LATITUD);
                            valores.put("GPS_LONGITUD", GPS_LONGITUD);
                            valores.put("FECGRA", FECGRA);
                            valores.put("ENVIADO", "0");

                            // The local row is written before the remote insert with ENVIADO "0".
                            // If the remote insert throws, that row stays marked as unsent.
                            dbn.insert("NOTIFICACIONCOBRANZA", null, valores);

                            FECHANOTIFICACION = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

                            // Parameters are bound in the order of the column list, so any new
                            // column needs a matching setString index.
                            PreparedStatement pst = Main.ConexionBD().prepareStatement("INSERT INTO NOTIFICACIONCOBRANZA (" +
                                    "CODNOTIFICACION,CODTIPONOTIFICACION,NUMCOBRADOR,CODCLIENTE,CODUSUARIO,CODEMPRESA,GPS_LATITUD,GPS_LONGITUD,FECGRA,FECHANOTIFICACION) VALUES (?,?,?,?,?,?,?,?,?,?)");

                            pst.setString(1, CODNOTIFICACION);
                            pst.setString(2, codtiponotificacionx);
                            pst.setString(3, CODCOBRADOR);
                            pst.setString(4, CODCLIENTE);
                            pst.setString(5, CODUSUARIO);
                            pst.setString(6, CODEMPRESA);
                            pst.setString(7, GPS_LATITUD);
                            pst.setString(8, GPS_LONGITUD);
                            pst.setString(9, FECGRA);
                            pst.setString(10, FECHANOTIFICACION);
                            pst.execute();

                            ContentValues actualizarValores = new ContentValues();

                            actualizarValores.put("ENVIADO", "1");
                            actualizarValores.put("FECHANOTIFICACION", FECHANOTIFICACION);

                            // Only after the remote insert succeeds is the local row marked sent
                            // and given its notification date. It is found by the code, which is
                            // concatenated into the where clause as a number.
                            dbn.update("NOTIFICACIONCOBRANZA", actualizarValores, "CODNOTIFICACION=" + CODNOTIFICACION, null);

                            Toast.makeText(getActivity().getApplicationContext(), "GUARDADO Y ENVIADO !", Toast.LENGTH_SHORT).show();
                        }
                    }catch(SQLException e){

                        // Nothing is rolled back here; the local row from the earlier insert
                        // remains with ENVIADO "0".
                        Toast.makeText(getActivity().getApplicationContext(), "NO SE PUDO ENVIAR, INTENTELO DE NUEVO !",Toast.LENGTH_SHORT).show();
                    }

                }else{

                    // The next local code: 1 on an empty table, else the highest plus one.
                    Cursor presu = dbn.rawQuery("select IFNULL(max(CODNOTIFICACION),0) + 1 as ultimo from NOTIFICACIONCOBRANZA", null);
                    if(presu.moveToFirst()) {
                        CODNOTIFICACION = presu.getString(0);
                    }
                    presu.close();

                    // Without a connection the row gets the same fields as the online path. It has
                    // ENVIADO "0" and no FECHANOTIFICACION.
                    valores.put("CODNOTIFICACION", CODNOTIFICACION);
                    valores.put("CODTIPONOTIFICACION", codtiponotificacionx);
                    valores.put("CODCOBRADOR", CODCOBRADOR);
                    valores.put("CODCLIENTE", CODCLIENTE);
                    valores.put("CODUSUARIO", CODUSUARIO);
                    valores.put("CODEMPRESA", CODEMPRESA);
                    valores.put("GPS_LATITUD", GPS_LATITUD);
                    valores.put("GPS_LONGITUD", GPS_LONGITUD);
                    valores.put("FECGRA", FECGRA);
                    valores.put("ENVIADO", "0");

                    dbn.insert("NOTIFICACIONCOBRANZA", null, valores);

                    Toast.makeText(getActivity().getApplicationContext(), "GUARDADO INTERNAMENTE, SE ENVIARA DESPUES !", Toast.LENGTH_SHORT).show();

                }
                // This closes the handle opened in the click handler on both paths, including
                // after a caught SQLException.
                dbn.close();
            }
        });
        // The list shows one entry for each TIPONOTIFICACION row. Dismissing it without a choice
        // saves nothing.
        builder.create().show();
    }

}
