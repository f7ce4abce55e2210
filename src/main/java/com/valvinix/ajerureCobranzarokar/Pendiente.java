/*
 * Lists a client's unpaid installments in one currency as a multi-select list, keeps a running
 * total of the selected balances, and hands that selection to the payment screen. onCreate loads
 * the rows into two lists kept in step by position: pendientes holds the shown text "code |
 * amount", and pendienteEnviar holds "CODVENTA | CUOTA | SALDO". The arrays estado and enviar use
 * the same positions. A tap toggles a row, and a long tap selects the row and opens an amount
 * dialog that ends in AceptarP or CancelarP. The total TextView is both display and store: each
 * change parses its text, adjusts it and writes it back. FormaCobro either starts CobranzaDetalle
 * or, when atras is 1, returns the selection to the caller.
 */
package com.valvinix.ajerureCobranzarokar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Pendiente extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Per row, the pendienteEnviar entry while the row is selected and null otherwise; it is
	 * passed on as "facturacobrar".
	 */
	String[] enviar;
	public int pos;
	public String FECHACOB;
	public String CODCLIENTE;
	public String CODCOBRADOR;
	public double importe;
	/**
	 * Running total computed by the click handlers before it is written back into the total view.
	 */
	public double totalpendiente;
	/**
	 * Text typed in the amount dialog; alertDialogParcial sets it before calling AceptarP.
	 */
	public String parcialalert;
	/**
	 * Row last long-clicked; AceptarP reads it after the dialog closes.
	 */
	public int posicion;
	/**
	 * Shown row texts, "code | amount", with the amount formatted with dots when CODMONEDA is "1".
	 */
	ArrayList<String> pendientes;
	/**
	 * Row data in the same order as pendientes, "CODVENTA | CUOTA | SALDO"; AceptarP may replace
	 * SALDO with a typed amount.
	 */
	ArrayList<String> pendienteEnviar;


	public Button aceptar;
	public Button cancelar;
	/**
	 * Per row, 1 if selected and 0 if not; it decides whether a tap adds or subtracts.
	 */
	int[] estado;

	public String CODIGO;
	public String VENCIMIENTO;
	public String CUOTA;
	public String SALDO;
	public String CODVENTA;
	public String GPS_LATITUD;
	public String GPS_LONGITUD;
	public String nomcobE;
	public String nomcliE;
	private ListView miLista;
	public TextView total;
	public EditText parcial;
	public TextView nomcob;
	int cantItems = 0;
	public String NRORECIBO;
	ArrayList<String> envPosc;
	public String CODCOMPROBANTE;
	public String CODMONEDA;
	/**
	 * Count of selected rows, compared against the 1100 cap before a new selection.
	 */
	public int cantFactura;
	public String modificar;
	public int ban;
	public ImageButton formacobro;
	/**
	 * Current amount of the long-clicked row, shown in the dialog message; separators are removed
	 * when CODMONEDA is "1".
	 */
	public String parcialdolar;
	/**
	 * 1 when this screen was opened again to change an earlier selection; the list then starts
	 * disabled and FormaCobro returns a result instead of starting a screen.
	 */
	public int atras;
	/**
	 * CODVENTA of each selected row; a row selected twice adds its code twice, and each
	 * deselection removes one occurrence.
	 */
	ArrayList<String> marcado;
	/**
	 * Positions, as strings, of rows whose CODVENTA was in the received "marcados"; onCreate
	 * checks them again.
	 */
	ArrayList<String> pintar;

	/**
	 * Pantalla de pendientes de cobranza
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pendientes);
		nomcob = (TextView) findViewById(R.id.cobrador);
		total = (TextView) findViewById(R.id.total);
		parcial = (EditText) findViewById(R.id.parcial);
		parcial.setTextSize(15);
		formacobro = (ImageButton) findViewById(R.id.imageButton2);
		aceptar = (Button) findViewById(R.id.button4);
		cancelar = (Button) findViewById(R.id.button5);
		miLista =(ListView) findViewById(R.id.lista);
		// Several rows may be checked; the handlers also set check marks themselves with
		// setItemChecked.
		miLista.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE);
		final Bundle datos = this.getIntent().getExtras();
		FECHACOB= datos.getString("feccob");
		CODCLIENTE =  datos.getString("codcliE");
		CODCOBRADOR =  datos.getString("codcobE");
		GPS_LATITUD =  datos.getString("LAT");
		GPS_LONGITUD =  datos.getString("LON");
		nomcobE = datos.getString("nomcob");
		nomcliE = datos.getString("nomcli");
		NRORECIBO=datos.getString("Nrorecibo");
		CODCOMPROBANTE=datos.getString("codcomprobante");
		CODMONEDA = datos.getString("moneda");
		pendientes = new ArrayList<String>();
		pendienteEnviar = new ArrayList<String>();
		envPosc = new ArrayList<String>();
		marcado = new ArrayList<String>();
		pintar = new ArrayList<String>();
		nomcob.setText("Cobrador: " + nomcobE);
		parcial.addTextChangedListener(new NumberTextWatcher(parcial));

		// In atras mode the received "marcados" replaces the empty list, and the client, currency
		// and coordinates come from other keys.
		atras = datos.getInt("atras");
		if(atras==1) {
			marcado = datos.getStringArrayList("marcados");
			CODCLIENTE = datos.getString("cliente");
			CODMONEDA = datos.getString("moneda");
			GPS_LATITUD =  datos.getString("lat");
			GPS_LONGITUD =  datos.getString("lon");
			// Rows stay locked until the user taps the total and confirms the change.
			miLista.setEnabled(false);
		}

		total.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(atras==1){
					AlertDialog.Builder dialogo1 = new AlertDialog.Builder(Pendiente.this);
					dialogo1.setTitle("Importante");
					dialogo1.setMessage("¿ Desea modificar?");
					dialogo1.setCancelable(false);
					dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogo1, int id) {
							miLista.setEnabled(true);
						}
					});
					dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogo1, int id) {
							dialogo1.cancel();
						}
					});
					dialogo1.show();
				}

			}
		});

		AjerureSQLite ajerure = new AjerureSQLite(getApplicationContext());
		SQLiteDatabase db = ajerure.getWritableDatabase();
		// Only installments of this client and currency with a positive balance are loaded,
		// ordered by FECGRA and then NUMVENTA; this order fixes the row positions used by every
		// list and array.
		Cursor dataSet = db.rawQuery("SELECT V.CODVENTA, RTRIM(V.NUMVENTA), FC.FECHAVCTO, FC.CODNUMEROCUOTA, FC.SALDOCUOTA, V.FECGRA " +
				"FROM VENTAS V JOIN FACTURACOBRAR FC ON V.CODVENTA = FC.CODVENTA WHERE CODCLIENTE = ? AND FC.SALDOCUOTA > 0 "+
				"AND CODMONEDA = ? ORDER BY V.FECGRA, V.NUMVENTA",
				new String[]{String.valueOf(CODCLIENTE), String.valueOf(CODMONEDA)});
		// Local counter that shadows the field posicion; it advances only in atras mode, where it
		// equals the row index.
		int posicion = 0;
		while(dataSet.moveToNext()){


			CODVENTA = dataSet.getString(0);
			CODIGO = dataSet.getString(1);
			String auxiliar = CODIGO.substring(0, 2);
			String letra = auxiliar.substring(0, 1);
			// A code that starts with a digit above 0 and has 11 characters gets two leading
			// zeros, e.g. "12345678901" becomes "0012345678901"; a code starting with "0" is left
			// unchanged.
			if(Integer.parseInt(letra) > 0) {
				if((CODIGO.length() == 11)) CODIGO = "00" + CODIGO;
			}
			VENCIMIENTO = dataSet.getString(2).substring(0, 10);
			CUOTA = dataSet.getString (3);
			SALDO = dataSet.getString(4);

			// Records the position of each row that was selected before, so those rows can be
			// checked again once estado and enviar exist.
			if(atras == 1) {
				for(int j=0;j<marcado.size();j++){
					if (CODVENTA.equals(marcado.get(j))){
						pintar.add(String.valueOf(posicion));
						break;
					}
				}
				posicion++;
			}

			if (CODMONEDA.equals("1")) {
				pendientes.add(CODIGO + " | " +  ponerPuntos(Double.parseDouble(SALDO)));
			} else {
				pendientes.add(CODIGO + " | " + Double.parseDouble(SALDO));
			}

			pendienteEnviar.add(CODVENTA + " | " + CUOTA + " | " + SALDO);


			// Every adapter wraps the same pendientes list, so the adapter set for the last row
			// shows all rows.
			ArrayAdapter<String> adaptador =
					new ArrayAdapter<String>(this,
							R.layout.row,
							R.id.titulo, pendientes);
			miLista.setAdapter(adaptador);
		}
	dataSet.close();
	db.close();
	ajerure.close();



		// The arrays are sized only after all rows are loaded, so every list position is a valid
		// index into them.
		cantItems = miLista.getCount();
		estado = new int[cantItems];
		enviar = new String[cantItems];

		// marcarSeleccionado adds each pre-checked row to the total but leaves marcado alone,
		// because these codes are already in the received list.
		for(int k = 0; k < pintar.size(); k++){
			miLista.setItemChecked(Integer.parseInt(pintar.get(k)), true);
			marcarSeleccionado(Integer.parseInt(pintar.get(k)));
		}


		miLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			public void onItemClick(AdapterView<?> parent, final View view, final int posi, long id) {
				String texto = pendientes.get(posi);
				if (estado[posi] == 0) {
					// The scan runs from the end to the last '|', and the amount starts two
					// characters later, after the space.
					for (int f = texto.length() - 1; f > 0; f--) {
						if (texto.charAt(f) == '|') {
							// cantFactura counts selected rows, so this toast appears only after
							// more than 1100 selections.
							if (cantFactura > 1100) {
								Toast.makeText(getApplicationContext(), "Solo puede seleccionar 5 facturas", Toast.LENGTH_SHORT).show();
								miLista.setItemChecked(posi,false);

								break;
							} else {

								if(CODMONEDA.equals("1")) {
									// Amounts are read as whole numbers: "1.250.000" loses its
									// dots and becomes 1250000; if the total shows 1.250.000, the
									// new total is 2500000, shown as 2.500.000.
									String valordolar = texto.substring(f + 2, texto.length()).replace(".", "").replace(",","");
									importe = Double.parseDouble(valordolar);
									if (total.getText().toString().equals("0")) {
										totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
									} else {
										totalpendiente = Double.parseDouble(total.getText().toString().replace(".", "")) + importe;
									}
									total.setText(ponerPuntos(totalpendiente));
								}else{
									// Other currencies keep Double text such as "350.5", so the
									// amount and the total parse directly.
									String valor2 = texto.substring(f + 2, texto.length());
									importe = Double.parseDouble(valor2);
									if (total.getText().toString().equals("0")) {
										totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
									} else {
										totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
									}
									total.setText(String.valueOf(totalpendiente));
								}
								estado[posi] = 1;
								enviar[posi] = pendienteEnviar.get(posi);
								String datos = pendienteEnviar.get(posi);
								for(int j=0;j<datos.length();j++){
									if(datos.charAt(j) =='|') {
										// substring(0, j-1) stops before the space in front of the
										// first '|', so "57 | 3 | 1250000" yields "57".
										String factrel = datos.substring(0, j-1);
										marcado.add(factrel.trim());
										break;
									}
								}

								ban = 0;
								cantFactura++;



								break;
							}

						} else {
							pos++;
						}
					}
				} else {
					// Deselects the row by subtracting its currently shown amount from the total.
					for (int f = texto.length() - 1; f > 0; f--) {
						if (texto.charAt(f) == '|') {
							if(CODMONEDA.equals("1")) {
								String valordolar2 = texto.substring(f + 2, texto.length()).replace(".", "").replace(",","");
								importe = Double.parseDouble(valordolar2);
								if (total.getText().toString().equals("0")) {
									totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
								} else {
									totalpendiente = Double.parseDouble(total.getText().toString().replace(".", "").replace(",","")) - importe;
								}
								total.setText(ponerPuntos(totalpendiente));
							}else{
								String valor3 = texto.substring(f + 2, texto.length());
								importe = Double.parseDouble(valor3);
								if (total.getText().toString().equals("0")) {
									totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
								} else {
									totalpendiente = Double.parseDouble(total.getText().toString()) - importe;
								}
								total.setText(String.valueOf(totalpendiente));
							}
							estado[posi] = 0;
							// One mark of this row's CODVENTA goes with it.
							marcado.remove(pendienteEnviar.get(posi).split(" \\| ")[0]);
							enviar[posi] = null;
							cantFactura--;

							break;
						} else {
							pos++;
						}
					}
				}
			}
		});

		// Mantener un click prolongado
		miLista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


			public boolean onItemLongClick(AdapterView<?> parent, View view, final int posClick, long id) {


				// The list stays disabled until the dialog ends in AceptarP, an empty entry or
				// CancelarP, so no other row can change meanwhile.
				Pendiente.this.posicion = posClick;
				miLista.setEnabled(false);
				String texto = pendientes.get(posClick);

				// An unselected row is selected first, so the typed amount then replaces an amount
				// already counted in the total. A row that is already selected keeps its state.
				if (estado[posClick] == 0) {
					for (int f = texto.length() - 1; f > 0; f--) {
						if (texto.charAt(f) == '|') {


							if (CODMONEDA.equals("1")) {
								String valordolar = texto.substring(f + 2, texto.length()).replace(".", "").replace(",","");
								importe = Double.parseDouble(valordolar);
								if (total.getText().toString().equals("0")) {
									totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
								} else {
									totalpendiente = Double.parseDouble(total.getText().toString().replace(".", "").replace(",","")) + importe;
								}
								total.setText(ponerPuntos(totalpendiente));
							} else {
								String valor2 = texto.substring(f + 2, texto.length());
								importe = Double.parseDouble(valor2);
								if (total.getText().toString().equals("0")) {
									totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
								} else {
									totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
								}
								total.setText(String.valueOf(totalpendiente));
							}
							estado[posClick] = 1;
							enviar[posClick] = pendienteEnviar.get(posClick);
							marcado.add(pendienteEnviar.get(posClick).split(" \\| ")[0]);
							cantFactura++;
							miLista.setItemChecked(posClick, true);
							ban = 0;
							break;

						} else {
							pos++;
						}
					}

				}

				// VALIDAR MONEDA
				for (int g = texto.length() - 1; g > 0; g--) {
					if (texto.charAt(g) == '|') {
						String crear = texto.substring(g+2, texto.length());
						if(CODMONEDA.equals("1")){
							parcialdolar= crear.replace(".","").replace(",","");
						}else{
							parcialdolar= crear;
						}
						break;
					}
				}
				ban = 1;
				alertDialogParcial(posClick);
				// Returning true consumes the long click, so the tap handler does not also toggle
				// the row.
				return true;
			}


		});
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( requestCode == 1 ) {
			if( resultCode == RESULT_OK ){
				String datos = data.getStringExtra("datos");
			}
		}
	}

	/**
	 * The literal "0" in the total means nothing is selected, and the user is stopped here.
	 */
	public void FormaCobro(View v){

		if(total.getText().toString().equals("0")){
			Toast.makeText(this, "Debe seleccionar un monto", Toast.LENGTH_LONG).show();
		}else{
			if(atras!=1) {
				Intent menu = new Intent(this, CobranzaDetalle.class);
				menu.putExtra("codcobE", CODCOBRADOR);
				menu.putExtra("codcliE", CODCLIENTE);
				menu.putExtra("nomcob", nomcob.getText().toString());
				menu.putExtra("nomcli", nomcliE);
				menu.putExtra("feccob", FECHACOB);
				menu.putExtra("LAT", GPS_LATITUD);
				menu.putExtra("LON", GPS_LONGITUD);
				menu.putExtra("Nrorecibo", NRORECIBO);
				menu.putExtra("coduser", CODCOBRADOR);
				menu.putExtra("codcomprobante", CODCOMPROBANTE);
				menu.putExtra("codmoneda", CODMONEDA);
				if(CODMONEDA.equals("1")) {
					// For currency "1" the total is sent without separators and cut to an int:
					// "1.250.000" becomes "1250000".
					menu.putExtra("totalpendiente",String.valueOf((int)Double.parseDouble(total.getText().toString().replace(".","").replace(",",""))));
				}else{
					menu.putExtra("totalpendiente", total.getText().toString());
				}
				menu.putExtra("marcados", marcado);
				// enviar keeps one slot per row, null for unselected rows, so the receiver gets
				// the full row count.
				menu.putExtra("facturacobrar", enviar);
				menu.putExtra("modificar", "0");
				startActivity(menu);
				// This screen is closed, so Back from CobranzaDetalle does not return here.
				finish();
			}else{
				// In atras mode the same total and selection are returned to the calling screen
				// instead of opening a new one.
				Intent devolver = new Intent();
				if(CODMONEDA.equals("1")) {
					devolver.putExtra("totalpendiente",String.valueOf((int)Double.parseDouble(total.getText().toString().replace(".","").replace(",",""))));
				}else{
					devolver.putExtra("totalpendiente", total.getText().toString());
				}

				devolver.putExtra("marcados", marcado);
				devolver.putExtra("facturacobrar", enviar);
				setResult(RESULT_OK, devolver);
				finish();
			}
		}

	}

	/**
	 * Groups by thousands with at most two decimals, then turns commas into dots; with a comma
	 * grouping separator, 1250000 becomes "1,250,000" and then "1.250.000".
	 */
	public String ponerPuntos(double montosincero){
		DecimalFormat formateador = new DecimalFormat("###,###.##");
		return formateador.format(montosincero).replace(",", ".");
	}

	/**
	 * Applies the amount typed in the dialog to the long-clicked row. The shown text and the SALDO
	 * in pendienteEnviar are replaced by it, and if any row is selected total drops the old amount
	 * and adds the new one. E.g. a selected row of 1.250.000 with total 1.250.000 and entry
	 * "500.000" leaves total 500.000. An empty entry does not reach it.
	 */
	public void AceptarP(){
		String texto = pendientes.get(posicion);
		String valor1 = pendienteEnviar.get(posicion);

		// Replaces only the amount part of the shown text and keeps "code | ". A new adapter is
		// set so the list shows the change.
		for(int f = texto.length()-1;f > 0; f--){
			if(texto.charAt(f) == '|'){
				String pru;
				if(CODMONEDA.equals("1")){
					String valordolar2 = parcialalert.replace(".","").replace(",","");
					pru = texto.substring(0,f+2) + ponerPuntos(Double.parseDouble(valordolar2));
				}else{
					pru = texto.substring(0,f+2) + Double.parseDouble(parcialalert);
				}

				pendientes.remove(posicion);
				pendientes.add(posicion,pru);

				ArrayAdapter<String> adaptador =
						new ArrayAdapter<String>(this,
								R.layout.row,
								R.id.titulo, pendientes);
				miLista.setAdapter(adaptador);
				break;
			}
		}

		// Holds the row's previous SALDO, read before the replacement, so it can be subtracted
		// from the total.
		String valor = null;

	// Rewrites the last field of "CODVENTA | CUOTA | SALDO" with the typed amount, e.g. "57 | 3 |
	// 1250000" with "500.000" becomes "57 | 3 | 500000".
	for (int f = valor1.length() - 1; f > 0 ; f--) {
		if (valor1.charAt(f) == '|') {
			if(CODMONEDA.equals("1")){
				valor = valor1.substring(f+2, valor1.length()).replace(".","").replace(",","");
				String pru1 = valor1.substring(0,f+2) + parcialalert.replace(".","").replace(",","");
				pendienteEnviar.remove(posicion);
				pendienteEnviar.add(posicion,pru1);
			}else{
				valor = valor1.substring(f + 2, valor1.length());
				String pru1 = valor1.substring(0,f+2) +parcialalert;
				pendienteEnviar.remove(posicion);
				pendienteEnviar.add(posicion,pru1);
			}

			//Posicion donde van los cheecks
			int count =0;
			// Setting a new adapter clears the list's check marks, so each row with a non-null
			// enviar entry is checked again; count records whether any row was found.
			for(int p = 0;p<enviar.length;p++){
				if(enviar[p]!=null){
					miLista.setItemChecked(p,true);
					count=1;
				}
			}

			if(count == 1) {
				// The selected row's entry is refreshed so the new SALDO is what FormaCobro sends.
				enviar[posicion] = pendienteEnviar.get(posicion);

				if (CODMONEDA.equals("1")) {
					// Old total minus old SALDO plus the typed amount: 1250000 − 1250000 + 500000
					// gives 500.000.
					double tot = Double.parseDouble(total.getText().toString().replace(".","").replace(",","")) - Double.parseDouble(valor);
					total.setText(ponerPuntos(tot + Double.parseDouble(parcialalert.replace(".","").replace(",",""))));
				} else {
					double tot = Double.parseDouble(total.getText().toString()) - Double.parseDouble(valor);
					total.setText(String.valueOf(tot + Double.parseDouble(parcialalert)));
				}
			}
				break;


		}
	}

		miLista.setEnabled(true);
	}


	/**
	 * Runs when the dialog is cancelled and undoes the row's selection, including for a row that
	 * was already selected before the long click. The current shown amount is subtracted, so an
	 * amount changed earlier by AceptarP is removed as well.
	 */
	public void CancelarP(int posI){
		miLista.setEnabled(true);
		String datos = pendientes.get(posI);
		for (int f = datos.length()-1; f > 0 ; f--) {
			if (datos.charAt(f) == '|') {
				if(CODMONEDA.equals("1")){
					String valordolar3 = datos.substring(f+2, datos.length()).replace(".","").replace(",","");
					importe = Double.parseDouble(valordolar3);
					if (total.getText().toString().equals("0")){
						totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
					}
					else{
						totalpendiente = Double.parseDouble(total.getText().toString().replace(".","").replace(",","")) - importe;
					}
					total.setText(ponerPuntos(totalpendiente));
				}else{
					String importemax1 = datos.substring(f + 2, datos.length());
					importe = Double.parseDouble(importemax1);
					if (total.getText().toString().equals("0")){
						totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
					}
					else{
						totalpendiente = Double.parseDouble(total.getText().toString()) - importe;
					}
					total.setText(String.valueOf(totalpendiente));
				}
				estado[posI] = 0;
				// Removes one occurrence of the row's CODVENTA from the codes passed on.
				marcado.remove(pendienteEnviar.get(posI).split(" \\| ")[0]);
				cantFactura--;

				enviar[posI] = null;
				miLista.setItemChecked(posI, false);
				break;

			}
			else{
				pos++;
			}
		}

	}


	/**
	 * Leaving needs confirmation. In atras mode the static CobranzaDetalle.cd screen is finished
	 * as well, so both screens close together.
	 */
	public void onBackPressed() {
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		dialogo1.setTitle("Importante");
		dialogo1.setMessage("¿ Desea salir de la Cobranza?");
		dialogo1.setCancelable(false);
		dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogo1, int id) {
				if(atras==1) {
					CobranzaDetalle.cd.finish();
				}
				Pendiente.super.onBackPressed();
			}
		});
		dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogo1, int id) {
				dialogo1.cancel();
			}
		});
		dialogo1.show();
	}


	void alertDialogParcial(final int posClick)

	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// Clears the window flags that keep the window from taking focus and input-method focus,
		// so the dialog's field can take focus for typing.
		Pendiente.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		final EditText edittext = new EditText(this);
		edittext.setTextSize(20);
		edittext.setInputType(InputType.TYPE_CLASS_NUMBER);

		edittext.setSelection(0, edittext.length());
		edittext.requestFocus();

		// For currency "1" the entry uses the same NumberTextWatcher as the parcial field. Other
		// currencies accept unsigned digits with a decimal point.
		if(CODMONEDA.equals("1")) {
			edittext.addTextChangedListener(new NumberTextWatcher(edittext));
		}else {
			edittext.setKeyListener(DigitsKeyListener.getInstance(false, true ));
		}

		alert.setMessage("Total factura: "+parcialdolar);
		alert.setTitle("Ingrese el monto");
		alert.setView(edittext);

		alert.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				parcialalert = edittext.getText().toString();
				// With no amount the row keeps its whole balance.
				if (parcialalert.isEmpty()) {
					miLista.setEnabled(true);
				} else {
					AceptarP();
				}
			}
		});
		// Cancel routes to CancelarP, which re-enables the list and deselects the row.
		alert.setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				CancelarP(posClick);
				dialog.cancel();
			}
		});
		alert.show();

	}


	/**
	 * Applies the same toggle as a tap, with the same amount parsing and the same total update. It
	 * does not add or remove codes in marcado, and its cap toast names 12 invoices.
	 */
	public void marcarSeleccionado(int posClick){
		String texto = pendientes.get(posClick);

			if (estado[posClick] == 0) {
				for(int f = texto.length()-1;f > 0; f--){
					if(texto.charAt(f) == '|'){
						if(cantFactura>1100){
							Toast.makeText(getApplicationContext(), "Solo puede seleccionar 12 facturas", Toast.LENGTH_SHORT).show();
							miLista.setItemChecked(posClick, false);
							break;
						}else{
							if(CODMONEDA.equals("1")) {
								String valordolar = texto.substring(f + 2, texto.length()).replace(".", "").replace(",","");
								importe = Double.parseDouble(valordolar);
								if (total.getText().toString().equals("0")) {
									totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
								} else {
									totalpendiente = Double.parseDouble(total.getText().toString().replace(".", "")) + importe;
								}
								total.setText(ponerPuntos(totalpendiente));
							}else{
								String valor2 = texto.substring(f + 2, texto.length());
								importe = Double.parseDouble(valor2);
								if (total.getText().toString().equals("0")) {
									totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
								} else {
									totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
								}
								total.setText(String.valueOf(totalpendiente));
							}
							estado[posClick] = 1;
							enviar[posClick] = pendienteEnviar.get(posClick);
							ban = 0;
							cantFactura ++;
							break;
						}
					}else{pos++;}
				}}
			else {
				// Undoes the selection by subtracting the shown amount, clearing the row's enviar
				// slot and lowering cantFactura.
				for(int f = texto.length()-1;f > 0; f--){
					if(texto.charAt(f) == '|'){
						if(CODMONEDA.equals("1")) {
							String valordolar2 = texto.substring(f + 2, texto.length()).replace(".", "").replace(",","");
							importe = Double.parseDouble(valordolar2);
							if (total.getText().toString().equals("0")) {
								totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
							} else {
								totalpendiente = Double.parseDouble(total.getText().toString().replace(".", "").replace(",","")) - importe;
							}
							total.setText(ponerPuntos(totalpendiente));
						}else{
							String valor3 = texto.substring(f + 2, texto.length());
							importe = Double.parseDouble(valor3);
							if (total.getText().toString().equals("0")) {
								totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
							} else {
								totalpendiente = Double.parseDouble(total.getText().toString()) - importe;
							}
							total.setText(String.valueOf(totalpendiente));
						}
						estado[posClick] = 0;
						enviar[posClick] = null;
						cantFactura--;

						break;
					}else{pos++;}
				}

			}

	}





}
