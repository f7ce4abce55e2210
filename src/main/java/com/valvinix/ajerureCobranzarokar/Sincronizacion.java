/*
 * Pulls reference data from a remote SQL server over JDBC into the device's SQLite database and
 * shows, for each table group, how many rows were on the device, how many were inserted and how
 * many were updated. onCreate reads from the intent extras which groups to sync, takes a
 * screen-dim wake lock and starts the inner AsyncTask Sincronizar, passing it the option flags and
 * every label view. Its doInBackground walks the enabled groups in a fixed order. For each group
 * it counts local rows, builds a server query, often limited by the newest local FECGRA, and then
 * updates or inserts each returned row by its key. The counters are fields of the task, written on
 * the worker thread and read on the UI thread by onProgressUpdate, onPostExecute and onCancelled.
 * TraerCobrador and TraerSucursal read the device's CONFIGURACION table to scope the work.
 */
package com.valvinix.ajerureCobranzarokar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity that hosts the sync. Its fields hold the options chosen on the previous screen, the
 * label views handed to the task and the values read from local configuration.
 */
public class Sincronizacion extends AppCompatActivity {


    /**
     * Each table group has three labels that share a suffix. The dis label shows the row count on
     * the device before the sync, the ing label shows rows inserted and the act label shows rows
     * updated. Sincronizar fills them with the texts En dispositivo, Ingresados and Actualizados.
     */
    public TextView dismo;
    public TextView ingmo;
    public TextView actmo;
    public TextView disemp;
    public TextView ingemp;
    public TextView actemp;
    public TextView discuen;
    public TextView ingcuen;
    public TextView actcuen;
    public TextView distico;
    public TextView ingtico;
    public TextView actico;
    public TextView discob;
    public TextView ingcob;
    public TextView actcob;
    public TextView disven;
    public TextView ingven;
    public TextView actven;
    public TextView discli;
    public TextView ingcli;
    public TextView actcli;
    public TextView disticli;
    public TextView ingticli;
    public TextView acticli;
    public TextView distinot;
    public TextView ingtinot;
    public TextView actinot;
    public TextView disban;
    public TextView ingban;
    public TextView actban;
    public TextView distitar;
    public TextView ingtitar;
    public TextView actitar;
    public TextView dispro;
    public TextView ingpro;
    public TextView actpro;
    public TextView disrec;
    public TextView ingrec;
    public TextView actrec;
    public TextView disprosuc;
    public TextView ingprosuc;
    public TextView actprosuc;
    public TextView distra;
    public TextView ingtra;
    public TextView acttra;
    public TextView disnot;
    public TextView ingnot;
    public TextView actnot;

    /**
     * Shows the final outcome of a run: the success text, the server's error message or the
     * no-connection notice.
     */
    public TextView error;
    public TextView distipolis;
    public TextView intipolis;
    public TextView acttipolis;
    /**
     * Set as a side effect of TraerCobrador from the first CONFIGURACION row. It stays null until
     * some call finds that row, and it keeps its last value between calls.
     */
    public String numcobrador;
    ProgressBar progressBar1;
    /**
     * Created in onCreate and then released and acquired again as the activity is saved and
     * resumed. While held it keeps the screen from turning off during the transfer.
     */
    protected PowerManager.WakeLock wakelock;

    /**
     * Which table groups to sync. They are filled from the intent extras in onCreate and copied
     * into Sincronizar, which reads only its own copies afterwards.
     */
    public boolean clientes;
    public boolean formadecobro;
    public boolean vendedores;
    public boolean rangos;
    public boolean moneda;
    public boolean empresa;
    public boolean cuenta;
    public boolean comprobantes;
    public boolean cobradores;
    public boolean tipos_cliente;
    public boolean tipos_notificacion;
    public boolean bancos;
    public boolean tarjetas;
    public boolean stock;
    public boolean tranferencia;
    public boolean notificacionventa;
    public boolean tipolista;
    /**
     * planilla and eliminar come from the intent as strings. codcobrador and fechaplanilla are
     * written by the task from its worker thread, and numerosucursal is set once in onCreate.
     */
    public String planilla;
    public String eliminar;
    public String codcobrador;
    public String numerosucursal;
    public String fechaplanilla;
    public String fecgrax;

    /**
     * The sync task for this activity instance. It is built and executed once, at the end of
     * onCreate.
     */
    Sincronizar sincronizar;

    /**
     * The order inside matters. The layout must be set before findViewById, and every label must
     * be looked up before the task is built, because the task keeps the references it receives and
     * uses them from onPreExecute on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sincronizacion);

        // Read once, before anything else runs. The result is the empty string when CONFIGURACION
        // has no row with CODCONFIGURACION 1.
        numerosucursal = TraerSucursal();

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The tag string only labels the lock. A SCREEN_DIM lock keeps the screen on, dimmed, for
        // as long as it is held.
        wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "etiqueta");
        // Not reference counted: an acquire on each resume holds it once, a release frees it.
        wakelock.setReferenceCounted(false);
        wakelock.acquire();

        progressBar1 = findViewById(R.id.progressBar1);
        dismo = findViewById(R.id.dismo);
        ingmo = findViewById(R.id.ingmo);
        actmo = findViewById(R.id.actmo);
        disemp = findViewById(R.id.disemp);
        ingemp = findViewById(R.id.ingemp);
        actemp = findViewById(R.id.actemp);
        discuen = findViewById(R.id.discuen);
        ingcuen = findViewById(R.id.ingcuen);
        actcuen = findViewById(R.id.actcuen);
        distico = findViewById(R.id.distico);
        ingtico = findViewById(R.id.ingtico);
        actico = findViewById(R.id.actico);
        discob = findViewById(R.id.discob);
        ingcob = findViewById(R.id.ingcob);
        actcob = findViewById(R.id.actcob);
        disven = findViewById(R.id.disven);
        ingven = findViewById(R.id.ingven);
        actven = findViewById(R.id.actven);
        discli = findViewById(R.id.discli);
        ingcli = findViewById(R.id.ingcli);
        actcli = findViewById(R.id.actcli);
        distinot = findViewById(R.id.distinot);
        ingtinot = findViewById(R.id.ingtinot);
        actinot = findViewById(R.id.actinot);
        disban = findViewById(R.id.disban);
        ingban = findViewById(R.id.ingban);
        actban = findViewById(R.id.actban);
        distitar = findViewById(R.id.distitar);
        ingtitar = findViewById(R.id.ingtitar);
        actitar = findViewById(R.id.actitar);
        disrec = findViewById(R.id.disrec);
        ingrec = findViewById(R.id.ingrec);
        actrec = findViewById(R.id.actrec);

        error = findViewById(R.id.error);

        // getBoolean returns false for a key the intent did not send, so an option that was
        // unchecked or never sent skips its table group.
        Bundle extras = getIntent().getExtras();

        clientes = extras.getBoolean("cb_clientes");
        formadecobro = extras.getBoolean("cb_formacobro");
        vendedores = extras.getBoolean("cb_vendedores");
        // rangos is forced on, so the receipt-range block in the task runs on every sync whatever
        // options were chosen.
        rangos = true;
        moneda = extras.getBoolean("cb_moneda");
        empresa = extras.getBoolean("cb_empresa");
        cuenta = extras.getBoolean("cb_cuentas");
        comprobantes = extras.getBoolean("cb_comprobantes");
        cobradores = extras.getBoolean("cb_cobradores");
        tipos_notificacion  = extras.getBoolean("cb_tiposdenotificacion");
        bancos = extras.getBoolean("cb_bancos");
        tarjetas = extras.getBoolean("cb_tarjetas");
        stock = extras.getBoolean("checkBox14");
        tranferencia = extras.getBoolean("checkBox15");
        notificacionventa = extras.getBoolean("checkBox16");
        extras.getBoolean("checkBox17");
        tipolista = true;
        // getString yields null for either key when the intent does not carry it.
        planilla =extras.getString("planilla");
        eliminar=extras.getString("eliminarPlaAnt");
        // Arguments are matched by position only. Nearly all of them are TextView, so swapping two
        // would still compile and show one table's counts under another table's labels. Keep this
        // list in the same order as the Sincronizar constructor.
        sincronizar = new  Sincronizar(Sincronizacion.this,clientes,formadecobro,vendedores,rangos,moneda,
                empresa,cuenta,comprobantes,cobradores,tipos_cliente,tipos_notificacion,
                bancos,tarjetas,stock,tranferencia,notificacionventa,dismo,ingmo,
                actmo,disemp,ingemp,actemp,discuen,ingcuen,actcuen,distico,ingtico,
                actico,discob,ingcob,actcob,disven,ingven,actven,discli,ingcli,
                actcli,disticli,ingticli,acticli,distinot,ingtinot,actinot,disban,
                ingban,actban,distitar,ingtitar,actitar,dispro,ingpro,actpro,disrec,
                ingrec,actrec,disprosuc,ingprosuc,actprosuc,distra,ingtra,acttra,disnot,
                ingnot,actnot,error,progressBar1,distipolis,intipolis,acttipolis);
        // execute runs onPreExecute on the UI thread, then doInBackground on a worker thread, and
        // finally onPostExecute back on the UI thread with the counters and the message.
        sincronizar.execute();

    }

    /**
     * Opens its own helper, reads CODIGOSUCURSAL from the configuration row whose CODCONFIGURACION
     * is 1, and closes both the cursor and the database before returning. With no such row the
     * empty string comes back. Otherwise the first row the cursor yields is used.
     */
    public String TraerSucursal(){
        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase tbds = conn.getReadableDatabase();
        String sucursmo = "";
        String SMO = "select CODIGOSUCURSAL  from CONFIGURACION where CODCONFIGURACION = " + "1";
        final Cursor ccc = tbds.rawQuery(SMO, null);

        if (ccc.moveToFirst()) {

            sucursmo = ccc.getString(0);
        }
        ccc.close();
        tbds.close();
        return sucursmo;
    }
    /**
     * Two-step lookup. The first CONFIGURACION row gives NUMCOBRADOR, which is stored in the
     * numcobrador field, and that number selects codcobrador from the cobrador table. Returns the
     * empty string when either step finds nothing. The task calls it from its worker thread, and
     * each call opens and closes its own database, apart from the task's tbd and tbds.
     */
    public String TraerCobrador() {
        String ide = "";
        AjerureSQLite conn = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase tbds = conn.getReadableDatabase();


        // There is no WHERE clause, so whichever row the cursor yields first supplies NUMCOBRADOR.
        final Cursor cVC = tbds.rawQuery("select NUMCOBRADOR  from CONFIGURACION" , null);
        if (cVC.moveToFirst()) {
            numcobrador = cVC.getString(0);
        }

        // If numcobrador is still null, String.valueOf turns it into the text null, which matches
        // no collector number, so ide stays empty. If an earlier call already set numcobrador,
        // that older value is reused when the first query finds no row.
        final Cursor c = tbds.rawQuery("select codcobrador from cobrador where NUMCOBRADOR = ?", new String[]{String.valueOf(numcobrador)});
        if (c.moveToFirst()) {
            ide = c.getString(0);
        }

        tbds.close();
        cVC.close();
        c.close();

        return ide;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lock is not reference counted, so a release of a lock no longer held does nothing.
        wakelock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first start the lock is acquired there
        // and again here. The lock is not reference counted, so one release drops it.
        wakelock.acquire();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        wakelock.release();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity by default; onDestroy releases once
        // more, which does nothing then.
        wakelock.release();
        Sincronizacion.this.finish();
    }
    /**
     * Worker that does the actual transfer. It keeps its own copies of the flags and views. Its
     * int counters are written only in doInBackground and are read on the UI thread after each
     * publishProgress and at the end. Because the worker keeps writing while a progress update
     * runs, an update can already show values from a later block.
     */
    public class Sincronizar extends AsyncTask<Void, Void, Void> {

        /**
         * The flags are boxed Booleans and are unboxed in the if tests of doInBackground, so a
         * null would throw there. onCreate passes primitive booleans, which always box to non-null
         * values.
         */
        Boolean clientes;
        Boolean formadecobro;
        Boolean vendedores;
        Boolean rangos;
        Boolean moneda;
        Boolean empresa;
        Boolean cuentas;
        Boolean comprobantes;
        Boolean cobradores;
        Boolean tipos_cliente;
        Boolean tipos_notificacion;
        Boolean bancos;
        Boolean tarjetas;
        Boolean stock;
        Boolean tranferencia;
        Boolean notificacion_pedido;
        TextView dismo;
        TextView  ingmo;
        TextView  actmo;
        TextView disemp;
        TextView ingemp;
        TextView actemp;
        TextView discuen;
        TextView ingcuen;
        TextView actcuen;
        TextView distico;
        TextView ingtico;
        TextView actico;
        TextView discob;
        TextView ingcob;
        TextView actcob;
        TextView disven;
        TextView ingven;
        TextView actven;
        TextView discli;
        TextView ingcli;
        TextView actcli;
        TextView disticli;
        TextView ingticli;
        TextView acticli;
        TextView distinot;
        TextView ingtinot;
        TextView actinot;
        TextView disban;
        TextView ingban;
        TextView actban;
        TextView distitar;
        TextView ingtitar;
        TextView actitar;
        TextView dispro;
        TextView ingpro;
        TextView actpro;
        TextView disrec;
        TextView ingrec;
        TextView actrec;
        TextView disprosuc;
        TextView ingprosuc;
        TextView actprosuc;
        TextView distra;
        TextView ingtra;
        TextView acttra;
        TextView disnot;
        TextView ingnot;
        TextView actnot;
        /**
         * Read position inside the date string. It is a field rather than a local, so it carries
         * over from one getValorFecha call to the next, and each call moves it only when it finds
         * the separator it is scanning for.
         */
        int pos;
        TextView error;
        ProgressBar progressBar1;
        TextView distipolis;
        TextView intipolis;
        TextView acttipolis;
        /**
         * Used only for its ConexionBD method and CONEX value, both read at the start of
         * doInBackground.
         */
        MainActivity Main = new MainActivity();
        Context context;

        /**
         * Each counter is named dis, ing or act plus a table suffix: the local row count before
         * the upsert, the rows inserted and the rows updated for that table. disconteo, ingconteo
         * and actconteo are scratch counters that every block reuses and copies into its own
         * fields at the end. All of them start at zero, so a group that was not selected shows
         * zeros.
         */
        int disconteo, actconteo, ingconteo, dismocont, ingmocont, actmocont, disempcont, ingempcont, actempcont,
                discuencont, ingcuencont, actcuencont, disticocont, ingticocont, acticocont, discobcont, ingcobcont, actcobcont,
                disvencont, ingvencont, actvencont, disclicont, ingclicont, actclicont, disticlicont, ingticlicont,
                acticlicont, distinotcont, ingtinotcont, actinotcont, disbancont,ingbancont, actbancont, distitarcont, ingtitarcont,
                actitarcont, disprocont, ingprocont, actprocont, disreccont, ingreccont, actreccont, disprosuccont,
                ingprosuccont, actprosuccont, distracont, ingtracont, acttracont, disnotcont, ingnotcont,
                acttipoliscont, distipoliscont, intipoliscont;

        /**
         * ano, mes, dia and hora hold the date parts of the newest local FECGRA for the block
         * whose query is being built. Consulta holds the server query that block runs next, and
         * mensaje becomes the text shown at the end.
         */
        String ano, mes, dia, hora,Consulta, ConsultaDisp, mensaje;


        // Devuelve el año ("a"), mes ("m"), día ("d") u hora ("h") de una fecha "aaaa-mm-dd hh:mm:ss"
        public String getValorFecha(String cadena, String tipo) {
            // Scans in three stages. Up to the first '-' is the year, up to the next '-' is the
            // month, up to the next space is the day, and the rest is the hour. For "AA-BB-CC
            // DD:EE" the four codes return "AA", "BB", "CC" and "DD:EE". A missing separator
            // leaves that part empty, and the next scan starts from the unchanged pos.
            String ano = "", mes = "", dia = "", hora = "";
            for (int x = 0; x < cadena.length(); x++) {
                if (cadena.charAt(x) == '-') {
                    ano = cadena.substring(0, x);
                    pos = x + 1;
                    break;
                }
            }

            for (int x = pos; x < cadena.length(); x++) {
                if (cadena.charAt(x) == '-') {
                    mes = cadena.substring(pos, x);
                    pos = x + 1;
                    break;
                }
            }

            for (int x = pos; x < cadena.length(); x++) {
                if (cadena.charAt(x) == ' ') {
                    dia = cadena.substring(pos, x);
                    pos = x + 1;
                    break;
                }
            }

            // Everything after the space that ends the day becomes the hour part, including
            // minutes, seconds and any fraction the string carries.
            hora = cadena.substring(pos, cadena.length());

            // The whole string is parsed again on every call. Callers ask for all four parts, so
            // each filtered query scans the same string four times.
            switch (tipo) {
                case "a":
                    return ano;
                case "m":
                    return mes;
                case "d":
                    return dia;
                case "h":
                    return hora;
                // Any other code returns this text instead of a date part, and a caller would
                // splice it into its query unchanged.
                default:
                    return "parametro incorrecto";
            }
        }

        /**
         * Only stores references, and nothing runs until execute. The parameters are positional
         * and must follow the same order as the call in onCreate.
         */
        public Sincronizar(Context context,
                           Boolean clientes,
                           Boolean formadecobro,
                           Boolean vendedores,
                           Boolean rangos,
                           Boolean moneda,
                           Boolean empresa,
                           Boolean cuentas,
                           Boolean comprobantes,
                           Boolean cobradores,
                           Boolean tipos_cliente,
                           Boolean tipos_notificacion,
                           Boolean bancos,
                           Boolean tarjetas,
                           Boolean stock,
                           Boolean tranferencia,
                           Boolean notificacion_pedido,
                           TextView dismo,
                           TextView ingmo,
                           TextView actmo,
                           TextView disemp,
                           TextView ingemp,
                           TextView actemp,
                           TextView discuen,
                           TextView ingcuen,
                           TextView actcuen,
                           TextView distico,
                           TextView ingtico,
                           TextView actico,
                           TextView discob,
                           TextView ingcob,
                           TextView actcob,
                           TextView disven,
                           TextView ingven,
                           TextView actven,
                           TextView discli,
                           TextView ingcli,
                           TextView actcli,
                           TextView disticli,
                           TextView ingticli,
                           TextView acticli,
                           TextView distinot,
                           TextView ingtinot,
                           TextView actinot,
                           TextView disban,
                           TextView ingban,
                           TextView actban,
                           TextView distitar,
                           TextView ingtitar,
                           TextView actitar,
                           TextView dispro,
                           TextView ingpro,
                           TextView actpro,
                           TextView disrec,
                           TextView ingrec,
                           TextView actrec,
                           TextView disprosuc,
                           TextView ingprosuc,
                           TextView actprosuc,
                           TextView distra,
                           TextView ingtra,
                           TextView acttra,
                           TextView disnot,
                           TextView ingnot,
                           TextView actnot,
                           TextView error, ProgressBar progressBar1,TextView distipolis,
                           TextView intipolis,
                           TextView acttipolis
        ) {

            this.context = context;
            this.clientes  = clientes;
            this.formadecobro = formadecobro;
            this.vendedores = vendedores;
            this.rangos = rangos;
            this.moneda = moneda;
            this.empresa = empresa;
            this.cuentas = cuentas;
            this.comprobantes = comprobantes;
            this.cobradores = cobradores;
            this.tipos_cliente = tipos_cliente;
            this.tipos_notificacion = tipos_notificacion;
            this.bancos = bancos;
            this.tarjetas = tarjetas;
            this.stock = stock;
            this.tranferencia = tranferencia;
            this.notificacion_pedido = notificacion_pedido;

            this.dismo = dismo;
            this.ingmo = ingmo;
            this.actmo = actmo;
            this.disemp = disemp;
            this.ingemp = ingemp;
            this.actemp = actemp;
            this.discuen = discuen;
            this.ingcuen = ingcuen;
            this.actcuen = actcuen;
            this.distico = distico;
            this.ingtico = ingtico;
            this.actico = actico;
            this.discob = discob;
            this.ingcob = ingcob;
            this.actcob = actcob;
            this.disven = disven;
            this.ingven = ingven;
            this.actven = actven;
            this.discli = discli;
            this.ingcli = ingcli;
            this.actcli = actcli;
            this.disticli = disticli;
            this.ingticli = ingticli;
            this.acticli = acticli;
            this.distinot = distinot;
            this.ingtinot = ingtinot;
            this.actinot = actinot;
            this.disban = disban;
            this.ingban = ingban;
            this.actban = actban;
            this.distitar = distitar;
            this.ingtitar = ingtitar;
            this.actitar = actitar;
            this.dispro = dispro;
            this.ingpro = ingpro;
            this.actpro = actpro;
            this.disrec = disrec;
            this.ingrec = ingrec;
            this.actrec = actrec;
            this.disprosuc = disprosuc;
            this.ingprosuc = ingprosuc;
            this.actprosuc = actprosuc;
            this.distra = distra;
            this.ingtra = ingtra;
            this.acttra = acttra;
            this.disnot = disnot;
            this.ingnot = ingnot;
            this.actnot = actnot;
            this.progressBar1 = progressBar1;
            this.distipolis = distipolis;
            this.intipolis = intipolis;
            this.acttipolis = acttipolis;
            this.error = error;


        }

        int actnotcont=0;

        /**
         * Runs on the UI thread before doInBackground starts, so the progress bar stays visible
         * for the whole transfer.
         */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressBar1.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on the UI thread after doInBackground returns, whether every block succeeded, a
         * SQLException stopped the run or there was no connection. The counters then hold whatever
         * the blocks reached. It hides the progress bar, writes the final counts and shows mensaje
         * in the error view and as a long toast.
         */
        @Override
        protected void onPostExecute(Void result) {
            progressBar1.setVisibility(View.GONE);

            dismo.setText("En dispositivo: " + String.valueOf(dismocont));
            ingmo.setText("Ingresados: " + String.valueOf(ingmocont));
            actmo.setText("Actualizados: " + String.valueOf(actmocont));

            disven.setText("En dispositivo: " + String.valueOf(disvencont));
            ingven.setText("Ingresados: " + String.valueOf(ingvencont));
            actven.setText("Actualizados: " + String.valueOf(actvencont));

            disemp.setText("En dispositivo: " + String.valueOf(disempcont));
            ingemp.setText("Ingresados: " + String.valueOf(ingempcont));
            actemp.setText("Actualizados: " + String.valueOf(actempcont));

            discuen.setText("En dispositivo: " + String.valueOf(discuencont));
            ingcuen.setText("Ingresados: " + String.valueOf(ingcuencont));
            actcuen.setText("Actualizados: " + String.valueOf(actcuencont));

            distico.setText("En dispositivo: " + String.valueOf(disticocont));
            ingtico.setText("Ingresados: " + String.valueOf(ingticocont));
            actico.setText("Actualizados: " + String.valueOf(acticocont));

            discob.setText("En dispositivo: " + String.valueOf(discobcont));
            ingcob.setText("Ingresados: " + String.valueOf(ingcobcont));
            actcob.setText("Actualizados: " + String.valueOf(actcobcont));


            discli.setText("En dispositivo: " + String.valueOf(disclicont));
            ingcli.setText("Ingresados: " + String.valueOf(ingclicont));
            actcli.setText("Actualizados: " + String.valueOf(actclicont));

            distinot.setText("En dispositivo: " + String.valueOf(distinotcont));
            ingtinot.setText("Ingresados: " + String.valueOf(ingtinotcont));
            actinot.setText("Actualizados: " + String.valueOf(actinotcont));

            disban.setText("En dispositivo: " + String.valueOf(disbancont));
            ingban.setText("Ingresados: " + String.valueOf(ingbancont));
            actban.setText("Actualizados: " + String.valueOf(actbancont));

            distitar.setText("En dispositivo: " + String.valueOf(distitarcont));
            ingtitar.setText("Ingresados: " + String.valueOf(ingtitarcont));
            actitar.setText("Actualizados: " + String.valueOf(actitarcont));

            disrec.setText("En dispositivo: " + String.valueOf(disreccont));
            ingrec.setText("Ingresados: " + String.valueOf(ingreccont));
            actrec.setText("Actualizados: " + String.valueOf(actreccont));

            // The error view shows every outcome, including the success text.
            error.setText(mensaje);
            error.setVisibility(View.VISIBLE);


            Toast.makeText(getApplicationContext(),mensaje,Toast.LENGTH_LONG).show();



        }

        /**
         * Runs the selected blocks in a fixed order: currencies, exchange rates, company,
         * collectors, open accounts, document types, clients, client types, notification types,
         * banks, card types, payment forms and receipt ranges. Each block counts local rows,
         * builds Consulta, runs it on the server and then updates or inserts row by row. No
         * transaction spans the blocks, so if one throws, the tables written by earlier blocks
         * keep their changes.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            // Only CONEX equal to 1 counts as connected. The same connection supplies the
            // Statement below, and is closed at the end.
            Connection cn = Main.ConexionBD();
            int num = Main.CONEX;
            if (num == 1) {

                // Two writable handles from two separate helper instances. tbd serves every table
                // except FACTURACOBRAR in the accounts block, which goes through tbds. Both
                // handles are closed in the finally block.
                SQLiteDatabase tbd = new AjerureSQLite(Sincronizacion.this.getApplicationContext()).getWritableDatabase();
                SQLiteDatabase tbds = new AjerureSQLite(Sincronizacion.this.getApplicationContext()).getWritableDatabase();

                try {
                    // One Statement serves every block. Under JDBC a new executeQuery on a
                    // Statement closes the ResultSet it returned before, so each block must finish
                    // reading its rs before the next block queries.
                    Statement st = cn.createStatement();        //CREO LA VARIABLE st PARA PODER LEER LOS DATOS DE LA TABLA DEL SERVIDOR

                    // disconteo is reset before every block, so a block that is skipped, or whose
                    // count finds no row, reads as zero instead of the previous table's value.
                    disconteo = 0;
                    if (moneda) {
                        ContentValues creg = new ContentValues();       //VARIABLE PARA ASIGNAR LOS DATOS A LA TABLA EN EL DISPOSITIVO

                        // COUNT always returns exactly one row, so moveToFirst succeeds and
                        // disconteo takes the number of local currencies before any insert.
                        final Cursor c = tbd.rawQuery("select COUNT(CODMONEDA) from MONEDA", null);
                        if (c.moveToFirst()) {

                            disconteo = c.getInt(0);
                        }

                        // Copied before the insert loop, so the label reports the local count as
                        // it was before this sync.
                        dismocont = disconteo;

                        // max(FECGRA) also returns exactly one row. Its value is null only when
                        // the table is empty or every FECGRA is null, and that case selects the
                        // full download.
                        final Cursor m = tbd.rawQuery("select max(FECGRA) as ultimo from MONEDA", null);
                        if (m.moveToFirst()) {
                            if (m.getString(0) ==null){
                                // First sync of currencies: every server row of company 1 is
                                // fetched.
                                Consulta = "SELECT * FROM MONEDA WHERE CODEMPRESA = " + 1;
                            }else {
                                // On later syncs the newest local FECGRA is split into its parts,
                                // and the query asks only for server rows whose FECGRA is greater
                                // than the literal assembled from those parts.
                                ano = getValorFecha(m.getString(0),"a");
                                mes = getValorFecha(m.getString(0),"m");
                                dia = getValorFecha(m.getString(0),"d");
                                hora = getValorFecha(m.getString(0),"h");
                                Consulta = "SELECT * FROM MONEDA WHERE CODEMPRESA = " + 1 +" AND FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";
                            }
                        }

/*REMOTO*/          ResultSet rs = st.executeQuery(Consulta);  //SE CARGA LA LISTA DE DATOS SEGUN LA CONSULTA

                        // The scratch counters restart for each block, and their totals move into
                        // the table's own fields after the loop.
                        ingconteo = 0;
                        actconteo = 0;
                        // Upsert by key. The local lookup on CODMONEDA decides between an update,
                        // counted in actconteo, and an insert, counted in ingconteo. creg is
                        // reused for every row, which works because every row puts the same nine
                        // keys and so overwrites all earlier values.
                        while (rs.next()) {
                            creg.put("CODMONEDA", rs.getString("CODMONEDA"));
                            creg.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            creg.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            creg.put("NUMMONEDA", rs.getString("NUMMONEDA"));
                            creg.put("DESMONEDA", rs.getString("DESMONEDA"));
                            creg.put("SIMBOLO", rs.getString("SIMBOLO"));
                            creg.put("FECGRA", rs.getString("FECGRA"));
                            creg.put("PRIORIDAD", rs.getString("PRIORIDAD"));
                            creg.put("DECIMALES", rs.getString("DECIMALES"));
                            Cursor cursor = tbd.rawQuery("select * from " + "MONEDA" + " where " + "CODMONEDA" + "=?", new String[]{rs.getString("CODMONEDA")});
                            if (cursor.moveToFirst()) {
                                tbd.update("MONEDA", creg, "CODMONEDA=?", new String[]{rs.getString("CODMONEDA")});
                                actconteo++;
                            } else {
                                tbd.insert("MONEDA", null, creg);
                                ingconteo++;
                            }
                            // Closing the lookup cursor inside the loop keeps at most one lookup
                            // cursor open at a time, however many rows the server returns.
                            cursor.close();

                        }
                        ingmocont = ingconteo;
                        actmocont = actconteo;
                        c.close();
                        m.close();
                        // Hands the current counters to onProgressUpdate on the UI thread, so the
                        // currency counts appear while later blocks are still running.
                        publishProgress();
                    }
                    disconteo = 0;
                    // Exchange rates follow the currency option. The local count and max(FECGRA)
                    // are read, but both branches send the same query: the rows of company 1 on
                    // the server's latest FECHAMOVIMIENTO. No counter or publishProgress records
                    // this block.
                    if (moneda) {
                        ContentValues creg = new ContentValues();       //VARIABLE PARA ASIGNAR LOS DATOS A LA TABLA EN EL DISPOSITIVO

                        final Cursor c = tbd.rawQuery("select COUNT(FECHAMOVIMIENTO) from COTIZACION", null);
                        if (c.moveToFirst()) {

                            disconteo = c.getInt(0);
                        }


                        final Cursor m = tbd.rawQuery("select max(FECGRA) as ultimo from COTIZACION", null);
                        if (m.moveToFirst()) {
                            if (m.getString(0) ==null){
                                Consulta = "SELECT * FROM COTIZACION WHERE CODEMPRESA = " + 1 + " AND FECHAMOVIMIENTO = (SELECT MAX(FECHAMOVIMIENTO) FROM COTIZACION)";
                            }else {
                                Consulta = "SELECT * FROM COTIZACION WHERE CODEMPRESA = " + 1 + " AND FECHAMOVIMIENTO = (SELECT MAX(FECHAMOVIMIENTO) FROM COTIZACION)";
                            }
                        }

/*REMOTO*/          ResultSet rs = st.executeQuery(Consulta);  //SE CARGA LA LISTA DE DATOS SEGUN LA CONSULTA

                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {

                            creg.put("FECHAMOVIMIENTO", rs.getString("FECHAMOVIMIENTO"));
                            creg.put("CODMONEDA", rs.getString("CODMONEDA"));
                            creg.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            creg.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            creg.put("FACTORVENTA", rs.getString("FACTORVENTA"));
                            creg.put("FACTORCOBRO", rs.getString("FACTORCOBRO"));
                            creg.put("FECGRA", rs.getString("FECGRA"));

                            // The key is CODMONEDA plus FECHAMOVIMIENTO. A rate for a new movement
                            // date therefore inserts a new row, while a rate for a date already
                            // stored overwrites that row.
                            Cursor cursor = tbd.rawQuery("select * from " + "COTIZACION" + " where " + "CODMONEDA" + "=?" +
                                    " AND FECHAMOVIMIENTO = ?", new String[]{rs.getString("CODMONEDA"), rs.getString("FECHAMOVIMIENTO")});
                            if (cursor.moveToFirst()) {
                                tbd.update("COTIZACION", creg, "CODMONEDA=?" + " AND " + "FECHAMOVIMIENTO = ?", new String[]{rs.getString("CODMONEDA"), rs.getString("FECHAMOVIMIENTO")});

                            } else {
                                tbd.insert("COTIZACION", null, creg);

                            }
                            cursor.close();

                        }

                    }
                    disconteo = 0;
                    // Company block. Unlike most blocks it does not call publishProgress, so its
                    // counts first appear with the next block's update or at the end.
                    if (empresa) {
                        ContentValues creg = new ContentValues();       //VARIABLE PARA ASIGNAR LOS DATOS A LA TABLA EN EL DISPOSITIVO

                        final Cursor c = tbd.rawQuery("select COUNT(CODEMPRESA) from EMPRESA", null);
                        if (c.moveToFirst()) {
                            disconteo = c.getInt(0);
                        }
                        disempcont = disconteo;


                        final Cursor m = tbd.rawQuery("select max(FECGRA) as ultimo from EMPRESA", null);
                        if (m.moveToFirst()) {
                            if (m.getString(0) ==null){
                                // With no local company, every server company is fetched, with no
                                // CODEMPRESA filter.
                                Consulta = "SELECT * FROM EMPRESA" ;
                            }else {
                                ano = getValorFecha(m.getString(0),"a");
                                mes = getValorFecha(m.getString(0),"m");
                                dia = getValorFecha(m.getString(0),"d");
                                hora = getValorFecha(m.getString(0),"h");
                                Consulta = "SELECT * FROM EMPRESA WHERE FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";
                            }
                        }
/*REMOTO*/          ResultSet rs = st.executeQuery(Consulta);  //SE CARGA LA LISTA DE DATOS SEGUN LA CONSULTA

                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            creg.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            creg.put("USUGRA", rs.getString("USUGRA"));
                            creg.put("NOMFANTASIA", rs.getString("NOMFANTASIA"));
                            creg.put("NOMCONTRIBUYENTE", rs.getString("NOMCONTRIBUYENTE"));
                            creg.put("RUCCONTRIBUYENTE", rs.getString("RUCCONTRIBUYENTE"));
                            creg.put("DESEMPRESA", rs.getString("DESEMPRESA"));
                            creg.put("DIRECCION", rs.getString("DIRECCION"));
                            creg.put("TELEFONO", rs.getString("TELEFONO"));
                            creg.put("EMAIL", rs.getString("EMAIL"));
                            creg.put("NUMREGPATRONAL", rs.getString("NUMREGPATRONAL"));
                            creg.put("RETENTOR", rs.getString("RETENTOR"));
                            creg.put("NOMREPRESENTANTE", rs.getString("NOMREPRESENTANTE"));
                            creg.put("RUCREPRESENTANTE", rs.getString("RUCREPRESENTANTE"));
                            creg.put("FECGRA", rs.getString("FECGRA"));

                            Cursor c2 = tbd.rawQuery("select * from " + "EMPRESA" + " where " + "CODEMPRESA" + "=?", new String[]{rs.getString("CODEMPRESA")});
                            if (c2.moveToFirst()) {
                                tbd.update("EMPRESA", creg, "CODEMPRESA=?", new String[]{rs.getString("CODEMPRESA")});
                                actconteo++;
                            } else {
                                tbd.insert("EMPRESA", null, creg);
                                ingconteo++;
                            }
                            c2.close();
                        }
                        ingempcont = ingconteo;
                        actempcont = actconteo;
                        c.close();
                        m.close();
                    }
                    disconteo = 0;

                    // Collector block. The server query trims NUMCOBRADOR and DESCOBRADOR with
                    // RTRIM, and TraerCobrador later matches the CONFIGURACION number against this
                    // NUMCOBRADOR by equality. The block runs before those that call
                    // TraerCobrador, so when it is selected on a fresh device the collector row
                    // exists by the time they look it up.
                    if (cobradores) {
                        ContentValues creg = new ContentValues();       //VARIABLE PARA ASIGNAR LOS DATOS A LA TABLA EN EL DISPOSITIVO



                        final Cursor c = tbd.rawQuery("select COUNT(CODCOBRADOR) from COBRADOR", null);
                        if (c.moveToFirst()) {
                            disconteo = c.getInt(0);
                        }
                        discobcont = disconteo;

                        final Cursor m = tbd.rawQuery("select max(FECGRA) as ultimo from COBRADOR", null);
                        if (m.moveToFirst()) {
                            if (m.getString(0) ==null){
                                Consulta = "SELECT CODCOBRADOR, CODUSUARIO, CODEMPRESA, RTRIM(NUMCOBRADOR) AS NUMCOBRADOR, USUARIO, RTRIM(DESCOBRADOR) AS DESCOBRADOR, FECGRA FROM COBRADOR" ;
                            }else {
                                ano = getValorFecha(m.getString(0),"a");
                                mes = getValorFecha(m.getString(0),"m");
                                dia = getValorFecha(m.getString(0),"d");
                                hora = getValorFecha(m.getString(0),"h");
                                Consulta = "SELECT CODCOBRADOR, CODUSUARIO, CODEMPRESA, RTRIM(NUMCOBRADOR) AS NUMCOBRADOR, USUARIO, RTRIM(DESCOBRADOR) AS DESCOBRADOR, FECGRA FROM COBRADOR WHERE FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";
                            }
                        }


/*REMOTO*/          ResultSet rs = st.executeQuery(Consulta);  //SE CARGA LA LISTA DE DATOS SEGUN LA CONSULTA

                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            creg.put("CODCOBRADOR", rs.getString("CODCOBRADOR"));
                            creg.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            creg.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            creg.put("NUMCOBRADOR", rs.getString("NUMCOBRADOR"));
                            creg.put("USUARIO", rs.getString("USUARIO"));
                            creg.put("DESCOBRADOR", rs.getString("DESCOBRADOR"));
                            creg.put("FECGRA", rs.getString("FECGRA"));
                            Cursor cursor = tbd.rawQuery("select * from " + "COBRADOR" + " where " + "CODCOBRADOR" + "=?", new String[]{rs.getString("CODCOBRADOR")});



                            if (cursor.moveToFirst()) {
                                tbd.update("COBRADOR", creg, "CODCOBRADOR=?", new String[]{rs.getString("CODCOBRADOR")});
                                actconteo++;
                            } else {
                                tbd.insert("COBRADOR", null, creg);
                                ingconteo++;
                            }
                            cursor.close();

                        }
                        ingcobcont = ingconteo;
                        actcobcont = actconteo;
                        c.close();
                        m.close();
                        publishProgress();
                    }
                    disconteo = 0;
                    // Open-accounts block. Each server row is one installment with SALDOCUOTA
                    // above zero, joined with its sale. The sale header goes to VENTAS and the
                    // installment goes to FACTURACOBRAR. Both branches send the same query, so
                    // every run downloads all open installments.
                    if (cuentas) {
                        ContentValues creg = new ContentValues();       //VARIABLE PARA ASIGNAR LOS DATOS A LA TABLA EN EL DISPOSITIVO
                        codcobrador = TraerCobrador();

                        final Cursor c = tbd.rawQuery("select COUNT(CODVENTA) from FACTURACOBRAR", null);

                        if (c.moveToFirst()) {
                            disconteo = c.getInt(0);
                        }

                        discuencont = disconteo;

                        final Cursor m = tbd.rawQuery("select max(FECGRA) as ultimo from FACTURACOBRAR", null);

                        if (m.moveToFirst()) {
                            if (m.getString(0) ==null){
                                // TOTAL is computed on the server as exempt plus taxed plus tax,
                                // minus discount, cast to two decimals. For example, 100.00 +
                                // 200.00 + 20.00 - 15.00 gives 305.00.
                                Consulta = "SELECT V.CODVENTA, V.NUMVENTA, V.CODCLIENTE, V.CODMONEDA, \n" +
                                        "cast((V.TOTALEXENTA + V.TOTALGRAVADA + V.TOTALIVA) - V.TOTALDESCUENTO as decimal(18,2)) AS TOTAL, \n" +
                                        "FC.CODNUMEROCUOTA, cast(FC.IMPORTECUOTA as decimal(18,2)) AS IMPORTECUOTA, \n" +
                                        "cast(FC.SALDOCUOTA as decimal(18,2)) AS SALDOCUOTA, FC.FECHAVCTO, V.FECHAVENTA, FC.FECGRA \n" +
                                        "FROM FACTURACOBRAR FC \n" +
                                        "INNER JOIN VENTAS V ON V.CODVENTA = FC.CODVENTA \n" +
                                        "INNER JOIN CLIENTES C ON C.CODCLIENTE = V.CODCLIENTE \n" +
                                        "WHERE FC.SALDOCUOTA > 0 ORDER BY V.CODCLIENTE";
                            }else {
                                Consulta = "SELECT V.CODVENTA, V.NUMVENTA, V.CODCLIENTE, V.CODMONEDA, \n" +
                                        "cast((V.TOTALEXENTA + V.TOTALGRAVADA + V.TOTALIVA) - V.TOTALDESCUENTO as decimal(18,2)) AS TOTAL, \n" +
                                        "FC.CODNUMEROCUOTA, cast(FC.IMPORTECUOTA as decimal(18,2)) AS IMPORTECUOTA, \n" +
                                        "cast(FC.SALDOCUOTA as decimal(18,2)) AS SALDOCUOTA, FC.FECHAVCTO, V.FECHAVENTA, FC.FECGRA \n" +
                                        "FROM FACTURACOBRAR FC \n" +
                                        "INNER JOIN VENTAS V ON V.CODVENTA = FC.CODVENTA \n" +
                                        "INNER JOIN CLIENTES C ON C.CODCLIENTE = V.CODCLIENTE \n" +
                                        "WHERE FC.SALDOCUOTA > 0 ORDER BY V.CODCLIENTE";
                            }
                        }


                        // Unlike the other blocks, this query joins FACTURACOBRAR with the sales
                        // and client tables on the server, and ORDER BY groups the rows by client.
                        ResultSet rs = st.executeQuery(Consulta);

                        // A second ContentValues holds the installment. Both are reused across
                        // rows, and each row puts the same keys into each of them.
                        ContentValues cregFE = new ContentValues();

                        ingconteo = 0;
                        actconteo = 0;

                        while (rs.next()) {
                            creg.put("CODVENTA", rs.getString("CODVENTA"));
                            creg.put("NUMVENTA", rs.getString("NUMVENTA"));
                            creg.put("CODCLIENTE", rs.getString("CODCLIENTE"));
                            creg.put("CODMONEDA", rs.getString("CODMONEDA"));
                            creg.put("TOTAL", rs.getString("TOTAL"));
                            // The sale's local FECGRA takes FECHAVENTA from the server, not the
                            // server's own FECGRA for the sale.
                            creg.put("FECGRA", rs.getString("FECHAVENTA"));

                            cregFE.put("CODNUMEROCUOTA", rs.getString("CODNUMEROCUOTA"));
                            cregFE.put("CODVENTA", rs.getString("CODVENTA"));
                            cregFE.put("IMPORTECUOTA", rs.getString("IMPORTECUOTA"));
                            cregFE.put("SALDOCUOTA", rs.getString("SALDOCUOTA"));
                            cregFE.put("FECHAVCTO", rs.getString("FECHAVCTO"));
                            cregFE.put("FECGRA", rs.getString("FECGRA"));

                            //CABECERA
                            Cursor cursor = tbd.rawQuery("select * from " + "VENTAS" + " where " + "CODVENTA" + "=?", new String[]{rs.getString("CODVENTA")});

                            // A sale with several open installments arrives once per installment.
                            // With three open installments, VENTAS gets one insert and two updates
                            // with the same values, and only the three installment writes are
                            // counted.
                            if (cursor.moveToFirst()) {
                                tbd.update("VENTAS", creg, "CODVENTA=?", new String[]{rs.getString("CODVENTA")});
                            } else {
                                tbd.insert("VENTAS", null, creg);
                            }
                            cursor.close();

                            //CUOTAS
                            Cursor cursorF = tbds.rawQuery("select * from " + "FACTURACOBRAR" + " where " + "CODVENTA"
                                    + "=?" + " AND " + "CODNUMEROCUOTA"
                                    + " =?", new String[]{rs.getString("CODVENTA"), rs.getString("CODNUMEROCUOTA")});

                            // Installments are keyed by CODVENTA plus CODNUMEROCUOTA. An
                            // installment settled on the server no longer comes back, because the
                            // query keeps SALDOCUOTA above zero, so its local row keeps the
                            // balance last synced.
                            if (cursorF.moveToFirst()) {
                                tbds.update("FACTURACOBRAR", cregFE, "CODVENTA = ?" + " AND " +
                                        "CODNUMEROCUOTA = ?", new String[]{rs.getString("CODVENTA"), rs.getString("CODNUMEROCUOTA")});
                                actconteo++;
                            } else {
                                tbds.insert("FACTURACOBRAR", null, cregFE);
                                ingconteo++;
                            }
                            cursorF.close();
                        }

                        ingcuencont = ingconteo;
                        actcuencont = actconteo;

                        c.close();
                        m.close();
                        publishProgress();
                    }
                    disconteo = 0;

                    if (comprobantes) {
                        // TIPOCOMPROBANTE is emptied only when it is refilled here. The count below
                        // is therefore always zero and max(FECGRA) is null, so the unfiltered query
                        // always runs.
                        tbd.delete("TIPOCOMPROBANTE", null, null);
                        ContentValues creg = new ContentValues();       //VARIABLE PARA ASIGNAR LOS DATOS A LA TABLA EN EL DISPOSITIVO

                        final Cursor c = tbd.rawQuery("select COUNT(CODCOMPROBANTE) from TIPOCOMPROBANTE", null);
                        if (c.moveToFirst()) {
                            disconteo = c.getInt(0);
                        }
                        disticocont = disconteo;
                        final Cursor m = tbd.rawQuery("select max(FECGRA) as ultimo from TIPOCOMPROBANTE", null);
                        if (m.moveToFirst()) {
                            if (m.getString(0) ==null){
                                Consulta = "SELECT * FROM TIPOCOMPROBANTE";
                            }else {
                                ano = getValorFecha(m.getString(0),"a");
                                mes = getValorFecha(m.getString(0),"m");
                                dia = getValorFecha(m.getString(0),"d");
                                hora = getValorFecha(m.getString(0),"h");
                                Consulta = "SELECT * FROM TIPOCOMPROBANTE WHERE FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";
                            }
                        }

/*REMOTO*/          ResultSet rs = st.executeQuery(Consulta);  //SE CARGA LA LISTA DE DATOS SEGUN LA CONSULTA
                        // The table was just emptied, so every row lands in the insert branch.
                        // acticocont stays zero, and ingticocont equals the number of rows the
                        // server returns.
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            creg.put("CODCOMPROBANTE", rs.getString("CODCOMPROBANTE"));
                            creg.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            creg.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            creg.put("NUMTIPOCOMPRO", rs.getString("NUMTIPOCOMPRO"));
                            creg.put("DESCOMPROBANTE", rs.getString("DESCOMPROBANTE"));
                            creg.put("FECGRA", rs.getString("FECGRA"));
                            Cursor cursor = tbd.rawQuery("select * from " + "TIPOCOMPROBANTE" + " where " + "CODCOMPROBANTE" + "=?", new String[]{rs.getString("CODCOMPROBANTE")});
                            if (cursor.moveToFirst()) {
                                tbd.update("TIPOCOMPROBANTE", creg, "CODCOMPROBANTE=?", new String[]{rs.getString("CODCOMPROBANTE")});
                                actconteo++;
                            } else {
                                tbd.insert("TIPOCOMPROBANTE", null, creg);
                                ingconteo++;
                            }
                            cursor.close();


                        }
                        ingticocont = ingconteo;
                        acticocont = actconteo;
                        c.close();
                        m.close();
                        publishProgress();
                    }
                    disconteo = 0;
                    // Client block. fechaplanilla is set to today's date with the pattern
                    // dd-MM-yyyy, and codcobrador is refreshed. The count is taken over CLIENTES
                    // while max(FECGRA) is read from FACTURACOBRAR, and both branches send the
                    // same query: every client with at least one open installment on the server.
                    if (clientes) {
                        ContentValues creg = new ContentValues();       //VARIABLE PARA ASIGNAR LOS DATOS A LA TABLA EN EL DISPOSITIVO

                        // SimpleDateFormat formats with the device's default time zone and locale,
                        // and the result is written to the activity's field from the worker
                        // thread.
                        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                        Date date = new Date();
                        fechaplanilla = df.format(date);

                        codcobrador = TraerCobrador();

                        final Cursor c = tbd.rawQuery("select COUNT(CODCLIENTE) from CLIENTES", null);
                        if (c.moveToFirst()) {
                            disconteo = c.getInt(0);
                        }
                        disclicont = disconteo;


                        final Cursor m = tbd.rawQuery("select max(FECGRA) as ultimo from FACTURACOBRAR", null);

                        if (m.moveToFirst()) {
                            if (m.getString(0) ==null){

                                Consulta = "SELECT * FROM CLIENTES WHERE CODCLIENTE IN (SELECT DISTINCT(C.CODCLIENTE) FROM FACTURACOBRAR FC \n" +
                                        "INNER JOIN VENTAS V ON FC.CODVENTA = V.CODVENTA\n" +
                                        "INNER JOIN CLIENTES C ON V.CODCLIENTE = C.CODCLIENTE\n" +
                                        "WHERE  FC.SALDOCUOTA > 0)";

                            }else {
                                Consulta = "SELECT * FROM CLIENTES WHERE CODCLIENTE IN (SELECT DISTINCT(C.CODCLIENTE) FROM FACTURACOBRAR FC \n" +
                                        "INNER JOIN VENTAS V ON FC.CODVENTA = V.CODVENTA\n" +
                                        "INNER JOIN CLIENTES C ON V.CODCLIENTE = C.CODCLIENTE\n" +
                                        "WHERE  FC.SALDOCUOTA > 0)";
                            }
                        }
/*REMOTO*/          ResultSet rs = st.executeQuery(Consulta);  //SE CARGA LA LISTA DE DATOS SEGUN LA CONSULTA

                        ingconteo = 0;
                        actconteo = 0;
                        // Upsert by CODCLIENTE. A client with no open installments on the server
                        // is not sent, so its local row stays as it was.
                        while (rs.next()) {
                            creg.put("CODCLIENTE", rs.getString("CODCLIENTE"));
                            creg.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            creg.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            creg.put("CODPLANCUENTA", rs.getString("CODPLANCUENTA"));
                            creg.put("CODZONA", rs.getString("CODZONA"));
                            creg.put("CODCOBRADOR", rs.getString("CODCOBRADOR"));
                            creg.put("CODVENDEDOR", rs.getString("CODVENDEDOR"));
                            creg.put("CODTIPOCLIENTE", rs.getString("CODTIPOCLIENTE"));
                            creg.put("NUMCLIENTE", rs.getString("NUMCLIENTE"));
                            creg.put("NOMBRE", rs.getString("NOMBRE"));
                            creg.put("APELLIDO", rs.getString("APELLIDO"));
                            creg.put("NUMCEDULA", rs.getString("NUMCEDULA"));
                            creg.put("RUC", rs.getString("RUC"));
                            creg.put("DIRECCION", rs.getString("DIRECCION"));
                            creg.put("TELEFONO", rs.getString("TELEFONO"));
                            creg.put("CELULAR", rs.getString("CELULAR"));
                            creg.put("FAX", rs.getString("FAX"));
                            creg.put("EMAIL", rs.getString("EMAIL"));
                            creg.put("WEB", rs.getString("WEB"));
                            creg.put("LIMCREDITO", rs.getString("LIMCREDITO"));
                            creg.put("FECHAINGRESO", rs.getString("FECHAINGRESO"));
                            creg.put("FECGRA", rs.getString("FECGRA"));
                            creg.put("PORCENTAJE", rs.getString("PORCENTAJE"));
                            creg.put("OBSERVACION", rs.getString("OBSERVACION"));
                            creg.put("DIASVENCIMIENTO", rs.getString("DIASVENCIMIENTO"));
                            creg.put("CONDICIONVENTA", rs.getString("CONDICIONVENTA"));
                            creg.put("DIRENVIO", rs.getString("DIRENVIO"));
                            creg.put("CLIENTEEXENTO", rs.getString("CLIENTEEXENTO"));
                            creg.put("GPS_LATITUD", rs.getString("GPS_LATITUD"));
                            creg.put("GPS_LONGITUD", rs.getString("GPS_LONGITUD"));
                            creg.put("FECGRACENSO", rs.getString("FECGRACENSO"));
                            creg.put("ESTADOCLIENTE", rs.getString("ESTADOCLIENTE"));
                            Cursor cursor = tbd.rawQuery("select * from " + "CLIENTES" + " where " + "CODCLIENTE" + "=?", new String[]{rs.getString("CODCLIENTE")});
                            if (cursor.moveToFirst()) {
                                tbd.update("CLIENTES", creg, "CODCLIENTE=?", new String[]{rs.getString("CODCLIENTE")});
                                actconteo++;
                            } else {
                                tbd.insert("CLIENTES", null, creg);
                                ingconteo++;
                            }
                            cursor.close();

                        }

                        ingclicont = ingconteo;
                        actclicont = actconteo;
                        c.close();
                        m.close();
                        publishProgress();
                    }
                    disconteo = 0;
                    // Client-type block. It follows the currency pattern, with CODTIPOCLIENTE as
                    // the key and the same FECGRA filter on later syncs.
                    if (tipos_cliente) {
                        ContentValues creg = new ContentValues();       //VARIABLE PARA ASIGNAR LOS DATOS A LA TABLA EN EL DISPOSITIVO

                        final Cursor c = tbd.rawQuery("select COUNT(CODTIPOCLIENTE) from TIPOCLIENTE", null);
                        if (c.moveToFirst()) {
                            disconteo = c.getInt(0);
                        }
                        disticlicont = disconteo;
                        final Cursor m = tbd.rawQuery("select max(FECGRA) as ultimo from TIPOCLIENTE", null);
                        if (m.moveToFirst()) {
                            if (m.getString(0) ==null){
                                Consulta = "SELECT * FROM TIPOCLIENTE" ;
                            }else {
                                ano = getValorFecha(m.getString(0),"a");
                                mes = getValorFecha(m.getString(0),"m");
                                dia = getValorFecha(m.getString(0),"d");
                                hora = getValorFecha(m.getString(0),"h");
                                Consulta = "SELECT * FROM TIPOCLIENTE WHERE FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";
                            }
                        }
/*REMOTO*/          ResultSet rs = st.executeQuery(Consulta);  //SE CARGA LA LISTA DE DATOS SEGUN LA CONSULTA

                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {

                            creg.put("CODTIPOCLIENTE", rs.getString("CODTIPOCLIENTE"));
                            creg.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            creg.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            creg.put("NUMTIPOCLIENTE", rs.getString("NUMTIPOCLIENTE"));
                            creg.put("DESTIPOCLIENTE", rs.getString("DESTIPOCLIENTE"));
                            creg.put("FECGRA", rs.getString("FECGRA"));
                            creg.put("RUC", rs.getString("RUC"));
                            creg.put("DIRECCION", rs.getString("DIRECCION"));
                            creg.put("TELEFONO", rs.getString("TELEFONO"));
                            Cursor cursor = tbd.rawQuery("select * from " + "TIPOCLIENTE" + " where " + "CODTIPOCLIENTE" + "=?", new String[]{rs.getString("CODTIPOCLIENTE")});
                            if (cursor.moveToFirst()) {
                                tbd.update("TIPOCLIENTE", creg, "CODTIPOCLIENTE=?", new String[]{rs.getString("CODTIPOCLIENTE")});
                                actconteo++;
                            } else {
                                tbd.insert("TIPOCLIENTE", null, creg);
                                ingconteo++;
                            }
                            cursor.close();

                        }
                        ingticlicont = ingconteo;
                        acticlicont = actconteo;
                        c.close();
                        m.close();
                        publishProgress();
                    }
                    disconteo = 0;
                    // Notification-type block. It runs when the cb_tiposdenotificacion extra was
                    // true and upserts by CODTIPONOTIFICACION.
                    if (tipos_notificacion) {
                        ContentValues creg = new ContentValues();       //VARIABLE PARA ASIGNAR LOS DATOS A LA TABLA EN EL DISPOSITIVO

                        final Cursor c = tbd.rawQuery("select COUNT(CODTIPONOTIFICACION) from TIPONOTIFICACION", null);
                        if (c.moveToFirst()) {
                            disconteo = c.getInt(0);
                        }
                        distinotcont = disconteo;
                        final Cursor m = tbd.rawQuery("select max(FECGRA) as ultimo from TIPONOTIFICACION", null);
                        if (m.moveToFirst()) {
                            if (m.getString(0) ==null){
                                Consulta = "SELECT * FROM TIPONOTIFICACION" ;
                            }else {
                                ano = getValorFecha(m.getString(0),"a");
                                mes = getValorFecha(m.getString(0),"m");
                                dia = getValorFecha(m.getString(0),"d");
                                hora = getValorFecha(m.getString(0),"h");
                                Consulta = "SELECT * FROM TIPONOTIFICACION WHERE FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";
                            }
                        }
/*REMOTO*/          ResultSet rs = st.executeQuery(Consulta);  //SE CARGA LA LISTA DE DATOS SEGUN LA CONSULTA

                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            creg.put("CODTIPONOTIFICACION", rs.getString("CODTIPONOTIFICACION"));
                            creg.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            creg.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            creg.put("NUMTIPONOTIFICACION", rs.getString("NUMTIPONOTIFICACION"));
                            creg.put("DESTIPONOTIFICACION", rs.getString("DESTIPONOTIFICACION"));
                            creg.put("FECGRA", rs.getString("FECGRA"));
                            Cursor cursor = tbd.rawQuery("select * from " + "TIPONOTIFICACION" + " where " + "CODTIPONOTIFICACION" + "=?", new String[]{rs.getString("CODTIPONOTIFICACION")});
                            if (cursor.moveToFirst()) {
                                tbd.update("TIPONOTIFICACION", creg, "CODTIPONOTIFICACION=?", new String[]{rs.getString("CODTIPONOTIFICACION")});
                                actconteo++;
                            } else {
                                tbd.insert("TIPONOTIFICACION", null, creg);
                                ingconteo++;
                            }
                            cursor.close();

                        }
                        ingtinotcont = ingconteo;
                        actinotcont = actconteo;
                        c.close();
                        m.close();
                        publishProgress();
                    }
                    disconteo = 0;
                    // Bank block. It upserts by CODBANCO, and after the first sync only server
                    // rows newer than the filter literal come back.
                    if (bancos) {
                        ContentValues creg = new ContentValues();       //VARIABLE PARA ASIGNAR LOS DATOS A LA TABLA EN EL DISPOSITIVO

                        final Cursor c = tbd.rawQuery("select COUNT(CODBANCO) from BANCO", null);
                        if (c.moveToFirst()) {
                            disconteo = c.getInt(0);
                        }
                        disbancont = disconteo;
                        final Cursor m = tbd.rawQuery("select max(FECGRA) as ultimo from BANCO", null);
                        if (m.moveToFirst()) {
                            if (m.getString(0) ==null){
                                Consulta = "SELECT * FROM BANCO";
                            }else {
                                ano = getValorFecha(m.getString(0),"a");
                                mes = getValorFecha(m.getString(0),"m");
                                dia = getValorFecha(m.getString(0),"d");
                                hora = getValorFecha(m.getString(0),"h");
                                Consulta = "SELECT * FROM BANCO WHERE FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";
                            }
                        }
/*REMOTO*/          ResultSet rs = st.executeQuery(Consulta);  //SE CARGA LA LISTA DE DATOS SEGUN LA CONSULTA

                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            creg.put("CODBANCO", rs.getString("CODBANCO"));
                            creg.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            creg.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            creg.put("NUMBANCO", rs.getString("NUMBANCO"));
                            creg.put("DESBANCO", rs.getString("DESBANCO"));
                            creg.put("DIRECCION", rs.getString("DIRECCION"));
                            creg.put("TELEFONO", rs.getString("TELEFONO"));
                            creg.put("WEB", rs.getString("WEB"));
                            creg.put("EMAIL", rs.getString("EMAIL"));
                            creg.put("FECGRA", rs.getString("FECGRA"));
                            Cursor cursor = tbd.rawQuery("select * from " + "BANCO" + " where " + "CODBANCO" + "=?", new String[]{rs.getString("CODBANCO")});
                            if (cursor.moveToFirst()) {
                                tbd.update("BANCO", creg, "CODBANCO=?", new String[]{rs.getString("CODBANCO")});
                                actconteo++;
                            } else {
                                tbd.insert("BANCO", null, creg);
                                ingconteo++;
                            }
                            cursor.close();

                        }
                        ingbancont = ingconteo;
                        actbancont = actconteo;
                        c.close();
                        m.close();
                        publishProgress();
                    }
                    disconteo = 0;
                    // Card-type block. It upserts by CODTARJETA. Its counters feed the titar
                    // labels.
                    if (tarjetas) {
                        ContentValues creg = new ContentValues();       //VARIABLE PARA ASIGNAR LOS DATOS A LA TABLA EN EL DISPOSITIVO

                        final Cursor c = tbd.rawQuery("select COUNT(CODTARJETA) from TIPOTARJETA", null);
                        if (c.moveToFirst()) {
                            disconteo = c.getInt(0);
                        }
                        distitarcont = disconteo;
                        final Cursor m = tbd.rawQuery("select max(FECGRA) as ultimo from TIPOTARJETA", null);
                        if (m.moveToFirst()) {
                            if (m.getString(0) ==null){
                                Consulta = "SELECT * FROM TIPOTARJETA";
                            }else {
                                ano = getValorFecha(m.getString(0),"a");
                                mes = getValorFecha(m.getString(0),"m");
                                dia = getValorFecha(m.getString(0),"d");
                                hora = getValorFecha(m.getString(0),"h");
                                Consulta = "SELECT * FROM TIPOTARJETA WHERE FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";
                            }
                        }
/*REMOTO*/          ResultSet rs = st.executeQuery(Consulta);  //SE CARGA LA LISTA DE DATOS SEGUN LA CONSULTA

                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            creg.put("CODTARJETA", rs.getString("CODTARJETA"));
                            creg.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            creg.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            creg.put("NUMTIPOTARJE", rs.getString("NUMTIPOTARJE"));
                            creg.put("DESTARJETA", rs.getString("DESTARJETA"));
                            creg.put("FECGRA", rs.getString("FECGRA"));
                            Cursor cursor = tbd.rawQuery("select * from " + "TIPOTARJETA" + " where " + "CODTARJETA" + "=?", new String[]{rs.getString("CODTARJETA")});
                            if (cursor.moveToFirst()) {
                                tbd.update("TIPOTARJETA", creg, "CODTARJETA=?", new String[]{rs.getString("CODTARJETA")});
                                actconteo++;
                            } else {
                                tbd.insert("TIPOTARJETA", null, creg);
                                ingconteo++;
                            }
                            cursor.close();

                        }
                        ingtitarcont = ingconteo;
                        actitarcont = actconteo;
                        c.close();
                        m.close();
                        publishProgress();
                    }

                    disconteo = 0;

                    // Payment-form block. It upserts by CODFORCOBRO, and its counters go into
                    // disprocont, ingprocont and actprocont.
                    if (formadecobro) {
                        ContentValues creg = new ContentValues();       //VARIABLE PARA ASIGNAR LOS DATOS A LA TABLA EN EL DISPOSITIVO

                        final Cursor c = tbd.rawQuery("select COUNT(CODFORCOBRO) from TIPOFORMACOBRO", null);
                        if (c.moveToFirst()) {
                            disconteo = c.getInt(0);
                        }
                        disprocont = disconteo;
                        final Cursor m = tbd.rawQuery("select max(FECGRA) as ultimo from TIPOFORMACOBRO", null);
                        if (m.moveToFirst()) {
                            if (m.getString(0) ==null){
                                Consulta = "SELECT * FROM TIPOFORMACOBRO";
                            }else {
                                ano = getValorFecha(m.getString(0),"a");
                                mes = getValorFecha(m.getString(0),"m");
                                dia = getValorFecha(m.getString(0),"d");
                                hora = getValorFecha(m.getString(0),"h");
                                Consulta = "SELECT * FROM TIPOFORMACOBRO WHERE  FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";
                            }
                        }
/*REMOTO*/          ResultSet rs = st.executeQuery(Consulta);  //SE CARGA LA LISTA DE DATOS SEGUN LA CONSULTA


                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {

                            creg.put("CODFORCOBRO", rs.getString("CODFORCOBRO"));
                            creg.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            creg.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            creg.put("NUMFORCOBRO", rs.getString("NUMFORCOBRO"));
                            creg.put("DESFORCOBRO", rs.getString("DESFORCOBRO"));
                            creg.put("FECGRA", rs.getString("FECGRA"));



                            Cursor cursor = tbd.rawQuery("select * from " + "TIPOFORMACOBRO" + " where " + "CODFORCOBRO" + " =?", new String[]{rs.getString("CODFORCOBRO")});
                            if (cursor.moveToFirst()) {
                                tbd.update("TIPOFORMACOBRO", creg, "CODFORCOBRO=?", new String[]{rs.getString("CODFORCOBRO")});
                                actconteo++;
                            } else {

                                tbd.insert("TIPOFORMACOBRO", null, creg);
                                ingconteo++;
                            }
                            cursor.close();
                        }
                        ingprocont = ingconteo;
                        actprocont = actconteo;
                        c.close();
                        m.close();
                        publishProgress();
                    }
                    disconteo = 0;
                    // Receipt-range block for this device's collector. It always runs, because
                    // onCreate forces rangos on. codcobrador is pasted into the query as text, so
                    // if TraerCobrador returns the empty string the WHERE clauses end in "=" with
                    // nothing after them. executeQuery then throws, and mensaje holds the server's
                    // error.
                    if (rangos) {
                        ContentValues creg = new ContentValues();       //VARIABLE PARA ASIGNAR LOS DATOS A LA TABLA EN EL DISPOSITIVO

                        codcobrador = TraerCobrador();

                        // COUNT returns a single row, so this while loop runs once, to the same
                        // effect as the moveToFirst used in the other blocks.
                        final Cursor c = tbd.rawQuery("select COUNT(CODCOBRADOR) from NUMERORECIBO", null);
                        while (c.moveToNext()) {
                            disconteo = c.getInt(0);
                        }
                        disreccont = disconteo;

                        final Cursor m = tbd.rawQuery("select max(FECGRA) as ultimo from NUMERORECIBO", null);
                        if (m.moveToFirst()) {
                            if (m.getString(0) ==null){
                                codcobrador = TraerCobrador();
                                // For each range the server returns FECGRA as the newest COBRANZAS
                                // FECGRA of this collector. It returns ULTIMO as the highest
                                // receipt number with GPS_LATITUD set that falls between RANGO1
                                // and RANGO2, or the stored nr.ULTIMO when there is none. Only
                                // ranges whose type has NUMTIPOCOMPRO 'REC' come back, and both
                                // branches send the same text.
                                Consulta = "\n" +
                                        " SELECT nr.CODCOBRADOR, nr.CODCOMPROBANTE, nr.RANGO1, nr.RANGO2, (select top 1 FECGRA from COBRANZAS where CODCOBRADOR = " + codcobrador + " order by FECGRA desc) as FECGRA \n" +
                                        ", isnull((select top 1 numcomprobante from COBRANZAS \n" +
                                        "where CODCOBRADOR = " + codcobrador + " and NUMCOMPROBANTE between CAST(nr.RANGO1 AS VARCHAR) and CAST(nr.RANGO2 AS varchar)  \n" +
                                        "and GPS_LATITUD is not null \n" +
                                        "order by NUMCOMPROBANTE desc), nr.ULTIMO) as ULTIMO \n" +
                                        "FROM NUMERORECIBO nr \n" +
                                        "JOIN TIPOCOMPROBANTE tc on nr.CODCOMPROBANTE = tc.CODCOMPROBANTE \n" +
                                        "WHERE nr.CODCOBRADOR = " + codcobrador + " \n" +
                                        "AND tc.NUMTIPOCOMPRO = 'REC' \n" +
                                        "ORDER BY nr.CODCOBRADOR  ";;
                            }else {
                                Consulta = "\n" +
                                        " SELECT nr.CODCOBRADOR, nr.CODCOMPROBANTE, nr.RANGO1, nr.RANGO2, (select top 1 FECGRA from COBRANZAS where CODCOBRADOR = " + codcobrador + " order by FECGRA desc) as FECGRA \n" +
                                        ", isnull((select top 1 numcomprobante from COBRANZAS \n" +
                                        "where CODCOBRADOR = " + codcobrador + " and NUMCOMPROBANTE between CAST(nr.RANGO1 AS VARCHAR) and CAST(nr.RANGO2 AS varchar)  \n" +
                                        "and GPS_LATITUD is not null \n" +
                                        "order by NUMCOMPROBANTE desc), nr.ULTIMO) as ULTIMO \n" +
                                        "FROM NUMERORECIBO nr \n" +
                                        "JOIN TIPOCOMPROBANTE tc on nr.CODCOMPROBANTE = tc.CODCOMPROBANTE \n" +
                                        "WHERE nr.CODCOBRADOR = " + codcobrador + " \n" +
                                        "AND tc.NUMTIPOCOMPRO = 'REC' \n" +
                                        "ORDER BY nr.CODCOBRADOR  ";
                            }
                        }
/*REMOTO*/          ResultSet rs = st.executeQuery(Consulta);

                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {

                            // Here creg is cleared for every row, but all six keys are put each
                            // time anyway, so the values written are the same as without the
                            // clear.
                            creg.clear();
                            creg.put("CODCOBRADOR", rs.getString("CODCOBRADOR"));
                            creg.put("CODCOMPROBANTE", rs.getString("CODCOMPROBANTE"));
                            creg.put("RANGO1", rs.getString("RANGO1"));
                            creg.put("RANGO2", rs.getString("RANGO2"));
                            creg.put("ULTIMO", rs.getString("ULTIMO"));
                            creg.put("FECGRA", rs.getString("FECGRA"));
                            Cursor cursor = tbd.rawQuery("select * from " + "NUMERORECIBO" + " where " + "CODCOBRADOR" + "=?"
                                    + " AND " + "CODCOMPROBANTE" + "=?", new String[]{rs.getString("CODCOBRADOR"), rs.getString("CODCOMPROBANTE")});
                            if (cursor.moveToFirst()) {
                                tbd.update("NUMERORECIBO", creg, "CODCOBRADOR=?" + " AND "
                                        + "CODCOMPROBANTE" + "=?", new String[]{rs.getString("CODCOBRADOR"), rs.getString("CODCOMPROBANTE")});
                                // The update has no WHERE clause, so every CONFIGURACION row gets
                                // the value, and each range row overwrites the one before. With
                                // two ranges whose ULTIMO values are 150 and then 420 in the order
                                // the server returns them, INICIOFACTURA ends as 420.
                                String hi = "UPDATE CONFIGURACION SET INICIOFACTURA = ?";
                                tbd.execSQL(hi, new Object[]{rs.getString("ULTIMO")});
                                actconteo++;
                            } else {
                                tbd.insert("NUMERORECIBO", null, creg);
                                String hi = "UPDATE CONFIGURACION SET INICIOFACTURA = ?";
                                tbd.execSQL(hi, new Object[]{rs.getString("ULTIMO")});
                                ingconteo++;
                            }
                            cursor.close();

                        }
                        ingreccont = ingconteo;
                        actreccont = actconteo;
                        c.close();
                        m.close();
                        publishProgress();
                    }


                    // Reached only when every selected block finished without an exception.
                    mensaje = "Sincronizacion Exitosa";


                } catch (SQLException e) {
                    // Only a SQLException becomes the shown message. Blocks already written stay
                    // in place, and the counters keep the values reached so far.
                    mensaje = e.getMessage();
                } finally {
                    // Closing the connection closes st and its result sets.
                    try {
                        cn.close();
                    } catch (SQLException e) {
                        Log.e("Sincronizacion", e.toString());
                    }
                    tbd.close();
                    tbds.close();
                }


            } else {


                // No connection: no local database is opened and every counter stays zero, so
                // onPostExecute shows zeros next to this message.
                mensaje = "NO SE ENCUENTRA CONEXIÓN CON EL SERVIDOR";
            }

            // Void task. Results travel through the counter fields and mensaje, not through the
            // return value.
            return null;

        }
        /**
         * Runs instead of onPostExecute when the task is cancelled. It refreshes the same labels
         * from the counters reached so far but, unlike onPostExecute, sets no message and shows no
         * toast.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressBar1.setVisibility(View.GONE);

            dismo.setText("En dispositivo: " + String.valueOf(dismocont));
            ingmo.setText("Ingresados: " + String.valueOf(ingmocont));
            actmo.setText("Actualizados: " + String.valueOf(actmocont));

            disven.setText("En dispositivo: " + String.valueOf(disvencont));
            ingven.setText("Ingresados: " + String.valueOf(ingvencont));
            actven.setText("Actualizados: " + String.valueOf(actvencont));

            disemp.setText("En dispositivo: " + String.valueOf(disempcont));
            ingemp.setText("Ingresados: " + String.valueOf(ingempcont));
            actemp.setText("Actualizados: " + String.valueOf(actempcont));

            discuen.setText("En dispositivo: " + String.valueOf(discuencont));
            ingcuen.setText("Ingresados: " + String.valueOf(ingcuencont));
            actcuen.setText("Actualizados: " + String.valueOf(actcuencont));

            distico.setText("En dispositivo: " + String.valueOf(disticocont));
            ingtico.setText("Ingresados: " + String.valueOf(ingticocont));
            actico.setText("Actualizados: " + String.valueOf(acticocont));

            discob.setText("En dispositivo: " + String.valueOf(discobcont));
            ingcob.setText("Ingresados: " + String.valueOf(ingcobcont));
            actcob.setText("Actualizados: " + String.valueOf(actcobcont));

            discli.setText("En dispositivo: " + String.valueOf(disclicont));
            ingcli.setText("Ingresados: " + String.valueOf(ingclicont));
            actcli.setText("Actualizados: " + String.valueOf(actclicont));

            distinot.setText("En dispositivo: " + String.valueOf(distinotcont));
            ingtinot.setText("Ingresados: " + String.valueOf(ingtinotcont));
            actinot.setText("Actualizados: " + String.valueOf(actinotcont));

            disban.setText("En dispositivo: " + String.valueOf(disbancont));
            ingban.setText("Ingresados: " + String.valueOf(ingbancont));
            actban.setText("Actualizados: " + String.valueOf(actbancont));

            distitar.setText("En dispositivo: " + String.valueOf(distitarcont));
            ingtitar.setText("Ingresados: " + String.valueOf(ingtitarcont));
            actitar.setText("Actualizados: " + String.valueOf(actitarcont));

            disrec.setText("En dispositivo: " + String.valueOf(disreccont));
            ingrec.setText("Ingresados: " + String.valueOf(ingreccont));
            actrec.setText("Actualizados: " + String.valueOf(actreccont));

        }

        /**
         * Runs on the UI thread after each publishProgress and rewrites every label, not only the
         * block that published, from the current counter values. Labels of blocks that have not
         * run yet show zero.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            dismo.setText("En dispositivo: " + String.valueOf(dismocont));
            ingmo.setText("Ingresados: " + String.valueOf(ingmocont));
            actmo.setText("Actualizados: " + String.valueOf(actmocont));

            disven.setText("En dispositivo: " + String.valueOf(disvencont));
            ingven.setText("Ingresados: " + String.valueOf(ingvencont));
            actven.setText("Actualizados: " + String.valueOf(actvencont));

            disemp.setText("En dispositivo: " + String.valueOf(disempcont));
            ingemp.setText("Ingresados: " + String.valueOf(ingempcont));
            actemp.setText("Actualizados: " + String.valueOf(actempcont));

            discuen.setText("En dispositivo: " + String.valueOf(discuencont));
            ingcuen.setText("Ingresados: " + String.valueOf(ingcuencont));
            actcuen.setText("Actualizados: " + String.valueOf(actcuencont));

            distico.setText("En dispositivo: " + String.valueOf(disticocont));
            ingtico.setText("Ingresados: " + String.valueOf(ingticocont));
            actico.setText("Actualizados: " + String.valueOf(acticocont));

            discob.setText("En dispositivo: " + String.valueOf(discobcont));
            ingcob.setText("Ingresados: " + String.valueOf(ingcobcont));
            actcob.setText("Actualizados: " + String.valueOf(actcobcont));

            discli.setText("En dispositivo: " + String.valueOf(disclicont));
            ingcli.setText("Ingresados: " + String.valueOf(ingclicont));
            actcli.setText("Actualizados: " + String.valueOf(actclicont));

            distinot.setText("En dispositivo: " + String.valueOf(distinotcont));
            ingtinot.setText("Ingresados: " + String.valueOf(ingtinotcont));
            actinot.setText("Actualizados: " + String.valueOf(actinotcont));

            disban.setText("En dispositivo: " + String.valueOf(disbancont));
            ingban.setText("Ingresados: " + String.valueOf(ingbancont));
            actban.setText("Actualizados: " + String.valueOf(actbancont));

            distitar.setText("En dispositivo: " + String.valueOf(distitarcont));
            ingtitar.setText("Ingresados: " + String.valueOf(ingtitarcont));
            actitar.setText("Actualizados: " + String.valueOf(actitarcont));

            disrec.setText("En dispositivo: " + String.valueOf(disreccont));
            ingrec.setText("Ingresados: " + String.valueOf(ingreccont));
            actrec.setText("Actualizados: " + String.valueOf(actreccont));

        }
    }
}
