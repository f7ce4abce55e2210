package com.valvinix.ajerureCobranzarokar;

/**
 * The collector picker: the client picker's screen over COBRADOR, with rows
 * "NUMCOBRADOR  |  DESCOBRADOR".
 */
public class CobradoresActivity extends ClientesActivity {

    @Override
    protected String consulta() {
        return "SELECT RTRIM(NUMCOBRADOR), RTRIM(DESCOBRADOR) FROM COBRADOR";
    }
}
