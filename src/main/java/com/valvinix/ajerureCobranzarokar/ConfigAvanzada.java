/*
 * Maintains the local collection records in COBRANZAS. It lists them, lets the user "admin"
 * long-press a row to toggle its ENVIADO flag, and offers emptying the data tables once nothing is
 * unsent. It can also copy the database file to Downloads and share it, and restore the database
 * from a bundled asset. CambiarEstado finds a record by parsing the voucher number and the date
 * back out of the displayed row text, so it depends on the row format built here. The backup needs
 * WRITE_EXTERNAL_STORAGE; without it the permission is requested, and onRequestPermissionsResult
 * retries the backup once it is granted.
 */
package com.valvinix.ajerureCobranzarokar;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ConfigAvanzada extends AppCompatActivity {

    ListView lista;
    ArrayAdapter adapter;
    /**
     * ListaSQlite holds the display rows in list-position order; CambiarEstado reads from it by
     * the long-pressed position.
     */
    ArrayList<String> ListaSQlite, ListaDetalle;
    private Button btnLimpiar;
    public String user;
    public String coduser;
    public String CODCOB;
    public String numcob;
    public String codcobranza;
    public String numcomprobante;
    public String FECGRA_COB;
    public String envcob;
    public int pos;
    public String enviado;
    public int codelim;
    public Button backup;
    /**
     * Set by copiaBD and read by realizarBackup to locate the file, so copiaBD must run before the
     * share step.
     */
    public String nombreBackup;
    public String imporcob;
    public String fechacobr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avanzada);

        lista = findViewById(R.id.lista);
        btnLimpiar = findViewById(R.id.btnLimpiar);
        backup = findViewById(R.id.btnbkp);

        ListaSQlite = new ArrayList<String>();
        ListaDetalle = new ArrayList<>();

        Bundle datos = getIntent().getExtras();
        // Both extras must be present, and "user" must not be null, because equals is called on it
        // below.
        user = datos.getString("user");
        coduser = datos.getString("coduser");

        btnLimpiar.setEnabled(false);


        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = conn.getWritableDatabase();
        // DISTINCT applies to all five columns, including CODCOBRANZA, which is not displayed. Two
        // records that differ only in code therefore still show as two identical rows.
        String ArrayU = "SELECT DISTINCT CODCOBRANZA, RTRIM(NUMCOMPROBANTE), ENVIADO,IMPORTECOBRO, FECHACOBRO FROM COBRANZAS";
        Cursor cursor = db.rawQuery(ArrayU, null);
        if (cursor.moveToFirst()) {
            do {
                CODCOB = cursor.getString(0);
                numcob = cursor.getString(1);
                envcob = cursor.getString(2);
                imporcob = cursor.getString(3);
                fechacobr = cursor.getString(4);
                // The format is "number  |  sent  |  amount  |  date", with two spaces on each
                // side of every bar; CambiarEstado's parsing relies on those spaces.
                ListaSQlite.add(cursor.getString(1) + "  |  " + cursor.getString(2)+ "  |  " +
                        cursor.getString(3) + "  |  " +cursor.getString(4));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        lista.setAdapter(adapter);

        // This is an exact, case-sensitive match. Only this user gets the long-press toggle and
        // the enabled clear button; anyone else gets only the toast.
        if(user.equals("admin")){
            btnLimpiar.setEnabled(true);
            lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(ConfigAvanzada.this);
                    //mensaje de Alerta
                    builder2.setIcon(android.R.drawable.ic_dialog_alert);
                    builder2.setMessage("¿Cambiar estado?: ");
                    builder2.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // position is final so the confirm button acts on the row that was
                            // long-pressed, even though it runs later.
                            codelim = position;
                            CambiarEstado();
                        }
                    });
                    builder2.setNegativeButton("No", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    builder2.show();
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }


            });

        }else{
            Toast.makeText(this,"Requiere Permisos de Administrador",Toast.LENGTH_LONG).show();
        }

        backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realizarBackup();

            }
        });

        findViewById(R.id.btnRestaurar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importarBackup();
            }
        });



    }

    public void CambiarEstado(){
        AjerureSQLite conn = new AjerureSQLite(this.getApplicationContext());
        SQLiteDatabase db = conn.getWritableDatabase();
        String detalle = ListaSQlite.get(codelim);

        // Numero de comprobante: primer campo de la fila
        for(int i = 0; i < detalle.length(); i++) {
            if (detalle.charAt(i) == '|') {
                // i - 2 drops the two spaces before the first bar. For example, in "A-15  |  1  |
                // ..." the bar is at index 6, and substring(0, 4) gives "A-15".
                numcomprobante = detalle.substring(0, pos = i - 2);
                break;
            }
        }

        // Fecha de cobro: ultimo campo de la fila
        for(int i = detalle.length()-1; i > 0; i--) {
            if (detalle.charAt(i) == '|') {
                // i + 2 skips the bar and one space, and trim removes the second space and
                // anything trailing, leaving the FECHACOBRO text exactly as it was listed.
                FECGRA_COB = detalle.substring(i+2, detalle.length()).trim();

                break;
            }
        }


        // The row shows the number trimmed, so the stored one is trimmed to match.
        String art = "SELECT CODCOBRANZA, ENVIADO FROM COBRANZAS WHERE RTRIM(NUMCOMPROBANTE) = ? AND FECHACOBRO = ?";

        // The record is matched on trimmed number plus exact date text, and only the first
        // matching record is toggled. When nothing matches, nothing changes.
        Cursor cursor = db.rawQuery(art, new String[]{numcomprobante, FECGRA_COB});
        if (cursor.moveToFirst()) {
            codcobranza = cursor.getString(0);
            enviado = cursor.getString(1);

            // ENVIADO is compared as text: "1" becomes 0, and any other value becomes 1.
            if (enviado.equals("1")){
                db.execSQL("UPDATE COBRANZAS SET ENVIADO = 0 WHERE CODCOBRANZA = ?", new Object[]{codcobranza});
                Toast.makeText(this, "El estado cambio a No-Enviado",Toast.LENGTH_SHORT).show();
            }else{
                db.execSQL("UPDATE COBRANZAS SET ENVIADO = 1 WHERE CODCOBRANZA = ?", new Object[]{codcobranza});
                Toast.makeText(this, "El estado cambio a Enviado",Toast.LENGTH_SHORT).show();
            }

            // The list is refilled with the same query and format as onCreate, so positions match
            // the updated rows for the next long press.
            ListaSQlite.clear();
            lista.setAdapter(null);

            String ArrayU = "SELECT DISTINCT CODCOBRANZA, RTRIM(NUMCOMPROBANTE), ENVIADO,IMPORTECOBRO, FECHACOBRO FROM COBRANZAS";
            Cursor cursors = db.rawQuery(ArrayU, null);
            if (cursors.moveToFirst()) {
                do {
                    ListaSQlite.add(cursors.getString(1) + "  |  " + cursors.getString(2)+ "  |  " +
                            cursors.getString(3) + "  |  " +cursors.getString(4));
                } while (cursors.moveToNext());
            }
            cursors.close();

            adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
            lista.setAdapter(adapter);

        }
        cursor.close();
        db.close();
    }

    public void limpiarBase(View view){
        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = conn.getReadableDatabase();
        // The database can only be cleared when this count of unsent records is zero.
        String vendx = "SELECT COUNT(*) FROM COBRANZAS WHERE ENVIADO=0";
        Cursor cursor = db.rawQuery(vendx, null);
        if (cursor != null && cursor.moveToFirst()) {
            int vends = cursor.getInt(0);
            if (vends == 0) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(ConfigAvanzada.this);

                //mensaje de Alerta
                builder2.setIcon(android.R.drawable.ic_dialog_alert);
                builder2.setMessage("¿Desea limpiar la base de datos? \n Esto implica eliminar las cobranzas restaurando el sitema a su etapa inicial ");
                builder2.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // borrarBase runs only after the user confirms.
                        borrarBase();
                    }
                });
                builder2.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                builder2.show();

            } else {
                Toast.makeText(this, "Tiene cobranzas sin enviar, favor verifique",Toast.LENGTH_LONG).show();
            }
        }
        cursor.close();
        db.close();
    }



    /**
     * Empties eleven tables, from TARJETA to NUMERORECIBO, by deleting all their rows with a null
     * where-clause; the tables themselves stay.
     */
    public void borrarBase(){
        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase db = conn.getWritableDatabase();

        db.delete("TARJETA",null,null);
        db.delete("DEFINIDOS",null,null);
        db.delete("NOTACREDITO",null,null);
        db.delete("CHEQUERECIBIDO",null,null);
        db.delete("CAJAFACTURASCREDITO",null,null);
        db.delete("FACTURAAFECTADA",null,null);
        db.delete("FACTURACOBRAR",null,null);
        db.delete("VENTAS",null,null);
        db.delete("COBRANZAS",null,null);
        db.delete("CLIENTES",null,null);
        db.delete("NUMERORECIBO",null,null);

        Toast.makeText(this, "Basse de Datos Limpiada", Toast.LENGTH_SHORT).show();

        db.close();
        conn.close();
    }


    public void realizarBackup(){


        if (verificarPermiso()) {

            // "AjerureDB" is the database file name under the app's databases folder. A successful
            // copy also sets nombreBackup, which is used just below.
            if (copiaBD("AjerureDB")) {
                Toast.makeText(this, "Copia realizada Correctamente", Toast.LENGTH_LONG).show();

                try {

                    File ruta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+File.separator+nombreBackup);
                    // The authority must match a FileProvider in the manifest whose paths cover
                    // Downloads; otherwise getUriForFile throws, and the catch shows the error as
                    // a toast.
                    Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), "com.valvinix.ajerureCobranzarokar.provider", ruta);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    // The wildcard type lets any app that accepts application content appear in
                    // the chooser.
                    shareIntent.setType("application/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    startActivity(Intent.createChooser(shareIntent, "Open folder"));

                } catch (Exception e) {

                    Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();

                }

            } else {

                Toast.makeText(this, "La copia no se realizo", Toast.LENGTH_LONG).show();

            }
        } else {

            // Request code 1000 matches the case in onRequestPermissionsResult, which repeats this
            // backup after a grant; a denial ends here.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);

        }

    }

    /**
     * Copies the database file into the public Downloads folder as "backup_cob" +
     * dd-MM-yyyy_HH-mm-ss + ".db" (shared storage takes no colons in a name). It returns false if Downloads is not writable, the source is
     * missing, or any exception occurs.
     */
    public boolean copiaBD(String nombre){
        boolean var = false;
        try{
            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File data = Environment.getDataDirectory();
            SimpleDateFormat fecha = new SimpleDateFormat("dd-MM-yyyy");
            String fecha_actual = fecha.format(new Date());
            SimpleDateFormat hora = new SimpleDateFormat("HH-mm-ss");
            String hora_actual = hora.format(new Date());
            String fec_hor = fecha_actual+"_"+hora_actual;
            // The name carries the date and time down to the second, so two backups in the same
            // second share a name, and the second overwrites the first.
            nombreBackup = "backup_cob"+ fec_hor + ".db";

            if(sd.canWrite()){
                // java.io.File collapses the doubled slashes, so with getDataDirectory "/data"
                // this resolves to /data/data/<package>/databases/<nombre>.
                String  currentDBPath= "//data//"+getPackageName()+"//databases//"+nombre+"";
                String backupDBPath  = nombreBackup+"";
                File srcDB= new File(data, currentDBPath);
                File dstDB = new File(sd, backupDBPath);

                if(srcDB.exists()){
                    // Both channels are closed whether the copy ends or throws.
                    try (FileChannel src = new FileInputStream(srcDB).getChannel();
                         FileChannel dsc = new FileOutputStream(dstDB).getChannel()) {
                        // Copies src.size() bytes, starting at position 0 of the new file.
                        dsc.transferFrom(src, 0,src.size());
                    }
                    var=true;
                }
            }
        }catch(Exception e){
            Log.e("copyFile", "Error copiando archivo: "+e.getMessage());
        }
        return var;
    }


    /**
     * Restores from the "AjerureDB" asset packaged with the app, not from a backup in Downloads.
     * mkdir creates the databases folder if needed and is harmless when it already exists.
     */
    public void importarBackup(){
        String ruta = getApplicationInfo().dataDir;
        File carpeta = new File(ruta+"/databases");
        carpeta.mkdir();
        File fis = new File(ruta+"/databases/AjerureDB");
        // The copy goes to a temporary file first, so a failed copy leaves the database whole.
        File tmp = new File(ruta+"/databases/AjerureDB.tmp");
        try{

            try (InputStream is = this.getAssets().open("AjerureDB");
                 OutputStream out = new FileOutputStream(tmp)) {
                byte[] buff = new byte[1024];
                int len = 0;
                // read returns -1 at the end of the asset, so the loop copies it in 1024-byte
                // chunks until then.
                while((len = is.read(buff))>0){
                    out.write(buff,0,len);
                }
                out.flush();
            }
            // A failed rename becomes an IOException, so it ends in the catch just like a failed
            // copy does.
            if (!tmp.renameTo(fis)) {
                throw new java.io.IOException("No se pudo reemplazar " + fis);
            }
            Toast.makeText(this, "Copia Restaurada",Toast.LENGTH_SHORT).show();

        }catch(Exception a){
            // Failures are only logged; the user sees no message, and the success toast is
            // skipped.
            Log.e("COPYDB", a.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1000: {
                // grantResults can be empty when the request is interrupted, so it is checked
                // before index 0 is read.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    realizarBackup();
                }
            }
        }
    }

    public boolean verificarPermiso() {

        // Only WRITE_EXTERNAL_STORAGE is checked; the result is true only when it is granted.
        int permiso = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permiso == PackageManager.PERMISSION_GRANTED) {

            return true;

        } else {

            return false;

        }

    }
}
