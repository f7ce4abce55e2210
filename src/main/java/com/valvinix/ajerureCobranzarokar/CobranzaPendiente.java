/*
 * Shows a client's outstanding installments from the local SQLite tables VENTAS and FACTURACOBRAR,
 * and keeps a running total of the rows the user taps. onCreateView reads the arguments, runs the
 * query and turns each installment into a text row. The click listener parses the balance back out
 * of that row text and adds or subtracts it, remembering each row's state in estado. ponerPuntos
 * formats amounts both for the rows and for the total, so the parser depends on its dotted format.
 * FormaCobro passes the received arguments and the total on to CobranzaDetalle.
 */
package com.valvinix.ajerureCobranzarokar;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CobranzaPendiente extends Fragment {

    public String FECHACOB;
    public String CODCLIENTE;
    public String CODCOBRADOR;
    public String GPS_LATITUD;
    public String GPS_LONGITUD;
    public String CODIGO;
    public String VENCIMIENTO;
    public String CUOTA;
    public String SALDO;
    public String nomcobE;
    public String nomcliE;
    public String NRORECIBO;
    public String CODCOMPROBANTE;
    public String CODMONEDA;
    public TextView nomcob;
    public TextView total;
    public ImageButton formacobro;
    public double importe;
    public double totalpendiente;
    public String modificar;
    private ListView miLista;
    ArrayList<String> pendientes;
    /**
     * One flag per list row, indexed by click position: 0 means not counted in the total, 1 means
     * counted. It is sized only after the list has been filled.
     */
    int [] estado;
    public int pos;
    int count=0;
    int first;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_cobranza_pendiente, container, false);

        nomcob = vista.findViewById(R.id.cobrador);
        total = vista.findViewById(R.id.total);
        formacobro = (ImageButton) vista.findViewById(R.id.imageButton2);
        miLista = vista.findViewById(R.id.lista);
        // Several rows can appear checked at once, but the total itself is driven by estado, not
        // by the checked positions.
        miLista.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // The fragment must be created with an arguments Bundle; FormaCobro forwards these same
        // values under the same keys.
        FECHACOB = getArguments().getString("feccob");
        CODCLIENTE = getArguments().getString("codcliE");
        CODCOBRADOR = getArguments().getString("codcobE");
        GPS_LATITUD = getArguments().getString("LAT");
        GPS_LONGITUD = getArguments().getString("LON");
        nomcobE = getArguments().getString("nomcob");
        nomcliE = getArguments().getString("nomcli");
        NRORECIBO = getArguments().getString("Nrorecibo");
        CODCOMPROBANTE = getArguments().getString("codcomprobante");
        CODMONEDA = getArguments().getString("codmoneda");


        pendientes = new ArrayList<>();


        nomcob.setText("Cobrador: " + nomcobE);



        AjerureSQLite conn = new AjerureSQLite(getActivity().getApplicationContext());

        SQLiteDatabase db = conn.getWritableDatabase();
        String SQlite;

        SQlite = "SELECT V.CODVENTA, RTRIM(V.NUMVENTA), FC.FECHAVCTO, FC.CODNUMEROCUOTA, FC.SALDOCUOTA " +
                "FROM VENTAS V JOIN FACTURACOBRAR FC ON V.CODVENTA = FC.CODVENTA " +
                "WHERE CODCLIENTE = ?";


        Cursor pen = db.rawQuery(SQlite, new String[]{CODCLIENTE});

        while (pen.moveToNext()){

            CODIGO = pen.getString(1);
            // Keeps the first ten characters of FECHAVCTO, the date part of a date-time text; a
            // shorter value would throw StringIndexOutOfBoundsException.
            VENCIMIENTO = pen.getString(2).substring(0,10);
            CUOTA = pen.getString(3);
            SALDO = pen.getString(4);
            // The row is "number | due date | installment | balance", with the balance last,
            // because the click handler finds it after the last "| ". For example, a balance of
            // 1250000 is shown as 1.250.000.
            pendientes.add(CODIGO + " | "+VENCIMIENTO +" | "+ CUOTA + " | "+ ponerPuntos(Double.parseDouble(SALDO)));
            ArrayAdapter adapter = new ArrayAdapter(getActivity().getApplicationContext(), R.layout.row, R.id.titulo, pendientes);
            miLista.setAdapter(adapter);
        }
        pen.close();
        db.close();
        // Taken after the loop so that estado gets exactly one slot per row; with no rows it is 0
        // and no click can reach the listener.
        count = miLista.getCount();
        estado = new int[count];

        // Marca o desmarca la cuota y suma o resta su saldo (ultimo campo de la fila) al total
        miLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                miLista.getCheckedItemPositions();
                String concatenado = pendientes.get(position);


                if(estado[position] == 0){



                    // Scans backward so the first '|' found is the last one, which precedes the
                    // balance; i + 2 skips the bar and its space. For example, "A1 | d | 2 |
                    // 1.500" gives "1.500", which becomes 1500.0.
                    for(int i = concatenado.length()-1; i > 0; i--) {
                        if (concatenado.charAt(i) == '|'){
                            // Takes the text after the last "| " and strips the thousands dots (those
                            // followed by three digits), so "1.250.000" becomes 1250000 and
                            // "1.250.000.75" becomes 1250000.75.
                            importe = Double.parseDouble(concatenado.substring(i+2, concatenado.length()).replaceAll("\\.(?=\\d{3})", ""));

                            // A total of exactly "0" is parsed as is; otherwise its thousands dots
                            // are stripped first. For example, "2.750" plus 1500 gives 4250, shown
                            // as "4.250".
                            if(total.getText().toString().equals("0")){
                                totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                            }else{
                                totalpendiente = Double.parseDouble(total.getText().toString().replaceAll("\\.(?=\\d{3})", "")) + importe;
                            }
                            total.setText(ponerPuntos(totalpendiente));

                            // Marks the row as counted, so the next tap on it takes the
                            // subtracting branch.
                            estado[position] = 1;
                            break;
                        }
                        pos = pos+1;
                    }
                }else{
                    for(int i = concatenado.length()-1; i > 0; i--) {
                        if (concatenado.charAt(i) == '|'){
                            importe = Double.parseDouble(concatenado.substring(i+2, concatenado.length()).replaceAll("\\.(?=\\d{3})", ""));

                            if(total.getText().toString().equals("0")){
                                totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                            }else{
                                // Subtracts the row balance from the dotted total. For example,
                                // "4.250" minus 1500 gives 2750, shown as "2.750".
                                totalpendiente = Double.parseDouble(total.getText().toString().replaceAll("\\.(?=\\d{3})", "")) - importe;
                            }
                            total.setText(ponerPuntos(totalpendiente));
                            estado[position] = 0;
                            break;
                        }
                        pos = pos+1;
                    }
                }

            }


        });




        return vista;
    }


    /**
     * Starts CobranzaDetalle with the values this fragment received. CODCOBRADOR is sent twice,
     * under "codcobE" and under "coduser".
     */
    public void FormaCobro (View view){
        Intent formcob = new Intent(getActivity().getApplicationContext(), CobranzaDetalle.class);
        formcob.putExtra("codcobE",CODCOBRADOR);
        formcob.putExtra("codcliE",CODCLIENTE);
        formcob.putExtra("nomcob",nomcobE);
        formcob.putExtra("nomcli", nomcliE);
        formcob.putExtra("feccob",FECHACOB);
        formcob.putExtra("LAT",GPS_LATITUD);
        formcob.putExtra("LON",GPS_LONGITUD);
        formcob.putExtra("Nrorecibo", NRORECIBO);
        formcob.putExtra("coduser", CODCOBRADOR);
        formcob.putExtra("codcomprobante", CODCOMPROBANTE);
        formcob.putExtra("codmoneda", CODMONEDA);
        // The cast to int truncates the fraction: 4250.75 is sent as the text "4250".
        formcob.putExtra("totalpendiente", String.valueOf((int)totalpendiente));
        startActivity(formcob);
    }

    public String ponerPuntos(double n) {

        DecimalFormat formatea = new DecimalFormat("###,###.##");

        return formatea.format(n).replace(",",".");


    }

}
