package com.valvinix.ajerureCobranzarokar;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;

/**
 * Shows the digits typed into an amount field grouped with dots, the way ponerPuntos does:
 * "1250000" shows as "1.250.000", with the cursor at the end.
 */
public class NumberTextWatcher implements TextWatcher {

    private final EditText campo;

    public NumberTextWatcher(EditText campo) {
        this.campo = campo;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digitos = s.toString().replaceAll("[^0-9]", "");
        String puntos = digitos.isEmpty() ? "" : new DecimalFormat("###,###").format(Long.parseLong(digitos)).replace(",", ".");
        if (!puntos.equals(s.toString())) {
            // The listener is taken off while the text is replaced, so the change does not re-enter.
            campo.removeTextChangedListener(this);
            campo.setText(puntos);
            campo.setSelection(puntos.length());
            campo.addTextChangedListener(this);
        }
    }
}
